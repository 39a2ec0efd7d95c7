package com.landaren.mtr;

/**
 * MTR 的 native 接口
 */
public class MiHoYoMTRInterface {

    static {
        // The native library loads once, when this class is first used, and must be in place
        // before any method below is called. If it is missing, class initialization fails with
        // UnsatisfiedLinkError and every later call here fails too. MiHoYoMTRManager runs the Sync
        // variants on their own thread and passes them the ID from RequestMTRTaskID or
        // RequestUrlUsageTaskID. StopMTRTask and StopUrlUsageTask take that same ID.
        System.loadLibrary( "MiHoYoMTRSDK" );
    }

    /**
     * 开始MTR探测
     * 
     * @param strHost MTR的目Host
     * @param nTimeIntervalMillisec TTL之间的请求间隔时长
     * @param nCount TTL之间的请求轮次
     * @param fTimeoutMillisec ICMP Echo请求的超时时长
     * @param nAbortTimeoutCount 请求轮次中，遇到nAbortTimeoutCount次的超时，立即丢弃后续的请求轮次
     * @param nMaxTTL 最大检测的TTL范围，目的地跳数超过nMaxTTL时取消请求
     */
    public static native void DoMTR(String strHost, int nTimeIntervalMillisec, int nCount,
            float fTimeoutMillisec, int nAbortTimeoutCount, int nMaxTTL);

    /**
     * 开始MTR探测
     * 
     * @param strHost MTR的目Host
     * @param nTimeIntervalMillisec TTL之间的请求间隔时长
     * @param nCount TTL之间的请求轮次
     * @param fTimeoutMillisec ICMP Echo请求的超时时长
     * @param nAbortTimeoutCount 请求轮次中，遇到nAbortTimeoutCount次的超时，立即丢弃后续的请求轮次
     * @param nMaxTTL 最大检测的TTL范围，目的地跳数超过nMaxTTL时取消请求
     */
    public static native String DoMTRSync(int nTaskID, String strHost, int nTimeIntervalMillisec, int nCount,
            float fTimeoutMillisec, int nAbortTimeoutCount, int nMaxTTL);

    /**
     * 停止结束MTR探测
     * 
     * @param nTaskID RequestMTRTaskID的返回值
     */
    public static native void StopMTRTask(int nTaskID);

    /**
     * 访问Url统计接口
     * 
     * @param strUrl 目标网址
     * @param strDestIP 目标IP地址（可选）
     * @param nTimeIntervalMillisec 请求时间间隔
     * @param nCount 请求次数
     * @param fTimeoutMillisec 每次请求的超时时间
     * @param nAbortTimeoutCount 超时超过nAbortTimeoutCount次，立即终止
     * @param bCheckAllIP 遍历域名的所有IP
     */
    public static native void CheckUrlUsage(String strUrl, String strDestIP,
            int nTimeIntervalMillisec, int nCount, float fTimeoutMillisec,
            int nAbortTimeoutCount, boolean bCheckAllIP);

    /**
     * 访问Url统计接口
     * 
     * @param strUrl 目标网址
     * @param strDestIP 目标IP地址（可选）
     * @param nTimeIntervalMillisec 请求时间间隔
     * @param nCount 请求次数
     * @param fTimeoutMillisec 每次请求的超时时间
     * @param nAbortTimeoutCount 超时超过nAbortTimeoutCount次，立即终止
     * @param bCheckAllIP 遍历域名的所有IP
     */
    public static native String CheckUrlUsageSync(int nTaskID, String strUrl, String strDestIP,
            int nTimeIntervalMillisec, int nCount, float fTimeoutMillisec,
            int nAbortTimeoutCount, boolean bCheckAllIP);

    /**
     * 主动结束Url检测任务
     * 
     * @param nTaskID RequestUrlUsageTaskID的返回值
     */
    public static native void StopUrlUsageTask(int nTaskID);

    /**
     * 异步MTR，返回请求ID nTaskID
     */
    public static native int RequestMTRTaskID();

    /**
     * 异步CheckUrlUsage，返回请求ID nTaskID
     */
    public static native int RequestUrlUsageTaskID();

}
