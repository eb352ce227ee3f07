// Stand-in for MaterialDayPicker (ca.antonious:materialdaypicker, here under ca.fentatec; not served by any
// registry): the picker view itself, the rest of the library being in src/main/java. A row of round day
// buttons in the locale's week order; a tap selects or deselects an enabled day, and every change of the
// selection is reported to the listener with the selected days.
package ca.fentatec.materialdaypicker

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import java.text.DateFormatSymbols
import java.util.Calendar

class MaterialDayPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    enum class Weekday(val calendarDay: Int) {
        SUNDAY(Calendar.SUNDAY),
        MONDAY(Calendar.MONDAY),
        TUESDAY(Calendar.TUESDAY),
        WEDNESDAY(Calendar.WEDNESDAY),
        THURSDAY(Calendar.THURSDAY),
        FRIDAY(Calendar.FRIDAY),
        SATURDAY(Calendar.SATURDAY)
    }

    private val selectionChanger: SelectionChanger = DefaultSelectionChanger()
    private var selectionState = SelectionState()
    private val disabledDays = mutableSetOf<Weekday>()
    private val dayViews = LinkedHashMap<Weekday, TextView>()
    private var daySelectionChangedListener: ((List<Weekday>) -> Unit)? = null
    private val accentColor: Int

    init {
        orientation = HORIZONTAL
        val value = TypedValue()
        accentColor = if (context.theme.resolveAttribute(android.R.attr.colorAccent, value, true) &&
            value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT
        ) value.data else Color.rgb(0, 133, 119)
        val shortNames = DateFormatSymbols.getInstance().shortWeekdays
        val first = Calendar.getInstance().firstDayOfWeek
        val size = (40 * resources.displayMetrics.density).toInt()
        for (i in 0 until 7) {
            val weekday = Weekday.values().first { it.calendarDay == (first - 1 + i) % 7 + 1 }
            val view = TextView(context).apply {
                text = shortNames[weekday.calendarDay].take(1).uppercase()
                gravity = Gravity.CENTER
                setOnClickListener { toggle(weekday) }
            }
            addView(view, LayoutParams(0, size, 1f))
            dayViews[weekday] = view
        }
        refreshViews()
    }

    fun setDaySelectionChangedListener(listener: ((List<Weekday>) -> Unit)?) {
        daySelectionChangedListener = listener
    }

    fun clearSelection() {
        setSelectionState(SelectionState())
    }

    fun enableDay(weekday: Weekday) {
        disabledDays.remove(weekday)
        refreshViews()
    }

    fun disableDay(weekday: Weekday) {
        disabledDays.add(weekday)
        refreshViews()
    }

    private fun toggle(weekday: Weekday) {
        if (weekday in disabledDays) return
        setSelectionState(
            if (weekday in selectionState.selectedDays) selectionChanger.deselect(selectionState, weekday)
            else selectionChanger.select(selectionState, weekday)
        )
    }

    private fun setSelectionState(newState: SelectionState) {
        val difference = calculateDifference(selectionState, newState)
        selectionState = newState
        refreshViews()
        if (difference.daysToSelect.isNotEmpty() || difference.daysToDeselect.isNotEmpty()) {
            daySelectionChangedListener?.invoke(selectionState.selectedDays)
        }
    }

    private fun refreshViews() {
        for ((weekday, view) in dayViews) {
            val selected = weekday in selectionState.selectedDays
            view.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (selected) accentColor else Color.TRANSPARENT)
                setStroke((resources.displayMetrics.density).toInt().coerceAtLeast(1), accentColor)
            }
            view.setTextColor(if (selected) Color.WHITE else accentColor)
            view.isEnabled = weekday !in disabledDays
            view.alpha = if (view.isEnabled) 1f else 0.4f
        }
    }
}
