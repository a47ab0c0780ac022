/*
 * LPCalendarView.stateOf gives each day one of these, and applyDateState styles the day by it.
 */
package com.evdedex.lpdatepicker.calendar.views

/** A day of the calendar. */
interface LPIDateView {
    /** Where the day stands towards the selectable range and the picked dates. */
    enum class DateState {
        START,
        START_END_SAME,
        END,
        MIDDLE,
        SELECTABLE,
        DISABLE,
        HIDDEN
    }
}
