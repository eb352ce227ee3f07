/*
 * Supplies a horizontal strip of equalizer icons from a fixed list of drawable resources. Each
 * icon is bound into an inflated item view whose ImageView also carries the resource id as its
 * tag, so a picker can read back which icon is centered. The list lives in the companion object,
 * so every adapter instance shows the same icons in the same order. When attached, the adapter
 * posts a short scroll to the second item and then makes the RecyclerView visible, both on the
 * main looper.
 */
package `in`.beltenex.muetubepre.views.dialogs.equalizer

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.utils.getDrawableNew

class EqualizerIconAdapter : RecyclerView.Adapter<EqualizerIconAdapter.IconViewHolder>() {
    private var recyclerView: RecyclerView? = null
    private var inflater: LayoutInflater? = null

    override fun onBindViewHolder(holder: IconViewHolder, position: Int) {
        // The tag is what EqualizerNameDialog's scroll-stop listener reads back as an Int. Setting
        // it next to the drawable keeps image and tag in step when holders are recycled.
        holder.imageView.setImageDrawable(App.AppContext.resources.getDrawableNew(iconResIds[position]))
        holder.imageView.tag = iconResIds[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconViewHolder {
        // Created lazily from the first parent's context and reused for every later holder.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.context)
        }
        val view = inflater!!.inflate(R.layout.icon_list_tem, parent, false)
        return IconViewHolder(view)
    }

    override fun getItemCount(): Int {
        return iconResIds.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        val handler = Handler(Looper.getMainLooper())

        // Both delays count from attachment: scroll at 111 ms, visibility at 222 ms. The list is
        // shown only after the move to position 1 (ic_custom_3) has been posted.
        handler.postDelayed({
            recyclerView.smoothScrollToPosition(1)

        }, 111)

        handler.postDelayed({
            recyclerView.visibility = View.VISIBLE
        }, 222)
    }

    inner class IconViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.iconImageView)

    }

    companion object {


        /**
         * Order matters. Positions index this list in onBindViewHolder, its size (33 entries) is
         * the item count, and position 1 is the item scrolled to on attach.
         */
        private val iconResIds = arrayListOf(
                R.drawable.ic_custom_2,
                R.drawable.ic_custom_3,
                R.drawable.ic_custom_1,
                R.drawable.ic_custom_4,
                R.drawable.ic_custom_5,
                R.drawable.ic_custom_6,
                R.drawable.ic_custom_7,
                R.drawable.ic_custom_8,
                R.drawable.ic_custom_9,
                R.drawable.ic_custom_10,
                R.drawable.ic_acoustic,
                R.drawable.ic_bass,
                R.drawable.ic_classical,
                R.drawable.ic_dance,
                R.drawable.ic_deep,
                R.drawable.ic_electronic,
                R.drawable.ic_flat,
                R.drawable.ic_folk,
                R.drawable.ic_headphones,
                R.drawable.ic_heavy_metal,
                R.drawable.ic_hiphop,
                R.drawable.ic_jazz,
                R.drawable.ic_latin,
                R.drawable.ic_loud,
                R.drawable.ic_lounge,
                R.drawable.ic_normal,
                R.drawable.ic_piano,
                R.drawable.ic_pop,
                R.drawable.ic_rock,
                R.drawable.ic_rnb,
                R.drawable.ic_treble,
                R.drawable.ic_vocal,
                R.drawable.ic_muetube_notification_icon)
    }
}
