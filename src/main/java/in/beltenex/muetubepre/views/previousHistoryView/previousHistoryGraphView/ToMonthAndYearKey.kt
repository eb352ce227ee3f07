/*
 * Builds the grouping key from this date's Calendar month, which is zero-based, and its year,
 * converting the date to a Calendar twice.
 */
package `in`.beltenex.muetubepre.views.previousHistoryView.previousHistoryGraphView

import `in`.beltenex.muetubepre.utils.toCalendar
import java.util.Calendar
import java.util.Date

internal inline fun Date.toMonthAndYearKey(): MonthAndYearKey
{
	return MonthAndYearKey(
		toCalendar()
			.get(Calendar.MONTH),
		toCalendar().get(Calendar.YEAR)
	)
}
