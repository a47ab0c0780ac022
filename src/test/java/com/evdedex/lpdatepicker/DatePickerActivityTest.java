/*
 * Drives DatePickerActivity under Robolectric with a selectable range of 15 Apr 2020 to 31 Mar
 * 2021. The tests check the header, the month and year spinners, the ViewPager of month pages,
 * taps on days and the result the activity returns. Every test opens the activity through open,
 * which puts a CalendarInitInfo in the intent and then settles the main looper, so layout and
 * spinner selection callbacks have run before anything is asserted. Days are found by their
 * content description, such as "Wednesday Mar 10, 2021". Spinners are read through their adapters,
 * so assertions compare the lists the user would see.
 */
package com.evdedex.lpdatepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evdedex.lpdatepicker.calendar.views.LPCalendarView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DatePickerActivityTest {

    /** Noon of 15 Apr 2020 to noon of 31 Mar 2021: both before today, so the picker opens on the last. */
    private static final Calendar MIN = new GregorianCalendar(2020, Calendar.APRIL, 15, 12, 0);
    private static final Calendar MAX = new GregorianCalendar(2021, Calendar.MARCH, 31, 12, 0);
    /**
     * The months that 2020 offers, because the range starts in April; used by the tests that move
     * the picker into 2020.
     */
    private static final List<String> APRIL_TO_DECEMBER = List.of("April", "May", "June", "July", "August",
            "September", "October", "November", "December");

    @Test
    public void opensOnTheRangeWithTheTitle() {
        DatePickerActivity activity = open(Type.SINGLE);
        assertEquals("Pick a date", this.<TextView>view(activity, R.id.tvHeader).getText().toString());
        // The month spinner lists only the months of the shown year that fall in the range, so
        // 2021 stops at March.
        assertSpinner(activity, R.id.spMonth, List.of("January", "February", "March"), "March");
        assertSpinner(activity, R.id.spYear, List.of(2020, 2021), 2021);
        // Pages run one per month from April 2020 at index 0, so March 2021, the twelfth month, is
        // index 11.
        assertEquals(11, calendar(activity).getCurrentItem());
        // March 2021 starts on a Monday: each of its week rows is laid out with a height
        ViewGroup page = (ViewGroup) dayView(activity, "Wednesday Mar 10, 2021").getParent().getParent();
        // 31 days from Monday 1 March to Wednesday 31 March fill five weeks; the loop skips child
        // 0 and checks the five children after it.
        assertEquals(6, page.getChildCount());
        for (int row = 1; row < page.getChildCount(); row++) {
            assertTrue("week " + row, page.getChildAt(row).getHeight() > 0);
        }
    }

    @Test
    public void tappedDatesShowInTheBottomBar() {
        DatePickerActivity single = open(Type.SINGLE);
        // The bottom bar stays hidden until a date is picked.
        assertEquals(View.GONE, view(single, R.id.bottomWrapper).getVisibility());
        tap(single, "Wednesday Mar 10, 2021");
        assertEquals(View.VISIBLE, view(single, R.id.bottomWrapper).getVisibility());
        assertEquals("Mar 10, 2021 Wednesday", dateText(single, R.id.tvStartDate, R.id.tvStartDayOfWeek));
        // In SINGLE mode only the start date is shown.
        assertEquals(View.GONE, view(single, R.id.tvEndDate).getVisibility());

        DatePickerActivity range = open(Type.RANGE);
        // Moves to page 0, April 2020, without animation; settle lets that page lay out before its
        // days are searched.
        calendar(range).setCurrentItem(0, false);
        settle();
        tap(range, "Friday Apr 10, 2020"); // before the range: not a date to pick
        tap(range, "Monday Apr 20, 2020");
        // With only one end of a range picked the bar stays hidden, while in SINGLE mode one tap
        // showed it.
        assertEquals(View.GONE, view(range, R.id.bottomWrapper).getVisibility());
        // The second tap is earlier than the first, and the bar still shows them in order: start
        // 16, end 20.
        tap(range, "Thursday Apr 16, 2020");
        assertEquals(View.VISIBLE, view(range, R.id.bottomWrapper).getVisibility());
        assertEquals("Apr 16, 2020 Thursday", dateText(range, R.id.tvStartDate, R.id.tvStartDayOfWeek));
        assertEquals("Apr 20, 2020 Monday", dateText(range, R.id.tvEndDate, R.id.tvEndDayOfWeek));
        assertEquals(View.VISIBLE, view(range, R.id.imgArrow).getVisibility());
    }

    @Test
    public void confirmGivesTheDatesInSeconds() {
        DatePickerActivity activity = open(Type.RANGE);
        tap(activity, "Wednesday Mar 10, 2021");
        tap(activity, "Monday Mar 22, 2021");
        view(activity, R.id.btnConfirm).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        // Expected values are local midnight of each tapped day in whole seconds, although MIN and
        // MAX are at noon; the 0 default fails if an extra is absent.
        assertEquals(new GregorianCalendar(2021, Calendar.MARCH, 10).getTimeInMillis() / 1000,
                result.getLongExtra(DatePickerActivity.RESULT_START_DATE_IN_SECONDS, 0));
        assertEquals(new GregorianCalendar(2021, Calendar.MARCH, 22).getTimeInMillis() / 1000,
                result.getLongExtra(DatePickerActivity.RESULT_END_DATE_IN_SECONDS, 0));
    }

    @Test
    public void closeCancels() {
        DatePickerActivity activity = open(Type.SINGLE);
        view(activity, R.id.imgClose).performClick();
        assertTrue(activity.isFinishing());
        // Closing finishes the activity without a result, so the code is RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void withoutInitInfoItCancels() {
        // A null type leaves CalendarInitInfo out of the intent, and the activity finishes at once
        // as cancelled.
        DatePickerActivity activity = open(null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void monthAndYearRanges() {
        Context context = RuntimeEnvironment.getApplication();
        CalendarUtils utils = CalendarUtils.INSTANCE;
        Calendar min = new GregorianCalendar(2019, Calendar.OCTOBER, 31);
        Calendar max = new GregorianCalendar(2022, Calendar.FEBRUARY, 1);
        // The months of the third argument's year that fall in the range: October on for 2019, all
        // twelve for 2020, January and February for 2022.
        assertEquals(List.of("October", "November", "December"), utils.getMonthRange(min, max, min, context));
        assertEquals(12, utils.getMonthRange(min, max, new GregorianCalendar(2020, Calendar.MAY, 1), context).size());
        assertEquals(List.of("January", "February"), utils.getMonthRange(min, max, max, context));
        // Months count as wholes: a range from 30 April to 1 May gives both, even with a 2022 date
        // outside that range.
        assertEquals(List.of("April", "May"), utils.getMonthRange(new GregorianCalendar(2020, Calendar.APRIL, 30),
                new GregorianCalendar(2020, Calendar.MAY, 1), max, context));
        // Both end years are included.
        assertEquals(List.of(2019, 2020, 2021, 2022), utils.getYearRange(min, max));
    }

    @Test
    public void yearSpinnerKeepsTheDateInTheRange() {
        DatePickerActivity activity = open(Type.SINGLE);
        select(activity, R.id.spYear, 2020); // 1 Mar 2020 is before the range: its first month
        assertSpinner(activity, R.id.spMonth, APRIL_TO_DECEMBER, "April");
        // April 2020 is page 0.
        assertEquals(0, calendar(activity).getCurrentItem());
        select(activity, R.id.spYear, 2021); // 1 Apr 2021 is after it: its last month
        assertSpinner(activity, R.id.spMonth, List.of("January", "February", "March"), "March");
        assertEquals(11, calendar(activity).getCurrentItem());
    }

    @Test
    public void aYearWithoutTheShownDayKeepsTheMonth() {
        // Opens on 29 Feb 2024; 2023 has no such day
        DatePickerActivity activity = open(Type.SINGLE, new GregorianCalendar(2023, Calendar.JANUARY, 1, 12, 0),
                new GregorianCalendar(2024, Calendar.FEBRUARY, 29, 12, 0));
        // The range starts in January 2023, so February 2023 is page 1; the picker stays in
        // February rather than moving into March.
        select(activity, R.id.spYear, 2023);
        assertEquals("February", this.<Spinner>view(activity, R.id.spMonth).getSelectedItem());
        assertEquals(1, calendar(activity).getCurrentItem());
    }

    @Test
    public void daysLeftOutOfTheRangeComeBackWhenItWidens() {
        DatePickerActivity activity = open(Type.SINGLE);
        // The pager is cast to LPCalendarView to reach setSelectableDateRange.
        LPCalendarView calendar = (LPCalendarView) calendar(activity);
        // The view is held before the range changes, so the same day view must be updated in place
        // when the range narrows and widens.
        View day = dayView(activity, "Wednesday Mar 10, 2021");
        // The new end is midnight of 1 March 2021, which leaves 10 March outside.
        calendar.setSelectableDateRange(MIN, new GregorianCalendar(2021, Calendar.MARCH, 1));
        assertFalse(day.isEnabled());
        calendar.setSelectableDateRange(MIN, MAX);
        assertTrue(day.isEnabled());
    }

    @Test
    public void spinnersAndCalendarFollowEachOther() {
        DatePickerActivity activity = open(Type.SINGLE);
        select(activity, R.id.spMonth, "February");
        // February 2021 is page 10, one before March.
        assertEquals(10, calendar(activity).getCurrentItem());
        // Page 8 is December 2020, so both spinners must move to 2020.
        calendar(activity).setCurrentItem(8, false);
        settle();
        assertSpinner(activity, R.id.spYear, List.of(2020, 2021), 2020);
        assertSpinner(activity, R.id.spMonth, APRIL_TO_DECEMBER, "December");
    }

    private static DatePickerActivity open(Type type) {
        return open(type, MIN, MAX);
    }

    private static DatePickerActivity open(Type type, Calendar min, Calendar max) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DatePickerActivity.class);
        // A null type sends no init info, which withoutInitInfoItCancels relies on.
        if (type != null) {
            intent.putExtra(DatePickerActivity.CALENDAR_INIT_INFO,
                    new CalendarInitInfo("Pick a date", "dd/MM/yyyy", min.getTimeInMillis(), max.getTimeInMillis(), type));
        }
        // setup runs the activity through create, start and resume, so its views exist before
        // settle runs.
        DatePickerActivity activity = Robolectric.buildActivity(DatePickerActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Runs the posted work and a few frames: layout, and the spinners' selection events. */
    private static void settle() {
        // Advances the paused main looper's clock by 100 ms and runs every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(Activity activity, int id) {
        // Unchecked: the caller's type argument is trusted, so a wrong type fails where the view
        // is used.
        return (T) activity.findViewById(id);
    }

    private static ViewPager calendar(Activity activity) {
        return activity.findViewById(R.id.calendar);
    }

    /** The user taps the day that reads {@code day}. */
    private static void tap(Activity activity, String day) {
        dayView(activity, day).performClick();
        settle();
    }

    private static View dayView(Activity activity, String day) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, day, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Fails with the day's text unless exactly one attached view carries that description.
        assertEquals(day, 1, found.size());
        return found.get(0);
    }

    private String dateText(Activity activity, int date, int dayOfWeek) {
        // Joins date and weekday with a space, as "Mar 10, 2021 Wednesday".
        return this.<TextView>view(activity, date).getText() + " " + this.<TextView>view(activity, dayOfWeek).getText();
    }

    private void select(Activity activity, int spinner, Object item) {
        Spinner view = view(activity, spinner);
        // Selection is by position in the adapter's list; settle lets the posted selection event
        // reach the listeners.
        view.setSelection(items(view).indexOf(item));
        settle();
    }

    private void assertSpinner(Activity activity, int spinner, List<?> items, Object selected) {
        Spinner view = view(activity, spinner);
        // Compares the whole adapter list in order, not only the selection.
        assertEquals(items, items(view));
        assertEquals(selected, view.getSelectedItem());
    }

    private static List<Object> items(Spinner spinner) {
        Adapter adapter = spinner.getAdapter();
        List<Object> items = new ArrayList<>();
        // Copies the adapter's items into a list so it can equal a List.of value.
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }
}
