/*
 * Scans the crash dump files left on disk, prunes them, and queues each remaining one for upload.
 * run wraps uploadLatest so any throwable becomes a tracking event instead of escaping the
 * executor thread. uploadLatest first cuts the list to OLDER_LIMIT_SIZE entries, then drops files
 * larger than FILE_MAXIMUM_SIZE, reverses what is left and, when the config flag is on, trims the
 * crash_record preferences to the same count. Upload tasks go onto singleExecutor, with all native
 * dumps submitted before any Java dump. startLocalDumpCheckTask is the entry point and runs one
 * check after a delay.
 */
package com.landaren.astrolabe.crash_plugin.task

import com.landaren.astrolabe.core.common.executor
import com.landaren.astrolabe.core.common.singleExecutor
import com.landaren.astrolabe.crash_plugin.CrashPlugin
import com.landaren.astrolabe.crash_plugin.CrashType
import com.landaren.astrolabe.crash_plugin.track.CrashTrackManager
import com.landaren.astrolabe.log.log
import com.landaren.astrolabe.utils.BaseUtils
import xcrash.TombstoneManager
import java.io.File
import java.util.concurrent.TimeUnit

class LocalDumpCheckTask(private val plugin: CrashPlugin) : Runnable {

    override fun run() {
        val thread = Thread.currentThread()
        log.i(TAG, "DumpCheckTask start,  running on thread: [${thread.name}]")
        // Catches Throwable, not only Exception, so an Error raised during the scan is also logged
        // and reported under err_local_dump_check_root_task.
        try {
            uploadLatest()
        } catch (e: Throwable) {
            e.printStackTrace()
            CrashTrackManager.instance.report("err_local_dump_check_root_task", e)
        }
    }


    private fun uploadLatest() {
        val allTombstones = TombstoneManager.getAllTombstones()
        if (allTombstones.isEmpty()) {
            log.i(TAG, "local tombstones file is empty, skip task")
            return
        }

        // Count pruning runs before size pruning, so a file removed for size is not replaced by
        // another one: with 13 files and one oversized file among the kept 10, 9 remain.
        var latest = deleteOlderFileIfNeed(allTombstones)
        latest = deleteOverLimitSizeFile(latest)

        // Reversing makes the files at the end of the pruned list upload first within each crash
        // type.
        latest.reverse()

        updateCrashRecord()

        // 先报native，再报java
        for (file in latest) {
            if (TombstoneManager.isNativeCrash(file)) {
                singleExecutor.submit(CrashUploadTask(plugin, file.absolutePath, null, CrashType.NATIVE, true, null))
            }
        }
        // This is a second pass over the same list, so every Java upload is queued behind all
        // native ones; a file that matches neither check is not queued here.
        for (file in latest) {
            if (TombstoneManager.isJavaCrash(file)) {
                singleExecutor.submit(CrashUploadTask(plugin, file.absolutePath, null, CrashType.JAVA, true, null))
            }
        }
    }


    /**
     * 更新crashRecord：记录超过10条时，按记录值降序排序，只保留前10条，其余删除。
     */
    private fun updateCrashRecord() {
        if (!plugin.crashConfig.enableUnityDoubleUploadLogic) {
            return
        }
        try {
            val sharedPreferences =
                BaseUtils.getCustomSPImpl("crash_record")

            // Trimming only happens when the store holds more than OLDER_LIMIT_SIZE entries; a
            // missing preference store is skipped.
            if (sharedPreferences != null &&
                sharedPreferences.all.size > OLDER_LIMIT_SIZE
            ) {
                val allRecords = mutableListOf<Pair<String, Long>>()
                sharedPreferences.all.run {
                    forEach {
                        // Values that do not parse as Long are skipped, so the trim below never
                        // removes them.
                        runCatching {
                            allRecords.add(Pair(it.key, it.value.toString().toLong()))
                        }
                    }
                }

                if (allRecords.size > 1) {
                    allRecords.sortWith(compareByDescending { it.second })
                }

                // 把记录最早的全部清理掉
                for (i in allRecords.drop(OLDER_LIMIT_SIZE)) {
                    // Example: with 13 parseable records, the 10 with the largest values are kept
                    // and the other 3 are removed, each with its own apply().
                    log.i(TAG, "updateCrashRecord remove: $i")
                    sharedPreferences.edit().remove(i.first).apply()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 这里保证只保留最后的10个文件，删除列表前面多出的文件。
     *
     * @param latest : Array<File>
     */
    private fun deleteOlderFileIfNeed(latest: Array<File>): MutableList<File> {
        val latestList = latest.toMutableList()

        log.d(TAG, "Tombstone file size = ${latest.size}")
        if (latest.size <= OLDER_LIMIT_SIZE) {
            return latestList
        }
        CrashTrackManager.instance.report("err_file_count_out_of_limit")

        // Example: 13 files give delete = 3, so the first three list entries are deleted from disk
        // and from the list; which files those are depends on the order that getAllTombstones
        // returns.
        var delete = latest.size - OLDER_LIMIT_SIZE

        run {
            val iterator = latestList.listIterator()
            while (delete > 0 && iterator.hasNext()) {
                val deleteFile = iterator.next()
                TombstoneManager.deleteTombstone(deleteFile)
                iterator.remove()
                delete--
            }
        }
        return latestList
    }


    /**
     * 删除超过10M的dump文件
     */
    private fun deleteOverLimitSizeFile(latest: List<File>): MutableList<File> {
        val latestList = latest.toMutableList()

        val iterator = latestList.listIterator()
        while (iterator.hasNext()) {
            val file = iterator.next()
            try {
                val fileSize = file.length()
                val isFile = file.isFile
                // Directories and files of exactly 10 MiB are kept; only regular files strictly
                // above 10485760 bytes are deleted.
                if (isFile and (fileSize > FILE_MAXIMUM_SIZE)) {
                    log.w(TAG, "find over size file，delete it : size: $fileSize, path: ${file.absolutePath}")
                    TombstoneManager.deleteTombstone(file)
                    CrashTrackManager.instance.report("err_file_size_out_of_limit")
                    iterator.remove()
                }
            } catch (e: SecurityException) {
                // A SecurityException on one file leaves that file in the list, and the loop goes
                // on with the next one.
                e.printStackTrace()
            }
        }
        return latestList
    }


    companion object {
        private const val TAG = "LocalDumpCheckTask"
        private const val OLDER_LIMIT_SIZE = 10
        private const val FILE_MAXIMUM_SIZE = 10 * 1024 * 1024 // 10M

        fun startLocalDumpCheckTask(plugin: CrashPlugin, time: Long) {
            // time is a delay in milliseconds, and the task runs once, not repeatedly.
            executor.schedule(LocalDumpCheckTask(plugin), time, TimeUnit.MILLISECONDS)
        }
    }


}
