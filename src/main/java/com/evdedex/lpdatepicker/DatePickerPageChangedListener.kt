/*
 * Set on the calendar's ViewPager: onPageSelected turns the page position into a month counted
 * from minDate's month and stores it as the activity's currentDate. It then refills the month list
 * for that month's year and moves both spinners to it.
 */
package com.evdedex.lpdatepicker

import android.widget.ArrayAdapter
import androidx.viewpager.widget.ViewPager
import com.evdedex.lpdatepicker.databinding.ActivityDatePickerBinding
import java.util.Calendar

/**
 * Brings the activity's month and its spinners to the month the user moved the calendar to. The
 * calendar's pages start at [minDate]'s month, one page a month.
 */
class DatePickerPageChangedListener(
    private val binding: ActivityDatePickerBinding,
    private val minDate: Calendar,
    private val maxDate: Calendar,
    private val monthAdapter: ArrayAdapter<String>,
    private val yearAdapter: ArrayAdapter<Int>,
    private val activity: DatePickerActivity,
    initInfo: CalendarInitInfo
) : ViewPager.SimpleOnPageChangeListener() {

    override fun onPageSelected(position: Int) {
        // The clone leaves minDate itself unchanged; day 1 makes the date the start of its month,
        // e.g. minDate 15 Mar 2024 and position 2 give 1 May 2024.
        val month = (minDate.clone() as Calendar).apply {
            set(Calendar.DAY_OF_MONTH, 1)
            add(Calendar.MONTH, position)
        }
        activity.currentDate = month
        // A boundary year offers only part of the months.
        activity.monthList.clear()
        activity.monthList.addAll(CalendarUtils.getMonthRange(minDate, maxDate, month, activity))
        // The adapter is notified before the spinners are moved, so getPosition below searches the
        // refilled list.
        monthAdapter.notifyDataSetChanged()
        binding.spYear.setSelection(yearAdapter.getPosition(month[Calendar.YEAR]))
        // The month is found by its display text, so getMonthText has to produce the same strings
        // that the month list holds.
        binding.spMonth.setSelection(monthAdapter.getPosition(CalendarUtils.getMonthText(month, activity)))
    }
}
