/*
 * A TextView whose colours come from selector states instead of code: selected gives white text on
 * the blue background, disabled gives grey text, and any other state gives dark text with no
 * background. applyDateState, which LPCalendarView calls, sets those states.
 */
package com.evdedex.lpdatepicker.calendar.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.widget.TextView

/** A day of the month: white on blue when picked, grey when it cannot be picked. */
class LPCustomDateView(context: Context) : TextView(context), LPIDateView {
    init {
        gravity = Gravity.CENTER
        // 8 dp of vertical padding converted to pixels, e.g. 24 px at density 3.
        val padding = (8 * resources.displayMetrics.density).toInt()
        setPadding(0, padding, 0, padding)
        setTextColor(
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
                intArrayOf(0xFFFFFFFF.toInt(), 0xFF757575.toInt(), 0xFF212121.toInt())
            )
        )
        background = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_selected), ColorDrawable(0xFF1565C0.toInt()))
        }
    }
}
