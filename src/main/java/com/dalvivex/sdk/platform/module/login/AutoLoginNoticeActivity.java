/*
 * Screen controller for the automatic-login notice, hosted inside an SdkActivity. The constructor
 * installs AutoLoginNoticeNewLayout as the host's content. The presenter is fetched from
 * CommonLoadingUIEvent on each call and is used to answer the platform list. finish closes with a
 * fade-out, and the back-press hook answers true. Every override first checks the static director
 * for its own index.
 */
package com.dalvivex.sdk.platform.module.login;

import android.content.Intent;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.dalvivex.sdk.platform.SdkActivity;
import com.dalvivex.sdk.platform.coordinator.CommonLoadingUIEvent;
import com.dalvivex.sdk.platform.module.login.view.AutoLoginNoticeNewLayout;

import java.util.List;

public class AutoLoginNoticeActivity extends FlexibleLoginActivity<AutoLoginNoticeActivity, AutoLoginNoticePresenter> {
    public static RuntimeDirector m__m;

    public AutoLoginNoticeActivity(SdkActivity sdkActivity, Intent intent) {
        super(sdkActivity, intent);
        // The layout is installed during construction, so the host shows it before any lifecycle
        // callback reaches this class.
        sdkActivity.setContentView(new AutoLoginNoticeNewLayout(sdkActivity));
    }

    @Override
    public AutoLoginNoticePresenter getPresenter() {
        RuntimeDirector m = m__m;
        if ((m != null) && m.isRedirect(0)) {
            return (AutoLoginNoticePresenter) m
                    .invocationDispatch(0, this, new Object[0]);
        }
        // No presenter is stored here. Each call, including the one made by getPlatforms, asks
        // CommonLoadingUIEvent for it.
        return CommonLoadingUIEvent.Companion.getPresenter();
    }

    @Override
    public void finish() {
        RuntimeDirector m = m__m;
        if ((m != null) && m.isRedirect(2)) {
            m.invocationDispatch(2, this, new Object[0]);
            return;
        }
        super.finish();
        // Runs after super.finish: 0 gives no enter animation for the next screen, and the
        // platform fade_out animates this one away.
        getSdkActivity().overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public boolean interceptBackPressed() {
        RuntimeDirector m = m__m;
        if ((m != null) && m.isRedirect(1)) {
            return (boolean) m
                    .invocationDispatch(1, this, new Object[0]);
        }
        // Unless redirected, this answers true for every back press.
        return true;
    }

    @Override
    public List<String> getPlatforms() {
        RuntimeDirector m = m__m;
        if ((m != null) && m.isRedirect(3)) {
            return (List<String>) m
                    .invocationDispatch(3, this, new Object[0]);
        }
        // Passes through the presenter's answer, which is null when the last stored account is not
        // a third-party one.
        return getPresenter().getPlatforms();
    }

    @Override
    public void onResume() {
        RuntimeDirector m = m__m;
        if ((m != null) && m.isRedirect(4)) {
            m.invocationDispatch(4, this, new Object[0]);
            return;
        }
        super.onResume();
    }
}
