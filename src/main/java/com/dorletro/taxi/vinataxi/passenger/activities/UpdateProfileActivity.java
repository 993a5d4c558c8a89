/*
 * Screen where the passenger edits phone, full name and email, or logs out. onCreate fills the
 * fields from AppPreferences. The update button runs handleNextBtn, which checks name, then phone,
 * then email, before calling sendProfileToServer; a successful reply writes the sent values back
 * to preferences. An empty email asks for confirmation first, and a server error or rejected
 * update offers a retry or leaves the screen. Logout calls the server and, on state 1, stops the
 * background service, clears the stored user and restarts at SplashActivity in a new task, while
 * touches outside a focused text field hide the keyboard.
 */
package com.dorletro.taxi.vinataxi.passenger.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.api.RetrofitAdapter;
import com.dorletro.taxi.vinataxi.passenger.models.requests.UpdateProfileRequest;
import com.dorletro.taxi.vinataxi.passenger.models.responses.UpdateProfileResponse;
import com.dorletro.taxi.vinataxi.passenger.uis.TaxiDialog;
import com.dorletro.taxi.vinataxi.passenger.utils.DebugLog;
import com.dorletro.taxi.vinataxi.passenger.utils.TaxiUtils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UpdateProfileActivity extends BaseActivity{
    private EditText mPhoneEdt;
    private EditText mFullNameEdt;
    private EditText mEmailEdt;
    private ImageView mBackImg;
    private Button mButton;
    private TextView mLogoutTv;

    /**
     * One listener serves the back image, update button and logout text, told apart by view id.
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.back_img){
                finish();
            } else if(v.getId() == R.id.update_btn){
                handleNextBtn();
            } else if(v.getId() == R.id.logout_tv){
                logout();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);
        mPhoneEdt = findViewById(R.id.phone_edt);
        mFullNameEdt = findViewById(R.id.full_name_edt);
        mEmailEdt = findViewById(R.id.email_edt);
        mBackImg = findViewById(R.id.back_img);
        mBackImg.setOnClickListener(onclick);
        mButton = findViewById(R.id.update_btn);
        mButton.setOnClickListener(onclick);
        mLogoutTv = findViewById(R.id.logout_tv);
        mLogoutTv.setOnClickListener(onclick);

        mPhoneEdt.setText(TaxiApp.getInstance().getAppPreferences().getRegisteredPhone());
        // These keys are the same ones written after a successful update, so reopening the screen
        // shows the last saved values; missing ones show as empty.
        mEmailEdt.setText(TaxiApp.getInstance().getAppPreferences().getString("register_email", ""));
        mFullNameEdt.setText(TaxiApp.getInstance().getAppPreferences().getString("register_full_name", ""));
    }

    private void handleNextBtn() {
        // Checks stop at the first failure and mark only that field; the name is not trimmed, so
        // only a truly empty string fails here.
        if (TextUtils.isEmpty(mFullNameEdt.getText().toString())) {
            mFullNameEdt.setError(getString(R.string.input_full_name));
            return;
        }

        // The phone is trimmed here and again when the request is built, so the checked, sent and
        // stored phone have no surrounding spaces.
        String phone = mPhoneEdt.getText().toString().trim();
        if (phone.length() == 0) {
            mPhoneEdt.setError(getString(R.string.required_phone_number));
            return;
        } else if (!TaxiUtils.isGlobalPhoneNumber(phone)) {
            mPhoneEdt.setError(getString(R.string.invalid_phone_number));
            return;
        }

        // Email is optional: an empty one opens a yes/no dialog and only yes sends, while a
        // non-empty one must match Patterns.EMAIL_ADDRESS.
        if (TextUtils.isEmpty(mEmailEdt.getText().toString())) {
            final TaxiDialog dialog = new TaxiDialog(this, getString(R.string.if_not_input_email));
            dialog.setPositiveBtnName(getString(R.string.yes));
            dialog.setNegativeBtnName(getString(R.string.no));
            dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.positive_btn) {
                        dialog.dismiss();
                        sendProfileToServer();
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
            // Returning here stops the send path from running before the user answers the dialog.
            return;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mEmailEdt.getText().toString()).matches()) {
            mEmailEdt.setError(getString(R.string.invalid_email));
            return;
        }

        sendProfileToServer();
    }

    private void sendProfileToServer() {
        // The offline check comes before the button is disabled, so nothing needs re-enabling on
        // this early return.
        if (!TaxiUtils.isNetworkConnected(this)) {
            showSnackbar(getString(R.string.lost_connection_content));
            return;
        }

        // Disabled while the request runs so a second tap cannot send twice; onNext and onError
        // both enable it again.
        mButton.setEnabled(false);
        // Kept final so onNext saves exactly the values that were sent, not whatever the fields
        // hold when the reply arrives.
        final UpdateProfileRequest request = new UpdateProfileRequest(mPhoneEdt.getText().toString().trim(), mFullNameEdt.getText().toString(),
                mEmailEdt.getText().toString());

        // The call runs on a new thread and results come back on the main thread, where views and
        // dialogs are touched.
        RetrofitAdapter.getApi().updateProfile(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UpdateProfileResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mButton.setEnabled(true);
                        showDialog(getString(R.string.error_server));
                    }

                    @Override
                    public void onNext(UpdateProfileResponse response) {
                        mButton.setEnabled(true);
                        // Only a non-null response with state 1 counts as success, and preferences
                        // are written only then.
                        if (response != null && response.getState() == 1) {
                            TaxiApp.getInstance().getAppPreferences().putString("register_email", request.getEmail());
                            TaxiApp.getInstance().getAppPreferences().putString("register_full_name", request.getName());
                            TaxiApp.getInstance().getAppPreferences().putString("RegisteredPhone", request.getPhone());

                            showSnackbar(getString(R.string.update_profile_success));
                        } else {
                            showDialog(getString(R.string.update_profile_fail));
                        }
                    }
                });
    }

    /**
     * Used for server errors and failed updates alike: yes runs sendProfileToServer again with the
     * current field values, no closes the screen.
     */
    private void showDialog(String msg) {
        final TaxiDialog dialog = new TaxiDialog(this, msg);
        // Touching outside does not dismiss it, so the user answers with one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setPositiveBtnName(getString(R.string.yes));
        dialog.setNegativeBtnName(getString(R.string.no));
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.positive_btn) {
                    dialog.dismiss();
                    sendProfileToServer();
                } else {
                    dialog.dismiss();
                    finish();
                }
            }
        });

        // The reply can arrive after the activity is closing or gone; the dialog is not shown in
        // that case.
        if (!isFinishing() && !isDestroyed()) {
            dialog.show();
        }
    }

    private void logout() {
        // Disabled until the server answers so logout cannot be sent twice; each outcome enables
        // it again.
        mLogoutTv.setEnabled(false);
        RetrofitAdapter.getApi().logout()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("logout error: " + e.getMessage());
                        showSnackbar(getString(R.string.logout_fail));
                        mLogoutTv.setEnabled(true);
                    }

                    @Override
                    public void onNext(Integer state) {
                        DebugLog.e("logout : " + state);
                        mLogoutTv.setEnabled(true);
                        // Only state 1 ends the session; any other value, or an error, keeps the
                        // user signed in and shows a snackbar.
                        if (state == 1) {
                            stopBackgroundService();
                            // The stored user id and phone are cleared and is_logout is set before
                            // the new task starts.
                            TaxiApp.getInstance().getAppPreferences().setUserId(0);
                            TaxiApp.getInstance().getAppPreferences().setRegisteredPhone("");
                            TaxiApp.getInstance().getAppPreferences().putBoolean("is_logout", true);

                            Intent intent = new Intent(UpdateProfileActivity.this, SplashActivity.class);
                            // NEW_TASK with CLEAR_TASK removes every activity in the current task,
                            // so back cannot return to signed-in screens.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            showSnackbar(getString(R.string.logout_fail));
                        }
                    }
                });
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Acts only when an EditText holds focus and the touch lifts or moves; views whose class
        // name starts with android.webkit. are left alone.
        View v = getCurrentFocus();
        if (v != null &&
                (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) &&
                v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the parent's frame of the focused view; for
            // example, raw x 300 with the view at screen x 100 and left 20 gives 300 + 20 - 100 =
            // 220.
            float x = event.getRawX() + v.getLeft() - scrcoords[0];
            float y = event.getRawY() + v.getTop() - scrcoords[1];

            // Hide the keyboard when touching outside the focused text field
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
            }
        }
        // The event is always passed on, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent(event);
    }
}
