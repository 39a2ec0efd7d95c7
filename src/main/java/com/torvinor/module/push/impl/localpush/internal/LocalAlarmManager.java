/*
 * Schedules and cancels exact wake-up alarms for local push messages, and keeps a "|"-separated
 * list of the scheduled ids in DiskCache. startAlarm builds a PendingIntent aimed at
 * ReceiverAlarmService that carries the MessageEntity in a bundle. setAlarm passes it on only when
 * the show time is still in the future. setRealAlarm rewrites the id list with delIds and then
 * saveIds before handing the alarm to AlarmManager. deleteAllAlarm walks that list to cancel each
 * recorded alarm, clears the cache and reports the result through the LocalPushManager callback.
 * Each method first checks m__m, and when isRedirect is true for its index it passes the call to
 * invocationDispatch and skips its own body.
 */
package com.torvinor.module.push.impl.localpush.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.torvinor.framework.utils.ComboLog;
import com.torvinor.module.push.impl.localpush.LocalPushManager;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.Arrays;

public class LocalAlarmManager {

    public static RuntimeDirector m__m;
    /**
     * Single shared instance, created lazily in getInstance under the class lock.
     */
    public static LocalAlarmManager instance;
    public Context mContext;

    private LocalAlarmManager(Context context) {
        // Holding the application context keeps the singleton from keeping an Activity alive; the
        // passed context is used only when getApplicationContext returns null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Synchronized, so concurrent first calls create only one instance; later calls ignore their
     * context argument.
     */
    public static synchronized LocalAlarmManager getInstance(Context context) {
        if (null != m__m && m__m.isRedirect(0)) {
            return (LocalAlarmManager) m__m.invocationDispatch(0, null, context);
        }

        if (instance == null) {
            instance = new LocalAlarmManager(context);
        }
        return instance;
    }

    public void startAlarm(MessageEntity entity) {
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, entity);
            return;
        }
        ComboLog.d("startAlarm,entity is " + entity.toString());
        setAlarm(entity.getId(), getAlarmPendingIntent(entity), entity.getShowTime());//准备设置

    }

    private PendingIntent getAlarmPendingIntent(MessageEntity entity) {//获得对应的alarm的PendingIntent
        if (null != m__m && m__m.isRedirect(2)) {
            return (PendingIntent) m__m.invocationDispatch(2, this, entity);
        }
        Intent intent = new Intent(mContext, ReceiverAlarmService.class);//对应接收intent的service
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity", entity);
        ComboLog.d("get Alarm PendingIntent entity is " + entity.toString());
        intent.putExtra("bundle",bundle);
        intent.setComponent(new ComponentName(mContext.getPackageName(), ReceiverAlarmService.class.getName()));
        int mode = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {//6.0及以上加上FLAG_IMMUTABLE
            mode = mode | PendingIntent.FLAG_IMMUTABLE;
        }
        // The request code is the id narrowed to int, and extras take no part in PendingIntent
        // matching, so a given id always maps to the same PendingIntent, with FLAG_UPDATE_CURRENT
        // swapping in the new entity's extras. This is what lets cancelAlarmByEntity rebuild the
        // PendingIntent from the id alone.
        PendingIntent pendingIntent = PendingIntent.getService(mContext, (int)entity.getId(), intent, mode);//获得pendingIntent用于设置闹钟
        return pendingIntent;
    }

    public void cancelAlarmByEntity(long id) {
        if (null != m__m && m__m.isRedirect(3)) {
            m__m.invocationDispatch(3, this, id);
            return;
        }
        // An entity holding only the id is enough here, since the target service and request code
        // match the ones used when the alarm was scheduled.
        PendingIntent pendingIntent = getAlarmPendingIntent(new MessageEntity(id));
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);//移除对应的闹钟
    }

    private void setAlarm(long id, PendingIntent pendingIntent, long time) {
        if (null != m__m && m__m.isRedirect(4)) {
            m__m.invocationDispatch(4, this, id, pendingIntent, time);
            return;
        }
        // A time at or before now is dropped with a warning, and nothing is recorded in DiskCache.
        if (time > System.currentTimeMillis()) {//时间合理
            setRealAlarm(id, time, pendingIntent);
        } else {
            ComboLog.w("set alarm but the time is outdated");
        }
    }

    public void setRealAlarm(long id, long time, PendingIntent pendingIntent) {
        if (null != m__m && m__m.isRedirect(5)) {
            m__m.invocationDispatch(5, this, id, time, pendingIntent);
            return;
        }
        ComboLog.d("setRealAlarm time is " + time);
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            ComboLog.e("can not get AlarmManager");
            return;
        }
        // Removing the id before appending it keeps a rescheduled id from being listed twice: with
        // the stored list "3|8|" and id 3, the list becomes "8|" and then "8|3|".
        delIds(id);
        saveIds(id);
        // Above M, setExactAndAllowWhileIdle still fires during Doze; from KitKat to M, setExact
        // is used because plain set may be deferred on those releases; older releases fall back to
        // set.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {//7.0及以上
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }

    public void deleteAllAlarm() {
        if (null != m__m && m__m.isRedirect(6)) {
            m__m.invocationDispatch(6, this, ArrayHelper.EMPTY);
            return;
        }
        try {
            String ids = DiskCache.getInner(mContext);
            if (!TextUtils.isEmpty(ids)) {
                //存储时以"|"分隔
                String[] arr = ids.split("\\|");
                for (String s : arr) {
                    if (TextUtils.isEmpty(s)) {
                        continue;
                    }
                    // An entry that is not a number in long range throws. That skips the clear and
                    // reports onClearFailed instead.
                    cancelAlarmByEntity(Long.parseLong(s));
                }
            }
            // Reached only when every entry parsed, so the stored list is wiped after all the
            // cancels and never after a failure.
            DiskCache.clear(mContext);
            if (LocalPushManager.getInstance().getCallback() != null) {
                LocalPushManager.getInstance().getCallback().onClearSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (LocalPushManager.getInstance().getCallback() != null) {
                LocalPushManager.getInstance().getCallback().onClearFailed(e.getMessage());
            }
        }
    }

    public void delIds(long id) {
        if (null != m__m && m__m.isRedirect(7)) {
            m__m.invocationDispatch(7, this, id);
            return;
        }
        //取消掉已经触发的通知
        String ids = DiskCache.getInner(mContext);
        ComboLog.d("start del id:" + ids);
        if (!TextUtils.isEmpty(ids)) {
            String[] idArr = ids.split("\\|");
            ComboLog.d("idArr:" + Arrays.toString(idArr) + "|" + idArr.length);
            // Survivors are rebuilt, each with a trailing "|". Every copy of the id and every
            // empty piece is dropped, so "5|7|5|" with id 5 gives "7|".
            StringBuilder stringBuilder = new StringBuilder();
            for (String s : idArr) {
                //存储时以"|"分隔
                if (TextUtils.equals(s, id + "") || TextUtils.isEmpty(s)) {
                    continue;
                }
                stringBuilder.append(s);
                stringBuilder.append("|");
            }
            ComboLog.d("delIds:" + stringBuilder.toString());
            // Nothing is written back when the stored list is empty.
            DiskCache.saveInner(mContext, stringBuilder.toString());
        }
    }

    public void saveIds(long id) {
        if (null != m__m && m__m.isRedirect(8)) {
            m__m.invocationDispatch(8, this, id);
            return;
        }
        String ids = DiskCache.getInner(mContext);
        // Each entry ends with "|", so splitting the list back leaves only an empty tail piece,
        // which readers skip.
        ids += id + "|";//存储时以"|"分隔
        ComboLog.d("saveIds:" + ids);
        DiskCache.saveInner(mContext, ids);
    }
}
