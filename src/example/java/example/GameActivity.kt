package example

import android.app.Activity
import android.os.Bundle
import com.landaren.combo.ComboForUnreal
import com.torvinor.openapi.ComboApplication

/**
 * The game's activity as an Unreal game has it: it sets itself as the game activity, creates the
 * engine's bridge and inits it (which hands the SDK the bridge), and forwards its lifecycle.
 */
class GameActivity : Activity() {
    lateinit var combo: ComboForUnreal

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ComboApplication.setGameActivity(this)
        combo = ComboForUnreal()
        combo.init(this)
    }

    override fun onStart() {
        super.onStart()
        combo.onStart()
    }

    override fun onResume() {
        super.onResume()
        combo.onResume()
    }

    override fun onPause() {
        combo.onPause()
        super.onPause()
    }

    override fun onStop() {
        combo.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        combo.onDestroy()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        combo.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
