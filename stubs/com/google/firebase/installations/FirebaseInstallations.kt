/* Stand-in for Firebase Installations: one installation id per app install, kept in prefs. */
package com.google.firebase.installations

import com.google.android.gms.tasks.Task
import com.torvinor.openapi.ComboApplication
import java.util.UUID

class FirebaseInstallations private constructor() {
    val id: Task<String>
        get() {
            val prefs = ComboApplication.getContext().getSharedPreferences("stub_firebase_installations", 0)
            // The id is a UUID string kept in prefs and its task is already finished; Firebase
            // installation ids are 22-character strings.
            val fid = prefs.getString("fid", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("fid", it).apply() }
            return Task(fid)
        }

    companion object {
        private val instance = FirebaseInstallations()
        @JvmStatic
        fun getInstance(): FirebaseInstallations = instance
    }
}
