/*
 * Runs a NanoHTTPD server on local port 1221 that streams files. Paths under /font/ are read from
 * the directory that getFontParentPath returns, and all other paths from the app's assets under
 * sdk. Every reply is a chunked 200 with open CORS headers, and start and stop wrap the base calls
 * with a log line.
 */
package com.torvinor.support.localhttp

import android.content.Context
import com.torvinor.framework.utils.ComboLog
import com.landaRen.support.utils.getFontParentPath
import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

/**
 * 支持assets数据和字体文件的传输
 */
internal class WiMoTransferServer : NanoHTTPD {
    private val mContext: Context

    @Throws(IOException::class)
    override fun start() {
        super.start()
        ComboLog.d("start")
    }

    override fun stop() {
        super.stop()
        ComboLog.d("stop")
    }

    constructor(mContext: Context) : super(PORT) {
        this.mContext = mContext
    }

    override fun serve(session: IHTTPSession?): Response {
        ComboLog.d("serve:" + Thread.currentThread() + "|" + session?.uri)
        var streamData: InputStream? = null
        val uri = session?.uri
        // For /font/a.ttf the file is the font parent path followed by a.ttf, and it is opened
        // only if it resolves inside that directory.
        if (uri != null && uri.startsWith("/font/")) {
            val fontParentPath = getFontParentPath(mContext)
            val filePath = fontParentPath + session.uri.replaceFirst("/font/", "")
            val file = File(filePath)
            // 只允许读取字体目录下的文件
            if (isInsideDirectory(file, File(fontParentPath))) {
                streamData = FileInputStream(file)
            }
        } else {
            // Other URIs map to an asset path, so /app.js opens sdk/app.js; a missing asset is
            // logged and the stream stays null.
            try {
                streamData = mContext.assets
                    .open("sdk" + session?.uri)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // The status is OK whether or not a stream was opened, and the headers let pages from any
        // origin read the reply.
        val response = newChunkedResponse(Response.Status.OK, "", streamData)
        response.addHeader("Access-Control-Allow-Origin", "*")
        response.addHeader("Access-Control-Allow-Headers", "X-Requested-With")
        response.addHeader("Access-Control-Allow-Methods", "PUT,POST,GET,DELETE,OPTIONS")
        return response
    }

    /**
     * Canonical paths resolve .. segments and links first, and the added separator keeps a sibling
     * such as /fonts2 from matching the base /fonts.
     */
    private fun isInsideDirectory(file: File, baseDir: File): Boolean {
        val basePath = baseDir.canonicalPath
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return file.canonicalPath.startsWith(prefix)
    }

    companion object {
        private const val PORT = 1221
    }
}
