/*
 * Shows a full-screen dialog with two wheel pickers, one for the day and one for the hour, and
 * reports the chosen date and hour to a listener. createDatePickerDialog stores the current time,
 * the preselected time and the day range in the fragment arguments. onViewCreated reads them back,
 * fills the day list and both pickers, then restyles the pickers through reflection. The day
 * picker's value is an index into mTimeList and the hour picker's value is an offset from
 * mHourOffset, so onClick turns both back into a DateTime. setOnDateSelectedListener has to be
 * called before either button is clicked, since onClick uses the listener without a null check.
 */
package ch.sunrise.sunrisetv.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.prefs.DateFormats;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.Trackable;
import ch.sunrise.sunrisetv.util.TimeUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.base.AbstractDateTime;

/**
 * Date picker displayed in an overlay fragment.
 */
public class DatePickerDialogFragment extends DialogFragment implements View.OnClickListener, Trackable {

    /**
     * A click on the OK button leads to onDateSelected, and a click on any other view registered
     * with this fragment, here the cancel button, leads to onDismiss. onClick does not dismiss the
     * dialog itself in either case.
     */
    public interface OnDateSelectedListener {
        void onDateSelected(DateTime selectedDate);

        void onDismiss();
    }

    /**
     * Argument keys shared by createDatePickerDialog, onViewCreated and onClick; the value under
     * MAX_PAST also serves as the index of today in mTimeList.
     */
    private static final String KEY_DATEPICKER_SELECTED = "arguments.datepicker.selected";
    private static final String KEY_DATEPICKER_MAX_PAST = "arguments.datepicker.maxpast";
    private static final String KEY_DATEPICKER_MAX_FUTURE = "arguments.datepicker.max";
    private static final String KEY_DATEPICKER_NOW = "arguments.datepicker.now";

    /**
     * Days offered by the date picker. The picker values are indices into this
     * collection, do not change order or amount of elements in the collection.
     */
    private ArrayList<DateTime> mTimeList;
    /**
     * The first hour shown by the hour picker. It is read from the preferences in initTimePicker
     * and used again in onClick to map the picker value back to an hour of day.
     */
    private int mHourOffset;

    private OnDateSelectedListener mOnDateSelectedListener;

    private NumberPicker mDatePicker;
    private NumberPicker mTimePicker;
    private Typeface mTypeface;

    /**
     * Both long values are stored as given; onViewCreated divides them by 1000 before converting
     * them. The day range yields daysInPastAvailable + daysInFutureAvailable + 1 picker entries.
     */
    public static DatePickerDialogFragment createDatePickerDialog(long nowMills, long currentEpgStartTime, int daysInPastAvailable, int daysInFutureAvailable) {
        DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();

        Bundle bundle = new Bundle();

        bundle.putInt(KEY_DATEPICKER_MAX_PAST, daysInPastAvailable);
        bundle.putInt(KEY_DATEPICKER_MAX_FUTURE, daysInFutureAvailable);
        bundle.putLong(KEY_DATEPICKER_NOW, nowMills);
        bundle.putLong(KEY_DATEPICKER_SELECTED, currentEpgStartTime);

        datePickerDialogFragment.setArguments(bundle);
        return datePickerDialogFragment;
    }

    /**
     * Fills mTimeList and the labels in the same order, oldest past day first, so picker value i
     * names mTimeList.get(i). With maxDaysInPast 7 and maxDaysInFuture 2 there are 10 entries:
     * indices 0 to 6 run from seven days ago to yesterday, 7 is today, 8 is tomorrow and 9 is the
     * day after. mDatePicker must already be bound.
     */
    private void initDatePicker(DateTime nowDateTime, DateTime currentEpgDateTime, int maxDaysInPast, int maxDaysInFuture) {
        mTimeList = new ArrayList<>();

        int totalNumberOfDays = maxDaysInPast + maxDaysInFuture;
        String[] dateTexts = new String[totalNumberOfDays + 1];

        for (int i = maxDaysInPast; i > 0; i--) {
            DateTime d = nowDateTime.minusDays(i);
            mTimeList.add(d);

            if (i == 1) {
                // totalNumberOfDays - i - maxDaysInFuture equals maxDaysInPast - i. In the example
                // above, i = 7 lands at index 0 and i = 1 lands at index 6.
                dateTexts[totalNumberOfDays - i - maxDaysInFuture] = getString(R.string.yesterday);
            } else {
                dateTexts[totalNumberOfDays - i - maxDaysInFuture] = DateFormats.weekdayDayMonthFormat.print(d);
            }
        }

        for (int i = 0; i <= maxDaysInFuture; i++) {
            DateTime d = nowDateTime.plusDays(i);
            mTimeList.add(d);

            if (i == 0) {
                // Future entries start right after the past ones, so today sits at index
                // maxDaysInPast.
                dateTexts[i + maxDaysInPast] = getString(R.string.today);
            } else if (i == 1) {
                dateTexts[i + maxDaysInPast] = getString(R.string.tomorrow);
            } else {
                dateTexts[i + maxDaysInPast] = DateFormats.weekdayDayMonthFormat.print(d);
            }
        }

        mDatePicker.setMinValue(0);
        mDatePicker.setMaxValue(totalNumberOfDays);
        mDatePicker.setDisplayedValues(dateTexts);

        mDatePicker.setWrapSelectorWheel(false);
        mDatePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        //calculate number of days between now and selected date

        Days days = Days.daysBetween(TimeUtils.startOfDay(nowDateTime), TimeUtils.startOfDay(currentEpgDateTime));
        // Whole calendar days are counted between the two start-of-day values, so the hours do not
        // matter. A selection two days back with maxDaysInPast 7 gives picker value 5.
        int daysBetweenNowAndRequested = days.getDays();
        mDatePicker.setValue(maxDaysInPast + daysBetweenNowAndRequested);
    }

    private void initTimePicker(DateTime currentEpgDateTime) {
        // The time picker always displays all 24 hours of the day, starting
        // at the EPG start hour.
        String[] timeTexts = new String[24];

        mHourOffset = Prefs.requireInstance().getEpgStartHour();

        for (int ind = 0; ind < 24; ind++) {
            // With a start hour of 6, index 0 shows 6, index 17 shows 23, index 18 wraps to 0 and
            // index 23 shows 5.
            int hourOfDay = mHourOffset + ind;
            if (hourOfDay > 23) {
                hourOfDay -= 24;
            }
            timeTexts[ind] = getString(R.string.global_time_indicator, String.valueOf(hourOfDay));
        }

        mTimePicker.setMinValue(0);
        mTimePicker.setMaxValue(23);
        mTimePicker.setDisplayedValues(timeTexts);
        // The picker value is the preselected hour minus the start hour; 20:00 with start hour 6
        // gives 14.
        mTimePicker.setValue(currentEpgDateTime.getHourOfDay() - mHourOffset);

        mTimePicker.setWrapSelectorWheel(false);
        mTimePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Reaches private NumberPicker fields by name through reflection. The embedded input text gets
     * mTypeface and the configured size, the wheel paint gets the same size, and the selection
     * divider is replaced by a flat colour drawable. A field name that the running platform lacks
     * matches no case and is skipped. An access failure is logged, and the loop goes on with the
     * next field. mTypeface must be loaded before this call.
     */
    private void setFontAndDividerColor(NumberPicker picker) {

        Class<?> fieldClass = NumberPicker.class;

        Field[] pickerFields = fieldClass.getDeclaredFields();
        int grey_badge = getResources().getColor(R.color.sunrise_main_weiss_5p);

        for (Field pf : pickerFields) {
            try {
                switch (pf.getName()) {
                    case "mInputText":
                        pf.setAccessible(true);
                        EditText inputText = (EditText) pf.get(picker);
                        inputText.setTypeface(mTypeface);
                        // The dimension is already in pixels, hence COMPLEX_UNIT_PX instead of the
                        // default scaled unit.
                        inputText.setTextSize(TypedValue.COMPLEX_UNIT_PX , getResources().getDimensionPixelSize(R.dimen.datepicker_font_size));
                        break;
                    case "mSelectorWheelPaint":
                        pf.setAccessible(true);
                        Paint paint = (Paint) pf.get(picker);
                        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.datepicker_font_size));
                        break;
                    case "mSelectionDivider":
                        pf.setAccessible(true);
                        pf.set(picker, new ColorDrawable(grey_badge));
                        break;
                }
            } catch (IllegalAccessException ex) {
                Log.e(DatePickerDialogFragment.class.getName(), "Datepicker Font or Divider color cannot be set: " + ex.getLocalizedMessage());
            }
        }

        // Forces a redraw so the changed paint and divider appear without waiting for another
        // layout pass.
        picker.invalidate();
    }

    /**
     * Reports the name from getTrackablePageName to analytics once the host activity exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((SunriseTvApplication)getActivity().getApplication()).getAnalytics().trackScreen(getTrackablePageName());
    }

    @Override
    public void onClick(View v) {
        // mTimeList and the day picker share indices, so the picker value selects the day
        // directly.
        if (v.getId() == R.id.btn_ok) {
            // Get selected date and set the hour offset
            DateTime dateSelectedByUser = mTimeList.get(mDatePicker.getValue());
            AbstractDateTime now = TimeUtils.getNow(getActivity());
            // Index maxDaysInPast holds the entry built from now plus zero days, which is today.
            DateTime minDate = mTimeList.get(getArguments().getInt(KEY_DATEPICKER_MAX_PAST));
            // Undoes the rotation from initTimePicker: value 18 with start hour 6 gives 24, which
            // wraps to 0.
            int selectedHour = mTimePicker.getValue() + mHourOffset;

            if (selectedHour > 23) {
                selectedHour -= 24;
            }

            // While the clock is still before the start hour, choosing today with an hour later
            // than the start hour moves the date to the previous calendar day. With start hour 6
            // at 03:00, picking today and 20 yields yesterday at 20:00, while picking 6 or 2 keeps
            // today.
            if (now.getHourOfDay() < mHourOffset && dateSelectedByUser.equals(minDate) && selectedHour > mHourOffset) {
                dateSelectedByUser = dateSelectedByUser.minusDays(1);
            }

            // Only the hour is replaced. Minutes and seconds carry over from the now value that
            // every day entry was derived from.
            DateTime selectedTime = dateSelectedByUser.withHourOfDay(selectedHour);
            mOnDateSelectedListener.onDateSelected(selectedTime);
        } else {
            mOnDateSelectedListener.onDismiss();
        }
    }

    /**
     * Builds a dialog with no title whose window fills the screen, with a transparent background
     * and no dimming, so only the inflated layout is drawn.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // adjust layout size
        RelativeLayout rl = new RelativeLayout(getActivity());
        rl.setLayoutParams(new LayoutParams(-1, -1));

        // initialize dialog
        Dialog dialog = new Dialog(getActivity());
        // Android requires window features to be requested before content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rl);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view.
        return inflater.inflate(R.layout.fragment_dialog_datepicker, container, false);
    }

    /**
     * The order matters. The pickers are looked up before the init methods use them. The arguments
     * must have come from createDatePickerDialog. The typeface is loaded before
     * setFontAndDividerColor reads it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDatePicker = (NumberPicker) view.findViewById(R.id.date_picker);
        mTimePicker = (NumberPicker) view.findViewById(R.id.time_picker);

        DateTime nowDateTime = TimeUtils.toDateTime(getArguments().getLong(KEY_DATEPICKER_NOW) / 1000);
        DateTime selectedDateTime = TimeUtils.toDateTime(getArguments().getLong(KEY_DATEPICKER_SELECTED) / 1000);

        initDatePicker(
                nowDateTime,
                selectedDateTime,
                getArguments().getInt(KEY_DATEPICKER_MAX_PAST),
                getArguments().getInt(KEY_DATEPICKER_MAX_FUTURE));

        initTimePicker(selectedDateTime);

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(getString(R.string.date_picker_initial));

        TextView ok = (TextView) view.findViewById(R.id.btn_ok);
        TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);

        ok.setText(R.string.date_picker_done);
        ok.setOnClickListener(this);

        cancel.setText(R.string.global_cancel_btn);
        cancel.setOnClickListener(this);

        mTypeface = ResourcesCompat.getFont(getContext(),R.font.frutiger_ltcom_black);
        setFontAndDividerColor(mDatePicker);
        setFontAndDividerColor(mTimePicker);
    }

    /**
     * The listener is held only in this field, not in the arguments bundle.
     */
    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        mOnDateSelectedListener = onDateSelectedListener;
    }

    /**
     * This is the page name that onActivityCreated reports.
     */
    @Override
    public String getTrackablePageName() {
        return "EPG_Datepicker";
    }
}
