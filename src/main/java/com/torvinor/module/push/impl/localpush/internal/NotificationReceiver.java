/*
 * Handles the tap on a local push notification. For broadcasts addressed to this app's package, it
 * clears notifications, may report the message to the LocalPushManager callback, and opens the
 * launcher activity. The callback fires only when an entity arrived in the "bundle" extra, the
 * main activity is alive and a callback is registered; it then calls onReceiveForwardApp or
 * onReceiveBackApp depending on whether the app is in the foreground. The launch intent carries
 * the entity, which may be null, along with the push_message flag.
 */
package com.torvinor.module.push.impl.localpush.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torvinor.framework.utils.ComboLog;
import com.torvinor.module.push.NotifyUtils;
import com.torvinor.module.push.PushUtils;
import com.torvinor.module.push.impl.localpush.LocalPushManager;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class NotificationReceiver extends BroadcastReceiver {

    public static RuntimeDirector m__m;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != m__m && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, context, intent);
            return;
        }
        ComboLog.v("receive message");
        //仅处理发送给当前应用的消息
        if (context.getPackageName().equals(intent.getPackage())) {
            //关闭通知
            NotifyUtils.clearNotification(context);
            ComboLog.v("package name is " + context.getPackageName() + " | " + intent.getPackage());

            Bundle b = intent.getBundleExtra("bundle");
            boolean isFromPushPage = false;
            MessageEntity messageEntity = null;
            if (b != null) {
                messageEntity = (MessageEntity) b.getSerializable("entity");
                // isFromPushPage both gates the callback and chooses the launch flags below; it
                // stays false when there is no bundle.
                isFromPushPage = PushUtils.isMainActivityAlive(context);
                if (isFromPushPage && messageEntity != null && LocalPushManager.getInstance().getCallback() != null) {
                    if(PushUtils.isAppForeground(context)){
                        LocalPushManager.getInstance().getCallback().onReceiveForwardApp(messageEntity.toJson());
                    }else{
                        LocalPushManager.getInstance().getCallback().onReceiveBackApp(messageEntity.toJson());
                    }
                }
            }
            Class<?> launcherActivity = PushUtils.getLauncherActivity(context);
            ComboLog.v("launcher " + launcherActivity);
            if (launcherActivity != null) {
                Intent launch = new Intent(Intent.ACTION_MAIN);
                launch.addCategory(Intent.CATEGORY_LAUNCHER);
                launch.setClass(context, launcherActivity);
                launch.putExtra("push_message", true);//本次启动是来自于推送消息
                launch.putExtra("entity", messageEntity);//对应的实体类
                // With the main activity alive, RESET_TASK_IF_NEEDED brings the existing task
                // forward; otherwise CLEAR_TOP removes any activities above the launcher activity
                // in its task.
                if (isFromPushPage) {
                    launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                } else {
                    launch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // NEW_TASK is set on both paths, which starting an activity from the application
                // context requires.
                Context appContext = context.getApplicationContext();
                appContext.startActivity(launch);
            }
        }
    }
}
