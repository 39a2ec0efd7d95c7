package com.landaren.hotfix.runtime.patch;

import java.io.File;

/**
 * Contract for one update-and-verify rule. fetchPatchFile may finish later and hands the file to
 * PatchFetchListener; the listener's int return, like patchVersionVerify's, is a verification
 * result code rather than a success flag.
 */
public interface IPatchSupervisor {

    /**
     * 返回此规则下统一更新校验的驱动标志，全局唯一
     */
    String supervisorIdentity();


    /**
     * 处理异步任务，一般用于异步获取当前补丁文件的具体调配数据。
     *
     * @param listener 获取到补丁文件后的回调
     */
    void fetchPatchFile(PatchFetchListener listener);


    /**
     * 返回此针对此次Patch应用的版本匹配校验，需要根据当前的Patch内容判断
     *
     * @param patchMetaInfo 补丁
     * @return true 需要校验/false不需要
     */
    boolean supportVersionMatch(PatchMetaInfo patchMetaInfo);

    /**
     * 校验的具体驱动程序
     *
     * @param patchMetaInfo 补丁
     * @param filePath 补丁文件路径
     * @return 校验结果
     */
    int patchVersionVerify(PatchMetaInfo patchMetaInfo, String filePath);


    /**
     * 当此supervisor认为此次Patch需要被取消，则调用此处，在此处执行一定的回滚操作
     *
     * @param patchMetaInfo 回滚的补丁数据
     */
    void degradePatch(PatchMetaInfo patchMetaInfo);


    /**
     * 是否此补丁已包含在过去被冻结或本次启动被冻结的补丁列表当中
     *
     * @param patchName 补丁名
     * @return true 被冻结
     */
    boolean isPatchDegrade(String patchName);


    /**
     * 异步的select和verify步骤
     */
    interface PatchFetchListener {

        /**
         * 异步通知
         *
         * @param destFile 获取到的补丁文件
         */
        int patchFetched(File destFile);
    }

}
