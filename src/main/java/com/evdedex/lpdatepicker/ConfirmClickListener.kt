/*
 * Reads the start and end that the activity holds; a single date with no end comes back as a range
 * from and to that date.
 */
package com.evdedex.lpdatepicker

import android.app.Activity
import android.content.Intent
import android.view.View
import com.evdedex.lpdatepicker.databinding.ActivityDatePickerBinding

/** Closes the picker with RESULT_OK and the chosen dates, in seconds; until one is chosen it does nothing. */
class ConfirmClickListener(
    binding: ActivityDatePickerBinding,
    private val activity: DatePickerActivity,
    initInfo: CalendarInitInfo
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val start = activity.selectedStartDate ?: return
        activity.setResult(
            Activity.RESULT_OK,
            Intent()
                .putExtra(DatePickerActivity.RESULT_START_DATE_IN_SECONDS, start)
                .putExtra(DatePickerActivity.RESULT_END_DATE_IN_SECONDS, activity.selectedEndDate ?: start)
        )
        // setResult runs before finish, so the result goes back with the closing activity.
        activity.finish()
    }
}
