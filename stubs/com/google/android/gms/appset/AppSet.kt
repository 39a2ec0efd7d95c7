/* Stand-in for Play services' app set id: a random id kept in the app's preferences, as the real one is per app set and device. */
package com.google.android.gms.appset

import android.content.Context
import com.google.android.gms.tasks.Task
import java.util.UUID

class AppSetIdInfo(val id: String, val scope: Int)

class AppSetIdClient internal constructor(private val context: Context) {
    val appSetIdInfo: Task<AppSetIdInfo>
        get() {
            val sp = context.getSharedPreferences("appset_standin", Context.MODE_PRIVATE)
            val id = sp.getString("id", null) ?: UUID.randomUUID().toString().also { sp.edit().putString("id", it).apply() }
            return Task(AppSetIdInfo(id, 1))
        }
}

object AppSet {
    @JvmStatic
    fun getClient(context: Context): AppSetIdClient = AppSetIdClient(context.applicationContext)
}
