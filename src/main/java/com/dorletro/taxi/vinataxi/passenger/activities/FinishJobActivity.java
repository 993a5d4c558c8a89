/*
 * Shows the end-of-trip summary for the current driver and job, then lets the passenger rate the
 * driver or close the screen. onCreate fills driver details from TaxiApp and fare details from the
 * FinishJobInfo passed as the "data" extra. Closing and rating both end in finishJob, which clears
 * the job in TaxiApp and returns to MainActivity. A rating ends there whether the request succeeds
 * or fails. dispatchTouchEvent hides the soft keyboard when a touch lands outside the focused
 * message field.
 */
package com.dorletro.taxi.vinataxi.passenger.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.api.RetrofitAdapter;
import com.dorletro.taxi.vinataxi.passenger.models.requests.UpdateDriverRatingRequest;
import com.dorletro.taxi.vinataxi.passenger.models.responses.FinishJobInfo;
import com.dorletro.taxi.vinataxi.passenger.utils.DebugLog;
import com.dorletro.taxi.vinataxi.passenger.utils.TaxiUtils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FinishJobActivity extends BaseActivity {

    /**
     * Read only when the rating is submitted; the float rating is truncated to an int there.
     */
    private RatingBar mRatingBar;
    /**
     * Free-text message sent along with the rating.
     */
    private EditText mMessageEdt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_job);

        ((TextView) findViewById(R.id.place_tv)).setText(TaxiApp.getInstance().getCurrentDriver().getPlate());
        ((TextView) findViewById(R.id.taxi_no_tv)).setText(TaxiApp.getInstance().getCurrentDriver().getTaxiNo());
        ((TextView) findViewById(R.id.driver_name_tv)).setText(TaxiApp.getInstance().getCurrentDriver().getName());
        ((TextView) findViewById(R.id.driver_phone_tv)).setText(TaxiApp.getInstance().getCurrentDriver().getPhone());
        // The avatar is decoded from raw image bytes; without bytes the layout's default image
        // stays.
        if (TaxiApp.getInstance().getCurrentDriver().getImage() != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(TaxiApp.getInstance().getCurrentDriver().getImage(), 0, TaxiApp.getInstance().getCurrentDriver().getImage().length);
            ((ImageView) findViewById(R.id.driver_avatar_img)).setImageBitmap(bitmap);
        }

        mMessageEdt = findViewById(R.id.message_edt);
        mRatingBar = findViewById(R.id.rating_bar);
        findViewById(R.id.close_image).setOnClickListener(onClick);
        findViewById(R.id.rating_btn).setOnClickListener(onClick);

        // Without the extra, the address, fare and distance views keep their layout defaults.
        if (getIntent().getSerializableExtra("data") != null) {
            FinishJobInfo jobInfo = (FinishJobInfo) getIntent().getSerializableExtra("data");
            TextView fromAddressTv = findViewById(R.id.from_address_tv);
            // Empty addresses leave the layout text in place rather than showing a blank.
            if (!TextUtils.isEmpty(jobInfo.getFromAddress())) {
                fromAddressTv.setText(jobInfo.getFromAddress());
            }

            TextView toAddressTv = findViewById(R.id.to_address_tv);
            if (!TextUtils.isEmpty(jobInfo.getToAddress())) {
                toAddressTv.setText(jobInfo.getToAddress());
            }

            ((TextView) findViewById(R.id.total_money_tv)).setText(TaxiUtils.formatIntegerNumber(jobInfo.getAmount()) + " " + getString(R.string.d));
            TextView promotionAmountTv = findViewById(R.id.promotion_amount_tv);
            TextView realMoneyTv = findViewById(R.id.real_money_tv);

            // Example: amount 50000 with discount 10000 shows 10000 as promotion and 40000 as the
            // amount paid; a zero or negative discount shows 0 and the full amount.
            if (jobInfo.getDiscount() > 0) {
                promotionAmountTv.setText(TaxiUtils.formatIntegerNumber(jobInfo.getDiscount()) + " " + getString(R.string.d));
                realMoneyTv.setText(TaxiUtils.formatIntegerNumber(jobInfo.getAmount() - jobInfo.getDiscount()) + " " + getString(R.string.d));
            } else {
                promotionAmountTv.setText("0 " + getString(R.string.d));
                realMoneyTv.setText(TaxiUtils.formatIntegerNumber(jobInfo.getAmount()) + " " + getString(R.string.d));
            }

            ((TextView) findViewById(R.id.distance_tv)).setText(jobInfo.getDistance() + "km");
        }

        findViewById(R.id.call_hotline_imgv).setOnClickListener(onClick);
    }

    /**
     * Created as a field initializer, so it already exists when onCreate attaches it to the three
     * views.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.close_image) {
                finishJob();
            } else if (view.getId() == R.id.rating_btn) {
                submitRating();
            } else if (view.getId() == R.id.call_hotline_imgv) {
                callToPhone("02800000000");
            }
        }
    };

    /**
     * Nothing is sent when offline; the screen stays open so the user can retry.
     */
    private void submitRating() {
        if (!TaxiUtils.isNetworkConnected(this)) {
            showSnackbar(getString(R.string.lost_connection_content));
            return;
        }

        // The job and driver ids come from TaxiApp's current state, which finishJob later resets,
        // so the request must be built before that. Example: a rating of 3.5 is sent as 3.
        UpdateDriverRatingRequest request = new UpdateDriverRatingRequest(TaxiApp.getInstance().
                getCurrentJob().getId(),
                TaxiApp.getInstance().getCurrentDriver().getId(),
                (int) mRatingBar.getRating(),
                mMessageEdt.getText().toString());

        // The request runs on a new thread, and its callbacks run on the main thread, where
        // finishJob touches the activity.
        RetrofitAdapter.getApi().updateDriverRating(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed rating still ends the job so the passenger is not held on this
                        // screen.
                        DebugLog.d("submitRating ERROR: " + e.getMessage());
                        finishJob();
                    }

                    @Override
                    public void onNext(Integer responseRs) {
                        finishJob();
                    }
                });
    }

    private void finishJob() {
        // A rating answer that comes after close (or a second rating's answer) ends nothing again.
        if (isFinishing() || isDestroyed()) return;
        // The job is cleared before MainActivity starts, so the next screen sees no current job.
        TaxiApp.getInstance().resetJob();
        startActivity(new Intent(FinishJobActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();

        // Hide the keyboard when touching outside the focused EditText
        if (v != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE)
                && v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Turns the raw screen touch into the focused view's parent coordinates so it can be
            // compared with its left/right/top/bottom. Example: a view at screen x 100 with left
            // 20, touched at rawX 90, gives x = 10, which is less than 20, so the touch is
            // outside.
            float x = event.getRawX() + v.getLeft() - scrcoords[0];
            float y = event.getRawY() + v.getTop() - scrcoords[1];

            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        this.getWindow().getDecorView().getApplicationWindowToken(), 0);
        }
        // The event is always passed on, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent(event);
    }
}
