/*
 * Lets the user pick which of seven numbered actions (0–6) each of two player buttons, left and
 * right, performs. Both codes are read from preferences when the fragment is constructed, drawn as
 * icons in onCreateView, and changed only in memory through the popup menu that showIconMenu
 * opens. Only the confirm button writes both codes back under the same keys and asks the main
 * activity to resume playlist video. Cancel and back press just dismiss, so preferences keep their
 * old values.
 */
package `in`.beltenex.muetubepre.views.player.controls.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.DialogTitle
import androidx.fragment.app.DialogFragment
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.getDrawableNew

class ButtonsDialogFragment : DialogFragment() {
    /**
     * Read once, when the fragment instance is created, with default 0. The code maps to an icon
     * in onCreateView: 0 close, 1 add to playlist, 2 shuffle, 3 repeat, 4 download, 5 like, 6
     * share.
     */
    private var leftAction = Prefs.getInt(App.AppContext, "li43", 0)
    /**
     * Same mapping as leftAction, with default 3 (repeat). A fresh install therefore shows close
     * on the left and repeat on the right.
     */
    private var rightAction = Prefs.getInt(App.AppContext, "ri43", 3)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // An anonymous Dialog whose back press dismisses the fragment. activity!! throws if the
        // fragment is not attached when the dialog is built.
        return object : Dialog(activity!!, theme) {
            override fun onBackPressed() {
                dismiss()
            }
        }
    }

    lateinit var leftIcon: ImageButton
    fun getLeftAction(): Int {
        return leftAction
    }

    lateinit var titleView: DialogTitle
    lateinit var rightIcon: ImageButton
    fun getRightAction(): Int {
        return rightAction
    }


    fun applyGravity() {
        // Needs both the dialog and its window, because dialog!! and window!! throw otherwise.
        // Call it only after onCreateDialog has run, as onCreateView does.
        val targetWindow = dialog!!.window

        val windowParams = targetWindow!!.attributes
        windowParams.gravity = Gravity.FILL_HORIZONTAL
    }


    /**
     * Called from the menu callback. It changes only the in-memory code; the confirm button
     * persists it.
     */
    fun setLeftAction(action: Int) {
        leftAction = action
    }

    fun setRightAction(action: Int) {
        rightAction = action
    }


    @SuppressLint("RestrictedApi")
    fun showIconMenu(anchor: View, isLeft: Boolean) {
        val wrapper = MenuInflater(anchor.context)
        val popup = MenuBuilder(anchor.context)
        wrapper.inflate(R.menu.select_icon_menu, popup)
        // Hide the actions already assigned to either button
        popup.getItem(leftAction)?.isVisible = false
        popup.getItem(rightAction)?.isVisible = false

        if(!App.isStandard())
            // When App.isStandard() is false, position 4, the download code, is hidden as well.
            popup.getItem(4)?.isVisible = false

        val menuHelper = MenuPopupHelper(anchor.context, popup, anchor)
        // Forces item icons to appear, which the popup helper does not show by default.
        menuHelper.setForceShowIcon(true)
        popup.setCallback(object : MenuBuilder.Callback {
            override fun onMenuItemSelected(menu: MenuBuilder, menuItem: MenuItem): Boolean {
                // The anchor is cast to ImageButton; it comes from the leftIcon or rightIcon click
                // listener. Each branch writes the code that onCreateView maps back to the same
                // drawable. For example, choosing share on the right sets rightAction to 6.
                when (menuItem.itemId) {
                    R.id.selectAddToPlaylist -> {
                        (anchor as ImageButton).setImageDrawable(
                                App.AppContext.resources.getDrawableNew(
                                        R.drawable.ic_playlist_add_black_24dp
                                )
                        )
                        (anchor as ImageButton).contentDescription = App.instance.getString(R.string.content_description_add_to_playlist)
                        if (isLeft) {
                            setLeftAction(1)
                        } else {
                            setRightAction(1)
                        }
                    }
                    R.id.selectClose -> {
                        (anchor as ImageButton).setImageDrawable(
                                App.AppContext.resources.getDrawableNew(
                                        R.drawable.ic_close_black_24dp
                                )
                        )
                        (anchor as ImageButton).contentDescription = App.instance.getString(R.string.content_description_close)
                        if (isLeft) {
                            setLeftAction(0)
                        } else {
                            setRightAction(0)
                        }
                    }
                    R.id.selectShuffle -> {
                        (anchor as ImageButton).setImageDrawable(
                                App.AppContext.resources.getDrawableNew(
                                        R.drawable.ic_shuffle_black_24dp
                                )
                        )
                        (anchor as ImageButton).contentDescription = App.instance.getString(R.string.content_description_toggle_shuffle)
                        if (isLeft) {
                            setLeftAction(2)
                        } else {
                            setRightAction(2)
                        }
                    }
                    R.id.selectRepeat -> {
                        (anchor as ImageButton).setImageDrawable(
                                App.AppContext.resources.getDrawableNew(
                                        R.drawable.ic_repeat_black_24dp
                                )
                        )
                        (anchor as ImageButton).contentDescription = App.instance.getString(R.string.content_description_repeat)
                        if (isLeft) {
                            setLeftAction(3)
                        } else {
                            setRightAction(3)
                        }
                    }
                    R.id.selectDownload -> {
                        (anchor as ImageButton).setImageDrawable(
                                App.AppContext.resources.getDrawableNew(
                                        R.drawable.ic_file_download_black_24dp
                                )
                        )
                        (anchor as ImageButton).contentDescription = App.instance.getString(R.string.content_description_download)
                        if (isLeft) {
                            setLeftAction(4)
                        } else {
                            setRightAction(4)
                        }
                    }
                    R.id.selectLike -> {
                        (anchor as ImageButton).setImageDrawable(
                                App.AppContext.resources.getDrawableNew(
                                        R.drawable.ic_thumb_up_black_24dp
                                )
                        )
                        (anchor as ImageButton).contentDescription = App.instance.getString(R.string.content_description_like)
                        if (isLeft) {
                            setLeftAction(5)
                        } else {
                            setRightAction(5)
                        }
                    }
                    R.id.selectShare -> {
                        (anchor as ImageButton).setImageDrawable(
                                App.AppContext.resources.getDrawableNew(
                                        R.drawable.ic_share_black_24dp
                                )
                        )
                        (anchor as ImageButton).contentDescription = App.instance.getString(R.string.content_description_share)
                        if (isLeft) {
                            setLeftAction(6)
                        } else {
                            setRightAction(6)
                        }
                    }
                    else -> return false
                }
                // Returning true marks the selection as handled. An unknown id returns false and
                // leaves both the icon and the stored code unchanged.
                return true
            }

            // Menu mode changes need no handling here.
            override fun onMenuModeChange(menu: MenuBuilder) {}
        })
        menuHelper.show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated without attaching; the dialog machinery adds it to the window.
        val view = inflater.inflate(R.layout.customise_buttons_dialog, container, false)

        // Touches outside the dialog do not cancel it, so the user has to use cancel, confirm or
        // back.
        if (dialog != null) {
            dialog!!.setCanceledOnTouchOutside(false)
        }
        titleView = view.findViewById(`in`.beltenex.muetubepre.R.id.alertTitle)
        // Every lateinit view is bound here, before any listener or showIconMenu can touch it.
        leftIcon = view.findViewById(R.id.leftIcon)
        rightIcon = view.findViewById(R.id.rightIcon)
        animationNo = view.findViewById(R.id.animationNo)
        animationNext = view.findViewById(R.id.animationNext)

        // Draws the stored left code as its icon. A code outside 0–6 matches no branch, so the
        // layout's own drawable stays. Content descriptions are set only when the user picks an
        // item from the menu.
        when(leftAction) {
            0 -> { leftIcon.setImageDrawable(
                    App.AppContext.resources.getDrawableNew(
                        R.drawable.ic_close_black_24dp
                    )
            )}
            1 ->{leftIcon.setImageDrawable(
                    App.AppContext.resources.getDrawableNew(
                        R.drawable.ic_playlist_add_black_24dp
                    )
            )
            }
            2 -> {leftIcon.setImageDrawable(
                    App.AppContext.resources.getDrawableNew(
                        R.drawable.ic_shuffle_black_24dp
                    )
            )}
            3 -> {leftIcon.setImageDrawable(
                    App.AppContext.resources.getDrawableNew(
                        R.drawable.ic_repeat_black_24dp
                    )
            )}
            4 -> {leftIcon.setImageDrawable(
                    App.AppContext.resources.getDrawableNew(
                        R.drawable.ic_file_download_black_24dp
                    )
            )}
            5 ->  {leftIcon.setImageDrawable(
                    App.AppContext.resources.getDrawableNew(
                        R.drawable.ic_thumb_up_black_24dp
                    )
            )}
            6 ->  {leftIcon.setImageDrawable(
                    App.AppContext.resources.getDrawableNew(
                        R.drawable.ic_share_black_24dp
                    )
             )}
        }
        // Same mapping for the right button, for example the default 3 shows the repeat icon.
        when(rightAction) {
            0 -> {rightIcon.setImageDrawable(
                    App.AppContext.resources.getDrawableNew(
                        R.drawable.ic_close_black_24dp
                    )
            )}
            1 -> {rightIcon.setImageDrawable(
                    App.AppContext.resources.getDrawableNew(
                        R.drawable.ic_playlist_add_black_24dp
                    )
            )
            }
            2 -> {
                rightIcon.setImageDrawable(
                    App.AppContext.resources.getDrawableNew(
                        R.drawable.ic_shuffle_black_24dp
                    )
            )}
            3 -> {
                rightIcon.setImageDrawable(
                    App.AppContext.resources.getDrawableNew(
                        R.drawable.ic_repeat_black_24dp
                    )
            )}
            4 -> {
                rightIcon.setImageDrawable(
                    App.AppContext.resources.getDrawableNew(
                        R.drawable.ic_file_download_black_24dp
                    )
            )}
            5 -> {
                rightIcon.setImageDrawable(
                    App.AppContext.resources.getDrawableNew(
                        R.drawable.ic_thumb_up_black_24dp
                    )
            )}
            6 -> {
                rightIcon.setImageDrawable(
                    App.AppContext.resources.getDrawableNew(
                        R.drawable.ic_share_black_24dp
                    )
            )}
        }

        // Cancel leaves preferences untouched. Edits made in the menu stay only in this instance's
        // fields.
        animationNo.setOnClickListener { dismiss() }
        animationNext.setOnClickListener {
            // Uses the same keys the fields were read from, so the next dialog instance starts
            // from the confirmed codes.
            Prefs.put(App.AppContext, "li43", getLeftAction())
            Prefs.put(App.AppContext, "ri43", getRightAction())
            // If mainActivity is null, the safe call skips resuming and the dialog is still
            // dismissed.
            App.mainActivity?.resumePlaylistVideo(true)
            dismiss()
        }
        leftIcon.setOnClickListener {
            // The clicked view becomes the popup anchor and the icon to update. Passing true
            // routes the chosen code into leftAction.
            showIconMenu(it, true)
        }
        rightIcon.setOnClickListener {
            // Passing false routes the chosen code into rightAction.
            showIconMenu(it, false)
        }

        // Runs after the views are bound and requires the dialog to exist.
        applyGravity()

        return view
    }

    override fun onResume() {
        super.onResume()
        // DialogFragment shows its dialog before onResume, so at this point the window is set to
        // full width and content height after it has been shown.
        dialog!!.run { window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT) }
    }

    override fun onDestroyView() {
        // Only calls the superclass; the lateinit views are rebound in onCreateView if the view is
        // created again.
        super.onDestroyView()
    }

    /**
     * Confirm button, bound in onCreateView. Its click persists both codes, resumes playlist video
     * and dismisses.
     */
    lateinit var animationNext: Button
    /**
     * Cancel button, bound in onCreateView. Its click only dismisses.
     */
    lateinit var animationNo: Button
}
