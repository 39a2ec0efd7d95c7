/*
 * Stand-in for androidx.fragment's FragmentActivity: a platform Activity that is a LifecycleOwner,
 * its lifecycle following the activity's callbacks (observers catch up to the current state).
 */
package androidx.fragment.app

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Lifecycling

open class FragmentActivity : Activity(), LifecycleOwner {

    /**
     * Unlike androidx's LifecycleRegistry, which throws when it is used off the main thread, this
     * registry has no main-thread check.
     */
    private val registry = object : Lifecycle() {
        var state = State.INITIALIZED
        val observers = LinkedHashMap<LifecycleObserver, LifecycleEventObserver>()

        override val currentState: State get() = state

        override fun addObserver(observer: LifecycleObserver) {
            if (observers.containsKey(observer)) return
            val wrapped = Lifecycling.lifecycleEventObserver(observer)
            observers[observer] = wrapped
            var reached = State.INITIALIZED
            while (reached < state) {
                val event = Event.upFrom(reached) ?: break
                wrapped.onStateChanged(this@FragmentActivity, event)
                reached = event.targetState
            }
        }

        override fun removeObserver(observer: LifecycleObserver) {
            observers.remove(observer)
        }

        fun handle(event: Event) {
            state = event.targetState
            // Observers hear every event in the order they were added; androidx's registry tells
            // them in reverse order when the state moves down.
            observers.values.toList().forEach { it.onStateChanged(this@FragmentActivity, event) }
        }
    }

    override val lifecycle: Lifecycle get() = registry

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registry.handle(Lifecycle.Event.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        registry.handle(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        registry.handle(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        registry.handle(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onStop() {
        registry.handle(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    override fun onDestroy() {
        registry.handle(Lifecycle.Event.ON_DESTROY)
        super.onDestroy()
    }
}
