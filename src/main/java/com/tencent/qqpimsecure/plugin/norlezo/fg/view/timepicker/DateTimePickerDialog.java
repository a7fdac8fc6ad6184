/*
 * Builds a dialog with a title, optional content, three NumberPicker wheels and cancel and OK
 * buttons. Day wheel values are offsets from firstDay, the midnight of the minimum time, and
 * getSelectedText adds the offset back before applying the hour and minute. The OK button, the
 * cancel button, the back key and a touch outside all end in answer, which dismisses the dialog
 * and tells the listener at most once. The wheels start at the minimum time, and setInitialTime
 * can move them.
 */
package com.tencent.qqpimsecure.plugin.norlezo.fg.view.timepicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.tencent.qqpimsecure.plugin.norlezo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import norlezo.NorleZoPlugin;

/**
 * Picks a reminder time: a day between the minimum and maximum time, an hour and a minute.
 * Times are exchanged as "yyyy年MM月dd日HH:mm" text.
 */
public class DateTimePickerDialog extends Dialog {

    /**
     * Gets exactly one of these two calls per dialog, because answer guards with its answered
     * flag.
     */
    public interface OnTimeSelectedListener {
        void onTimeSelected(String dateText);
        void cancel();
    }

    private static final String PATTERN = "yyyy年MM月dd日HH:mm";
    // Days offered when there is no maximum time after the minimum one
    private static final int DEFAULT_DAYS = 30;
    /**
     * Caps the day wheel at 366 entries, however far away the maximum time is.
     */
    private static final int MAX_DAYS = 366;
    private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private final OnTimeSelectedListener mListener;
    /**
     * Index 0 of the day wheel. It is never changed, and getSelectedText and the constructor work
     * on clones of it.
     */
    private final Calendar firstDay;
    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private boolean answered;

    public DateTimePickerDialog(Context context, OnTimeSelectedListener listener, long minTime, long maxTime,
                                String title, String content) {
        super(context);
        mListener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A minimum time of 0 or less means now.
        long start = minTime > 0 ? minTime : System.currentTimeMillis();
        firstDay = startOfDay(start);
        int dayCount = DEFAULT_DAYS;
        // The maximum is compared with start, not firstDay. Example: start today 10:00 and maximum
        // the day after tomorrow 09:00 gives 2 days between midnights plus 1, so 3 entries. A
        // maximum at or before start keeps 30 entries.
        if (maxTime > start) {
            dayCount = Math.min(MAX_DAYS, daysBetween(firstDay, startOfDay(maxTime)) + 1);
        }

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(20), dp(20), dp(20), dp(12));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFFFFFF);
        background.setCornerRadius(dp(8));
        root.setBackground(background);

        TextView titleView = newText(context, title, 17, 0xFF333333);
        titleView.getPaint().setFakeBoldText(true);
        root.addView(titleView);
        if (!TextUtils.isEmpty(content)) {
            TextView contentView = newText(context, content, 14, 0xFF666666);
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentParams.topMargin = dp(6);
            root.addView(contentView, contentParams);
        }

        // Day, hour and minute wheels
        String[] days = new String[dayCount];
        // Cloned so stepping through the days does not move firstDay.
        Calendar day = (Calendar) firstDay.clone();
        for (int i = 0; i < dayCount; i++) {
            // MONTH is zero-based, hence +1. DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1
            // indexes WEEKDAYS from Sunday.
            days[i] = String.format(Locale.CHINA, "%02d月%02d日 %s", day.get(Calendar.MONTH) + 1,
                    day.get(Calendar.DAY_OF_MONTH), WEEKDAYS[day.get(Calendar.DAY_OF_WEEK) - 1]);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        dayPicker = newPicker(context, days);
        hourPicker = newPicker(context, numbers(24));
        minutePicker = newPicker(context, numbers(60));
        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER_VERTICAL);
        // Weights 2:1:1 give the day wheel half of the width the three wheels share; the colon
        // takes only its own width.
        wheels.addView(dayPicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
        wheels.addView(hourPicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(newText(context, ":", 18, 0xFF333333));
        wheels.addView(minutePicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout.LayoutParams wheelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wheelParams.topMargin = dp(12);
        root.addView(wheels, wheelParams);
        // Must run after all three pickers exist. It selects day 0 and start's hour and minute.
        setSelection(start);

        // Cancel and OK
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.RIGHT);
        TextView cancelButton = newButton(context, NorleZoPlugin.getInstance().getString(R.string.picker_cancel), 0xFF999999);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(null);
            }
        });
        buttons.addView(cancelButton);
        TextView okButton = newButton(context, NorleZoPlugin.getInstance().getString(R.string.picker_ok), 0xFF3D7BF7);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheels are read when OK is clicked, not when they scroll.
                answer(getSelectedText());
            }
        });
        buttons.addView(okButton);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = dp(8);
        root.addView(buttons, buttonParams);

        // The rounded panel, with a margin, is the whole width of the dialog
        FrameLayout frame = new FrameLayout(context);
        frame.setPadding(dp(24), 0, dp(24), 0);
        frame.addView(root, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(frame);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves only the rounded panel visible, and the
            // MATCH_PARENT width lets the frame's 24dp padding act as side margins.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Back key or a touch outside counts as cancel
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                answer(null);
            }
        });
    }

    // Selects the time given as "yyyy年MM月dd日HH:mm" text; unreadable text is ignored
    public void setInitialTime(String dateText) {
        // Empty text leaves the current selection. Text that fails to parse prints a stack trace
        // and also leaves the selection unchanged.
        if (TextUtils.isEmpty(dateText)) {
            return;
        }
        try {
            Date date = new SimpleDateFormat(PATTERN, Locale.CHINA).parse(dateText);
            if (date != null) {
                setSelection(date.getTime());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    // Whether the back key cancels the dialog, and whether a touch outside it does too
    public void setOptions(boolean cancelable, boolean cancelOnTouchOutside) {
        setCancelable(cancelable);
        // A touch outside can cancel only when the dialog is cancelable at all; for example,
        // (false, true) turns off both.
        setCanceledOnTouchOutside(cancelable && cancelOnTouchOutside);
    }

    public String getSelectedText() {
        Calendar time = (Calendar) firstDay.clone();
        // The day wheel value is a day offset. Seconds and milliseconds stay 0 from firstDay, so
        // the text holds only whole minutes.
        time.add(Calendar.DAY_OF_MONTH, dayPicker.getValue());
        time.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
        time.set(Calendar.MINUTE, minutePicker.getValue());
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(time.getTime());
    }

    // Tells the listener once: the chosen text, or null for cancel
    private void answer(String dateText) {
        // Later calls, such as an OK click racing a cancel, are ignored.
        if (answered) {
            return;
        }
        answered = true;
        // Dismisses only if the dialog is still showing; the listener is told either way.
        if (isShowing()) {
            dismiss();
        }
        if (mListener != null) {
            if (dateText != null) {
                mListener.onTimeSelected(dateText);
            } else {
                mListener.cancel();
            }
        }
    }

    private void setSelection(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Out-of-range days are clamped rather than rejected. Example: a time 400 days ahead on a
        // 30-day wheel selects index 29, and a time before firstDay selects 0. The hour and minute
        // still come from the given time.
        int dayIndex = daysBetween(firstDay, startOfDay(time));
        dayPicker.setValue(Math.max(0, Math.min(dayPicker.getMaxValue(), dayIndex)));
        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        minutePicker.setValue(calendar.get(Calendar.MINUTE));
    }

    /**
     * Midnight in the default time zone of a fresh Calendar, the same zone the wheel labels use.
     */
    private static Calendar startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    // Whole days from one midnight to another (rounded, so a daylight-saving hour does not count)
    private static int daysBetween(Calendar from, Calendar to) {
        return (int) Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / (24.0 * 3600 * 1000));
    }

    /**
     * numbers(24) gives "00" to "23", so a picker's value equals the number it shows.
     */
    private static String[] numbers(int count) {
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            values[i] = String.format(Locale.CHINA, "%02d", i);
        }
        return values;
    }

    private static NumberPicker newPicker(Context context, String[] values) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        // A maximum of length minus 1 makes each picker value an index into its displayed array.
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        // Children such as the picker's inner text field cannot take focus.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    private TextView newText(Context context, String text, int sp, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }

    private TextView newButton(Context context, String text, int color) {
        TextView button = newText(context, text, 16, color);
        button.setPadding(dp(16), dp(10), dp(16), dp(10));
        return button;
    }

    private int dp(float value) {
        // Rounds to the nearest pixel. Example: 8dp at density 2.625 is 21.0, plus 0.5 is 21.5,
        // which truncates to 21.
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
