/*
 * Shows a platform date picker preset to the date at construction time and passes a valid pick to
 * a TimeCallback with a one-based month. mCalendar is read once in the constructor and never
 * refreshed, so both the picker's start date and the window checkCalendar allows are measured from
 * that moment. An invalid pick shows a toast instead of a callback.
 */
package com.lib.engine.render.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

public class MDateDialog {


    public DatePickerDialog mDatePickerDialog = null;
    private Calendar mCalendar = null;
    private TimeCallback mTimeCallback = null;
    public Context mContext;

    public MDateDialog(Context context, TimeCallback timeCallback) {
        mContext = context;
        mCalendar = Calendar.getInstance();

        mTimeCallback = timeCallback;
    }

    public void setTimeCallback(TimeCallback timeCallback) {
        mTimeCallback = timeCallback;
    }


    public void show() {

        mDatePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (!checkCalendar(year, monthOfYear, dayOfMonth)) {
                    MToastDialog.showMsg(mContext, "请选择正确日期");
                } else if (mTimeCallback != null) {
                    // The picker's month is zero-based, so adding one gives 1 to 12.
                    mTimeCallback.getBack(year, monthOfYear + 1, dayOfMonth);
                }
            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE));
        mDatePickerDialog.show();
    }

    /**
     * 检查所选日期不晚于今天，且在140年以内
     */
    protected boolean checkCalendar(int year, int monthOfYear, int dayOfMonth) {
        // The picker's months and Calendar.MONTH are both zero-based, so they compare directly.
        // Valid means a year strictly between 140 years ago and this year, an earlier month of
        // this year, or this month up to today. With current year Y, Y-140 fails and Y-139 passes.
        return (year > mCalendar.get(Calendar.YEAR) - 140
                && year < mCalendar.get(Calendar.YEAR))
                || year == mCalendar.get(Calendar.YEAR) && monthOfYear < mCalendar.get(Calendar.MONTH)
                || year == mCalendar.get(Calendar.YEAR) && monthOfYear == mCalendar.get(Calendar.MONTH) && mCalendar.get(Calendar.DATE) >= dayOfMonth;
    }

    /**
     * Reports the stored date without showing a dialog, again with a one-based month.
     */
    public void getDatetoListener() {
        if (mTimeCallback != null) {
            mTimeCallback.getBack(mCalendar.get(Calendar.YEAR),
                    mCalendar.get(Calendar.MONTH) + 1, mCalendar.get(Calendar.DATE));
        }
    }

    public interface TimeCallback {
        public void getBack(int year, int month, int dayOfMonth);
    }
}
