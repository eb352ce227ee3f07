package `in`.beltenex.muetubepre.net

import com.google.android.gms.tasks.OnSuccessListener

/**
 * A stateless success listener for a Void task that ignores the result and has no side effects.
 */
object NoOpSuccessListenerTwo : OnSuccessListener<Void?> {
    override fun onSuccess(unused: Void?) {
    }
}
