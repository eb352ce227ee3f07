/*
 * Shows a titled message dialog with up to two buttons, an optional sub-message, and an optional
 * link taken from the end of the message. All content comes from the constructor arguments.
 * onCreateView builds the layout from them, onCreateDialog supplies a Dialog whose back key
 * follows the same rules as the buttons, and onResume sizes the window. When the message ends in a
 * bracketed link, openLinkAction is set and then takes precedence over the yes, no and back
 * handlers. A non-empty popUpId is stored as true in Prefs when the user accepts or leaves with
 * back, but not when the no button is pressed.
 */
package `in`.beltenex.muetubepre.views.dialogs

import android.app.Dialog
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.text.util.Linkify
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.utils.Prefs

import java.util.Locale
import `in`.beltenex.muetubepre.utils.toHTML

/**
 * Every text argument defaults to empty, and an empty value leaves the matching view as the layout
 * inflates it; the title defaults to the app name. yesAction and noAction run after dismiss().
 * dismissOnBack only affects the back key, because touches outside the dialog are turned off in
 * onCreateView.
 */
class CustomMessagePopup(val popUpId: String = "", private val title: String = App.AppContext.getString(R.string.app_name), private val message: String = "", private val subMessage: String = "", private val buttonNoCancelText: String = "", private val buttonYesOkText: String = "", val yesAction: Runnable? = null, val noAction: Runnable? = null, val dismissOnBack: Boolean = true) : DialogFragment() {
    lateinit var buttonNoCancel: Button
    lateinit var buttonYesOk: Button
    lateinit var customPopupMessage: TextView
    /**
     * Null unless onCreateView found a trailing bracketed link. Once it is set, the back key and
     * both buttons run it instead of their own actions.
     */
    var openLinkAction: Runnable? = null
        private set
    lateinit var customPopupSubMessageBox: LinearLayout
    lateinit var customPopupSubMessageDivider: View
    lateinit var customPopupSubMessage: TextView
    lateinit var customPopupTitle: TextView

    /**
     * Requires an attached activity, since activity!! throws otherwise. With dismissOnBack false
     * and no link, the back key does nothing at all.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val fragmentActivity: FragmentActivity = activity!!
        val theme = this.theme
        return object : Dialog(fragmentActivity, theme) {

            override fun onBackPressed() {
                if (openLinkAction != null) {
                    val runnable = openLinkAction
                    runnable?.run()
                } else if (dismissOnBack) {
                    if (popUpId.isNotEmpty()) {
                        Prefs.put(App.AppContext, popUpId, true)
                    }
                    dismiss()
                    val runnable2 = noAction
                    runnable2?.run()
                }
            }
        }
    }

    /**
     * The dialog is added through a transaction committed with state loss allowed, so showing it
     * after the activity saved its state does not throw at commit. An IllegalStateException raised
     * anyway is only logged, and the popup is not added.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
            Log.e("IllegalStateException", "CustomMessagePopupFragmentDialog Exception", e)
        }
    }

    /**
     * Throws if the dialog or its window does not exist yet. onCreateView calls it, and
     * DialogFragment runs that after onCreateDialog.
     */
    fun applyGravity() {
        dialog!!.window!!.attributes.gravity = 7
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val customMessageAppDialog = inflater.inflate(R.layout.custom_message_app_dialog, container, false)
        val d = dialog
        // Tapping outside cannot close the popup, so only the buttons or the back key can end it.
        d?.setCanceledOnTouchOutside(false)
        customPopupTitle = customMessageAppDialog.findViewById<View>(R.id.customPopupTitle) as TextView
        customPopupMessage = customMessageAppDialog.findViewById<View>(R.id.customPopupMessage) as TextView
        buttonYesOk = customMessageAppDialog.findViewById<View>(R.id.buttonYesOk) as Button
        buttonNoCancel = customMessageAppDialog.findViewById<View>(R.id.buttonNoCancel) as Button
        customPopupSubMessageDivider = customMessageAppDialog.findViewById(R.id.customPopupSubMessageDivider)
        customPopupSubMessageBox = customMessageAppDialog.findViewById<View>(R.id.customPopupSubMessageBox) as LinearLayout
        customPopupSubMessage = customMessageAppDialog.findViewById<View>(R.id.customPopupSubMessage) as TextView
        customPopupTitle.movementMethod = ScrollingMovementMethod()
        customPopupTitle.text = title
        if (this.message.isNotEmpty()) {
            customPopupMessage.visibility = View.VISIBLE
            customPopupMessage.movementMethod = LinkMovementMethod.getInstance()
            val sb = StringBuilder()
            sb.append(this.message)
            // A link in angle brackets at the end gets an "open link" button and loses its brackets in the text
            if (this.message.endsWith(">") && this.message.contains("<")) {
                // Example: for "See <a>" the '<' is at index 4, and substring(5, 6) yields "a",
                // the text between the brackets.
                val indexStartLink = this.message.lastIndexOf("<")
                val substring = this.message.substring(indexStartLink + 1, this.message.length - 1)
                openLinkAction = Runnable {
                    // A link to this app's own store page opens the update page instead of a
                    // browser.
                    if (substring == "market://details?id=" + App.AppContext.packageName || substring == "https://play.google.com/store/apps/details?id=" + App.AppContext.packageName) {
                        FunctionHelper.openUpdatePage()
                        dismiss()
                        return@Runnable
                    }
                    FunctionHelper.openUrlInBrowser(substring)
                    dismiss()
                }
                // This label and listener are replaced when buttonYesOkText is non-empty. The
                // replacement listener still checks openLinkAction first, so the button opens the
                // link either way.
                buttonYesOk.visibility = View.VISIBLE
                buttonYesOk.text = App.getLanguageContext().getString(R.string.open_link)
                buttonYesOk.setOnClickListener {
                    val runnable = openLinkAction
                    runnable?.run()
                }
                sb.deleteCharAt(indexStartLink)
                // Deleting the '<' shifts the string left by one, so the closing '>' now sits at
                // lastIndex - 1. For "See <a>" the result is "See a".
                sb.deleteCharAt(this.message.lastIndex - 1)
            }
            customPopupMessage.movementMethod = LinkMovementMethod.getInstance()
            // The message is parsed as HTML first, and Linkify then adds spans for any bare web
            // addresses, emails, phone numbers and map addresses it finds.
            customPopupMessage.text = sb.toString().toHTML()
            Linkify.addLinks(customPopupMessage, Linkify.ALL)
        }
        if (buttonNoCancelText.isNotEmpty()) {
            buttonNoCancel.visibility = View.VISIBLE
            // Each of the three lines compares the caller's text, ignoring case, with the
            // UK-locale string for one resource. On a match it shows that resource in the app
            // language; otherwise it keeps the earlier value. Example: passing the UK text of
            // R.string.cancel shows the app-language cancel label.
            buttonNoCancel.text = if (buttonNoCancelText.lowercase(Locale.getDefault()) == WebScriptHelper.getLocalizedText(Locale.UK, R.string.no).lowercase(Locale.getDefault())) App.getLanguageContext().getString(R.string.no) else buttonNoCancelText
            buttonNoCancel.text = if (buttonNoCancelText.lowercase(Locale.getDefault()) == WebScriptHelper.getLocalizedText(Locale.UK, R.string.cancel).lowercase(Locale.getDefault())) App.getLanguageContext().getString(R.string.cancel) else buttonNoCancel.text
            buttonNoCancel.text = if (buttonNoCancelText.lowercase(Locale.getDefault()) == WebScriptHelper.getLocalizedText(Locale.UK, R.string.close).lowercase(Locale.getDefault())) App.getLanguageContext().getString(R.string.close) else buttonNoCancel.text
            // Unlike the yes button and the back key, this path never writes popUpId to Prefs.
            buttonNoCancel.setOnClickListener {
                val runnable: Runnable?
                if (openLinkAction != null) {
                    runnable = openLinkAction
                    runnable?.run()
                } else {
                    dismiss()
                    runnable = noAction
                    runnable?.run()
                }
            }
        }
        if (buttonYesOkText.isNotEmpty()) {
            buttonYesOk.visibility = View.VISIBLE
            // Same matching as for the no button, across five resources. A caller text that
            // matches none of them is shown unchanged.
            buttonYesOk.text = if (buttonYesOkText.lowercase(Locale.getDefault()) == WebScriptHelper.getLocalizedText(Locale.UK, R.string.okay).lowercase(Locale.getDefault())) App.getLanguageContext().getString(R.string.okay) else buttonYesOkText
            buttonYesOk.text = if (buttonYesOkText.lowercase(Locale.getDefault()) == WebScriptHelper.getLocalizedText(Locale.UK, R.string.yes).lowercase(Locale.getDefault())) App.getLanguageContext().getString(R.string.yes) else buttonYesOk.text
            buttonYesOk.text = if (buttonYesOkText.lowercase(Locale.getDefault()) == WebScriptHelper.getLocalizedText(Locale.UK, R.string.next).lowercase(Locale.getDefault())) App.getLanguageContext().getString(R.string.next) else buttonYesOk.text
            buttonYesOk.text = if (buttonYesOkText.lowercase(Locale.getDefault()) == WebScriptHelper.getLocalizedText(Locale.UK, R.string.open).lowercase(Locale.getDefault())) App.getLanguageContext().getString(R.string.open) else buttonYesOk.text
            buttonYesOk.text = if (buttonYesOkText.lowercase(Locale.getDefault()) == WebScriptHelper.getLocalizedText(Locale.UK, R.string.continue_button).lowercase(Locale.getDefault())) App.getLanguageContext().getString(R.string.continue_button) else buttonYesOk.text
            buttonYesOk.setOnClickListener {
                if (openLinkAction != null) {
                    val runnable = openLinkAction
                    runnable?.run()
                } else {
                    // The flag is saved before dismiss() and yesAction, so it is already stored
                    // when yesAction runs.
                    if (popUpId.isNotEmpty()) {
                        Prefs.put(App.AppContext, popUpId, true)
                    }
                    dismiss()
                    yesAction?.run()
                }
            }
        }
        if (subMessage.isNotEmpty()) {
            customPopupSubMessageDivider.visibility = View.VISIBLE
            customPopupSubMessageBox.visibility = View.VISIBLE
            customPopupSubMessage.visibility = View.VISIBLE
            // Unlike the main message, the sub-message is not passed through toHTML; it is shown
            // as plain text with links added.
            customPopupSubMessage.text = subMessage
            Linkify.addLinks(customPopupSubMessage, Linkify.ALL)
        }
        applyGravity()
        return customMessageAppDialog
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, after the dialog is showing, so this size is applied again each
        // time the popup returns to the foreground.
        dialog!!.window!!.setLayout(-1, -2)
    }
}
