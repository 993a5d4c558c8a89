/*
 * Collects the passenger's phone number and registers it with the server, then moves on to
 * entering the activation code. The Next button and the Enter key both run handleNextBtn, which
 * validates the number, disables the button while the request runs and, on state 0, saves the
 * number in the app preferences and starts EnterActiveCodeActivity in a fresh task. onResume
 * prefills a saved number, so the passenger can resend it without typing. Touches outside the
 * focused text field hide the keyboard.
 */
package com.dorletro.taxi.vinataxi.passenger.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.api.RetrofitAdapter;
import com.dorletro.taxi.vinataxi.passenger.models.requests.RegisterPhoneRequest;
import com.dorletro.taxi.vinataxi.passenger.models.responses.RegisterPhoneResponse;
import com.dorletro.taxi.vinataxi.passenger.uis.TaxiDialog;
import com.dorletro.taxi.vinataxi.passenger.utils.DebugLog;
import com.dorletro.taxi.vinataxi.passenger.utils.TaxiUtils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RegisterPhoneNumberActivity extends BaseActivity {
    private EditText mPhoneEdt;
    private Button mNextBtn;

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.next_btn) {
                DebugLog.e("call handleNextBtn() onClick");
                handleNextBtn();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_phone_number);
        mPhoneEdt = findViewById(R.id.phone_edt);
        mNextBtn = findViewById(R.id.next_btn);
        mNextBtn.setOnClickListener(onClick);
        // The listener always returns false, so Enter and every other key still reach the field's
        // normal handling after the check.
        mPhoneEdt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            DebugLog.e("call handleNextBtn() onKey");
                            // Like the disabled button, Enter sends nothing while a request runs.
                            if (mNextBtn.isEnabled()) {
                                handleNextBtn();
                            }
                            break;
                    }
                    return false;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On this screen the number is saved only after the server answers state 0; when one is
        // present it fills the field and the cursor is moved to its end for editing.
        if (!TextUtils.isEmpty(TaxiApp.getInstance().getAppPreferences().getRegisteredPhone())) {
            mPhoneEdt.setText(TaxiApp.getInstance().getAppPreferences().getRegisteredPhone());
            mPhoneEdt.setSelection(mPhoneEdt.getText().length());
        }
    }

    private void handleNextBtn() {
        // Surrounding spaces are trimmed before both checks and the request, so a field holding
        // only spaces counts as empty.
        final String phone = mPhoneEdt.getText().toString().trim();

        if (phone.length() == 0) {
            mPhoneEdt.setError(getString(R.string.required_phone_number));
        } else if (!TaxiUtils.isGlobalPhoneNumber(phone)) {
            mPhoneEdt.setError(getString(R.string.invalid_phone_number));
        } else {
            // Disabled to avoid duplicate requests. It is re-enabled on error, a null response or
            // a state other than 0.
            mNextBtn.setEnabled(false);
            String deviceId = TaxiApp.getInstance().getAppPreferences().getDeviceId();

            // The device id comes from the app preferences, and the two empty strings fill the
            // request's remaining fields.
            RetrofitAdapter.getApi().passengerRegister(new RegisterPhoneRequest(deviceId, phone, "", ""))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<RegisterPhoneResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            DebugLog.e("error: " + e.getMessage());
                            // A reply can arrive after the screen was closed; returning early
                            // keeps it from showing a dialog on a finished activity.
                            if (isFinishing() || isDestroyed()) return;

                            showDialog(getString(R.string.error_server));
                            mNextBtn.setEnabled(true);
                        }

                        @Override
                        public void onNext(RegisterPhoneResponse registerPhoneResponse) {
                            if (isFinishing() || isDestroyed()) return;

                            if (registerPhoneResponse != null) {
                                // State 0 is the only accepted outcome; any other state, like a
                                // null response, shows the unsuccessful dialog and lets the
                                // passenger try again.
                                if (registerPhoneResponse.getState() == 0) {
                                    TaxiApp.getInstance().getAppPreferences().setRegisteredPhone(phone);

                                    //Go to Active activity
                                    Intent intent = new Intent(RegisterPhoneNumberActivity.this, EnterActiveCodeActivity.class);
                                    // Clearing the task means back from the code screen does not
                                    // return here or to any screen before it.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    showDialog(getString(R.string.sign_in_unsuccessful));
                                    mNextBtn.setEnabled(true);
                                }
                            } else {
                                showDialog(getString(R.string.sign_in_unsuccessful));
                                mNextBtn.setEnabled(true);
                            }
                        }
                    });
        }
    }

    /**
     * Builds a one-button message dialog: the negative button is hidden, touching outside does not
     * dismiss it, and only the positive button closes it.
     */
    private void showDialog(String msg) {
        final TaxiDialog dialog = new TaxiDialog(RegisterPhoneNumberActivity.this, msg);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setNegativeVisible(View.GONE);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.positive_btn) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void handleDisconnectNetwork() {
        showDisconnectDialog();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the keyboard when a release or drag lands outside the focused text field; web
        // views are left alone, and the event is always passed on to super.
        View v = getCurrentFocus();
        if (v != null &&
                (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) &&
                v instanceof EditText &&
                !v.getClass().getName().startsWith("android.webkit.")) {
            int[] scrcoords = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Converts the screen position into the coordinates of the field's parent so it can be
            // compared with the field's bounds. Example: a field at screen x 100 with left 20 and
            // a touch at raw x 50 gives 50 + 20 - 100 = -30, left of the edge, so the keyboard is
            // hidden; a touch at raw x 150 gives 70, inside if the right edge is at least 70.
            float x = ev.getRawX() + v.getLeft() - scrcoords[0];
            float y = ev.getRawY() + v.getTop() - scrcoords[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow((this.getWindow().getDecorView().getApplicationWindowToken()), 0);
        }
        return super.dispatchTouchEvent(ev);
    }
}
