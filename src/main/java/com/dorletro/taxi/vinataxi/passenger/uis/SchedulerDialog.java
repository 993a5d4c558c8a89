/*
 * Lets the user pick a pickup hour and minute on a 24-hour time picker and turns it into an
 * absolute timestamp for today or tomorrow, readable through getTimeSelected. Each of three
 * buttons dismisses first and then forwards the clicked view to one shared listener, which tells
 * them apart by view id. The listener then reads the result: the picked time after positive, the
 * time passed in after negative, and 0 after delete. The time-only constructor sets no listener,
 * so callers using it attach one with setOnClickListener.
 */
package com.dorletro.taxi.vinataxi.passenger.uis;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dorletro.taxi.vinataxi.passenger.R;

import java.util.Calendar;

public class SchedulerDialog extends Dialog {
    private Context context;
    private View.OnClickListener onClickListener;
    private TextView mNegativeBtn;
    private TextView mPositiveBtn;
    private TextView mContentTv;
    private TimePicker mTimePicker;
    private TextView mDeleteSchedulerTv;

    /**
     * Milliseconds since the epoch of the chosen pickup; 0 means no schedule.
     */
    private long time;
    /**
     * Value restored by the negative button; it stays 0 with the listener-only constructor.
     */
    private long originalTime;

    /**
     * Leaves time at 0, so the picker shows its default and the label reads as today until the
     * user moves the picker.
     */
    public SchedulerDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.Theme_Transparent);
        setContentView(R.layout.layout_scheduler_dialog);
        this.context = context;
        this.onClickListener = listener;
        initView();
    }

    public SchedulerDialog(Context context, long time) {
        super(context, R.style.Theme_Transparent);
        setContentView(R.layout.layout_scheduler_dialog);
        this.context = context;
        this.originalTime = time;
        this.time = time;
        initView();
    }

    private void initView() {
        mContentTv = findViewById(R.id.pickup_time_tv);

        mTimePicker = findViewById(R.id.time_picker);
        mTimePicker.setIs24HourView(true);
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                // The picked hour and minute are applied to today, and seconds and milliseconds
                // are kept from the current instant, read first so that the current minute stays
                // today. A time already past rolls to tomorrow. For example, at 22:00 picking 07:30
                // gives 07:30 the next day.
                Calendar currentCalendar = Calendar.getInstance();
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                if (calendar.getTimeInMillis() < currentCalendar.getTimeInMillis()) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    // The tomorrow text is parsed as HTML, while the today text is set as plain
                    // text.
                    mContentTv.setText(Html.fromHtml(context.getString(R.string.pickup_in_tomorrow)));
                } else {
                    mContentTv.setText(context.getString(R.string.pickup_in_day));
                }

                // The timestamp is recomputed from the clock on each change, so the rollover to
                // tomorrow is judged against the moment the picker was last moved, not the moment
                // the dialog is confirmed.
                time = calendar.getTimeInMillis();
            }
        });

        // An existing schedule seeds only the picker's hour and minute; its date is not shown.
        if (time > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        } else {
            mContentTv.setText(context.getString(R.string.pickup_in_day));
        }

        mDeleteSchedulerTv = findViewById(R.id.delete_scheduler_btn);
        mDeleteSchedulerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //0 is delete scheduler
                time = 0;
                dismiss();
                if (onClickListener != null)
                    onClickListener.onClick(view);
            }
        });

        mPositiveBtn = findViewById(R.id.positive_btn);
        mPositiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (onClickListener != null)
                    onClickListener.onClick(view);
            }
        });

        mNegativeBtn = findViewById(R.id.negative_btn);
        mNegativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restoring originalTime undoes any change made through the picker before the
                // listener reads getTimeSelected.
                time = originalTime;
                dismiss();
                if (onClickListener != null)
                    onClickListener.onClick(view);
            }
        });
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public long getTimeSelected() {
        return time;
    }

    /**
     * The button setters act on views found in the constructor, so they can be called before or
     * after show.
     */
    public void setPositiveBtnName(String text) {
        mPositiveBtn.setText(text);
    }

    public void setNegativeBtnName(String text) {
        mNegativeBtn.setText(text);
    }

    public void setPositiveVisible(int visible) {
        mPositiveBtn.setVisibility(visible);
    }

    public void setNegativeVisible(int visible) {
        mNegativeBtn.setVisibility(visible);
    }

    public void setVisibleDeleteScheduler(int visible) {
        mDeleteSchedulerTv.setVisibility(visible);
    }
}
