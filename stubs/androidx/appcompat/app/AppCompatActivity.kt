/* Stand-in for appcompat's AppCompatActivity: a FragmentActivity stand-in, no theming. */
package androidx.appcompat.app

import androidx.fragment.app.FragmentActivity

open class AppCompatActivity : FragmentActivity()
