/*
 * Sends a scheduled-booking request built from the app's temporary job and shows the server's
 * answer in a result panel with one or two buttons. onCreate sends the request unless a saved
 * result exists, bookVehicleScheduler hides the panel and posts asynchronously, and
 * showSchedulerResult is the single place that sets resultStatus and reveals the panel. The click
 * listener then reads resultStatus to decide whether the right button retries or returns to
 * MainActivity, and onSaveInstanceState reads it to keep the result across re-creation.
 */
package com.dorletro.taxi.vinataxi.passenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.api.RetrofitAdapter;
import com.dorletro.taxi.vinataxi.passenger.models.requests.BookScheduleRequest;
import com.dorletro.taxi.vinataxi.passenger.utils.DebugLog;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BookSchedulerVehicleActivity extends BaseActivity {

    private RelativeLayout mResultSchedulerContainerRl;
    private TextView mMessageTv;
    private Button mRightBtn;
    private Button mLeftBtn;
    /**
     * Last status given to showSchedulerResult: 1 success, 2 invalid time, anything else failure;
     * it stays 0 until the first result arrives, and 0 counts as a failure for the right button.
     */
    private int resultStatus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_scheduler_vehicle);
        mResultSchedulerContainerRl = findViewById(R.id.result_scheduler_container);
        mMessageTv = findViewById(R.id.message_scheduler_tv);
        mResultSchedulerContainerRl.setVisibility(View.GONE);
        mRightBtn = findViewById(R.id.right_btn);
        mRightBtn.setOnClickListener(onClick);
        mLeftBtn = findViewById(R.id.left_button);
        mLeftBtn.setOnClickListener(onClick);
        // A re-created screen (a rotation) shows the result it had; it sends only while none is
        // shown.
        if (savedInstanceState == null || !savedInstanceState.containsKey("result_status")) {
            bookVehicleScheduler();
        } else {
            showSchedulerResult(savedInstanceState.getInt("result_status"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key is written only while the panel is visible, so a screen re-created while a
        // request is still pending has no key and onCreate sends the request again.
        if (mResultSchedulerContainerRl.getVisibility() == View.VISIBLE) {
            outState.putInt("result_status", resultStatus);
        }
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.right_btn) {
                // After success or an invalid time, the right button clears the job and leaves for
                // MainActivity; after a failure, including network errors mapped to 3, it resends
                // the same job.
                if (resultStatus == 1 || resultStatus == 2) {
                    TaxiApp.getInstance().resetJob();
                    startActivity(new Intent(BookSchedulerVehicleActivity.this, MainActivity.class));
                    finish();
                } else {
                    bookVehicleScheduler();
                }
            } else if (view.getId() == R.id.left_button) {
                TaxiApp.getInstance().resetJob();
                startActivity(new Intent(BookSchedulerVehicleActivity.this, MainActivity.class));
                finish();
            }
        }
    };

    private void bookVehicleScheduler() {
        // Hidden first so that a retry does not leave the previous result on screen while the new
        // request is pending.
        mResultSchedulerContainerRl.setVisibility(View.GONE);

        int appId = 1;
        long bookTime = TaxiApp.getInstance().getTempJob().getSchedulerTime();
        // Coordinates are sent as integer millionths of a degree, truncated toward zero; a
        // longitude of 106.5 becomes 106500000, and the full ±180 range fits in an int.
        int fromX = (int)(TaxiApp.getInstance().getTempJob().getFromLongitude()*1E06);
        int fromY = (int)(TaxiApp.getInstance().getTempJob().getFromLatitude()*1E06);
        String startAddress = TaxiApp.getInstance().getTempJob().getFromAddress();
        int toX = (int)(TaxiApp.getInstance().getTempJob().getToLongitude()*1E06);
        int toY = (int)(TaxiApp.getInstance().getTempJob().getToLatitude()*1E06);
        String endAddress = TaxiApp.getInstance().getTempJob().getToAddress();
        int vehicleType = TaxiApp.getInstance().getTempJob().getVehicleType();
        String remark = TaxiApp.getInstance().getTempJob().getRemark();
        String promotion = TaxiApp.getInstance().getTempJob().getCode();
        int numberVehicles = 1;
        int jobType = TaxiApp.getInstance().getTempJob().getType();
        final BookScheduleRequest request = new BookScheduleRequest(appId, bookTime, fromX, fromY, startAddress, toX, toY, endAddress,
                vehicleType, remark, promotion, numberVehicles, jobType);
        // The request runs on a new thread and its callbacks arrive on the main thread, so they
        // may touch views directly.
        RetrofitAdapter.getApi().bookVehicleBySchedule(request).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                DebugLog.e("book scheduler fail: " + e.getMessage());
                // Any transport or parsing error is shown as a generic failure (status 3), which
                // offers both retry and cancel.
                showSchedulerResult(3);
            }

            @Override
            public void onNext(Integer i) {
                   /* 1: OK
                      2: invalid time
                      other: failed */
                showSchedulerResult(i);
            }
        });
    }

    private void showSchedulerResult(int status) {
        resultStatus = status;
        if (status == 1) {
            mLeftBtn.setVisibility(View.GONE);
            mMessageTv.setText(getString(R.string.book_schedule_success));
            // On success the temporary job is cleared here, before the user taps anything, so a
            // later tap on the right button only navigates.
            TaxiApp.getInstance().resetJob();
        } else if (status == 2) {
            mLeftBtn.setVisibility(View.GONE);
            mMessageTv.setText(getString(R.string.time_scheduler_error));
        } else {
            // Only the failure case shows the left button, giving the user a way out instead of
            // retrying.
            mLeftBtn.setVisibility(View.VISIBLE);
            mMessageTv.setText(getString(R.string.book_scheduler_fail));
        }
        mResultSchedulerContainerRl.setVisibility(View.VISIBLE);
    }
}
