package `in`.beltenex.muetubepre.activities.equalizer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.utils.Prefs

/**
 * Listens for the audio output going away (headphones or a Bluetooth speaker disconnected, when
 * the sound would otherwise come out of the speaker): pauses the video as the headset unplug does
 * (setting "hpd3") and stops the radio.
 */
class AudioFocusHelper {

    private var noisyReceiver: BroadcastReceiver? = null

    fun registerReceiver(context: Context) {
        noisyReceiver = BecomingNoisyReceiver()
        context.registerReceiver(noisyReceiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
    }

    fun unregisterReceiver(context: Context) {
        try {
            context.unregisterReceiver(noisyReceiver)
        } catch (e: IllegalArgumentException) {}
    }

    class BecomingNoisyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY != intent.action) return
            if (Prefs.getBoolean(App.AppContext, "hpd3", true)) FunctionHelper.startMainService("SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PAUSE_VIDEO_IF_PLAYING")
            FunctionHelper.startMainService("SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_STOP_RADIO_IF_PLAYING")
        }
    }
}
