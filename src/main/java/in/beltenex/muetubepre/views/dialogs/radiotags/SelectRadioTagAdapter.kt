/*
 * Lists radio tag, location and language models as rows, each showing a capitalized name and a
 * radio button that reflects the model's isSelected flag. Rows are diffed by type and name, and
 * their contents also by the selection flag. Clicking a row's box reports the name and the
 * opposite of its current flag, then flips the flag on the model and refreshes that row. Clicking
 * the refresh image hands the model to a second listener. updateItem and setCheckedByName change
 * models in currentList in place and post a row refresh through the RecyclerView stored on attach,
 * so they only redraw after attachment.
 */
package `in`.beltenex.muetubepre.views.dialogs.radiotags

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatRadioButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView

import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.database.radio.language.RadioLanguageEntityModel
import `in`.beltenex.muetubepre.database.radio.location.RadioLocationEntityModel
import `in`.beltenex.muetubepre.database.radio.tags.RadioTagEntityModel
import `in`.beltenex.muetubepre.utils.captilizeFirstChar

/**
 * Both listeners are optional: when one is null the matching click only does the local work or
 * nothing. itemSelectListener is always called with true.
 */
class SelectRadioTagAdapter(
    val nameToggleListener: ((name: String, toSelect: Boolean) -> Unit)?,
    val itemSelectListener: ((model: Any, select: Boolean) -> Unit)?
) :
    ListAdapter<Any, SelectRadioTagAdapter.ItemViewHolder>(diffCallback),
    FastScrollRecyclerView.SectionedAdapter {
    /**
     * Stays null until onAttachedToRecyclerView runs, and while null the posted row refreshes in
     * updateItem and setCheckedByName are skipped.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Created once from the context of the first parent passed to onCreateViewHolder and then
     * reused.
     */
    private var inflater: LayoutInflater? = null

    companion object {
        /**
         * Pairs of different types, or of any other type, count as the same item with the same
         * contents. For example, an old tag "jazz" against a new location "jazz" gives true in
         * both checks.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<Any>() {
            override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
                return if (oldItem is RadioTagEntityModel && newItem is RadioTagEntityModel) {
                    // A change in isSelected alone makes the contents differ, so DiffUtil rebinds
                    // the row.
                    oldItem.name == newItem.name && oldItem.isSelected == newItem.isSelected
                } else if (oldItem is RadioLocationEntityModel && newItem is RadioLocationEntityModel) {
                    oldItem.name == newItem.name && oldItem.isSelected == newItem.isSelected
                } else if (oldItem is RadioLanguageEntityModel && newItem is RadioLanguageEntityModel) {
                    oldItem.name == newItem.name && oldItem.isSelected == newItem.isSelected
                } else {
                    true
                }
            }

            // Identity is the name within one model type; the selection flag does not affect it.
            override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
                return if (oldItem is RadioTagEntityModel && newItem is RadioTagEntityModel) {
                    oldItem.name == newItem.name
                } else if (oldItem is RadioLocationEntityModel && newItem is RadioLocationEntityModel) {
                    oldItem.name == newItem.name
                } else if (oldItem is RadioLanguageEntityModel && newItem is RadioLanguageEntityModel) {
                    oldItem.name == newItem.name
                } else {
                    true
                }
            }
        }
    }

    private val handler = Handler(Looper.getMainLooper())

    /**
     * super.submitList may diff in the background, so every row is redrawn 500 ms later whatever
     * the diff found. Each call posts its own redraw, and earlier ones are not cancelled.
     */
    override fun submitList(list: List<Any>?) {
        super.submitList(list)
        // Redraw all rows shortly after the new list has been applied
        handler.postDelayed({
            notifyDataSetChanged()
        }, 500)
    }

    /**
     * A null item or one of another type leaves the recycled holder showing whatever it was last
     * bound to.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = getItem(position)

        if (item != null) {
            if (item is RadioTagEntityModel) {
                holder.radioButton.text = item.name.captilizeFirstChar()
                holder.refreshImage.setOnClickListener {
                    itemSelectListener?.invoke(item, true)
                }
                holder.radioButton.isChecked = item.isSelected
                // The listener runs before the flag flips, so it sees the old state on the model.
                // For example, with "rock" unselected, the listener gets ("rock", true) and the
                // model then becomes selected.
                holder.radioBox.setOnClickListener {
                    nameToggleListener?.invoke(item.name, !item.isSelected)
                    setCheckedByName(item.name, !item.isSelected)
                }
            } else if (item is RadioLocationEntityModel) {
                holder.radioButton.text = item.name.captilizeFirstChar()
                holder.refreshImage.setOnClickListener {
                    itemSelectListener?.invoke(item, true)
                }
                holder.radioButton.isChecked = item.isSelected
                holder.radioBox.setOnClickListener {
                    nameToggleListener?.invoke(item.name, !item.isSelected)
                    setCheckedByName(item.name, !item.isSelected)
                }
            } else if (item is RadioLanguageEntityModel) {
                holder.radioButton.text = item.name.captilizeFirstChar()
                holder.refreshImage.setOnClickListener {
                    itemSelectListener?.invoke(item, true)
                }
                holder.radioButton.isChecked = item.isSelected
                holder.radioBox.setOnClickListener {
                    nameToggleListener?.invoke(item.name, !item.isSelected)
                    setCheckedByName(item.name, !item.isSelected)
                }
                // Only language rows clear the country image; tag and location rows keep whatever
                // image the recycled view last had.
                holder.countryImage.setImageResource(android.R.color.transparent)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.context)
        }
        // Inflated with attachToRoot false, because RecyclerView adds the row to the parent
        // itself.
        val view = inflater!!.inflate(R.layout.select_radio_tags_dialog_item, parent, false)

        return ItemViewHolder(view)
    }

    /**
     * The row's views are looked up once per holder, and onBindViewHolder reuses them.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val radioBox: ConstraintLayout = itemView.findViewById(R.id.selectRadioTagRadioButtonBox)
        val radioButton: AppCompatRadioButton =
            itemView.findViewById(R.id.selectRadioTagRadioButton)
        val countryImage: ImageView = itemView.findViewById(R.id.countryImageView)
        val refreshImage: ImageView = itemView.findViewById(R.id.refreshImageView)
    }

    /**
     * Copies only isSelected from toUpdate onto the first item of the same type with the same
     * name. If no item matches, or toUpdate is another type, nothing changes.
     */
    fun updateItem(toUpdate: Any) {
        if (toUpdate is RadioTagEntityModel) {
            val target = currentList.find { it is RadioTagEntityModel && it.name == toUpdate.name }

            target?.let {
                // This position is captured now and used later by the posted refresh, so a list
                // swapped in before it runs gets that index.
                val indexOfTarget = currentList.indexOf(it)
                val item = currentList[indexOfTarget]

                if (item is RadioTagEntityModel) {
                    item.isSelected = toUpdate.isSelected
                }

                // The refresh is queued on the RecyclerView instead of being called directly. It
                // runs after any layout pass in progress.
                recyclerView?.post {
                    notifyItemChanged(indexOfTarget)
                }
            }
        } else if (toUpdate is RadioLocationEntityModel) {
            val target =
                currentList.find { it is RadioLocationEntityModel && it.name == toUpdate.name }

            target?.let {
                val indexOfTarget = currentList.indexOf(it)
                val item = currentList[indexOfTarget]

                if (item is RadioLocationEntityModel) {
                    item.isSelected = toUpdate.isSelected
                }

                recyclerView?.post {
                    notifyItemChanged(indexOfTarget)
                }
            }
        } else if (toUpdate is RadioLanguageEntityModel) {
            val target =
                currentList.find { it is RadioLanguageEntityModel && it.name == toUpdate.name }

            target?.let {
                val indexOfTarget = currentList.indexOf(it)
                val item = currentList[indexOfTarget]

                if (item is RadioLanguageEntityModel) {
                    item.isSelected = toUpdate.isSelected
                }

                recyclerView?.post {
                    notifyItemChanged(indexOfTarget)
                }
            }
        }
    }

    /**
     * Searches all three types together, so when two types share a name, the earlier one in the
     * list wins. With checked null the flag is kept and the row is only redrawn.
     */
    fun setCheckedByName(name: String, checked: Boolean? = null, position: Int? = null) {
        val target = currentList.find {
            it is RadioTagEntityModel && it.name == name ||
                    it is RadioLocationEntityModel && it.name == name ||
                    it is RadioLanguageEntityModel && it.name == name
        }
        target?.let {
            val indexOfTarget = currentList.indexOf(it)
            val item = currentList[indexOfTarget]

            if (item is RadioTagEntityModel) {
                // checked ?: item.isSelected writes the new value, or the current one when checked
                // is null.
                item.isSelected = checked ?: item.isSelected
            } else if (item is RadioLocationEntityModel) {
                item.isSelected = checked ?: item.isSelected
            } else if (item is RadioLanguageEntityModel) {
                item.isSelected = checked ?: item.isSelected
            }
            recyclerView?.post {
                notifyItemChanged(indexOfTarget)
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Kept so that later updates can post their notifyItemChanged calls to this view.
        this.recyclerView = recyclerView
    }

    // The fast scroller shows no section label
    override fun getSectionName(position: Int): String {
        return ""
    }
}
