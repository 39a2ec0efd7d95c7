/*
 * Runs the native MTR and URL-usage probes asynchronously and reports the DNS servers of all
 * networks. DoMTR and CheckUrlUsage each get a task id from the native side first. They then run
 * the matching blocking Sync call on a new thread and pass the id with the result string to the
 * optional callback. The id is returned at once, so the caller can pass it to StopMTRTask or
 * StopUrlUsageTask while the probe is running. GetDNSInfo is synchronous and reads
 * ConnectivityManager directly.
 */
package com.landaren.mtr;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Build;
import android.util.Log;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiHoYoMTRManager {

    /**
     * 开始MTR探测
     * @param strHost MTR的目Host
     * @param nTimeIntervalMillisec TTL之间的请求间隔时长
     * @param nMTRCount TTL之间的请求轮次
     * @param fTimeoutMillisec ICMP Echo请求的超时时长
     * @param nAbortTimeoutCount 请求轮次中，遇到nAbortTimeoutCount次的超时，立即丢弃后续的请求轮次
     * @param nMaxTTL 最大检测的TTL范围，目的地跳数超过nMaxTTL时取消请求
     */
    public static int DoMTR( String strHost, int nTimeIntervalMillisec, int nMTRCount,
            float fTimeoutMillisec, int nAbortTimeoutCount, int nMaxTTL, MiHoYoMTRCallback callback )
    {
        // The id is requested on the calling thread before the worker starts, so it can be
        // returned and used to stop the task immediately.
        final int nTaskID = MiHoYoMTRInterface.RequestMTRTaskID();
        Runnable task = new Runnable() {
            public void run() {
                String result = MiHoYoMTRInterface.DoMTRSync( nTaskID, strHost, nTimeIntervalMillisec, nMTRCount,
                        fTimeoutMillisec, nAbortTimeoutCount, nMaxTTL );
                // Called on the worker thread, not the caller's. With a null callback the result
                // string is dropped.
                if (callback != null) {
                    callback.MTRCallback( nTaskID, result );
                }
            }
        };
        // Every call starts its own thread, so each concurrent probe holds one thread until its
        // Sync call returns.
        new Thread( task ).start();
        return nTaskID;
    }

    /**
     * 停止结束MTR探测
     * @param nTaskID RequestMTRTaskID的返回值
     */
    public static void StopMTRTask( int nTaskID )
    {
        MiHoYoMTRInterface.StopMTRTask( nTaskID );
    }

    /**
     * 访问Url统计接口
     * @param strUrl 目标网址
     * @param strDestIP 目标IP地址（可选）
     * @param nTimeIntervalMillisec 请求时间间隔
     * @param nCount 请求次数
     * @param fTimeoutMillisec 每次请求的超时时间
     * @param nAbortTimeoutCount 超时超过nAbortTimeoutCount次，立即终止
     * @param bCheckAllIP 遍历域名的所有IP
     * 接口为异步实现，结果通过callback返回。
     */
    public static int CheckUrlUsage( String strUrl, String strDestIP, int nTimeIntervalMillisec, int nCount,
            float fTimeoutMillisec, int nAbortTimeoutCount, boolean bCheckAllIP, MiHoYoMTRCallback callback )
    {
        // Uses the URL-usage id sequence, and the id is returned before the check finishes.
        final int nTaskID = MiHoYoMTRInterface.RequestUrlUsageTaskID();
        Runnable task = new Runnable() {
            public void run() {
                String result = MiHoYoMTRInterface.CheckUrlUsageSync( nTaskID, strUrl, strDestIP, nTimeIntervalMillisec,
                        nCount, fTimeoutMillisec, nAbortTimeoutCount, bCheckAllIP );
                // Delivered on the worker thread. A null callback is allowed.
                if (callback!=null) {
                    callback.UrlUsageCallback( nTaskID, result );
                }
            }
        };
        new Thread( task ).start();
        return nTaskID;
    }

    /**
     * 主动结束Url检测任务
     * @param nTaskID RequestUrlUsageTaskID的返回值
     */
    public static void StopUrlUsageTask( int nTaskID )
    {
        MiHoYoMTRInterface.StopUrlUsageTask( nTaskID );
    }

    /*
     * 获取所有网络的DNS服务器地址，以JSON格式返回：{"DNSs": [...]}
     * 
     * Android 6.0以下版本暂不支持，返回空字符串。
     */
    public static String GetDNSInfo( Context ctx )
    {
        // Returns an empty string, not an empty JSON object, when ctx is null or the API level is
        // below M (23).
        if ((ctx == null) || (Build.VERSION_CODES.M > Build.VERSION.SDK_INT)) {
            return "";
        }

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService( Context.CONNECTIVITY_SERVICE );

        JSONObject info = new JSONObject();
        JSONArray dns = new JSONArray();
        // Tracks addresses already added across all networks. If network A reports x and y and
        // network B reports x, the array becomes [x, y] in first-seen order.
        Set<String> addressSet = new HashSet<>();

        for (Network network : cm.getAllNetworks()) {
            LinkProperties properties = cm.getLinkProperties( network );
            // Networks without link properties contribute nothing.
            if (properties == null) {
                continue;
            }

            for (InetAddress node : properties.getDnsServers()) {
                String address = node.getHostAddress();
                if (!addressSet.contains( address )) {
                    dns.put( address );
                    addressSet.add( address );
                    Log.d( "GetDNSInfo", "add " + address );
                } else {
                    Log.d( "GetDNSInfo", address + " is added." );
                }
            }
        }

        try {
            info.put( "DNSs", dns );
        } catch (JSONException e) {

        }

        // If no DNS servers are found, the result is an object whose DNSs array is empty.
        return info.toString();
    }

}
