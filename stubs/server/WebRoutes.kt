/*
 * Stand-in server routes of the web view area: a demo page for the game's web view API. Its buttons
 * ask the SDK's bridge for the game volume (the answer comes back to the page's callback), send a
 * message to the game, and close the web view through a uniwebview:// link. The preload base page
 * tells the SDK, once loaded, that it is ready (uniwebview://sw_prepared).
 */
package server

import fi.iki.elonen.NanoHTTPD

fun registerWebRoutes(server: StubServer) {
    server.routes["/web/demo.html"] = {
        NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/html", WEB_DEMO_PAGE)
    }
    server.routes["/web/preload.html"] = {
        NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/html",
            "<!DOCTYPE html><html><body><script>window.onload = function () { location.href = 'uniwebview://sw_prepared'; };</script></body></html>")
    }
}

private val WEB_DEMO_PAGE = """<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>web view demo</title></head><body>
<button id="volume">Game volume</button>
<button id="hello">Message the game</button>
<a href="uniwebview://close">Close</a>
<pre id="out"></pre>
<script>
function onVolume(answer) { document.getElementById('out').textContent = JSON.stringify(answer); }
document.getElementById('volume').onclick = function () {
  MiHoYoSDKInvoke.postMessage(JSON.stringify({type: 'getGameVolume', data: {}, callback: 'onVolume'}));
};
document.getElementById('hello').onclick = function () { messageHandlers.postMessage('hello from the page'); };
</script></body></html>"""
