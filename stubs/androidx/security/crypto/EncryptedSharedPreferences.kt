/* Stand-in for androidx security-crypto (an AAR): plain SharedPreferences under the given name, not encrypted. */
package androidx.security.crypto

import android.content.Context
import android.content.SharedPreferences

class MasterKey private constructor() {
    enum class KeyScheme { AES256_GCM }

    class Builder(context: Context) {
        fun setKeyScheme(scheme: KeyScheme): Builder = this
        fun build(): MasterKey = MasterKey()
    }
}

object EncryptedSharedPreferences {
    enum class PrefKeyEncryptionScheme { AES256_SIV }
    enum class PrefValueEncryptionScheme { AES256_GCM }

    /**
     * The master key and both schemes are ignored, so values are stored as plain text.
     */
    @JvmStatic
    fun create(
        context: Context,
        fileName: String,
        masterKey: MasterKey,
        keyScheme: PrefKeyEncryptionScheme,
        valueScheme: PrefValueEncryptionScheme
    ): SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
}
