/*
 * Stand-in for the engine's half of ComboForUnreal: the native UnrealSendMessage. It prints
 * each message the SDK sends to the game.
 */
package example

import com.landaren.combo.ComboForUnreal
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(value = ComboForUnreal::class, isInAndroidSdk = false)
class ShadowComboForUnreal {

    @Implementation
    fun UnrealSendMessage(strObjName: String?, strFuncName: String?, strParam: String?) {
        println("<- $strObjName.$strFuncName $strParam")
    }
}
