package login

import com.landaren.combo.MHYCombo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.UAState
import testsupport.Game

/**
 * The init config that the game's init makes the SDK ask for (the stand-in server's
 * ConfigState.initConfig). Its own class (own JVM): the init stays set for the rest of a run.
 */
@RunWith(RobolectricTestRunner::class)
class InitConfigTest {

    @Test
    fun initConfigShowsTheAgreementAtLoginThenTheLoginGoesOn() {
        Game.reset()
        MHYCombo.init(1, "game_global", "en")
        waitFor("init config") { Game.invokeReturn("login_has_user_center") == "true" }
        Game.invoke("all_set_device_id", "init-config-device", -1)
        Game.invoke("login_init", "{}", 1)
        waitFor("init answer") { Game.answers(1).isNotEmpty() }
        Game.invoke("login_login", "{}", 2)
        option(nextScreen("com.dalvivex.sdk.platform.module.login.AccountLoginActivity").window.decorView, "guest")!!.performClick()
        // Without the config the agreement is off at login; with it the guest ticks all and accepts.
        acceptAgreement(listOf("userAgreementCheckBox", "userPrivacyCheckBox", "marketingAgreementCheckBox"))
        waitFor("login answer") { Game.answers(2).isNotEmpty() }
        val login = Game.answers(2).single().getJSONObject("data")
        assertEquals(0, login.getInt("ret"))
        val uid = login.getJSONObject("data").getString("uid")
        waitFor("marketing answer") { synchronized(UAState.marketingAnswers) { UAState.marketingAnswers[uid] } == "ACCEPT" }
    }
}
