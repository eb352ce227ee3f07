/*
 * Shows a dialog for editing a downloaded song's ID3 tags and cover, then writes them to the file
 * at the temporary path. The constructor's tag fills the fields, and all edits go into a separate
 * copy. Text watchers push every field change into that copy. An image link typed by the user, or
 * a uri arriving on the event bus, is loaded as a bitmap and stored in the copy as JPEG bytes.
 * Next writes the copy to the file, saves it under the title and updates the download record. The
 * fragment is registered on the event bus from onCreateView to onDestroyView, and each dismissal
 * posts a delayed view-state save on the main activity.
 */
package `in`.beltenex.muetubepre.views.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.textfield.TextInputEditText

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.e.SongTagSelectImageFromGalleryEvent
import `in`.beltenex.muetubepre.utils.StringUtils
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.helpers.MP3AlbumArtNormaliser
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.database.l.VideoDownloadEntity
import `in`.beltenex.muetubepre.database.l.VideoDownloadRepository
import `in`.beltenex.muetubepre.models.MyID3V2Item
import `in`.beltenex.muetubepre.views.LeadingZeroInputFilter

import java.io.ByteArrayOutputStream

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import `in`.beltenex.muetubepre.utils.numberize

/**
 * The three constructor values are read-only inputs: the tag gives the starting field values, the
 * entity is updated after a successful write, and tempPath names the file the tags are written to.
 */
class SongTagDialogFragment(
    private val originalMyID3V2Item: MyID3V2Item,
    private val videoDownloadEntityModel: VideoDownloadEntity,
    private val tempPath: String
) : DialogFragment() {
    /**
     * The fragment manager makes a shown dialog again through this when its activity is recreated.
     * The tags, the download and the file are not kept, so that copy closes at once.
     */
    constructor() : this(MyID3V2Item(), VideoDownloadEntity(), "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // savedInstanceState is non-null only when the fragment manager re-creates the fragment,
        // which is how the default-constructor copy is detected and closed.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    /**
     * These views are assigned only in onCreateView, so touching them earlier, for example through
     * showAlbumCover, throws UninitializedPropertyAccessException.
     */
    lateinit var alertTitleView: TextView
    lateinit var noButton: Button
    lateinit var nextButton: Button
    lateinit var titleEditText: TextInputEditText
    lateinit var artistEditText: TextInputEditText
    lateinit var albumEditText: TextInputEditText
    lateinit var genreEditText: TextInputEditText
    lateinit var imageLinkEditText: TextInputEditText
    lateinit var albumImageView: ImageView
    lateinit var albumImageViewOpenGallery: ImageButton
    lateinit var trackEditText: TextInputEditText
    /**
     * Edits land here so originalMyID3V2Item keeps the values the fields were filled from;
     * getEditedTag hands out this same object to the Next handler.
     */
    private val editedTag=originalMyID3V2Item.copy()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // activity!! throws if the fragment is not attached; back presses close the dialog the
        // same way the No button does.
        val dialog: Dialog = object : Dialog(activity!!, theme) {
            override fun onBackPressed() {
                dismiss()
            }
        }
        return dialog
    }

    /**
     * commitAllowingStateLoss lets the dialog be added even after the activity saved its state;
     * any IllegalStateException that still occurs is only logged, and the dialog is then not
     * shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
            Log.e("IllegalStateException", "SongTagPopupFragmentDialog Exception", e)
        }
    }

    fun getEditedTag(): MyID3V2Item {
        return editedTag
    }

    fun getTempPath(): String {
        return tempPath
    }

    fun getVideoDownloadEntity(): VideoDownloadEntity {
        return videoDownloadEntityModel
    }

    /**
     * If a video id can be extracted from the link, the load source becomes
     * WebScriptHelper.buildVideoScript(videoId); otherwise the link is used as typed. A non-null
     * uri wins over both, and with both null Glide gets null and ends in onLoadFailed.
     */
    fun loadAlbumArt(
        link: String? = null,
        imageBitmapUri: Uri? = null,
    ) {
        var finalLink: String? = link
        if (!link.isNullOrEmpty()) {
            val videoId = WebScriptHelper.extractVideoId(link)
            if (!videoId.isNullOrEmpty()) {
                finalLink = WebScriptHelper.buildVideoScript(videoId)
            }
        }
        // An explicit image uri takes precedence over the link
        val imageLoadSource: Any? = imageBitmapUri ?: finalLink
        Glide.with(App.activityRef).asBitmap().apply {
            load(imageLoadSource)
            // The size is computed in integer math: 240/16 is 15, times 9 gives 135, so the bitmap
            // is center-cropped to 240 by 135 with no disk caching.
            diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.ic_baseline_broken_image_24).override(240,240/16*9).centerCrop()
                .into(object :
                com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // The decoded bitmap is re-encoded as JPEG at quality 100, and those bytes
                    // become the cover that writeTags later receives.
                    val stream = ByteArrayOutputStream()
                    resource.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    val array = stream.toByteArray()
                    showAlbumCover(array)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }

                // A failed load does nothing here, so editedTag.albumCover and the image view keep
                // whatever cover they had before.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                }
            })
        }
    }

    /**
     * Stores the bytes in editedTag and shows them. It is called for the original cover in
     * onCreateView and for every successful loadAlbumArt, so the most recent successful result
     * becomes the cover.
     */
    fun showAlbumCover(albumCoverToSet: ByteArray) {
        editedTag.albumCover = albumCoverToSet

        Glide.with(App.activityRef).load(albumCoverToSet)
            .placeholder(R.drawable.ic_baseline_broken_image_24).into(albumImageView)
    }
    fun setWindowGravity(){
        // dialog!! is non-null when this runs at the end of onCreateView; the width itself is set
        // in onResume.
        val window: Window = dialog!!.getWindow()!!
        val layoutParams: WindowManager.LayoutParams = window.getAttributes()
        layoutParams.gravity = Gravity.FILL_HORIZONTAL
    }
    /**
     * Each call re-reads all five fields, trims and sanitizes them, and overwrites the matching
     * editedTag properties, so a change to one field refreshes all of them.
     */
    fun saveFieldsToTag(){
        artistEditText.text.toString().trim().let {
            editedTag.artist = StringUtils.sanitize(it)
        }
        albumEditText.text.toString().trim().let {
            editedTag.album = StringUtils.sanitize(it)
        }
        titleEditText.text.toString().trim().let {
            editedTag.title = StringUtils.sanitize(it)
        }
        genreEditText.text.toString().trim().let {
            editedTag.genre = StringUtils.sanitize(it)
        }
        trackEditText.text.toString().trim().let {
            val validatedString = StringUtils.sanitize(it)
            // The track number is kept only if it is digits only. For example, "12" is stored as
            // "12", while "1a" or an empty field is stored as "".
            editedTag.trackNumber =
                if (validatedString.isNullOrEmpty()||!TextUtils.isDigitsOnly(validatedString)) { "" }else{validatedString}
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registration here is paired with unregistering in onDestroyView; if a view were created
        // twice without that, EventBus would reject the second registration.
        EventBus.getDefault().register(this)
        val v: View = inflater.inflate(R.layout.song_tag_dialog, container, false)

        // Tapping outside the dialog does not close it, so only back, No or Next dismisses it.
        dialog?.setCanceledOnTouchOutside(false)

        alertTitleView = v.findViewById<View>(R.id.alertTitle) as TextView
        noButton = v.findViewById<View>(R.id.animationNo) as Button
        nextButton = v.findViewById<View>(R.id.animationNext) as Button
        titleEditText = v.findViewById<View>(R.id.titleEditText) as TextInputEditText
        artistEditText = v.findViewById<View>(R.id.artistEditText) as TextInputEditText
        albumEditText = v.findViewById<View>(R.id.albumEditText) as TextInputEditText
        genreEditText = v.findViewById<View>(R.id.genreEditText) as TextInputEditText
        trackEditText = v.findViewById<View>(R.id.trackEditText) as TextInputEditText
        imageLinkEditText= v.findViewById<View>(R.id.imageLinkEditText) as TextInputEditText
        albumImageView = v.findViewById<View>(R.id.albumImageView) as ImageView
        albumImageViewOpenGallery = v.findViewById<View>(R.id.albumImageViewOpenGallery) as ImageButton

        // This watcher is attached before the fields are filled, so the setText at the next step
        // already sets whether Next is enabled. Next stays disabled while the trimmed title is
        // empty, which the title!! calls in the Next handler rely on.
        titleEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
                nextButton.isEnabled = titleEditText.text.toString().trim().isNotEmpty()
            }

            override fun afterTextChanged(editable: Editable?) {}
        })

        // The fields are filled before the saving watchers are attached, so these calls do not
        // update editedTag; the saveFieldsToTag call at the end of onCreateView copies these
        // starting values.
        titleEditText.setText(originalMyID3V2Item.title?.trim()?.let { StringUtils.sanitize(it) })
        artistEditText.setText(originalMyID3V2Item.artist?.trim()?.let { StringUtils.sanitize(it) })
        albumEditText.setText(originalMyID3V2Item.album?.trim()?.let { StringUtils.sanitize(it) })
        genreEditText.setText(originalMyID3V2Item.genre?.trim()?.let { StringUtils.sanitize(it) })
        // The input filter is set before the text, so the starting track number also passes
        // through LeadingZeroInputFilter.
        trackEditText.filters = arrayOf(LeadingZeroInputFilter())
        trackEditText.setText(originalMyID3V2Item.trackNumber)
        trackEditText.numberize()

        // The original cover, if any, is copied into editedTag as well as shown, so saving without
        // picking a new image keeps it.
        originalMyID3V2Item.albumCover?.let {
            showAlbumCover(it)
        }
        nextButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Writing uses the tag copy and the temporary file; a null result skips the save
                // and the record update below.
                val outputFile = MP3AlbumArtNormaliser.writeTags(
                    path = getTempPath(),
                    toSetMyID3V2Item = getEditedTag(),
                )
                // Saving and updating the download record happen only if writing the tags returned
                // a file. The dialog is closed in either case.
                if (outputFile != null) {
                    FunctionHelper.saveRecordingAs(
                        title = getEditedTag().title!!,
                        outputFile = outputFile,
                    )
                    // The stored entity object is changed in place to take the edited title, and
                    // then passed to the repository update.
                    VideoDownloadRepository().update(getVideoDownloadEntity().apply{
                        this.videoMp3EditedDownloadName = getEditedTag().title!!
                    })
                }
                dismiss()
            }
        })

        noButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        artistEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
                saveFieldsToTag()
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        titleEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
                saveFieldsToTag()
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        albumEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
                saveFieldsToTag()
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        genreEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
                saveFieldsToTag()
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        trackEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
                saveFieldsToTag()
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        // Every change in the link field starts a new load from the whole trimmed text.
        imageLinkEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
                loadAlbumArt(imageLinkEditText.text.toString().trim())
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        // The saving watchers were attached after the fields were filled, so this call copies the
        // starting values, including the filtered track number, into editedTag.
        saveFieldsToTag()
        // The cover chosen through this button is loaded only through onEvent, which loads the uri
        // carried by a SongTagSelectImageFromGalleryEvent.
        albumImageViewOpenGallery.setOnClickListener(GalleryOpenClickListener)
        setWindowGravity()
        return v
    }

    /**
     * This object holds no state, so one shared instance serves every dialog.
     */
    private object GalleryOpenClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            FunctionHelper.pickImage()
        }
    }

    override fun onDestroyView() {
        // Unregistering here stops gallery events from reaching a fragment whose lateinit views
        // belong to a destroyed layout.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // After 300 ms on the main looper, saveViewState is called on App.mainActivity if it is
        // not null, whichever way the dialog was closed.
        Handler(Looper.getMainLooper()).postDelayed(MainActivityRefreshRunnable, 300)
    }
    private object MainActivityRefreshRunnable : Runnable {
        override fun run() {
            App.mainActivity?.saveViewState()
        }
    }

    /**
     * Event bus receiver.
     * Loads the album art from the uri carried by the event, if there is one.
     *
     * @param event the event dispatched through the event bus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SongTagSelectImageFromGalleryEvent){
        val uri = event.uri
        if(null!=uri){
            loadAlbumArt(imageBitmapUri = uri)
        }
    }
    override fun onResume() {
        super.onResume()
        // setLayout(-1, -2) is MATCH_PARENT width and WRAP_CONTENT height, so the dialog spans the
        // screen width and is only as tall as its content.
        val window: Window = dialog!!.getWindow()!!
        window.setLayout(
            -1,
            -2
        )
    }
}
