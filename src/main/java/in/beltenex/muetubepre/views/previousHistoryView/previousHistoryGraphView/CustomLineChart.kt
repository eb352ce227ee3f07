/*
 * Draws history records as one line, grouped by day, month or year and showing either track counts
 * or minutes of play. setHistory rebuilds values as ChartPoint items, each pairing an Entry whose
 * x is its index in the list with the date it stands for. updateDataSet then loads those entries
 * into the chart's single LineDataSet, creating and styling that set on first use. Either path
 * redraws and can post a delayed scroll to the last x value through one shared main-thread
 * Handler. init calls configureChart before anything else.
 */
package `in`.beltenex.muetubepre.views.previousHistoryView.previousHistoryGraphView

import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.formatter.ValueFormatter
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.database.history.HistoryCountEntity
import `in`.beltenex.muetubepre.utils.add
import `in`.beltenex.muetubepre.utils.getColour
import `in`.beltenex.muetubepre.utils.toCalendar
import `in`.beltenex.muetubepre.utils.startOfDay
import java.util.Calendar
import java.util.Date

/**
 * Handles its own value selections, since configureChart registers this instance as the listener.
 */
class CustomLineChart : LineChart, OnChartValueSelectedListener
{
	// Two-argument form used by layout inflation; it passes a default style of 0.
	constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
	constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle)

	// Shared by refreshChart and setChartData for the delayed scroll; setChartData clears all
	// pending posts first, refreshChart does not, so repeated refreshes can queue several scrolls.
	var handlerToScrollToEnd: Handler
	// Points from the last setHistory call, in plotting order; each entry's x equals the index it
	// was added at.
	var values: ArrayList<ChartPoint>
	// Last grouping and measure passed to setHistory, starting as DAYS and COUNT.
	var showGraphInDaysMonthsYearsKey: String
	var showGraphCountOrDurationKey: String
	
	init
	{
		// Runs before the fields below are assigned, so configureChart must not read them.
		configureChart()
		handlerToScrollToEnd = Handler(Looper.getMainLooper())
		values = ArrayList()
		showGraphInDaysMonthsYearsKey = "DAYS"
		showGraphCountOrDurationKey = "COUNT"
	}
	
	fun refreshChart(scrollToLatestPoint: Boolean)
	{
		// Recomputes ranges from the current data before redrawing, so xChartMax reflects the new
		// entries when the scroll runs.
		super.notifyDataSetChanged()
		
		invalidate()
		if (scrollToLatestPoint)
		{
			// Posted 500 ms later on the main thread, so the scroll runs after this call returns.
			handlerToScrollToEnd.postDelayed(
				{ moveViewToX(xChartMax) },
				500
			)
		}
	}
	
	@Suppress("SameParameterValue")
	fun setChartData(
		_data: LineData?,
		scrollToLatestPoint: Boolean
	)
	{
		super.setData(_data)
		// Removes every pending scroll, including ones posted by refreshChart, so only this data's
		// scroll runs.
		handlerToScrollToEnd.removeCallbacksAndMessages(null)
		invalidate()
		if (scrollToLatestPoint)
		{
			handlerToScrollToEnd.postDelayed(
				{ moveViewToX(xChartMax) },
				250
			)
		}
	}
	
	// A null or empty list, or a grouping key other than DAYS, MONTHS or YEARS, leaves values
	// empty, so the chart then receives an empty entry list.
	fun setHistory(
		_values: List<HistoryCountEntity>?,
		showGraphInDaysMonthsYearsKey: String,
		showGraphCountOrDurationKey: String
	)
	{
		this.showGraphInDaysMonthsYearsKey = showGraphInDaysMonthsYearsKey
		this.showGraphCountOrDurationKey = showGraphCountOrDurationKey
		
		values.clear()
		
		if (_values != null && _values.isNotEmpty())
		{
			//chart values are set up here
			if (showGraphInDaysMonthsYearsKey == "DAYS")
			{
				// a lone point gets a zero point one day before it
				if (_values.size == 1)
				{
					// Example: one record with 5 tracks gives (0, 0), dated the previous day at
					// start of day, followed by (1, 5).
					ChartPoint().apply {
						entry = Entry(
							values.size.toFloat(),
							0f
						)
						
						// With a single record, first() is that record.
						val calendar = _values.first().date
							.toCalendar()
							.apply {
								add(
									days = -1
								)
							}
						
						date = calendar.time.startOfDay()
						values.add(this)
					}
				}
				
				_values.forEach { _point ->
					ChartPoint().apply {
						// Duration is in whole minutes: 150 seconds becomes 2, because toInt
						// truncates the quotient.
						entry = Entry(
							values.size.toFloat(),
							(
							if (showGraphCountOrDurationKey
								== "COUNT"
							)
							{
								_point.trackCount
							} else
							{
								(_point.tracksTotalDurationSeconds / 60).toInt()
							}
								).toFloat()
						)
						date = _point.date
						values.add(this)
					}
				}
			} else if (showGraphInDaysMonthsYearsKey == "MONTHS")
			{
				// mutableMapOf keeps insertion order, so months are plotted in the order they
				// first appear in the input, not sorted by date.
				val monthYearMap = mutableMapOf<MonthAndYearKey, MutableList<HistoryCountEntity>>()
				for (historyCountEntity in _values)
				{
					monthYearMap.getOrPut(historyCountEntity.date.toMonthAndYearKey()) { mutableListOf() }
						.add(historyCountEntity)
				}
				// a lone month gets a zero point one month before it
				if (monthYearMap.size == 1)
				{
					// Example: records from a single month give (0, 0), dated one month before the
					// first record, and then one point for that month.
					ChartPoint().apply {
						entry = Entry(
							values.size.toFloat(),
							0f
						)
						
						val calendar = _values.first().date
							.toCalendar()
							.apply {
								add(
									months = -1
								)
							}
						
						date = calendar.time.startOfDay()
						values.add(this)
					}
				}
				for (entry in monthYearMap)
				{
					val key = entry.key
					val listOfHistoryCountInMonthYear = entry.value
					val numbers = listOfHistoryCountInMonthYear.map {
						if (showGraphCountOrDurationKey == "COUNT")
						{
							it.trackCount.toFloat()
						} else
						{
							it.tracksTotalDurationSeconds.toFloat()
						}
					}
					// Seconds are summed as floats before dividing, so minutes keep fractions: 150
					// s plus 30 s gives 3.0, and a lone 150 s gives 2.5, unlike the truncated DAYS
					// case.
					val displayValue =
						if (showGraphCountOrDurationKey != "COUNT")
						{
							numbers.sum() / 60
						} else
						{
							numbers.sum()
						}
					ChartPoint().apply {
						this.entry = Entry(
							values.size.toFloat(),
							displayValue.toFloat()
						)
						// The point takes the date of the group's first record, not the first day
						// of the month.
						date = listOfHistoryCountInMonthYear.first().date
						values.add(this)
					}
				}
			} else if (showGraphInDaysMonthsYearsKey == "YEARS")
			{
				// Keyed by calendar year despite the map's name; insertion order again sets the
				// plotting order.
				val monthYearMap = mutableMapOf<Int, MutableList<HistoryCountEntity>>()
				for (historyCountEntity in _values)
				{
					monthYearMap.getOrPut(
						historyCountEntity.date
							.toCalendar()
							.get(Calendar.YEAR)
					) { mutableListOf() }.add(historyCountEntity)
				}
				// a lone year gets a zero point one year before it
				if (monthYearMap.size == 1)
				{
					ChartPoint().apply {
						entry = Entry(
							values.size.toFloat(),
							0f
						)
						
						val calendar = _values.first().date
							.toCalendar()
							.apply {
								add(
									years = -1
								)
							}
						
						date = calendar.time.startOfDay()
						values.add(this)
					}
				}
				for (entry in monthYearMap)
				{
					@Suppress("UNUSED_VARIABLE")
					val year = entry.key
					val listOfHistoryInYear = entry.value
					val numbers = listOfHistoryInYear.map {
						if (showGraphCountOrDurationKey == "COUNT")
						{
							it.trackCount.toFloat()
						} else
						{
							it.tracksTotalDurationSeconds.toFloat()
						}
					}
					val displayValue =
						if (showGraphCountOrDurationKey != "COUNT")
						{
							numbers.sum() / 60
						} else
						{
							numbers.sum()
						}
					ChartPoint().apply {
						this.entry = Entry(
							values.size.toFloat(),
							displayValue.toFloat()
						)
						// As in MONTHS, the date comes from the group's first record.
						date = listOfHistoryInYear.first().date
						values.add(this)
					}
				}
			}
		}
		
		// Runs on every call, so empty input also replaces the chart's entries with an empty list.
		updateDataSet()
	}
	
	/**
	 * updates the dataset
	 */
	fun updateDataSet()
	{
		// Each update installs a new date formatter and, through setXAxisFormatter, a new marker.
		setXAxisFormatter(DateAxisFormatter(this))
		if (
			data != null
			&& data.dataSetCount > 0
		)
		{
			// Reuses the first data set, which the else branch created as a LineDataSet, so only
			// its entries change and its styling is kept.
			val set1 = data.getDataSetByIndex(0) as LineDataSet
			set1.setEntries(values.map { it.entry })
			set1.notifyDataSetChanged()
			data?.notifyDataChanged()
			// Goes through refreshChart, so scrolls that are already pending are not cancelled
			// here.
			refreshChart(true)
		} else
		{
			// First data for this chart: builds a single red, smoothed line with no circles and no
			// value labels.
			val set1 = LineDataSet(
				values.map { it.entry },
				"DataSet 1"
			)
			
			set1.setDrawIcons(false)
			set1.setDrawCircleHole(false)
			set1.setDrawCircles(false)
			val resources = App.AppContext.resources
			val graphFillColor = resources.getColour(
				R.color.colorRed
			)
			set1.setColor(graphFillColor)
			set1.setDrawValues(false)
			set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER)
			set1.setCircleRadius(0f)
			set1.setDrawFilled(false)
			set1.setLineWidth(3f)
			set1.setFormLineWidth(3f)
			set1.setFormSize(15f)
			val dataSets = ArrayList<ILineDataSet>()
			dataSets.add(set1)
			setChartData(LineData(dataSets), true)
		}
	}
	
	override fun onValueSelected(
		e: Entry?,
		h: Highlight?
	)
	{
		val entry = e ?: return
		// getPosition hands out a pooled MPPointF, and recycling returns it to the pool.
		MPPointF.recycleInstance(getPosition(entry, YAxis.AxisDependency.LEFT))
	}
	
	override fun onNothingSelected()
	{
	}
	
	// Sets fixed styling; both y axes start at 0, step by 1 and use WholeNumberFormatter labels,
	// and only the left axis draws grid lines.
	fun configureChart()
	{
		description.isEnabled = false
		setMaxVisibleValueCount(60)
		setPinchZoom(false)
		
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
		xAxis.setDrawGridLines(false)
		// Granularity 1 matches the integer x values, so there is at most one label per point.
		xAxis.setGranularity(1f)
		xAxis.setLabelCount(10)
		xAxis.yOffset = 10f
		setExtraBottomOffset(5f)
		
		val resources: Resources = App.AppContext.resources
		val bigGreyColour = resources.getColour(R.color.colorWhite)
		xAxis.textColor = bigGreyColour
		
		axisLeft.setLabelCount(
			10,
			false
		)
		
		axisLeft.valueFormatter = WholeNumberFormatter(this)
		
		axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
		
		axisLeft.setGranularity(1f)
		axisLeft.spaceTop = 15f
		
		axisLeft.setAxisMinimum(0f)
		
		axisLeft.textSize = 10f
		axisLeft.axisLineWidth = 0f
		
		axisLeft.setDrawGridLines(true)
		axisLeft.textColor = bigGreyColour
		
		axisRight.isEnabled = true
		
		axisRight.setLabelCount(
			10,
			false
		)
		axisRight.valueFormatter = WholeNumberFormatter(this)
		axisRight.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
		axisRight.setGranularity(1f)
		axisRight.spaceTop = 15f
		
		axisRight.setAxisMinimum(0f)
		
		axisRight.textSize = 10f
		axisRight.axisLineWidth = 0f
		
		axisRight.setDrawGridLines(false)
		axisRight.textColor = bigGreyColour
		
		legend.isEnabled = false
		setBackgroundColor(resources.getColour(R.color.colorBitDarkerGrey))
		
		// Rotates the x labels so they run vertically.
		xAxis?.labelRotationAngle = -90f
		
		setOnChartValueSelectedListener(this)
	}
	
	// Each call builds a new HistoryMarkerView bound to this chart and replaces the previous
	// marker.
	fun setXAxisFormatter(xAxisFormatter: ValueFormatter)
	{
		xAxis.valueFormatter = xAxisFormatter
		if (xAxis.valueFormatter != null)
		{
			val marker =
				HistoryMarkerView(
					context,
					this
				)
			marker.setChartView(this)
			setMarker(marker)
		}
	}
	
	// Keeps the date a plotted entry stands for next to that entry, because the entry's x only
	// gives its position in values.
	class ChartPoint
	{
		var entry: Entry
		// Holds the current time until setHistory assigns the record's date.
		var date: Date = Date()
		
		init
		{
			entry = Entry(
				0f,
				0f
			)
		}
	}
}
