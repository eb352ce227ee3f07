/*
 * Reacts to a language spinner selection. It stores the chosen locale's language code under
 * "lc304" and asks the main activity to restart, with the prompt localized in the new language.
 * The current code lives in a shared Ref.ObjectRef, so whoever created this listener sees each
 * update.
 */
package `in`.beltenex.muetubepre.activities.settingsActivity

import android.view.View
import android.widget.AdapterView
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import java.util.Locale
import kotlin.jvm.internal.Ref

class LanguageSelectedListener(
    private val languagesWithTranslations: List<String>,
    private val currentlySelectedLanguage: Ref.ObjectRef<String>
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Selecting the entry whose name equals the display name of the stored code does nothing.
        // The same position indexes both this list and getTranslationLocales(), so the two must
        // keep the same order and length.
        if (languagesWithTranslations[position] != Locale(currentlySelectedLanguage.element).displayName) {
            currentlySelectedLanguage.element =
                FunctionHelper.getTranslationLocales()[position].language
            Prefs.put(
                App.activityRef,
                "lc304",
                currentlySelectedLanguage.element
            )
            // The preference is already saved even when mainActivity is null and no restart prompt
            // appears.
            App.mainActivity?.restartAppWithTitleMessage(
                WebScriptHelper.getLocalizedText(
                    Locale(currentlySelectedLanguage.element),
                    `in`.beltenex.muetubepre.R.string.restart_app_to_change_language
                ),
                okay = " " + WebScriptHelper.getLocalizedText(
                    Locale(currentlySelectedLanguage.element),
                    `in`.beltenex.muetubepre.R.string.okay
                )
            )
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
