/*
 * Turns game event JSON into a layered report record, stores it and starts the upload worker. It
 * uses one shared ReportHandler whose baseInfo holds session-wide values. setInfo parses JSON into
 * an InfoEntity and copies over only the fields that carry a value, so repeated calls add up.
 * reportEvent parses a GameReportEntity, checks it against baseInfo, then merges baseInfo, device
 * and account data and the event into a ReportEntity. setInfo must supply an applicationId before
 * any event passes the check. Each accessor and method first calls invocationDispatch and returns
 * its result when its class's m__m is non-null and isRedirect(index) is true, skipping the local
 * body.
 */
package com.torvinor.framework.module.report

import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.utils.DeviceUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.util.UUID

/**
 * The constructor is private; the shared object comes from ReportHandlerHolder through the
 * companion's instance property.
 */
class ReportHandler private constructor() {

    /**
     * 获取基础信息
     */
    val baseInfo: InfoEntity = InfoEntity()
        get() {
            // Each member of ReportHandler checks its own index in m__m: 0 for this getter, 1 for
            // setInfo and 2 for reportEvent.
            val m__m = ReportHandler.m__m
            if (m__m != null && m__m.isRedirect(0)) {
                return m__m.invocationDispatch(0, this, *ArrayHelper.EMPTY) as InfoEntity
            }
            // The same InfoEntity object is returned on every call, so values merged by setInfo
            // are seen by later reportEvent calls and by GameReportEntity.isNotEmpty.
            return field
        }

    /**
     * 配置基础信息
     */
    fun setInfo(params: String?) {
        val m__m = ReportHandler.m__m
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, params)
            return
        }
        // If toBean yields null, copy receives null and no field changes; otherwise only fields
        // with a value overwrite baseInfo, so {"uid":"42"} changes uid and keeps an earlier
        // applicationId.
        val info: InfoEntity? = GsonUtils.toBean(params, InfoEntity::class.java)
        baseInfo.copy(info)
    }

    /**
     * 上报事件
     */
    fun reportEvent(params: String?) {
        val m__m = ReportHandler.m__m
        if (m__m != null && m__m.isRedirect(2)) {
            m__m.invocationDispatch(2, this, params)
            return
        }
        // Null or empty params return without logging, unlike the parse or check failure below,
        // which logs an error.
        if (TextUtils.isEmpty(params)) {
            return
        }
        val gameEvent: GameReportEntity? = GsonUtils.toBean(params, GameReportEntity::class.java)
        // The check needs an eventId and an applicationId already in baseInfo, so events reported
        // before setInfo are dropped with only the error log.
        if (gameEvent != null && gameEvent.isNotEmpty()) {
            //time
            val time = (System.currentTimeMillis() / 1000).toString()
            //base
            val event = ReportEntity()
            // time is whole seconds since the epoch as text, so 12,345,678 ms becomes "12345"; the
            // same string is reused as logTime so both fields agree.
            event.eventTime = time
            event.applicationId = baseInfo.applicationId
            event.applicationName = baseInfo.applicationName
            // msgId joins the device id and a fresh random UUID with an underscore, so events from
            // the same device in the same second still get different ids.
            event.msgId = SDKInfo.deviceId() + "_" + UUID.randomUUID().toString()
            //content
            val content = UploadContent()
            //设备
            val deviceInfo = DeviceInfo()
            deviceInfo.ip = baseInfo.ip
            deviceInfo.deviceId = SDKInfo.deviceId()
            deviceInfo.deviceName = DeviceUtils.getUserName(ComboApplication.getContext())
            deviceInfo.deviceModel = DeviceUtils.getDeviceModel()
            deviceInfo.bundleId = ComboApplication.getContext().applicationInfo.packageName
            deviceInfo.os = DeviceUtils.getDeviceVersion()
            // Both channel values come from baseInfo, so they stay empty strings until setInfo
            // supplies register_cps and current_cps.
            deviceInfo.registerCps = baseInfo.registerCps
            deviceInfo.currentCps = baseInfo.currentCps
            // The value is divided by 1024 * 1024 = 1,048,576, so a return of 3,221,225,472 is
            // stored as 3072.
            deviceInfo.ramRemaining = DeviceUtils.getRamSpaceRemaining(ComboApplication.getContext()) / (1024 * 1024)
            deviceInfo.networkType = DeviceUtils.getNetworkType(ComboApplication.getContext())
            content.deviceInfo = deviceInfo
            //userInfo
            val account = ComboInternal.accountChannelInternal()
            val userInfo = UserInfo()
            userInfo.uid = baseInfo.uid
            // level is the only user field taken from the event itself; uid and tag come from
            // baseInfo.
            userInfo.level = gameEvent.level
            // When getLoginData() returns null, accountType and openId are set to empty strings
            // rather than left null.
            userInfo.accountType = account.getLoginData()?.accountType?.toString() ?: ""
            userInfo.openId = account.getLoginData()?.openId ?: ""
            userInfo.tag = baseInfo.tag
            content.userInfo = userInfo
            //verInfo
            val verInfo = VersionInfo()
            verInfo.clientVersion = baseInfo.clientVersion
            verInfo.sdkEnv = SDKInfo.envInfo.env
            verInfo.sdkVersion = SDKInfo.channelVersion
            // logVersion takes ReportModule.moduleVersion, so the module's version string goes out
            // with every event.
            verInfo.logVersion = ReportModule.moduleVersion
            content.versionInfo = verInfo
            //logInfo
            val logInfo = LogInfo()
            logInfo.region = baseInfo.region
            logInfo.actionId = gameEvent.eventId
            logInfo.actionName = gameEvent.eventName
            logInfo.cBody = gameEvent.cBody
            logInfo.logTime = time
            // After this the finished event is serialized to JSON and passed to
            // PersistenceWorker.recordEvent, and only then is ReportWorker started, so the event
            // is stored before the worker is asked to run.
            content.logInfo = logInfo
            //组装
            event.uploadContent = content
            //入库
            PersistenceWorker.recordEvent(GsonUtils.toString(event))
            //去上传
            ReportWorker.start()
        } else {
            // Reached both when the parse yields null and when isNotEmpty fails, so the message
            // does not say which.
            ComboLog.e("report action error ,the params is empty")
        }
    }

    companion object {

        /**
         * Redirect hook for ReportHandler's own members, read at the start of baseInfo, setInfo
         * and reportEvent.
         */
        @JvmField
        var m__m: RuntimeDirector? = null

        /**
         * 获取单例
         */
        var instance: ReportHandler = ReportHandlerHolder.holder
            get() {
                // instance starts as ReportHandlerHolder.holder; CompanionDirector uses index 0
                // for this getter and 1 for the setter.
                val m__m = CompanionDirector.m__m
                if (m__m != null && m__m.isRedirect(0)) {
                    return m__m.invocationDispatch(0, this, *ArrayHelper.EMPTY) as ReportHandler
                }
                return field
            }
            set(handler) {
                val m__m = CompanionDirector.m__m
                if (m__m != null && m__m.isRedirect(1)) {
                    m__m.invocationDispatch(1, this, handler)
                    return
                }
                // The new handler is stored without any check, and every later read of instance,
                // including those in ReportModule and isNotEmpty, returns it.
                field = handler
            }

        // Redirect hook of the companion's own accessors, kept apart from the outer class's hook
        private object CompanionDirector {
            @JvmField
            var m__m: RuntimeDirector? = null
        }
    }


    /**
     * 单例的延迟加载实现
     */
    private object ReportHandlerHolder {
        /**
         * Hook for the holder's getter only, at index 0.
         */
        @JvmField
        var m__m: RuntimeDirector? = null

        /**
         * Built when ReportHandlerHolder is first initialized, which happens when the companion's
         * instance field takes its starting value.
         */
        val holder: ReportHandler = ReportHandler()
            get() {
                val m__m = ReportHandlerHolder.m__m
                if (m__m != null && m__m.isRedirect(0)) {
                    return m__m.invocationDispatch(0, this, *ArrayHelper.EMPTY) as ReportHandler
                }
                return field
            }
    }


    /**
     * 基础信息实体类
     * @property applicationId Int 应用id
     * @property applicationName String 应用名字
     * @property ip String ip地址
     * @property clientVersion String 客户端版本号
     * @property region String 地区
     * @property uid String 游戏角色id
     * @property registerCps String 注册游戏渠道
     * @property currentCps String 当前登录游戏渠道
     * @property tag String 用户特征
     */
    class InfoEntity {

        /**
         * Hook for InfoEntity: getters use the even indexes 0 to 16, each setter the odd index
         * after its getter, and copy uses 18.
         */
        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }

        /**
         * -1 marks applicationId as unset; copy skips -1 and isNotEmpty rejects every event while
         * it is still -1.
         */
        @Expose
        @SerializedName("applicationId")
        var applicationId = -1
            get() {
                val m__m = InfoEntity.m__m
                if (m__m != null && m__m.isRedirect(0)) {
                    return m__m.invocationDispatch(0, this, *ArrayHelper.EMPTY) as Int
                }
                return field
            }
            set(applicationId) {
                val m__m = InfoEntity.m__m
                if (m__m != null && m__m.isRedirect(1)) {
                    m__m.invocationDispatch(1, this, applicationId)
                    return
                }
                field = applicationId
            }

        @Expose
        @SerializedName("applicationName")
        var applicationName: String = ""
            get() {
                val m__m = InfoEntity.m__m
                if (m__m != null && m__m.isRedirect(2)) {
                    return m__m.invocationDispatch(2, this, *ArrayHelper.EMPTY) as String
                }
                return field
            }
            set(applicationName) {
                val m__m = InfoEntity.m__m
                if (m__m != null && m__m.isRedirect(3)) {
                    m__m.invocationDispatch(3, this, applicationName)
                    return
                }
                field = applicationName
            }

        @Expose
        @SerializedName("ip")
        var ip: String = ""
            get() {
                val m__m = InfoEntity.m__m
                if (m__m != null && m__m.isRedirect(4)) {
                    return m__m.invocationDispatch(4, this, *ArrayHelper.EMPTY) as String
                }
                return field
            }
            set(ip) {
                val m__m = InfoEntity.m__m
                if (m__m != null && m__m.isRedirect(5)) {
                    m__m.invocationDispatch(5, this, ip)
                    return
                }
                field = ip
            }

        /**
         * The JSON key is client_version, not the property name; register_cps and current_cps
         * below use the same snake-case mapping.
         */
        @Expose
        @SerializedName("client_version")
        var clientVersion: String = ""
            get() {
                val m__m = InfoEntity.m__m
                if (m__m != null && m__m.isRedirect(6)) {
                    return m__m.invocationDispatch(6, this, *ArrayHelper.EMPTY) as String
                }
                return field
            }
            set(clientVersion) {
                val m__m = InfoEntity.m__m
                if (m__m != null && m__m.isRedirect(7)) {
                    m__m.invocationDispatch(7, this, clientVersion)
                    return
                }
                field = clientVersion
            }

        @Expose
        @SerializedName("region")
        var region: String = ""
            get() {
                val m__m = InfoEntity.m__m
                if (m__m != null && m__m.isRedirect(8)) {
                    return m__m.invocationDispatch(8, this, *ArrayHelper.EMPTY) as String
                }
                return field
            }
            set(region) {
                val m__m = InfoEntity.m__m
                if (m__m != null && m__m.isRedirect(9)) {
                    m__m.invocationDispatch(9, this, region)
                    return
                }
                field = region
            }

        @Expose
        @SerializedName("uid")
        var uid: String = ""
            get() {
                val m__m = InfoEntity.m__m
                if (m__m != null && m__m.isRedirect(10)) {
                    return m__m.invocationDispatch(10, this, *ArrayHelper.EMPTY) as String
                }
                return field
            }
            set(uid) {
                val m__m = InfoEntity.m__m
                if (m__m != null && m__m.isRedirect(11)) {
                    m__m.invocationDispatch(11, this, uid)
                    return
                }
                field = uid
            }

        @Expose
        @SerializedName("register_cps")
        var registerCps: String = ""
            get() {
                val m__m = InfoEntity.m__m
                if (m__m != null && m__m.isRedirect(12)) {
                    return m__m.invocationDispatch(12, this, *ArrayHelper.EMPTY) as String
                }
                return field
            }
            set(cps) {
                val m__m = InfoEntity.m__m
                if (m__m != null && m__m.isRedirect(13)) {
                    m__m.invocationDispatch(13, this, cps)
                    return
                }
                field = cps
            }

        @Expose
        @SerializedName("current_cps")
        var currentCps: String = ""
            get() {
                val m__m = InfoEntity.m__m
                if (m__m != null && m__m.isRedirect(14)) {
                    return m__m.invocationDispatch(14, this, *ArrayHelper.EMPTY) as String
                }
                return field
            }
            set(currentCps) {
                val m__m = InfoEntity.m__m
                if (m__m != null && m__m.isRedirect(15)) {
                    m__m.invocationDispatch(15, this, currentCps)
                    return
                }
                field = currentCps
            }

        @Expose
        @SerializedName("tag")
        var tag: String = ""
            get() {
                val m__m = InfoEntity.m__m
                if (m__m != null && m__m.isRedirect(16)) {
                    return m__m.invocationDispatch(16, this, *ArrayHelper.EMPTY) as String
                }
                return field
            }
            set(tag) {
                val m__m = InfoEntity.m__m
                if (m__m != null && m__m.isRedirect(17)) {
                    m__m.invocationDispatch(17, this, tag)
                    return
                }
                field = tag
            }

        /**
         * 属性拷贝
         */
        fun copy(entity: InfoEntity?) {
            val m__m = InfoEntity.m__m
            if (m__m != null && m__m.isRedirect(18)) {
                m__m.invocationDispatch(18, this, entity)
                return
            }
            // A null entity changes nothing, because the let block is skipped and
            // TextUtils.isEmpty treats null as empty. Strings overwrite only when non-empty, so
            // copy cannot clear a field once it holds a value.
            entity?.let {
                if (it.applicationId != -1) {
                    applicationId = it.applicationId
                }
            }
            if (!TextUtils.isEmpty(entity?.applicationName)) {
                applicationName = entity?.applicationName ?: ""
            }
            if (!TextUtils.isEmpty(entity?.ip)) {
                ip = entity?.ip ?: ""
            }
            if (!TextUtils.isEmpty(entity?.clientVersion)) {
                clientVersion = entity?.clientVersion ?: ""
            }
            if (!TextUtils.isEmpty(entity?.region)) {
                region = entity?.region ?: ""
            }
            if (!TextUtils.isEmpty(entity?.uid)) {
                uid = entity?.uid ?: ""
            }
            if (!TextUtils.isEmpty(entity?.registerCps)) {
                registerCps = entity?.registerCps ?: ""
            }
            if (!TextUtils.isEmpty(entity?.currentCps)) {
                currentCps = entity?.currentCps ?: ""
            }
            if (!TextUtils.isEmpty(entity?.tag)) {
                tag = entity?.tag ?: ""
            }
        }

    }

    /**
     * 业务层上传的信息
     * @property eventId Int
     * @property eventName String
     * @property cBody String
     * @property level String
     */
    class GameReportEntity {

        /**
         * Hook for GameReportEntity: accessors use indexes 0 to 7 in getter and setter pairs, and
         * isNotEmpty uses 8.
         */
        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }

        /**
         * -1 is the unset marker that isNotEmpty rejects, so a report needs an event_id other than
         * -1.
         */
        @Expose
        @SerializedName("event_id")
        var eventId: Int = -1
            get() {
                val m__m = GameReportEntity.m__m
                if (m__m != null && m__m.isRedirect(0)) {
                    return m__m.invocationDispatch(0, this, *ArrayHelper.EMPTY) as Int
                }
                return field
            }
            set(eventId) {
                val m__m = GameReportEntity.m__m
                if (m__m != null && m__m.isRedirect(1)) {
                    m__m.invocationDispatch(1, this, eventId)
                    return
                }
                field = eventId
            }

        @Expose
        @SerializedName("event_name")
        var eventName: String = ""
            get() {
                val m__m = GameReportEntity.m__m
                if (m__m != null && m__m.isRedirect(2)) {
                    return m__m.invocationDispatch(2, this, *ArrayHelper.EMPTY) as String
                }
                return field
            }
            set(eventName) {
                val m__m = GameReportEntity.m__m
                if (m__m != null && m__m.isRedirect(3)) {
                    m__m.invocationDispatch(3, this, eventName)
                    return
                }
                field = eventName
            }

        @Expose
        @SerializedName("c_body")
        var cBody: String = ""
            get() {
                val m__m = GameReportEntity.m__m
                if (m__m != null && m__m.isRedirect(4)) {
                    return m__m.invocationDispatch(4, this, *ArrayHelper.EMPTY) as String
                }
                return field
            }
            set(cBody) {
                val m__m = GameReportEntity.m__m
                if (m__m != null && m__m.isRedirect(5)) {
                    m__m.invocationDispatch(5, this, cBody)
                    return
                }
                field = cBody
            }

        /**
         * level is kept as a String and copied unchanged into userInfo.level.
         */
        @Expose
        @SerializedName("level")
        var level: String = ""
            get() {
                val m__m = GameReportEntity.m__m
                if (m__m != null && m__m.isRedirect(6)) {
                    return m__m.invocationDispatch(6, this, *ArrayHelper.EMPTY) as String
                }
                return field
            }
            set(level) {
                val m__m = GameReportEntity.m__m
                if (m__m != null && m__m.isRedirect(7)) {
                    m__m.invocationDispatch(7, this, level)
                    return
                }
                field = level
            }

        /**
         * 检查有无数据
         */
        fun isNotEmpty(): Boolean {
            val m__m = GameReportEntity.m__m
            if (m__m != null && m__m.isRedirect(8)) {
                return m__m.invocationDispatch(8, this, *ArrayHelper.EMPTY) as Boolean
            }
            // Reads baseInfo through instance, not the enclosing handler, so a replaced instance
            // decides the check. Example: eventId 5 with applicationId still -1 gives false, and
            // reportEvent logs an error instead of storing.
            return (eventId != -1
                    && instance.baseInfo.applicationId != -1
                    && !StringUtils.isEmpty(eventName, instance.baseInfo.applicationName))
        }

    }

}
