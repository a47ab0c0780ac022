/*
 * Inflates fragment_date_picker without a parent and looks up every view by id once, in the
 * constructor, so each property is non-null once inflate returns. requireViewById throws when the
 * layout lacks one of these ids, so a missing view fails at inflation and not at first use. The
 * month spinner, year spinner and calendar are the views that DatePickerPageChangedListener keeps
 * in step.
 */
package com.evdedex.lpdatepicker.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import com.evdedex.lpdatepicker.R
import com.evdedex.lpdatepicker.calendar.views.LPCalendarView

/** The views of the date picker's layout, fragment_date_picker. */
class ActivityDatePickerBinding private constructor(val root: View) {
    val tvHeader: TextView = ViewCompat.requireViewById(root, R.id.tvHeader)
    val imgClose: View = ViewCompat.requireViewById(root, R.id.imgClose)
    val spMonth: Spinner = ViewCompat.requireViewById(root, R.id.spMonth)
    val spYear: Spinner = ViewCompat.requireViewById(root, R.id.spYear)
    /**
     * The LPCalendarView whose page changes move spMonth and spYear.
     */
    val calendar: LPCalendarView = ViewCompat.requireViewById(root, R.id.calendar)
    val bottomWrapper: View = ViewCompat.requireViewById(root, R.id.bottomWrapper)
    val datesWrapper: ConstraintLayout = ViewCompat.requireViewById(root, R.id.datesWrapper)
    val startDateLayout: View = ViewCompat.requireViewById(root, R.id.startDateLayout)
    val tvStartDate: TextView = ViewCompat.requireViewById(root, R.id.tvStartDate)
    val tvStartDayOfWeek: TextView = ViewCompat.requireViewById(root, R.id.tvStartDayOfWeek)
    val imgArrow: View = ViewCompat.requireViewById(root, R.id.imgArrow)
    val endDateLayout: View = ViewCompat.requireViewById(root, R.id.endDateLayout)
    val tvEndDate: TextView = ViewCompat.requireViewById(root, R.id.tvEndDate)
    val tvEndDayOfWeek: TextView = ViewCompat.requireViewById(root, R.id.tvEndDayOfWeek)
    val btnConfirm: View = ViewCompat.requireViewById(root, R.id.btnConfirm)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            ActivityDatePickerBinding(inflater.inflate(R.layout.fragment_date_picker, null, false))
    }
}
