/*
 * Bridges Google Sign-In to the shared LoginAgent token stream, delivering an ID token. create
 * builds the sign-in client only when the google_login_server_client_id resource is non-empty;
 * until then loginWithCache and launchLogin report login_failed. loginWithCache tries a silent
 * sign-in, while launchLogin starts the sign-in activity and relies on the host forwarding
 * onActivityResult. Both routes meet in handleSignInResult, which emits the ID token or an error.
 * getInstance keeps a single agent built from the first context passed.
 */
package com.dalvivex.sdk.platform.module.login.agent

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.landaRen.support.utils.LogUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.common.utils.ResUtils

/**
 * The context is held for the agent's life; because getInstance reuses the first instance,
 * contexts passed on later calls are not used.
 */
class GoogleLoginAgent private constructor(private val context: Context) : LoginAgent() {

    /**
     * Stays null if create has not run or the client id resource is empty.
     */
    private var googleSignInClient: GoogleSignInClient? = null
    /**
     * Passed to startActivityForResult and compared in onActivityResult to recognise this agent's
     * result.
     */
    private val RC_SIGN_IN = 9001

    override fun create() {
        var runtimeDirector: RuntimeDirector? = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY)
            return
        }
        val webClientId = ResUtils.getString(context, "google_login_server_client_id")
        if (!TextUtils.isEmpty(webClientId)) {
            // Requesting the ID token with the server client id is what makes account.idToken
            // available later; email access is requested too.
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId)
                .requestEmail()
                .build()
            googleSignInClient = GoogleSignIn.getClient(context, gso)
        }
    }

    override fun loginWithCache() {
        var runtimeDirector: RuntimeDirector? = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, *ArrayHelper.EMPTY)
            return
        }
        if (googleSignInClient != null) {
            // The silent sign-in task reports success or failure through handleSignInResult, so a
            // failed attempt arrives there as an ApiException.
            googleSignInClient!!.silentSignIn()?.addOnCompleteListener(object : OnCompleteListener<GoogleSignInAccount> {
                private var runtimeDirector: RuntimeDirector? = null

                override fun onComplete(task: Task<GoogleSignInAccount>) {
                    var runtimeDirector: RuntimeDirector? = this.runtimeDirector
                    if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                        runtimeDirector.invocationDispatch(0, this, task)
                        return
                    }
                    handleSignInResult(task)
                }
            })
        } else {
            token.onError(OSException(OSTools.getString("login_failed")))
        }
    }

    override fun launchLogin(activity: Activity, backModule: String?) {
        var runtimeDirector: RuntimeDirector? = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, activity, backModule)
            return
        }
        val signInIntent: Intent? = googleSignInClient?.signInIntent
        if (signInIntent !== null) {
            activity.startActivityForResult(signInIntent, RC_SIGN_IN)
        } else {
            token.onError(OSException(OSTools.getString("login_failed")))
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var runtimeDirector: RuntimeDirector? = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, requestCode, resultCode, data)
            return
        }
        // Results with any other request code are ignored, leaving the token stream untouched.
        if (requestCode == RC_SIGN_IN) {
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        var runtimeDirector: RuntimeDirector? = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(4, this, completedTask)
            return
        }
        try {
            // getResult rethrows the task's failure as ApiException, caught below; a success with
            // a null account or an empty ID token still ends in the login_failed error.
            val account: GoogleSignInAccount? = completedTask.getResult(ApiException::class.java)
            LogUtils.d("account google signed in $account")
            val idToken: String? = account?.idToken
            if (!TextUtils.isEmpty(idToken)) {
                token.onNext(idToken)
            } else {
                token.onError(OSException(OSTools.getString("login_failed")))
            }
        } catch (e: ApiException) {
            LogUtils.w("signInResult:failed code=" + e.statusCode)
            //Google授权失败
            token.onError(OSException(e.statusCode, e.message ?: ""))
        }
    }

    override fun logout() {
        var runtimeDirector: RuntimeDirector? = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            runtimeDirector.invocationDispatch(5, this, *ArrayHelper.EMPTY)
            return
        }
        // Does nothing when the client was never built.
        googleSignInClient?.apply {
            signOut()
        }
    }

    companion object {
        @Volatile
        private var instance: GoogleLoginAgent? = null
        private var runtimeDirector: RuntimeDirector? = null
        private var companionDirector: RuntimeDirector? = null

        /**
         * Double-checked locking on the volatile instance; the context is used only by the call
         * that actually creates the agent.
         */
        fun getInstance(context: Context): GoogleLoginAgent {
            var runtimeDirector: RuntimeDirector? = companionDirector
            return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                runtimeDirector.invocationDispatch(0, this, context) as GoogleLoginAgent
            } else {
                if (instance == null) {
                    synchronized(this) {
                        if (instance == null) {
                            instance = GoogleLoginAgent(context)
                        }
                    }
                }
                instance!!
            }
        }
    }
}
