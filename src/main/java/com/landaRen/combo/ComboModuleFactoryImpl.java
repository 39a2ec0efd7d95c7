/*
 * Supplies two lookup tables keyed by the same seventeen module names: one maps each name to a
 * module class name, the other to that module's Dispatcher nested class. Each dispatcher value is
 * the module value of the same key with $Dispatcher appended, so the two tables have to change
 * together. Both methods hold no state and build a new HashMap on each call, so a caller that
 * edits one result leaves later results untouched.
 */
package com.landaren.combo;

import com.landaren.combo.base.IComboModuleFactory;

import java.util.HashMap;

/**
 * 模块查询工厂
 */
public class ComboModuleFactoryImpl implements IComboModuleFactory {

    /**
     * 模块加载 模块名 -> 类名
     */
    @Override
    public HashMap loadComboModules() {
        // The class names are plain strings, so the compiler checks neither their spelling nor
        // their packages. They are case-sensitive, as com.landaRen.sdk beside com.landaren.combo
        // shows.
        HashMap<String, String> map = new HashMap<>();
        map.put("launch", "com.torvinor.framework.LaunchModule");
        map.put("apm-crash", "com.landaren.combo.apm.crash.APMCrashPluginModule");
        map.put("user_agreement", "com.torvinor.module.ua.UAModule");
        map.put("ui", "com.landaren.combo.plugin.ui.ReplaceableUIModule");
        map.put("web", "com.landaRen.sdk.WebViewModule");
        map.put("apm-gamelog", "com.landaren.combo.apm.gamelog.APMGameLogModule");
        map.put("report", "com.torvinor.framework.module.report.ReportModule");
        map.put("push", "com.torvinor.module.push.impl.FirebaseCloudMessagingPush");
        map.put("font-server", "com.torvinor.support.localhttp.FontServerModule");
        map.put("ad", "com.landaren.combo.ad.AnalyticsReporter");
        map.put("share", "com.torvinor.module.share.sora.ShareModule");
        map.put("login", "com.landaren.combo.account.os.AccountModule");
        map.put("apm", "com.landaren.combo.module.apm.AstrolabeModule");
        map.put("info", "com.torvinor.framework.module.info.InfoModule");
        map.put("download", "com.torvinor.module.download.DownloadModule");
        map.put("all", "com.torvinor.framework.DispatchModule");
        map.put("notice", "com.torvinor.module.notice.NoticeModule");
        // HashMap does not keep insertion order, so iterating over the result need not follow the
        // order of these put calls.
        return map;
    }

    /**
     * 消息分发 模块名 -> Dispatcher 类名
     */
    @Override
    public HashMap loadDispatchers() {
        // The $ separator gives the binary name of a nested class, the form Class.forName accepts.
        // For example, the key ad maps to com.landaren.combo.ad.AnalyticsReporter$Dispatcher,
        // nested in the class the module table gives for ad.
        HashMap<String, String> map = new HashMap<>();
        map.put("notice", "com.torvinor.module.notice.NoticeModule$Dispatcher");
        map.put("ad", "com.landaren.combo.ad.AnalyticsReporter$Dispatcher");
        map.put("download", "com.torvinor.module.download.DownloadModule$Dispatcher");
        map.put("ui", "com.landaren.combo.plugin.ui.ReplaceableUIModule$Dispatcher");
        map.put("apm", "com.landaren.combo.module.apm.AstrolabeModule$Dispatcher");
        map.put("report", "com.torvinor.framework.module.report.ReportModule$Dispatcher");
        map.put("login", "com.landaren.combo.account.os.AccountModule$Dispatcher");
        map.put("share", "com.torvinor.module.share.sora.ShareModule$Dispatcher");
        map.put("apm-gamelog", "com.landaren.combo.apm.gamelog.APMGameLogModule$Dispatcher");
        map.put("apm-crash", "com.landaren.combo.apm.crash.APMCrashPluginModule$Dispatcher");
        map.put("web", "com.landaRen.sdk.WebViewModule$Dispatcher");
        map.put("launch", "com.torvinor.framework.LaunchModule$Dispatcher");
        map.put("user_agreement", "com.torvinor.module.ua.UAModule$Dispatcher");
        map.put("font-server", "com.torvinor.support.localhttp.FontServerModule$Dispatcher");
        map.put("info", "com.torvinor.framework.module.info.InfoModule$Dispatcher");
        map.put("push", "com.torvinor.module.push.impl.FirebaseCloudMessagingPush$Dispatcher");
        map.put("all", "com.torvinor.framework.DispatchModule$Dispatcher");
        return map;
    }
}
