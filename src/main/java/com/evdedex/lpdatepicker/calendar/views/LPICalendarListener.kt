/*
 * LPCalendarView calls onFirstDateSelected when a range's first end is tapped, and
 * onDateRangeSelected once both ends are known.
 */
package com.evdedex.lpdatepicker.calendar.views

import java.util.Calendar

/** Told of the dates picked on the calendar; a single date comes as a range of that one day. */
interface LPICalendarListener {
    fun onFirstDateSelected(startDate: Calendar)

    fun onDateRangeSelected(startDate: Calendar, endDate: Calendar)
}
