package smoke

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SmokeTest {
    @Test
    fun boots() {
        org.junit.Assert.assertNotNull(org.robolectric.RuntimeEnvironment.getApplication())
    }
}
