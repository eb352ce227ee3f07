/*
 * Captures the default locale's three-letter country code and the device's manufacturer, model and
 * SDK level once, at construction.
 */
package `in`.beltenex.muetubepre.models

import android.os.Build
import java.util.Locale

class UserModel {

    val token: String = ""

    val iso3countryCode: String
    val manufacturer: String
    val model: String
    val androidOS: Int

    init {
        iso3countryCode = Locale.getDefault().isO3Country
        manufacturer = Build.MANUFACTURER
        model = Build.MODEL
        androidOS = Build.VERSION.SDK_INT
    }

}
