/*
 * Holds only the DateSelectionMode enum, which LPCalendarView.setSelectMode takes.
 */
package com.evdedex.lpdatepicker.calendar.models

/** How the calendar's dates are picked. */
interface LPICalendarStyleAttributes {
    enum class DateSelectionMode {
        /** One date. */
        SINGLE,

        /** A first and a last date, in either order. */
        FREE_RANGE
    }
}
