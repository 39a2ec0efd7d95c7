package com.dalvivex.sdk.platform.common.http;

import com.landaren.combo.language.MultiLangManager;
import com.landaren.combo.plugin.ui.ComboElementFactory;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.torvinor.module.platform.http.SimpleSubscriber;

import kotlin.Unit;

/**
 * A request's subscriber that shows the loading toast ("Common.LoadingToast", with getNoticeText)
 * while the request runs; an error goes to handleOnError, then is shown as a toast.
 */
public abstract class OverSeaProgressSubscriber<T> extends SimpleSubscriber<T> {

    @Override
    public void onStart() {
        super.onStart();
        ReplaceableUIManager.INSTANCE.getInterfaceEvent("Common.LoadingToast").elementsManager().registerElement(
                ComboElementFactory.INSTANCE.baseElement("Common.LoadingToast.Notice", (json, cb) -> Unit.INSTANCE,
                        getNoticeText(), true, null, 0L));
        ReplaceableUIManager.INSTANCE.showUserInterface("Common.LoadingToast");
    }

    @Override
    public void onCompleted() {
        ReplaceableUIManager.INSTANCE.closeUserInterface("Common.LoadingToast");
        super.onCompleted();
    }

    @Override
    public void onError(Throwable e) {
        ReplaceableUIManager.INSTANCE.closeUserInterface("Common.LoadingToast");
        super.onError(e);
    }

    /** Closes the loading toast, e.g. when the caller shows the error its own way. */
    public void dismissDialog() {
        ReplaceableUIManager.INSTANCE.closeUserInterface("Common.LoadingToast");
    }

    /** The text of the loading toast. */
    public String getNoticeText() {
        return MultiLangManager.INSTANCE.getString(MultiLangManager.HTTP_LOADING);
    }
}
