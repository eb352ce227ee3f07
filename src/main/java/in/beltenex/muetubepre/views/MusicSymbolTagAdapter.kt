/*
 * Supplies a shuffled set of music-symbol icons to a tag-cloud widget through the library's
 * TagsAdapter contract. When the adapter is built, it loads each icon from application-wide
 * resources and can tint every icon black. Icons that fail to load are dropped, and the rest are
 * shuffled into the list that every later callback reads. The cloud asks for the count, then asks
 * for one image view per position, and asks for a popularity value that depends only on the
 * position. The list never changes after construction, so a redraw shows the same order while a
 * new adapter instance shows a new random order.
 */
package `in`.beltenex.muetubepre.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.moxun.tagcloudlib.view.TagsAdapter
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.utils.getColour
import `in`.beltenex.muetubepre.utils.getDrawableNew
import `in`.beltenex.muetubepre.utils.tint

/**
 * When tinted is true, each loaded icon is tinted with colorBlack before it is stored. With the
 * default of false, each icon keeps the colours it was loaded with.
 */
class MusicSymbolTagAdapter(private val tinted: Boolean = false) : TagsAdapter() {

    /**
     * Filled exactly once in init and only read afterwards. It holds at most 32 icons, one for
     * each resource listed in init, in random order.
     */
    private var drawables: List<Drawable>

    init {
        // Resources come from App.AppContext rather than from a Context argument, so
        // App.AppContext must be usable when the adapter is constructed. filterNotNull removes any
        // resource that getDrawableNew returned as null. Worked example: if one of the 32 lookups
        // yields null, the list holds 31 icons and getCount reports 31. shuffled then gives each
        // instance its own order, so the same position can show a different icon in another
        // adapter.
        drawables =
            arrayOf(
                App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_album)?.also {
                    // Because of ?.also, this block runs only for a drawable that loaded, and the
                    // drawable itself stays in the array. The result of tint is discarded, so the
                    // tint takes effect only through changes made to this same drawable object.
                    if (tinted)
                        it.tint(App.AppContext.resources.getColour(R.color.colorBlack))
                },
                App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_album_1)?.also {
                    if (tinted)
                        it.tint(App.AppContext.resources.getColour(R.color.colorBlack))
                },
                App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_amplifier)?.also {
                    if (tinted)
                        it.tint(App.AppContext.resources.getColour(R.color.colorBlack))
                },
                App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_amplifier_1)?.also {
                    if (tinted)
                        it.tint(App.AppContext.resources.getColour(R.color.colorBlack))
                },
                App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_cassette)?.also {
                    if (tinted)
                        it.tint(App.AppContext.resources.getColour(R.color.colorBlack))
                },
                App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_cassette_1)?.also {
                    if (tinted)
                        it.tint(App.AppContext.resources.getColour(R.color.colorBlack))
                },
                App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_cassette_player)?.also {
                    if (tinted)
                        it.tint(App.AppContext.resources.getColour(R.color.colorBlack))
                },
                App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_cassette_player_1)?.also {
                    if (tinted)
                        it.tint(App.AppContext.resources.getColour(R.color.colorBlack))
                },
                App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_clef_1)?.also {
                    if (tinted)
                        it.tint(App.AppContext.resources.getColour(R.color.colorBlack))
                },
                App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_earphones)?.also {
                    if (tinted)
                        it.tint(App.AppContext.resources.getColour(R.color.colorBlack))
                },
                App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_equalizer)?.also {
                    if (tinted)
                        it.tint(App.AppContext.resources.getColour(R.color.colorBlack))
                },
                App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_gramophone)?.also {
                    if (tinted)
                        it.tint(App.AppContext.resources.getColour(R.color.colorBlack))
                },
                App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_headphones)?.also {
                    if (tinted)
                        it.tint(App.AppContext.resources.getColour(R.color.colorBlack))
                },
                App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_hi_fi)?.also {
                    if (tinted)
                        it.tint(App.AppContext.resources.getColour(R.color.colorBlack))
                },
                App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_jukebox)?.also {
                    if (tinted)
                        it.tint(App.AppContext.resources.getColour(R.color.colorBlack))
                },
                App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_loudspeaker)?.also {
                    if (tinted)
                        it.tint(App.AppContext.resources.getColour(R.color.colorBlack))
                },
                App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_loudspeaker_1)?.also {
                    if (tinted)
                        it.tint(App.AppContext.resources.getColour(R.color.colorBlack))
                },
                App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_loudspeaker_2)?.also {
                    if (tinted)
                        it.tint(App.AppContext.resources.getColour(R.color.colorBlack))
                },
                App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_microphone_1)?.also {
                    if (tinted)
                        it.tint(App.AppContext.resources.getColour(R.color.colorBlack))
                },
                App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_microphone_2)?.also {
                    if (tinted)
                        it.tint(App.AppContext.resources.getColour(R.color.colorBlack))
                },
                App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_mp3_player)?.also {
                    if (tinted)
                        it.tint(App.AppContext.resources.getColour(R.color.colorBlack))
                },
                App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_music)?.also {
                    if (tinted)
                        it.tint(App.AppContext.resources.getColour(R.color.colorBlack))
                },
                App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_music_note)?.also {
                    if (tinted)
                        it.tint(App.AppContext.resources.getColour(R.color.colorBlack))
                },
                App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_music_note_1)?.also {
                    if (tinted)
                        it.tint(App.AppContext.resources.getColour(R.color.colorBlack))
                },
                App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_old_radio)?.also {
                    if (tinted)
                        it.tint(App.AppContext.resources.getColour(R.color.colorBlack))
                },
                App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_phone_dock)?.also {
                    if (tinted)
                        it.tint(App.AppContext.resources.getColour(R.color.colorBlack))
                },
                App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_radio)?.also {
                    if (tinted)
                        it.tint(App.AppContext.resources.getColour(R.color.colorBlack))
                },
                App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_record_player)?.also {
                    if (tinted)
                        it.tint(App.AppContext.resources.getColour(R.color.colorBlack))
                },
                App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_speaker)?.also {
                    if (tinted)
                        it.tint(App.AppContext.resources.getColour(R.color.colorBlack))
                },
                App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_vinyl)?.also {
                    if (tinted)
                        it.tint(App.AppContext.resources.getColour(R.color.colorBlack))
                },
                App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_volume_8)?.also {
                    if (tinted)
                        it.tint(App.AppContext.resources.getColour(R.color.colorBlack))
                },
                App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_walkman)?.also {
                    if (tinted)
                        it.tint(App.AppContext.resources.getColour(R.color.colorBlack))
                }
            ).filterNotNull().shuffled()
    }

    /**
     * Counts only the icons that survived null filtering, so it can be below 32. The cloud is
     * expected to request positions from 0 up to this value minus one.
     */
    override fun getCount(): Int = drawables.size

    /**
     * Builds a new view on every call instead of reusing one. A position at or beyond getCount
     * makes the list lookup throw.
     */
    override fun getView(context: Context, position: Int, parent: ViewGroup): View {
        // attachToRoot is false, so parent only supplies layout parameters, and the widget adds
        // the returned view itself.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.test_three_d_cloud_tag_item_view, parent, false)
        (view.findViewById<View>(R.id.tagItemImageView) as ImageView).setImageDrawable(drawables[position])
        return view
    }

    /**
     * Popularity cycles through 0 to 4 by position, for example position 7 gives 2 and position 10
     * gives 0. Since the list is shuffled, a given icon's popularity changes between instances.
     */
    override fun getPopularity(position: Int): Int {
        return position % 5
    }

    /**
     * Left empty, so theme colour changes do not alter the views, and any tint applied at
     * construction stays as it was.
     */
    override fun onThemeColorChanged(view: View?, themeColor: Int) {
    }

    /**
     * Returns null for every position, so callers can tell the items apart only by position and
     * cannot get an icon object through this method.
     */
    override fun getItem(position: Int): Any? {
        return null
    }
}
