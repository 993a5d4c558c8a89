/*
 * Checks the four-digit activation code sent to the registered phone number. Each digit has its
 * own box, and one shared TextWatcher moves focus between the boxes. The Next tap joins the boxes
 * through getCode, and sendActiveCode posts the result with the stored device id and phone. The
 * server's state picks the next screen: 5 opens profile creation, 0 saves the user details and
 * opens the main screen, and any other state reports a wrong code. Resending uses one
 * CountDownTimer that asks for a new code partway through its count and enables the link again
 * when it ends.
 */
package com.dorletro.taxi.vinataxi.passenger.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.api.RetrofitAdapter;
import com.dorletro.taxi.vinataxi.passenger.models.requests.RegisterPhoneRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.SendActiveCodeRequest;
import com.dorletro.taxi.vinataxi.passenger.models.responses.RegisterPhoneResponse;
import com.dorletro.taxi.vinataxi.passenger.uis.TaxiDialog;
import com.dorletro.taxi.vinataxi.passenger.utils.DebugLog;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EnterActiveCodeActivity extends BaseActivity implements TextWatcher {
    private CountDownTimer countDownTimer;
    // Set from the resend tap until the countdown asks for the new code; onResume starts a
    // countdown that onPause cancelled before then again.
    private boolean resendPending;
    private TextView mResendCodeTv;
    private TextView mResendTimerTv;
    /**
     * Last code read from the boxes, set by the Next tap or by the delayed submit in setCodeToEdt;
     * sendActiveCode reads this field, so it must be set before that call.
     */
    private String code;
    private EditText mCodeEdt1;
    private EditText mCodeEdt2;
    private EditText mCodeEdt3;
    private EditText mCodeEdt4;
    private TextView mNextTv;
    private TextView mTitleTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_active_code);
        findViewById(R.id.back_img).setOnClickListener(onClick);
        mNextTv = findViewById(R.id.next_tv);
        mNextTv.setOnClickListener(onClick);
        mTitleTv = findViewById(R.id.auth_tv);
        String phoneNumber = TaxiApp.getInstance().getAppPreferences().getRegisteredPhone();
        // Html.fromHtml renders any markup in the string resource around the inserted phone
        // number.
        mTitleTv.setText(Html.fromHtml(getString(R.string.please_authenticate, phoneNumber)));
        mResendCodeTv = findViewById(R.id.resent_active_code_tv);
        mResendCodeTv.setOnClickListener(onClick);
        mResendTimerTv = findViewById(R.id.time_to_resend_tv);
        // The countdown text stays hidden until resendCode shows it.
        mResendTimerTv.setVisibility(View.GONE);
        mCodeEdt1 = findViewById(R.id.code_1_edt);
        // The activity is the TextWatcher for all four boxes, so beforeTextChanged finds the box
        // being edited through the current focus, not through its arguments.
        mCodeEdt1.addTextChangedListener(this);
        mCodeEdt2 = findViewById(R.id.code_2_edt);
        mCodeEdt2.addTextChangedListener(this);
        mCodeEdt3 = findViewById(R.id.code_3_edt);
        mCodeEdt3.addTextChangedListener(this);
        mCodeEdt4 = findViewById(R.id.code_4_edt);
        mCodeEdt4.addTextChangedListener(this);
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(v.getId() == R.id.next_tv){
                code = getCode();
                if (code.length() < 4) {
                    showDialog(getString(R.string.invalid_active_code));
                }else {
                    sendActiveCode();
                }
            }else if (v.getId() == R.id.resent_active_code_tv) {
                resendCode();
            }else if (v.getId() == R.id.back_img) {
                // Going back starts the phone number screen as a new activity and finishes this
                // one, instead of returning through the back stack.
                startActivity(new Intent(EnterActiveCodeActivity.this, RegisterPhoneNumberActivity.class));
                finish();
            }
        }
    };

    @Override
    protected void handleDisconnectNetwork() {
        showDisconnectDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resendCode reuses the same timer, so the restarted count again asks for the code about
        // five seconds in.
        if (resendPending) {
            resendCode();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer is cancelled without running onFinish, so the countdown text is hidden and the
        // resend link enabled here, unless the new code is still to be asked for on resume.
        if(countDownTimer != null) {
            countDownTimer.cancel();
            mResendTimerTv.setVisibility(View.GONE);
            mResendCodeTv.setEnabled(!resendPending);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        if (v != null &&
                (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) &&
                v instanceof EditText &&
                !v.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the parent coordinates that getLeft and getRight
            // use. Example: a box at screen x 100 with left 20, touched at raw x 50, gives 50 + 20
            // - 100 = -30, which is less than 20, so the touch is outside and the keyboard is
            // hidden.
            float x = event.getRawX() + v.getLeft() - scrcoords[0];
            float y = event.getRawY() + v.getTop() - scrcoords[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                ((InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        getWindow().getDecorView().getApplicationWindowToken(), 0);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        EditText edittext = (EditText) getCurrentFocus();
        if (edittext != null) {
            View view = null;
            if (after == 1) {
                view = edittext.focusSearch(View.FOCUS_RIGHT);
                if (view != null) {
                    view.requestFocus();
                }
            } else if (after == 0) {
                view = edittext.focusSearch(View.FOCUS_LEFT);
                if (view != null) {
                    view.requestFocus();
                }
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Starts a resend round: sets resendPending, disables the link and shows the countdown text
     * until the first tick replaces it.
     */
    private void resendCode() {
        resendPending = true;
        mResendCodeTv.setEnabled(false);
        mResendTimerTv.setVisibility(View.VISIBLE);
        mResendTimerTv.setText(Html.fromHtml(getString(R.string.time_to_resend_auth, 30)));
        if (countDownTimer == null) {
            // The timer is built once and reused, so later taps only restart it. It runs 15 s with
            // 1 s ticks, and the resend button stays disabled until onFinish, or until a pause
            // after the new code was asked for.
            countDownTimer = new CountDownTimer(15000, 1000) {
                // Callback function, fired
                // on regular interval
                public void onTick(long millisUntilFinished) {
                    mResendTimerTv.setText(Html.fromHtml(getString(R.string.time_to_resend_auth, millisUntilFinished / 1000)));
                    // Each tick shows the whole seconds left. The new code is requested on the
                    // tick with 10000 to 10999 ms remaining, about five seconds into the count.
                    // resendPending is cleared first, so a pause after that point no longer
                    // restarts the round.
                    if(millisUntilFinished/1000 == 10) {
                        resendPending = false;
                        sendRequestCodeAgain();
                    }
                }
                // Callback function, fired
                // when the time is up
                public void onFinish() {
                    mResendCodeTv.setEnabled(true);
                    mResendTimerTv.setVisibility(View.GONE);

                }
            };
        }

        countDownTimer.start();
    }

    private void sendRequestCodeAgain() {
        // Requests a new code by repeating the phone registration call with the stored device id
        // and phone; the two empty strings are sent as they stand.
        String deviceId = TaxiApp.getInstance().getAppPreferences().getDeviceId();
        String phoneNumber = TaxiApp.getInstance().getAppPreferences().getRegisteredPhone();
        RetrofitAdapter.getApi().passengerRegister(new RegisterPhoneRequest(deviceId, phoneNumber, "", ""))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RegisterPhoneResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showDialog(EnterActiveCodeActivity.this.getString(R.string.error_server));
                    }

                    @Override
                    public void onNext(RegisterPhoneResponse registerPhoneResponse) {
                        // Only state 0 counts as success and needs no change on screen. Any other
                        // state, a null reply or a network error shows the server error dialog.
                        if(registerPhoneResponse != null && registerPhoneResponse.getState() == 0) {

                        }else {
                            showDialog(EnterActiveCodeActivity.this.getString(R.string.error_server));
                        }
                    }

                });
    }

    private void sendActiveCode() {
        // The request runs on a new thread and its reply is handled on the main thread, where the
        // screen can be changed.
        String deviceId = TaxiApp.getInstance().getAppPreferences().getDeviceId();
        String phoneNumber = TaxiApp.getInstance().getAppPreferences().getRegisteredPhone();
        RetrofitAdapter.getApi().sendActiveCode(new SendActiveCodeRequest(deviceId, phoneNumber, code))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RegisterPhoneResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("error: " + e.getMessage());
                        showDialog(EnterActiveCodeActivity.this.getString(R.string.error_server));

                    }

                    @Override
                    public void onNext(RegisterPhoneResponse registerPhoneResponse) {
                        DebugLog.e("register state: " + (registerPhoneResponse != null ? registerPhoneResponse.getState() : null));
                        if (registerPhoneResponse != null) {
                            // State 5 keeps only the user id before opening CreateProfileActivity.
                            // State 0 also subscribes to the push topic and saves the email and
                            // name before startMainActivity.
                            if(registerPhoneResponse.getState() == 5) {
                                TaxiApp.getInstance().getAppPreferences().setUserId(registerPhoneResponse.getUserId());
                                startActivity(new Intent(EnterActiveCodeActivity.this, CreateProfileActivity.class));
                                finish();
                            }else if(registerPhoneResponse.getState() == 0) {
                                // The topic name is always taxi_10, whatever the user.
                                FirebaseMessaging.getInstance().subscribeToTopic("taxi_" + 10);
                                TaxiApp.getInstance().getAppPreferences().setUserId(registerPhoneResponse.getUserId());
                                TaxiApp.getInstance().getAppPreferences().putString("register_email", registerPhoneResponse.getEmail());
                                TaxiApp.getInstance().getAppPreferences().putString("register_full_name", registerPhoneResponse.getName());
                                startMainActivity();
                            } else {
                                // invalid code
                                showDialog(getString(R.string.invalid_active_code));
                            }
                        } else {
                            showDialog(getString(R.string.error_server));
                        }
                    }
                });
    }

    private void showDialog(String msg) {
        // One-button dialog: the negative button is hidden, outside touches don't close it, and
        // only the positive button dismisses it.
        final TaxiDialog dialog = new TaxiDialog(this, msg);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setNegativeVisible(View.GONE);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.positive_btn) {
                    dialog.dismiss();
                }
            }
        });

        // A network reply can arrive after the screen has closed, so the dialog is not shown on a
        // finishing or destroyed activity.
        if (!isFinishing() && !isDestroyed()) {
            dialog.show();
        }
    }

    /**
     * Puts one character of the code into each box, so the code needs at least four characters or
     * charAt throws. Each append also fires beforeTextChanged, which moves focus along the boxes.
     * After 3 seconds the boxes are read again and submitted.
     */
    private void setCodeToEdt(String code) {
        mCodeEdt1.append("" + code.charAt(0));
        mCodeEdt2.append("" + code.charAt(1));
        mCodeEdt3.append("" + code.charAt(2));
        mCodeEdt4.append("" + code.charAt(3));

        // auto active
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EnterActiveCodeActivity.this.code = getCode();
                sendActiveCode();
            }
        }, 3000);
    }

    /**
     * Pulls a four-digit code from a message by parsing the five characters after the first ':'.
     * Example: "Code: 1234 ok" gives " 1234", trimmed and parsed to 1234, returned as "1234". A
     * message with no ':' or with ':' first returns empty. A number whose decimal form is not four
     * characters long returns empty; for example, 0123 parses to 123. A message too short for five
     * characters or with non-digits throws, and the catch returns the still-empty code.
     */
    private String parseCode(String message) {

        if(TextUtils.isEmpty(message)) return "";

        String code = "";
        try {
            int startIndex = 0;
            if(message.indexOf(":") > 0) {
                startIndex = message.indexOf(":") + 1;
            }else {
                return "";
            }


            int stopIndex = startIndex + 5;
            code = "" + Integer.parseInt(message.substring(startIndex, stopIndex).trim());
            if(code.length() == 4)
                return code;
            else
                return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    private String getCode() {
        // Returns four characters only when all four boxes are filled; onClick refuses a shorter
        // code.
        return mCodeEdt1.getText().toString() + mCodeEdt2.getText().toString() + mCodeEdt3.getText().toString() + mCodeEdt4.getText().toString();
    }
}
