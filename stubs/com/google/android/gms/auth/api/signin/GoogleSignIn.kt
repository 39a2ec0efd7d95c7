/* Stand-in for Google Sign-In (play-services-auth, AAR only): a local sign-in that always lets the
 * user in with a made-up ID token, so the SDK's Google login path runs. */
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import java.util.UUID

object GoogleSignIn {
    /** The account of the last sign-in, kept for silentSignIn. */
    @JvmStatic
    var lastSignedIn: GoogleSignInAccount? = null

    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions): GoogleSignInClient = GoogleSignInClient(options)

    /** The result of the sign-in screen: a new account carrying an ID token for the client id. */
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        if (data == null) return Task(null, ApiException(12501, "sign in cancelled"))
        val account = GoogleSignInAccount("gl-" + UUID.randomUUID(), "user@example.com")
        lastSignedIn = account
        return Task(account)
    }
}

class GoogleSignInAccount(val idToken: String?, val email: String?) {
    override fun toString(): String = "GoogleSignInAccount($email)"
}

class GoogleSignInOptions private constructor(val serverClientId: String?) {
    class Builder(@Suppress("UNUSED_PARAMETER") base: GoogleSignInOptions?) {
        private var clientId: String? = null
        fun requestIdToken(serverClientId: String): Builder = apply { clientId = serverClientId }
        fun requestEmail(): Builder = this
        fun build(): GoogleSignInOptions = GoogleSignInOptions(clientId)
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN: GoogleSignInOptions? = null
    }
}

class GoogleSignInClient(val options: GoogleSignInOptions) {
    /** Intent of the (absent) Google sign-in screen. */
    val signInIntent: Intent get() = Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra("client_id", options.serverClientId)

    /** Reuses the last signed-in account; fails with SIGN_IN_REQUIRED (4) when there is none. */
    fun silentSignIn(): Task<GoogleSignInAccount> =
        GoogleSignIn.lastSignedIn?.let { Task(it) } ?: Task(null, ApiException(4, "sign in required"))

    fun signOut(): Task<Void?> {
        GoogleSignIn.lastSignedIn = null
        return Task(null)
    }
}
