/*
 * Helpers for the date picker's day cells. They map a date state onto a view's selected, enabled
 * and accessibility flags, build the formatter for spoken day descriptions, and mark views as
 * accessibility headings.
 */
package com.evdedex.lpdatepicker

import android.os.Build
import android.view.View
import androidx.core.view.ViewCompat
import com.evdedex.lpdatepicker.calendar.views.LPCustomDateView
import com.evdedex.lpdatepicker.calendar.views.LPIDateView
import java.text.SimpleDateFormat
import java.util.Locale

fun LPCustomDateView.applyDateState(state: LPIDateView.DateState) {
    // A view that showed another state before starts from a plain, enabled day
    isSelected = false
    isEnabled = true
    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
    // START, END, MIDDLE and START_END_SAME all show as selected, DISABLE only turns the view off,
    // and HIDDEN also hides it from accessibility services.
    when (state) {
        LPIDateView.DateState.START -> isSelected = true
        LPIDateView.DateState.START_END_SAME -> isSelected = true
        LPIDateView.DateState.END -> isSelected = true
        LPIDateView.DateState.MIDDLE -> isSelected = true
        LPIDateView.DateState.SELECTABLE -> isSelected = false
        LPIDateView.DateState.DISABLE -> isEnabled = false
        LPIDateView.DateState.HIDDEN -> { isSelected = false; isEnabled = false; importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO }
        else -> Unit
    }
}

fun createDayFormatter(locale: Locale): SimpleDateFormat {
    return SimpleDateFormat(DATE_PICKER_DAY_DESCRIPTION_FORMAT, locale)
}

/**
 * Full weekday, short month, day of month and four-digit year, with names taken from the
 * formatter's locale.
 */
private const val DATE_PICKER_DAY_DESCRIPTION_FORMAT = "EEEE MMM d, yyyy"

fun View.markAsAccessibilityHeading(isHeading: Boolean = true) {
    // API 28 and later set the platform property directly, and older versions go through
    // ViewCompat.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        isAccessibilityHeading = isHeading
    } else {
        ViewCompat.setAccessibilityHeading(this, isHeading)
    }
}
