/*
 * Supplies the icons for a 3D tag cloud. It builds a list of music-symbol drawables, optionally
 * tints them black, and gives the cloud view one per tag position. The list is filled during
 * construction: first the fixed 32 icons, then two maple icons in init when App.isMapleEnabled()
 * is true, and finally a shuffle. The cloud view calls getCount, getView and getPopularity, and
 * all of them index into that same shuffled list, so changing the list afterwards changes what
 * later getView calls show.
 */
package `in`.beltenex.muetubepre.views.tagCloudView

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.utils.tint
import `in`.beltenex.muetubepre.utils.getDrawableNew
import `in`.beltenex.muetubepre.utils.getColour
import java.util.Collections
import com.moxun.tagcloudlib.view.TagsAdapter

/**
 * wantBlack is read only while the drawables are loaded during construction, so changing the
 * colour needs a new adapter.
 */
class ThreeDCloudViewAdapter (val wantBlack:Boolean = false): TagsAdapter() {

    /**
     * Declared above listOfTags because property initializers run top to bottom; moved below it,
     * black would still be 0 when the tint calls in the list initializer read it.
     */
    val black = App.AppContext.resources.getColour(R.color.colorBlack)

    /**
     * Elements are nullable because getDrawableNew can return null; a null slot stays in the list
     * and later leaves its ImageView with no image. The array is copied into a new ArrayList
     * because asList alone is fixed-size, and init must append to it.
     */
    var listOfTags:ArrayList<Drawable?> = ArrayList(
            arrayOfNulls<Drawable>(32).apply {
                // Each slot loads one icon and passes it to tint with black only when wantBlack is
                // set; the order of these slots does not survive the shuffle in init.
                this[0] = App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_album)?.also { if (wantBlack) it.tint(black) }
                this[1] = App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_album_1)?.also { if (wantBlack) it.tint(black) }
                this[2] = App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_amplifier)?.also { if (wantBlack) it.tint(black) }
                this[3] = App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_amplifier_1)?.also { if (wantBlack) it.tint(black) }
                this[4] = App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_cassette)?.also { if (wantBlack) it.tint(black) }
                this[5] = App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_cassette_1)?.also { if (wantBlack) it.tint(black) }
                this[6] = App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_cassette_player)?.also { if (wantBlack) it.tint(black) }
                this[7] = App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_cassette_player_1)?.also { if (wantBlack) it.tint(black) }
                this[8] = App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_clef_1)?.also { if (wantBlack) it.tint(black) }
                this[9] = App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_earphones)?.also { if (wantBlack) it.tint(black) }
                this[10] = App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_equalizer)?.also { if (wantBlack) it.tint(black) }
                this[11] = App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_gramophone)?.also { if (wantBlack) it.tint(black) }
                this[12] = App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_headphones)?.also { if (wantBlack) it.tint(black) }
                this[13] = App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_hi_fi)?.also { if (wantBlack) it.tint(black) }
                this[14] = App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_jukebox)?.also { if (wantBlack) it.tint(black) }
                this[15] = App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_loudspeaker)?.also { if (wantBlack) it.tint(black) }
                this[16] = App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_loudspeaker_1)?.also { if (wantBlack) it.tint(black) }
                this[17] = App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_loudspeaker_2)?.also { if (wantBlack) it.tint(black) }
                this[18] = App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_microphone_1)?.also { if (wantBlack) it.tint(black) }
                this[19] = App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_microphone_2)
                        ?.also { if (wantBlack) it.tint(black) }
                this[20] = App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_mp3_player)?.also { if (wantBlack) it.tint(black) }
                this[21] = App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_music)?.also { if (wantBlack) it.tint(black) }
                this[22] = App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_music_note)?.also { if (wantBlack) it.tint(black) }
                this[23] = App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_music_note_1)?.also { if (wantBlack) it.tint(black) }
                this[24] = App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_old_radio)?.also { if (wantBlack) it.tint(black) }
                this[25] = App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_phone_dock)?.also { if (wantBlack) it.tint(black) }
                this[26] = App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_radio)?.also { if (wantBlack) it.tint(black) }
                this[27] = App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_record_player)?.also { if (wantBlack) it.tint(black) }
                this[28] = App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_speaker)?.also { if (wantBlack) it.tint(black) }
                this[29] = App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_vinyl)?.also { if (wantBlack) it.tint(black) }
                this[30] = App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_volume_8)?.also { if (wantBlack) it.tint(black) }
                this[31] = App.AppContext.resources.getDrawableNew(R.drawable.ic_music_symbol_walkman)?.also { if (wantBlack) it.tint(black) }
            }.asList()
    )

    init {
        if(App.isMapleEnabled()){
            // Each maple entry gets alpha 150 on the 0–255 drawable scale, so it is partly
            // transparent, and is then tinted like the others; with both added the cloud holds 34
            // tags instead of 32.
            listOfTags.add(App.AppContext.resources.getDrawableNew(R.drawable.ic_maple)?.apply { alpha = 150 }?.also { if (wantBlack) it.tint(black) })
            listOfTags.add(App.AppContext.resources.getDrawableNew(R.drawable.ic_maple)?.apply { alpha = 150 }?.also { if (wantBlack) it.tint(black) })
        }
        // Runs after the maple additions so they land at random positions too; each adapter
        // instance therefore orders icons, and their popularity values, differently.
        Collections.shuffle(listOfTags)
    }
    /**
     * Either 32 or 34, matching the list that getView indexes.
     */
    override fun getCount(): Int {
        return listOfTags.size
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    /**
     * Popularity follows the position, not the icon: positions 0 to 4 give 0 to 4, position 7
     * gives 2, and position 33 gives 3. Because the list was shuffled, which icon gets which
     * weight changes between instances.
     */
    override fun getPopularity(position: Int): Int {
        return position % 5
    }

    /**
     * Inflates a new item view on every call and shows the drawable at the same index counted by
     * getCount; a position at or beyond listOfTags.size makes the list lookup throw.
     */
    override fun getView(context: Context, position: Int, parent: ViewGroup): View {
        val itemView = LayoutInflater.from(context).inflate(R.layout.test_three_d_cloud_tag_item_view, parent, false)

        val image = itemView.findViewById<View>(R.id.tagItemImageView) as ImageView
        image.setImageDrawable(listOfTags[position])

        return itemView
    }

    override fun onThemeColorChanged(view: View?, themeColor: Int) {

    }

}
