/*
 * Runs a service that puts itself in the foreground as soon as it is created, using a notification
 * whose form depends on the API level. From O on, onCreate first registers a silent channel named
 * by getChannel and then posts a titled notification on it. Below O it builds a notification
 * titled with ApplicationInfo.name, or an empty Notification before JELLY_BEAN_MR2. onStartCommand
 * returns START_STICKY, and onBind returns null, so the service can only be started, not bound.
 */
package com.torvinor.module.push.impl.localpush.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.torvinor.framework.utils.ComboLog;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class LocalPushService extends Service {
    public static RuntimeDirector m__m;

    @Override
    public IBinder onBind(Intent intent) {
        if (null != m__m && m__m.isRedirect(0)) {
            return (IBinder) m__m.invocationDispatch(0, this, intent);
        }
        return null;
    }

    /**
     * Fixed id passed to startForeground on every path of onCreate.
     */
    public static final int NOTICE_ID = 10;
    @Override
    public void onCreate() {
        if (null != m__m && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, ArrayHelper.EMPTY);
            return;
        }
        super.onCreate();
        ComboLog.d("start local push service");
        // From O on, a foreground notification needs an existing channel, so the channel is
        // created before the builder refers to its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            initChannel();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getChannel());
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // When the manager is missing, onCreate returns before startForeground and the service
            // is left in the background.
            if (nm == null) {
                ComboLog.e("NotificationManager is null");
                return;
            }
            builder.setContentTitle("消息");
            builder.setContentText("您设置了一个定时任务");
            startForeground(NOTICE_ID, builder.build());
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Notification.Builder builder = new Notification.Builder(this);
                ApplicationInfo info = this.getApplicationInfo();
                builder.setContentTitle(info.name);
                Notification notification = builder.build();
                startForeground(NOTICE_ID, notification);
            } else {
                startForeground(NOTICE_ID, new Notification());
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != m__m && m__m.isRedirect(2)) {
            return (int) m__m.invocationDispatch(2, this, intent, flags, startId);
        }
        if (intent != null) {
            MessageEntity msg = (MessageEntity) intent.getBundleExtra("bundle").getSerializable("entity");
        }
        // START_STICKY asks the system to recreate the service after it is killed and to call
        // onStartCommand again with a null intent, which the null check above covers.
        return START_STICKY;
    }

    private void initChannel() {
        if (null != m__m && m__m.isRedirect(3)) {
            m__m.invocationDispatch(3, this, ArrayHelper.EMPTY);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The same string serves as both the channel id and its user-visible name.
            NotificationChannel notificationChannel = new NotificationChannel(getChannel(), getChannel(), NotificationManager.IMPORTANCE_DEFAULT);
            // A null sound and null audio attributes make notifications on this channel silent.
            notificationChannel.setSound(null, null);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(notificationChannel);
        }
    }

    private String getChannel() {
        if (null != m__m && m__m.isRedirect(5)) {
            return (String) m__m.invocationDispatch(5, this, ArrayHelper.EMPTY);
        }
        // Channel id shared by initChannel and onCreate; a changed value creates a new channel
        // rather than renaming the old one.
        return "local push";
    }

    @Override
    public void onDestroy() {
        if (null != m__m && m__m.isRedirect(4)) {
            m__m.invocationDispatch(4, this, ArrayHelper.EMPTY);
            return;
        }
        super.onDestroy();
        ComboLog.d("onDestroy");
    }
}
