/*
 * Runs a date picker screen configured by a CalendarInitInfo passed in the launching intent, and
 * cancels when that extra is absent. initViews clamps today into [minDate, maxDate] to get
 * currentDate. It then fills the month and year spinners and sets up the calendar view. The
 * spinner callbacks change the shared currentDate and monthList, then move the calendar to that
 * month. A range or single-date callback stores the chosen bounds in seconds and fills the bottom
 * summary. The page-change and confirm listeners receive the binding and this activity, so the
 * state fields are internal rather than private.
 */
package com.evdedex.lpdatepicker

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import com.evdedex.lpdatepicker.calendar.models.LPICalendarStyleAttributes
import com.evdedex.lpdatepicker.calendar.views.LPICalendarListener
import com.evdedex.lpdatepicker.databinding.ActivityDatePickerBinding
import java.util.Calendar

class DatePickerActivity : AppCompatActivity() {
    /**
     * Month the calendar and spinners point at. It is assigned in initViews before any listener
     * can read it, and the year listener may replace it with a clone of a bound.
     */
    internal lateinit var currentDate: Calendar
    /**
     * Selection bounds in whole seconds since the epoch. Both stay null until the calendar reports
     * a selection.
     */
    internal var selectedStartDate: Long? = null
    internal var selectedEndDate: Long? = null
    /**
     * Backing lists of the year and month spinner adapters. The adapters hold these same lists, so
     * changing them needs a notifyDataSetChanged call.
     */
    internal val yearList = mutableListOf<Int>()
    internal val monthList = mutableListOf<String>()
    private var dateFormat: String = ""

    private lateinit var binding: ActivityDatePickerBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDatePickerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // With no init extra the activity just returns RESULT_CANCELED and finishes.
        if (intent.hasExtra(CALENDAR_INIT_INFO)) {
            // If the extra is present but reads as null, the result is set to cancelled and a
            // NullPointerException escapes onCreate.
            val initInfo: CalendarInitInfo = intent.getParcelableExtra(CALENDAR_INIT_INFO)
                ?: kotlin.run {
                    closeDatePicker()
                    throw NullPointerException()
                }
            initViews(initInfo)
        } else {
            closeDatePicker()
        }
    }

    /**
     * The order matters here: currentDate must be set before the month range and spinner
     * selections are built from it.
     */
    private fun initViews(initInfo: CalendarInitInfo) {
        dateFormat = initInfo.dateFormat
        binding.tvHeader.apply {
            markAsAccessibilityHeading(true)
            text = initInfo.title
        }
        val minDate = CalendarUtils.getCalendarDate(initInfo.minDate)
        val maxDate = CalendarUtils.getCalendarDate(initInfo.maxDate)
        // Clamps now into the allowed range. For example, with minDate 1 Jan 2020, maxDate 31 Dec
        // 2021 and now in 2023, the third branch picks maxDate. The Calendar.getInstance fallback
        // is only used if the chosen branch yields null.
        currentDate = Calendar.getInstance().timeInMillis.let {
            when {
                it in initInfo.minDate..initInfo.maxDate -> CalendarUtils.getCalendarDate(it)
                it < initInfo.minDate                    -> CalendarUtils.getCalendarDate(initInfo.minDate)
                it > initInfo.maxDate                    -> CalendarUtils.getCalendarDate(initInfo.maxDate)
                else                                     -> null
            }
        } ?: Calendar.getInstance()
        // Full month-name list indexed like Calendar.MONTH (0–11). Spinner rows are mapped back to
        // month numbers by matching their text against this list.
        val monthNameList = CalendarUtils.getMonthNameList(this)
        monthList.addAll(CalendarUtils.getMonthRange(minDate, maxDate, currentDate, this))
        val monthAdapter = ArrayAdapter(this, R.layout.lp_spinner_item, monthList)
        // For example, Calendar.MONTH 2 gives the third name in monthNameList.
        val currentMonthText = monthNameList[currentDate[Calendar.MONTH]]
        with(binding.spMonth) {
            adapter = monthAdapter
            isSelected = false
            // indexOf returns -1 if the current month's text is not in monthList.
            val currentMonthIndex = monthList.indexOf(currentMonthText)
            setSelection(currentMonthIndex, true)
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Converts the spinner row into a Calendar.MONTH value by text, because
                    // monthList may hold only part of the year.
                    val selectedMonthIndex = monthNameList.indexOf(monthList[position])
                    // The 1st first, so a day the picked month lacks does not roll into the next.
                    currentDate.set(Calendar.DAY_OF_MONTH, 1)
                    currentDate.set(Calendar.MONTH, selectedMonthIndex)
                    binding.calendar.setCurrentMonth(currentDate)
                    contentDescription = getString(
                        R.string.lp_datepicker_month_spinner_description,
                        monthList[position]
                    )
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
            // Initial spoken label. The listener refreshes it on every later selection.
            contentDescription =
                getString(R.string.lp_datepicker_month_spinner_description, currentMonthText)
        }

        yearList.addAll(CalendarUtils.getYearRange(minDate, maxDate))
        val yearAdapter = ArrayAdapter(this, R.layout.lp_spinner_item, yearList)
        // This is -1 if the current year is missing from the list getYearRange returned.
        val currentYearIndex = yearList.indexOf(currentDate[Calendar.YEAR])
        with(binding.spYear) {
            adapter = yearAdapter
            isSelected = false
            setSelection(currentYearIndex, true)
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Changing only the year can push the date outside the allowed range, e.g. the
                    // same month in a year where that month lies before minDate. The 1st first, so
                    // 29 February does not roll into March in a year without it.
                    currentDate.set(Calendar.DAY_OF_MONTH, 1)
                    // Only the year changes here, so the month kept from before may now fall
                    // outside the bounds. The check below handles that.
                    currentDate.set(Calendar.YEAR, yearList[position])
                    contentDescription = getString(
                        R.string.lp_datepicker_year_spinner_description,
                        yearList[position]
                    )
                    // 1: clamped to the min date, 2: clamped to the max date, 0: within range
                    val result = when {
                        // The bound is cloned so that later in-place set calls on currentDate
                        // never alter minDate or maxDate. For example, with minDate 15 Mar 2020
                        // and currentDate Feb 2021, picking 2020 gives 1 Feb 2020. That is before
                        // minDate, so currentDate becomes 15 Mar 2020 and result is 1.
                        currentDate.before(minDate)  -> {
                            currentDate = minDate.clone() as Calendar; 1
                        }
                        currentDate.after(maxDate)   -> {
                            currentDate = maxDate.clone() as Calendar; 2
                        }
                        else                         -> 0
                    }

                    // The month list is rebuilt because the months allowed depend on the year and
                    // the bounds.
                    monthList.clear()
                    monthList.addAll(
                        CalendarUtils.getMonthRange(
                            minDate,
                            maxDate,
                            currentDate,
                            this@DatePickerActivity
                        )
                    )
                    binding.calendar.setCurrentMonth(currentDate)
                    // A clamped date selects the first or last row. Otherwise the row whose text
                    // matches currentDate's month is selected.
                    when (result) {
                        1    -> binding.spMonth.setSelection(0)
                        2    -> binding.spMonth.setSelection(monthList.lastIndex)
                        else -> binding.spMonth.setSelection(
                            monthList.indexOf(
                                CalendarUtils.getMonthText(
                                    currentDate,
                                    this@DatePickerActivity
                                )
                            )
                        )
                    }
                    // Tells the month adapter that monthList was changed in place.
                    monthAdapter.notifyDataSetChanged()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
            // The first label comes from the row that setSelection made current above.
            contentDescription =
                getString(
                    R.string.lp_datepicker_year_spinner_description,
                    yearList[binding.spYear.selectedItemPosition]
                )
        }

        binding.calendar.apply {
            setVisibleMonthRange(minDate, maxDate)
            setSelectableDateRange(minDate, maxDate)
            setCurrentMonth(currentDate)
            setSelectMode(LPICalendarStyleAttributes.DateSelectionMode.FREE_RANGE)
            // RANGE type gives free-range selection. Every other type gives single-date selection,
            // which replaces the mode set on the line above.
            setSelectMode(
                when (initInfo.type) {
                    Type.RANGE -> LPICalendarStyleAttributes.DateSelectionMode.FREE_RANGE
                    else       -> LPICalendarStyleAttributes.DateSelectionMode.SINGLE
                }
            )
            setCalendarListener(object : LPICalendarListener {
                override fun onFirstDateSelected(startDate: Calendar) {}

                // Both types report through this callback. Seconds come from integer division, for
                // example 1_700_000_000_500 ms becomes 1_700_000_000.
                override fun onDateRangeSelected(startDate: Calendar, endDate: Calendar) {
                    binding.bottomWrapper.visibility = View.VISIBLE
                    selectedStartDate = startDate.timeInMillis / 1000
                    selectedEndDate = endDate.timeInMillis / 1000
                    // The range layout shows the arrow and end-date views, and gives each side its
                    // own from/to spoken label.
                    if (initInfo.type == Type.RANGE) {
                        binding.tvEndDate.visibility = View.VISIBLE
                        binding.tvEndDayOfWeek.visibility = View.VISIBLE
                        binding.imgArrow.visibility = View.VISIBLE
                        binding.tvStartDate.text =
                            CalendarUtils.getDateText(
                                startDate,
                                getString(R.string.lp_datepicker_date_text_format),
                                this@DatePickerActivity
                            )
                        binding.tvStartDayOfWeek.text =
                            CalendarUtils.getDayOfWeek(startDate, this@DatePickerActivity)
                        binding.startDateLayout.contentDescription =
                            getString(
                                R.string.lp_datepicker_from,
                                binding.tvStartDate.text,
                                binding.tvStartDayOfWeek.text
                            )
                        binding.tvEndDate.text =
                            CalendarUtils.getDateText(
                                endDate,
                                getString(R.string.lp_datepicker_date_text_format),
                                this@DatePickerActivity
                            )
                        binding.tvEndDayOfWeek.text =
                            CalendarUtils.getDayOfWeek(endDate, this@DatePickerActivity)
                        binding.endDateLayout.contentDescription =
                            getString(
                                R.string.lp_datepicker_to,
                                binding.tvEndDate.text,
                                binding.tvEndDayOfWeek.text
                            )

                        // The wrapper's spoken text joins the start and end labels with a space.
                        binding.bottomWrapper.contentDescription =
                            "${binding.startDateLayout.contentDescription} " +
                                    binding.endDateLayout.contentDescription
                    } else {
                        // The single-date layout keeps the end views in their existing state and
                        // centres the start texts.
                        binding.tvStartDate.apply {
                            gravity = Gravity.CENTER_HORIZONTAL
                            binding.tvStartDayOfWeek.gravity = Gravity.CENTER_HORIZONTAL
                            text =
                                CalendarUtils.getDateText(
                                    startDate,
                                    getString(R.string.lp_datepicker_date_text_format),
                                    this@DatePickerActivity
                                )
                        }
                        binding.tvStartDayOfWeek.text =
                            CalendarUtils.getDayOfWeek(startDate, this@DatePickerActivity)

                        // The start block is stretched to the parent's end so it spans the row.
                        // The current constraints are cloned first so the others are kept.
                        binding.datesWrapper.let {
                            val constraintSet = ConstraintSet()
                            constraintSet.clone(it)
                            constraintSet.connect(
                                binding.startDateLayout.id,
                                ConstraintSet.END,
                                ConstraintSet.PARENT_ID,
                                ConstraintSet.END
                            )
                            constraintSet.applyTo(it)
                        }

                        // The start block is hidden from accessibility. Its combined label is read
                        // out through bottomWrapper instead.
                        binding.startDateLayout.importantForAccessibility =
                            View.IMPORTANT_FOR_ACCESSIBILITY_NO

                        binding.startDateLayout.contentDescription =
                            getString(
                                R.string.lp_datepicker_selected_date,
                                binding.tvStartDate.text,
                                binding.tvStartDayOfWeek.text
                            )
                        binding.bottomWrapper.contentDescription =
                            binding.startDateLayout.contentDescription.toString()
                    }
                }
            })
            // The listener receives the binding, both adapters and this activity, so it can reach
            // currentDate and the spinner lists.
            setOnPageChangeListener(
                DatePickerPageChangedListener(
                    binding,
                    minDate,
                    maxDate,
                    monthAdapter,
                    yearAdapter,
                    this@DatePickerActivity,
                    initInfo
                )
            )
        }

        // Closing by the cross icon reports a cancelled result.
        binding.imgClose.setOnClickListener {
            closeDatePicker()
        }

        // The confirm handler gets the binding, this activity (with its selected seconds) and
        // initInfo.
        binding.btnConfirm.setOnClickListener(ConfirmClickListener(binding, this, initInfo))
    }

    /**
     * The result is set before finish so it is delivered to the caller.
     */
    private fun closeDatePicker() {
        setResult(RESULT_CANCELED)
        finish()
    }

    companion object {
        /**
         * Intent extra key under which the caller passes the CalendarInitInfo.
         */
        const val CALENDAR_INIT_INFO = "CALENDAR_INIT_INFO"

        /**
         * Result extra keys. selectedStartDate and selectedEndDate already hold values in seconds.
         */
        const val RESULT_START_DATE_IN_SECONDS = "RESULT_START_DATE_IN_SECONDS"
        const val RESULT_END_DATE_IN_SECONDS = "RESULT_END_DATE_IN_SECONDS"
    }
}
