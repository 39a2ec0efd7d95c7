/*
 * Stand-in server routes of the account pages that the SDK opens in its web page (settings
 * "mailRegisterForeign", "forgetPasswordForeign", "userCenter"): plain forms and links, no script
 * needed. A form is sent as a GET with its fields to its own page; a page that is done ends in the
 * SDK's uniwebview:// link, as the real pages' scripts end. Also the plain pages that other screens
 * open: the agreements that the agreement screen links to (settings "userAgreement",
 * "privacyPolicy", "minorsPolicy", "thirdPrivacy", and the marketing agreement the server names)
 * and the grant screen's help (settings "deviceVerifyDesc"), each its title and a line of text.
 */
package server

import fi.iki.elonen.NanoHTTPD
import java.net.URLEncoder

private fun page(body: String, link: String? = null): NanoHTTPD.Response = NanoHTTPD.newFixedLengthResponse(
    NanoHTTPD.Response.Status.OK, "text/html",
    "<html><body>$body" + (link?.let { "<a href='$it'>Back to the game</a><script>location.href='$it'</script>" } ?: "") + "</body></html>"
)

private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

private fun form(action: String, vararg fields: String) =
    "<form action='$action'>" + fields.joinToString("") { "<input name='$it' placeholder='$it'>" } + "<button>Send</button></form>"

fun registerAccountPageRoutes(server: StubServer) {
    // Register: a new account named by its email, with the password sent; the page then hands
    // both to the SDK.
    val register = "/combo/mailRegisterForeign"
    server.routes[register] = { c ->
        val email = c.str("email")
        val password = c.str("password")
        when {
            email.isNullOrEmpty() || password.isNullOrEmpty() -> page("<h1>Register</h1>" + form(register, "email", "password"))
            LoginState.byName(email) != null -> page("<p>This email is taken.</p>" + form(register, "email", "password"))
            else -> {
                LoginState.add(email, password, email = email)
                page("<p>Registered.</p>", "uniwebview://register?username=${enc(email)}&password=${enc(password)}")
            }
        }
    }

    // Forgot password: a code goes to the account's email; with it the password is replaced, and
    // the page hands the account name and new password to the SDK.
    val forget = "/combo/forgetPasswordForeign"
    server.routes[forget] = { c ->
        val email = c.str("email") ?: ""
        val account = LoginState.accounts.values.firstOrNull { !it.guest && it.email.isNotEmpty() && it.email == email }
        val code = c.str("code")
        val password = c.str("password")
        when {
            account == null -> page("<h1>Forgot password</h1>" + form(forget, "email"))
            code.isNullOrEmpty() || password.isNullOrEmpty() -> {
                BindState.newCode(email)
                page("<p>A code was sent to your email.</p>" + form("$forget?email=${enc(email)}", "code", "password"))
            }
            BindState.codes[email] != code -> page("<p>Wrong code.</p>" + form("$forget?email=${enc(email)}", "code", "password"))
            else -> {
                BindState.codes.remove(email)
                account.password = password
                page("<p>Password changed.</p>", "uniwebview://login?username=${enc(account.name)}&password=${enc(password)}")
            }
        }
    }

    // User center of the logged-in account (uid and game token in the query): its links ask the
    // SDK to link Google or Facebook, switch or delete the account; its button asks the SDK's
    // thirdAuth bridge for a Google sign-in.
    server.routes["/combo/userCenter"] = { c ->
        val account = LoginState.byUid(c.str("uid"))
        if (account == null || !LoginState.tokenValid(account.uid, c.str("token"))) page("<p>Please log in again.</p>", "uniwebview://token_error")
        else page(
            "<h1>${account.name}</h1><p>Linked: ${BindState.thirdParties[account.uid]?.keys.orEmpty().joinToString()}</p>" +
                "<a href='uniwebview://bindGoogle'>Link Google</a> <a href='uniwebview://bindFacebook'>Link Facebook</a> " +
                "<button onclick=\"MiHoYoSDKInvoke.postMessage(JSON.stringify({type:'thirdAuth',data:{type:5},callback:'onAuth'}))\">Google</button> " +
                "<a href='uniwebview://switch_account'>Switch account</a> <a href='uniwebview://account_delete'>Delete account</a>"
        )
    }

    // The agreement pages and the grant help: a title and a line.
    for ((name, title) in listOf(
        "userAgreement" to "User Agreement", "privacyPolicy" to "Privacy Policy", "minorsPolicy" to "Children's Privacy Policy",
        "thirdPrivacy" to "Third-Party Information Sharing List", "marketingAgreement" to "Marketing Agreement",
        "deviceVerifyDesc" to "Device verification"
    )) {
        server.routes["/combo/$name"] = { _ -> page("<h1>$title</h1><p>The stand-in server's $title page.</p>") }
    }
}
