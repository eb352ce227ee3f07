/*
 * Starts a service through the given context and then runs an optional callback, tied to a
 * Lifecycle that it observes from construction. Below Android O both happen at once. On O and
 * later they wait 300 ms and then run on the main thread. A stop event cancels any start still
 * waiting, so its callback never runs, and a destroy event unregisters the observer.
 */
package `in`.beltenex.muetubepre.activities.equalizer

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

/**
 * Helper class for properly launching background service from Android O
 * onwards.
 */
class ResumingServiceManager(private val lifecycle: Lifecycle) : LifecycleObserver {
    private val disposables= CompositeDisposable()
    
    fun startServiceSafely(context: Context, intent: Intent, callback: (() -> Unit)? ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(intent)
            callback?.invoke()
            return
        }
        // The true value only serves as a trigger. observeOn makes startService and the callback
        // run on the main thread after the delay.
        Single.just(true)
            .delay( 300L ,
                TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onSuccess = StartServiceCallback(context, intent, callback))
            .addTo(disposables)
    }

   init  {
        lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
       lifecycle.removeObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stopped() {
        // clear() disposes pending starts but, unlike dispose(), leaves the container usable for
        // starts requested later.
        disposables.clear()
    }

    /**
     * Implements the function type that onSuccess expects and ignores its Boolean argument.
     */
    private class StartServiceCallback(private val context: Context, private val intent: Intent, private val callback: (() -> Unit)?) :
        (Boolean) -> Unit {
        override fun invoke(p1: Boolean) {
            context.startService(intent)
            callback?.invoke()
        }
    }
}
