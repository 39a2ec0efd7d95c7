/*
 * Receives the intent fired by an alarm that LocalAlarmManager scheduled and turns it into a
 * notification. onStartCommand hands the work to a new thread, which reads the entity from the
 * "bundle" extra and removes its id from the stored id list. The thread may then call
 * onReceiveForwardTime, and it shows the notification through NotifyUtils. The notification's
 * PendingIntent targets NotificationReceiver, which handles the tap. Each method, including the
 * anonymous Runnable's run with its own m__m, defers to invocationDispatch when isRedirect is true
 * for its index.
 */
package com.torvinor.module.push.impl.localpush.internal;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.torvinor.framework.utils.ComboLog;
import com.torvinor.module.push.NotifyUtils;
import com.torvinor.module.push.PushUtils;
import com.torvinor.module.push.impl.localpush.LocalPushManager;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

/**
 * 后台接收alarm事件的service
 */
public class ReceiverAlarmService extends Service {

    public static RuntimeDirector m__m;

    @Override
    public IBinder onBind(Intent intent) {
        if (null != m__m && m__m.isRedirect(0)) {
            return (IBinder) m__m.invocationDispatch(0, this, intent);
        }
        return null;
    }

    /**
     * 接收到了alarm触发的intent，然后进行处理
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != m__m && m__m.isRedirect(1)) {
            return (int) m__m.invocationDispatch(1, this, intent, flags, startId);
        }
        // A null intent comes from a sticky restart; there is no entity to show, so the method
        // returns at once.
        if (intent == null) return START_STICKY;

        // The work runs off the main thread, and onStartCommand returns START_STICKY without
        // waiting for it to finish.
        new Thread(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                if (null != m__m && m__m.isRedirect(0)) {
                    m__m.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                MessageEntity entity = (MessageEntity) intent.getBundleExtra("bundle").getSerializable("entity");

                ComboLog.d("receiver onStartCommand:" + entity.toString());
                /**
                 * 删除对应的id，保证不重复解析
                 */
                ComboLog.d("del id " + entity.getId());
                // Once the alarm has fired, its id no longer belongs in the pending list that
                // deleteAllAlarm walks to cancel alarms.
                LocalAlarmManager.getInstance(getApplicationContext()).delIds(entity.getId());
                ComboLog.d("还剩的id:" + DiskCache.getInner(ReceiverAlarmService.this));
                // The in-app callback fires only when the main activity is alive, the app is in the
                // foreground and a callback is registered. The notification below is shown either way.
                if (PushUtils.isMainActivityAlive(ReceiverAlarmService.this)) {
                    if(PushUtils.isAppForeground(ReceiverAlarmService.this) && LocalPushManager.getInstance().getCallback() != null){
                        LocalPushManager.getInstance().getCallback().onReceiveForwardTime(entity.toJson());
                    }
                }
                PendingIntent pendingIntent = getPendingIntent(entity);
                if (pendingIntent != null) {
                    try {
                        // Any exception from building or posting the notification is logged and
                        // dropped, so the thread ends without crashing.
                        NotifyUtils.show(getApplicationContext(), (int) entity.getId(), entity.getTitle(), entity.getContent(), true, entity.getSoundName(), entity.getSmallIconPath(), entity.getLargeIconPath(), pendingIntent);
                    } catch (Exception e) {
                        ComboLog.e("show notification error", e);
                    }
                }
            }
        }).start();

        return START_STICKY;
    }

    private PendingIntent getPendingIntent(MessageEntity entity) {
        if (null != m__m && m__m.isRedirect(2)) {
            return (PendingIntent) m__m.invocationDispatch(2, this, entity);
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity", entity);
        intent.putExtra("bundle", bundle);
        intent.setClass(getApplicationContext(), NotificationReceiver.class);
        // The action and package tie the broadcast to this app, and NotificationReceiver acts only
        // on intents whose package equals its own.
        intent.setAction(getPackageName() + ".localpush");
        intent.setPackage(getPackageName());
        // FLAG_ONE_SHOT lets the PendingIntent be sent only once; the request code is the entity
        // id narrowed to int.
        int mode = PendingIntent.FLAG_ONE_SHOT;
        if (Build.VERSION.SDK_INT >= 23) {//6.0及以上加上FLAG_IMMUTABLE
            mode = mode | PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (int) entity.getId(), intent, mode);
        return pendingIntent;
    }

}
