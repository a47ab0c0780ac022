/*
 * A ViewPager whose MonthAdapter builds each month page on demand through monthPage. The view
 * keeps its own state: firstMonth and monthCount decide the pages, selectable limits which days
 * accept taps, and start and end hold the pick. A tap goes through onDayTapped to select, which
 * stores the pick, restyles every built day through refresh and stateOf, and tells the listener.
 * Call setVisibleMonthRange before setCurrentMonth, since page positions are counted from
 * firstMonth.
 */
package com.evdedex.lpdatepicker.calendar.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.core.view.descendants
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.evdedex.lpdatepicker.CalendarUtils
import com.evdedex.lpdatepicker.applyDateState
import com.evdedex.lpdatepicker.calendar.models.LPICalendarStyleAttributes.DateSelectionMode
import com.evdedex.lpdatepicker.createDayFormatter
import java.util.Calendar

/**
 * The calendar: one page a month, from the first to the last visible month, each the weekday
 * titles over the month's days. The days of the selectable range can be tapped: in SINGLE mode a
 * tap picks that date, in FREE_RANGE mode a first tap picks one end of a range and the next the
 * other. Days are held as the epoch milliseconds of their midnight.
 */
class LPCalendarView(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    /**
     * Defaults to the current month, so one page shows before setVisibleMonthRange is called.
     */
    private var firstMonth: Calendar = dayOf(Calendar.getInstance()).apply { set(Calendar.DAY_OF_MONTH, 1) }
    private var monthCount = 1
    /**
     * Every day is selectable until setSelectableDateRange narrows it.
     */
    private var selectable = Long.MIN_VALUE..Long.MAX_VALUE
    private var selectMode = DateSelectionMode.SINGLE
    private var listener: LPICalendarListener? = null
    /**
     * A null start means nothing is picked; a start without an end is a range waiting for its
     * second tap.
     */
    private var start: Long? = null
    private var end: Long? = null

    init {
        adapter = MonthAdapter()
    }

    fun setVisibleMonthRange(startMonth: Calendar, endMonth: Calendar) {
        firstMonth = dayOf(startMonth).apply { set(Calendar.DAY_OF_MONTH, 1) }
        // For example, first month Nov 2024 and end month Feb 2025 give monthIndex 3, so 4 pages.
        monthCount = monthIndex(endMonth) + 1
        adapter?.notifyDataSetChanged()
    }

    fun setSelectableDateRange(startDate: Calendar, endDate: Calendar) {
        // Both ends are moved to midnight so that they compare with the day values in the tags;
        // the range is inclusive.
        selectable = dayOf(startDate).timeInMillis..dayOf(endDate).timeInMillis
        refresh()
    }

    fun setCurrentMonth(month: Calendar) {
        // Clamped, so a month outside the visible range shows the first or last page.
        setCurrentItem(monthIndex(month).coerceIn(0, monthCount - 1), false)
    }

    fun setSelectMode(mode: DateSelectionMode) {
        selectMode = mode
        // Clearing the pick means a half-finished range is not carried over into the new mode.
        start = null
        end = null
        refresh()
    }

    fun setCalendarListener(listener: LPICalendarListener) {
        this.listener = listener
    }

    private fun monthIndex(month: Calendar) =
        (month[Calendar.YEAR] - firstMonth[Calendar.YEAR]) * 12 + month[Calendar.MONTH] - firstMonth[Calendar.MONTH]

    private fun onDayTapped(day: Long) {
        val first = start
        // In FREE_RANGE, the second tap completes the range in date order (taps on the 12th and
        // then the 5th give 5th..12th); a tap with nothing picked, or after a full range, starts a
        // new one.
        when {
            selectMode == DateSelectionMode.SINGLE -> select(day, day)
            first != null && end == null           -> select(minOf(first, day), maxOf(first, day))
            else                                   -> select(day, null)
        }
    }

    private fun select(first: Long, last: Long?) {
        start = first
        end = last
        refresh()
        // A null last means only the first end is picked; SINGLE mode passes the day as both ends
        // and so reports a range.
        if (last == null) {
            listener?.onFirstDateSelected(CalendarUtils.getCalendarDate(first))
        } else {
            listener?.onDateRangeSelected(CalendarUtils.getCalendarDate(first), CalendarUtils.getCalendarDate(last))
        }
    }

    private fun stateOf(day: Long): LPIDateView.DateState {
        val first = start
        val last = end
        // Order matters: DISABLE outranks every other state, and a half-picked range marks only
        // its start.
        return when {
            day !in selectable                    -> LPIDateView.DateState.DISABLE
            first == null                         -> LPIDateView.DateState.SELECTABLE
            last == null                          ->
                if (day == first) LPIDateView.DateState.START else LPIDateView.DateState.SELECTABLE
            // Reached in SINGLE mode, or when both FREE_RANGE taps fell on the same day.
            day == first && day == last           -> LPIDateView.DateState.START_END_SAME
            day == first                          -> LPIDateView.DateState.START
            day == last                           -> LPIDateView.DateState.END
            day in first..last                    -> LPIDateView.DateState.MIDDLE
            else                                  -> LPIDateView.DateState.SELECTABLE
        }
    }

    private fun refresh() {
        // Only day views that are already built get restyled, and each one's tag holds its day in
        // milliseconds; pages built later take their state in monthPage.
        descendants.filterIsInstance<LPCustomDateView>().forEach { it.applyDateState(stateOf(it.tag as Long)) }
    }

    private fun monthPage(position: Int): View {
        // The clone leaves firstMonth unchanged; since firstMonth is day 1 at midnight, each page
        // starts at its month's first midnight.
        val month = (firstMonth.clone() as Calendar).apply { add(Calendar.MONTH, position) }
        val page = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        page.addView(row(CalendarUtils.getDayOfWeekNameList(context).map {
            TextView(context).apply {
                text = it
                gravity = Gravity.CENTER
            }
        }))
        val formatter = createDayFormatter(CalendarUtils.getLocale(context))
        // Weeks start on Sunday, as the titles do.
        val blanks = List(month[Calendar.DAY_OF_WEEK] - Calendar.SUNDAY) { Space(context) }
        val days = (1..month.getActualMaximum(Calendar.DAY_OF_MONTH)).map { dayOfMonth ->
            month.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            val day = month.timeInMillis
            LPCustomDateView(context).apply {
                text = dayOfMonth.toString()
                contentDescription = formatter.format(month.time)
                tag = day
                applyDateState(stateOf(day))
                if (day in selectable) {
                    setOnClickListener { onDayTapped(day) }
                }
            }
        }
        (blanks + days).chunked(7).forEach { page.addView(row(it)) }
        return page
    }

    private fun row(cells: List<View>) = LinearLayout(context).apply {
        weightSum = 7f
        cells.forEach { addView(it, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)) }
    }

    /**
     * Returns a copy at midnight, so the caller's calendar is not changed and days compare by
     * their millisecond value.
     */
    private fun dayOf(calendar: Calendar) = (calendar.clone() as Calendar).apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    private inner class MonthAdapter : PagerAdapter() {
        override fun getCount() = monthCount

        /**
         * instantiateItem returns the page view itself as the key, so identity is the test.
         */
        override fun isViewFromObject(view: View, page: Any) = view === page

        // Pages are made again when the visible months change.
        override fun getItemPosition(page: Any) = POSITION_NONE

        override fun instantiateItem(container: ViewGroup, position: Int) =
            monthPage(position).also { container.addView(it) }

        override fun destroyItem(container: ViewGroup, position: Int, page: Any) = container.removeView(page as View)
    }
}
