/*
 * Stand-in server routes of the notice area: the pop-notice check, pop-up pictures (list, consume,
 * picture files), the web view preload settings, and the notice page with its own API (auth key,
 * notice list with red points, read marks). State lives in NoticeState, per player uid.
 */
package server

import fi.iki.elonen.NanoHTTPD
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.UUID
import javax.imageio.ImageIO

class ServerNotice(val id: Int, val title: String, val content: String, val alert: Boolean, val important: Boolean)

class ServerPic(val id: Int, val url: String, val mode: Int)

object NoticeState {
    val notices = mutableListOf(
        ServerNotice(1, "Maintenance", "Servers rest on Monday 02:00-04:00.", alert = true, important = true),
        ServerNotice(2, "New event", "The spring event starts this week.", alert = false, important = false)
    )
    val pics = mutableListOf(ServerPic(1, "uniwebview://gamegoto?page=event", 1), ServerPic(2, "uniwebview://open_url?id=2", 3))
    val readBy = HashMap<String, MutableSet<Int>>()
    val consumedBy = HashMap<String, MutableSet<Int>>()
    val authKeys = HashMap<String, String>()
    // The console has web view preload on, with the preload base page.
    var preloadEnabled = true
    var preloadUrl = "http://127.0.0.1:${StubServer.PORT}/web/preload.html"

    fun reset() {
        readBy.clear(); consumedBy.clear(); authKeys.clear(); preloadEnabled = true; preloadUrl = "http://127.0.0.1:${StubServer.PORT}/web/preload.html"
    }

    fun unread(uid: String) = notices.filter { it.id !in readBy[uid].orEmpty() }
}

private fun html(text: String): NanoHTTPD.Response = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/html", text)

private fun png(rgb: Int): NanoHTTPD.Response {
    val image = BufferedImage(64, 96, BufferedImage.TYPE_INT_RGB)
    val g = image.createGraphics()
    g.color = Color(rgb)
    g.fillRect(0, 0, 64, 96)
    g.dispose()
    val bytes = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "image/png", ByteArrayInputStream(bytes), bytes.size.toLong())
}

/** The uid a page request names, or null when its auth key isn't the one given to that uid. */
private fun authorizedUid(call: Call): String? {
    val uid = call.str("uid") ?: return null
    val key = call.str("authkey") ?: return null
    return uid.takeIf { NoticeState.authKeys[uid] == key }
}

fun registerNoticeRoutes(server: StubServer) {
    val s = NoticeState
    server.routes["/combo/checkPopNotice"] = { call ->
        val uid = call.str("uid").orEmpty()
        if (uid.isEmpty()) StubServer.fail(-1, "uid is required")
        else StubServer.ok(mapOf("alert" to s.unread(uid).any { it.alert }))
    }
    server.routes["/combo/checkPopImages"] = { call ->
        val uid = call.str("uid").orEmpty()
        val list = s.pics.filter { it.id !in s.consumedBy[uid].orEmpty() }.map {
            mapOf("id" to it.id, "img" to "http://127.0.0.1:${StubServer.PORT}/notice/pic/${it.id}.png", "url" to it.url, "mode" to it.mode)
        }
        StubServer.ok(mapOf("list" to list))
    }
    server.routes["/combo/consumePopImage"] = { call ->
        val id = call.str("id")?.toIntOrNull()
        val uid = call.str("uid").orEmpty()
        if (id == null || s.pics.none { it.id == id }) StubServer.fail(-101, "no such image")
        else {
            s.consumedBy.getOrPut(uid) { HashSet() }.add(id)
            StubServer.ok(mapOf("id" to id))
        }
    }
    server.routes["/combo/swConfig"] = { StubServer.ok(mapOf("enable" to s.preloadEnabled, "url" to s.preloadUrl)) }
    for (pic in s.pics) {
        server.routes["/notice/pic/${pic.id}.png"] = { png(if (pic.id % 2 == 0) 0x3366CC else 0xCC6633) }
    }
    server.routes["/notice/api/getAuthKey"] = { call ->
        val uid = call.str("uid").orEmpty()
        if (uid.isEmpty()) StubServer.fail(-1, "uid is required")
        else StubServer.ok(mapOf("authkey" to s.authKeys.getOrPut(uid) { UUID.randomUUID().toString() }, "authkey_ver" to 1, "sign_type" to 2))
    }
    server.routes["/notice/api/getAnnList"] = { call ->
        val uid = authorizedUid(call)
        if (uid == null) StubServer.fail(-100, "authkey error")
        else {
            val unread = s.unread(uid).map { it.id }
            StubServer.ok(mapOf(
                "list" to s.notices.map { mapOf("id" to it.id, "title" to it.title, "content" to it.content, "important" to it.important, "unread" to (it.id in unread)) },
                "red_point" to unread.isNotEmpty(),
                "important_red_point" to s.notices.any { it.important && it.id in unread }
            ))
        }
    }
    server.routes["/notice/api/read"] = { call ->
        val uid = authorizedUid(call)
        val id = call.str("id")?.toIntOrNull()
        if (uid == null) StubServer.fail(-100, "authkey error")
        else if (id == null || s.notices.none { it.id == id }) StubServer.fail(-101, "no such notice")
        else {
            s.readBy.getOrPut(uid) { HashSet() }.add(id)
            val unread = s.unread(uid)
            StubServer.ok(mapOf("red_point" to unread.isNotEmpty(), "important_red_point" to unread.any { it.important }))
        }
    }
    server.routes["/notice/index.html"] = { html(NOTICE_PAGE) }
}

/** The notice page: lists the player's notices, reports red points and closes through the SDK's bridge. */
private val NOTICE_PAGE = """<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">
<style>body{font-family:sans-serif;background:#fff;margin:0}li{padding:8px;cursor:pointer}.unread{font-weight:bold}</style>
</head><body>
<button id="close">Close</button><ul id="list"></ul><div id="content"></div>
<script>
var q = new URLSearchParams(location.search), uid = q.get('uid') || '', key = '';
function sdk(type, data) {
  if (window.MiHoYoSDKInvoke) MiHoYoSDKInvoke.postMessage(JSON.stringify({type: type, data: data || {}}));
}
function points(d) {
  sdk('announceRedPoint', {state: String(d.red_point)});
  sdk('announceImportantRedPoint', {state: String(d.important_red_point)});
}
function api(path, args) {
  args.uid = uid; args.authkey = key;
  return fetch('/notice/api/' + path + '?' + new URLSearchParams(args)).then(function (r) { return r.json(); });
}
function load() {
  api('getAnnList', {}).then(function (r) {
    if (r.retcode !== 0) return;
    var ul = document.getElementById('list'); ul.innerHTML = '';
    r.data.list.forEach(function (n) {
      var li = document.createElement('li');
      li.textContent = n.title; li.className = n.unread ? 'unread' : '';
      li.onclick = function () {
        document.getElementById('content').textContent = n.content;
        api('read', {id: n.id}).then(function (x) { if (x.retcode === 0) { li.className = ''; points(x.data); } });
      };
      ul.appendChild(li);
    });
    points(r.data);
  });
}
document.getElementById('close').onclick = function () { sdk('close'); };
fetch('/notice/api/getAuthKey?uid=' + encodeURIComponent(uid)).then(function (r) { return r.json(); })
  .then(function (r) { if (r.retcode === 0) { key = r.data.authkey; load(); } });
</script></body></html>"""
