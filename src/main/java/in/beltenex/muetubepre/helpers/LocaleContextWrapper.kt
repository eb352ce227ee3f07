/*
 * Builds a Context whose resources use the app's saved language instead of the system one:
 * wrapContext reads the saved language, compares it with the configuration's primary locale and,
 * if they differ, rewrites the configuration through the legacy or API 24 setter before creating a
 * new context from it.
 */
package `in`.beltenex.muetubepre.helpers

import android.annotation.TargetApi
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.os.Build
import `in`.beltenex.muetubepre.utils.Prefs
import java.util.Locale

class LocaleContextWrapper(base: Context?): ContextWrapper(base) {
    companion object {
        /**
         * Reads the single locale field used before API 24; wrapContext calls it only below N.
         */
        fun getLocaleLegacy(config: Configuration): Locale = config.locale

        /**
         * From API 24 a configuration holds a locale list, and index 0 is the primary locale.
         */
        @TargetApi(Build.VERSION_CODES.N)
        fun getLocaleApi24(config: Configuration): Locale = config.locales.get(0)

        @Suppress("DEPRECATION")
        fun setLocaleLegacy(config: Configuration, locale: Locale?) {
            config.locale = locale
        }

        @TargetApi(Build.VERSION_CODES.N)
        fun setLocaleApi24(config: Configuration, locale: Locale?) = config.setLocale(locale)

        fun wrapContext(context: Context): ContextWrapper {
            // Saved app language, falling back to the current default language
            var deflutl = Locale.getDefault().language
            var localeLanguage = Prefs.getString(
                context,"lc304",deflutl)

            val resources = context.resources
            val configuration = resources.configuration
            val sysLocale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                getLocaleApi24(configuration)
            } else {
                getLocaleLegacy(configuration)
            }

            // An empty saved language, or one equal to the system language, leaves the
            // configuration alone, so a saved "en" on an en_US device changes nothing.
            if (localeLanguage != "" && sysLocale.language != localeLanguage) {
                var locale = Locale(localeLanguage)
                Locale.setDefault(locale)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setLocaleApi24(configuration, locale)
                } else {
                    setLocaleLegacy(configuration, locale)
                }
            }

            return LocaleContextWrapper(
                context.createConfigurationContext(configuration)
            )
        }
    }
}
