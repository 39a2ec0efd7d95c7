/* Stand-in for Google Sign-In (play-services-auth, AAR only): the sign-in screen is Play services'
 * own (another app's screen, started for a result); a result with data signs in the device's one
 * Google user (kept in prefs) with an ID token that carries that user and a fresh part. */
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.torvinor.openapi.ComboApplication
import java.util.UUID

object GoogleSignIn {
    /** The account of the last sign-in, kept for silentSignIn. */
    @JvmStatic
    var lastSignedIn: GoogleSignInAccount? = null

    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions): GoogleSignInClient = GoogleSignInClient(options)

    /** The Google user of this device: one id, made on first use and kept. */
    internal fun deviceUser(): String {
        val prefs = ComboApplication.getContext().getSharedPreferences("stub_google_sign_in", 0)
        return prefs.getString("user", null)
            ?: ("gl-" + UUID.randomUUID().toString().take(8)).also { prefs.edit().putString("user", it).apply() }
    }

    /** The result of the sign-in screen: the device's account with an ID token "<user>:<fresh>". */
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        if (data == null) return Task(null, ApiException(12501, "sign in cancelled"))
        val user = deviceUser()
        val account = GoogleSignInAccount("$user:" + UUID.randomUUID(), "$user@example.com")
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
    /** Intent of Play services' sign-in screen: the client id, and the device's account to pick. */
    val signInIntent: Intent get() = Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
        .putExtra("client_id", options.serverClientId).putExtra("account", GoogleSignIn.deviceUser() + "@example.com")

    /** Reuses the last signed-in account; fails with SIGN_IN_REQUIRED (4) when there is none. */
    fun silentSignIn(): Task<GoogleSignInAccount> =
        GoogleSignIn.lastSignedIn?.let { Task(it) } ?: Task(null, ApiException(4, "sign in required"))

    fun signOut(): Task<Void?> {
        GoogleSignIn.lastSignedIn = null
        return Task(null)
    }
}
