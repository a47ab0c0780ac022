/*
 * Locale-aware calendar helpers that format dates, weekday names and month names, and build the
 * month and year lists offered for selection. Every formatter is created per call with the locale
 * returned by getLocale, so names follow the context's current configuration. Month lists are made
 * by indexing into the twelve names from getMonthNameList, filtered by the min, max and current
 * dates.
 */
package com.evdedex.lpdatepicker

import android.content.Context
import android.os.Build
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal object CalendarUtils {
    private const val DAY_OF_WEEK_FORMAT = "EEEE"
    private const val MONTH_NAME_FORMAT = "MMMM"
    /**
     * Five E letters give the narrow weekday form, usually a single letter.
     */
    private const val DAY_OF_WEEK_TITLE_FORMAT = "EEEEE"

    fun getDayOfWeek(calendar: Calendar, context: Context): String {
        val fDateTime = SimpleDateFormat(DAY_OF_WEEK_FORMAT, getLocale(context))
        return (fDateTime.format(calendar.time))
    }

    fun getDateText(calendar: Calendar, format: String, context: Context): String {
        val fDateTime = SimpleDateFormat(format, getLocale(context))
        return (fDateTime.format(calendar.time))
    }

    fun getMonthText(calendar: Calendar, context: Context): String {
        val fDateTime = SimpleDateFormat(MONTH_NAME_FORMAT, getLocale(context))
        return (fDateTime.format(calendar.time))
    }

    /**
     * Uses the default time zone and locale from Calendar.getInstance.
     */
    fun getCalendarDate(time: Long): Calendar {
        val c: Calendar = Calendar.getInstance()
        c.setTimeInMillis(time)
        return c
    }

    fun getMonthRange(minDate: Calendar, maxDate: Calendar, currentDate: Calendar, context: Context): List<String> {
        // Months selectable in the current year, limited by the min and max dates
        val monthRange = arrayListOf<Int>()
        // For example, min March and max June of the same year give indices 2..5 and four names,
        // and the current year is ignored. If neither bound falls in the current year, all twelve
        // months are returned.
        if (minDate.get(Calendar.YEAR) == maxDate.get(Calendar.YEAR)) {
            for (month in minDate.get(Calendar.MONTH)..maxDate.get(Calendar.MONTH)) {
                monthRange.add(month)
            }
        } else if (minDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)) {
            for (month in minDate.get(Calendar.MONTH)..Calendar.DECEMBER) {
                monthRange.add(month)
            }
        } else if (maxDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)) {
            for (month in Calendar.JANUARY..maxDate.get(Calendar.MONTH)) {
                monthRange.add(month)
            }
        } else {
            return getMonthNameList(context)
        }

        val monthNameList = arrayListOf<String>()
        // Month constants are zero-based, so they index straight into the name list.
        getMonthNameList(context).let {
            monthRange.forEach { month ->
                monthNameList.add(it[month])
            }
        }

        return monthNameList
    }

    /**
     * The range is inclusive, and the list is empty when the min year is after the max year.
     */
    fun getYearRange(minDate: Calendar, maxDate: Calendar): List<Int> {
        val yearList = arrayListOf<Int>()

        for (year in minDate.get(Calendar.YEAR)..maxDate.get(Calendar.YEAR)) {
            yearList.add(year)
        }

        return yearList
    }

    fun getMonthNameList(context: Context): List<String> {
        val monthNamesOfYear = arrayListOf<String>()
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.MONTH, Calendar.JANUARY)
        for (i in Calendar.JANUARY..Calendar.DECEMBER) {
            monthNamesOfYear.add(getMonthText(calendar, context))
            calendar.add(Calendar.MONTH, 1)
        }
        return monthNamesOfYear
    }

    fun getDayOfWeekNameList(context: Context): List<String> {
        val dayNames = arrayListOf<String>()
        val sdf = SimpleDateFormat(DAY_OF_WEEK_TITLE_FORMAT, getLocale(context))
        val daysOfWeek = arrayOf(Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY)
        val c = Calendar.getInstance()

        // Always Sunday first, whatever the locale's first day of week.
        for (i in 0..6) {
            c.set(Calendar.DAY_OF_WEEK, daysOfWeek[i])
            val dayName = sdf.format(c.time)
            dayNames.add(dayName)
        }
        return dayNames
    }

    fun getDayOfWeekFullNameList(context: Context): Array<String> {
        // The array is indexed by the Calendar day constants, so index 0 is unused and Sunday is
        // at 1.
        return DateFormatSymbols.getInstance(getLocale(context)).weekdays
    }

    fun getLocale(context: Context): Locale {
        // API 24 and later take the first entry of the locale list, and older versions read the
        // single deprecated locale field.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales[0]
        } else {
            context.resources.configuration.locale
        }
    }
}
