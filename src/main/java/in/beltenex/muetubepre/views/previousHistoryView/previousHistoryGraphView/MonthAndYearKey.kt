/*
 * Pairs a Calendar month and year; data class equality lets it serve as a map key.
 */
package `in`.beltenex.muetubepre.views.previousHistoryView.previousHistoryGraphView

data class MonthAndYearKey(val month: Int, val year: Int)
