/*
 * Collects the passenger's full name and optional email, posts them with the registered phone to
 * the profile endpoint, and on success stores them in preferences, subscribes to a Firebase
 * messaging topic and asks for an optional driver invitation code. handleNextBtn validates and
 * confirms, sendProfileToServer makes the call and keeps the button disabled until a reply, and
 * showDialog offers retry or exit after a failure. The invitation dialog is held in a field
 * because the confirmInvited callbacks update it later; either an accepted code or skipping the
 * dialog leads to startMainActivity. dispatchTouchEvent hides the keyboard on touches outside the
 * focused text field.
 */
package com.dorletro.taxi.vinataxi.passenger.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.messaging.FirebaseMessaging;
import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.api.RetrofitAdapter;
import com.dorletro.taxi.vinataxi.passenger.models.requests.ConfirmInvitedRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.UpdateProfileRequest;
import com.dorletro.taxi.vinataxi.passenger.models.responses.ConfirmInvitedResponse;
import com.dorletro.taxi.vinataxi.passenger.models.responses.UpdateProfileResponse;
import com.dorletro.taxi.vinataxi.passenger.uis.ConfirmInvitedDialog;
import com.dorletro.taxi.vinataxi.passenger.uis.TaxiDialog;
import com.dorletro.taxi.vinataxi.passenger.utils.TaxiUtils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CreateProfileActivity extends BaseActivity {

    private EditText mFullNameEdt;
    private EditText mEmailEdt;
    private Button mButton;
    /**
     * Kept as a field so the asynchronous confirmInvited callbacks can update or dismiss the
     * dialog that started the request.
     */
    private ConfirmInvitedDialog invitedDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_profile);
        mFullNameEdt = findViewById(R.id.full_name_edt);
        mEmailEdt = findViewById(R.id.email_edt);
        mButton = findViewById(R.id.update_btn);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleNextBtn();
            }
        });
    }

    private void showDialogInputDriverCode() {
        invitedDialog = new ConfirmInvitedDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive button sends the entered code; any other button skips to the main
                // screen without a code.
                if (v.getId() == R.id.positive_btn) {
                    sendDriverCodeInvited(invitedDialog.getContent());
                } else {
                    startMainActivity();
                }
            }
        });
        // The dialog is shown only while the activity is alive, because showing a dialog on a
        // finished activity's window fails.
        if (!isDestroyed() && !isFinishing())
            invitedDialog.show();
    }

    private void sendDriverCodeInvited(String driverCode) {
        RetrofitAdapter.getApi().confirmInvited(new ConfirmInvitedRequest(driverCode)).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ConfirmInvitedResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (!CreateProfileActivity.this.isFinishing() && !CreateProfileActivity.this.isDestroyed()) {
                    // The server error and positive button are updated only while the activity is
                    // alive, as in onNext below.
                    invitedDialog.setServerErrorVisible(View.VISIBLE);
                    // Made clickable again so the user can send the code once more.
                    invitedDialog.setPositiveClickable(true);
                }
            }

            @Override
            public void onNext(ConfirmInvitedResponse response) {
                // The reply may arrive after the user has left; returning early keeps the code
                // from updating a dialog whose activity is gone.
                if (CreateProfileActivity.this.isFinishing() || CreateProfileActivity.this.isDestroyed()) return;
                invitedDialog.setPositiveClickable(true);
                if (response != null) {
                    // Only state 1 closes the dialog and continues; any other state keeps it open
                    // with an inline error so the code can be corrected.
                    if (response.getState() == 1) {
                        invitedDialog.dismiss();
                        startMainActivity();
                    } else {
                        invitedDialog.setErrorContent(getString(R.string.driver_code_error));
                    }
                } else {
                    // A null body is treated like a server failure rather than a rejected code.
                    invitedDialog.setServerErrorVisible(View.VISIBLE);
                }
            }
        });
    }

    private void handleNextBtn() {
        if (TextUtils.isEmpty(mFullNameEdt.getText().toString())) {
            mFullNameEdt.setError(getString(R.string.input_full_name));
            return;
        }

        // An empty email is allowed but must be confirmed: yes sends the profile with an empty
        // email, no just closes the dialog and leaves the form editable.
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
            return;
        }

        // Reached only for a non-empty email, which must match the platform's email pattern.
        if (!Patterns.EMAIL_ADDRESS.matcher(mEmailEdt.getText().toString()).matches()) {
            mEmailEdt.setError(getString(R.string.invalid_email));
            return;
        }

        sendProfileToServer();
    }

    private void sendProfileToServer() {
        // With no connection nothing is sent, and the button was never disabled.
        if (!TaxiUtils.isNetworkConnected(this)) {
            showSnackbar(getString(R.string.lost_connection_content));
            return;
        }

        // Disabled so the request cannot be sent twice while it is pending; every failure path
        // below enables it again, while success leaves it disabled because the invitation dialog
        // follows.
        mButton.setEnabled(false);
        final UpdateProfileRequest request = new UpdateProfileRequest(TaxiApp.getInstance().getAppPreferences().getRegisteredPhone(),
                mFullNameEdt.getText().toString(), mEmailEdt.getText().toString());
        RetrofitAdapter.getApi().updateProfile(request).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<UpdateProfileResponse>() {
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
                if (response != null && response.getState() == 1) {
                    // The stored values are taken from the request, so they are exactly what was
                    // sent even if the fields were edited in the meantime.
                    TaxiApp.getInstance().getAppPreferences().putString("register_email", request.getEmail());
                    TaxiApp.getInstance().getAppPreferences().putString("register_full_name", request.getName());
                    FirebaseMessaging.getInstance().subscribeToTopic("taxi_10");
                    showDialogInputDriverCode();
                } else {
                    mButton.setEnabled(true);
                    showDialog(getString(R.string.update_profile_fail));
                }
            }
        });
    }

    /**
     * Failure dialog: yes resends the whole profile, no closes this screen; touching outside does
     * not dismiss it, so the user must pick one.
     */
    private void showDialog(String message) {
        final TaxiDialog dialog = new TaxiDialog(this, message);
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
        if (!isFinishing() && !isDestroyed())
            dialog.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        // Only release and move events are checked, and only while a regular EditText outside the
        // android.webkit package has focus.
        if (v != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE)
                && v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Maps the raw screen touch into the view's parent coordinates by removing its
            // on-screen offset; for a view with left 20 and right 220 drawn at screen x 50, a
            // touch at raw x 300 gives 270, which is past the right edge, so the keyboard hides.
            float x = event.getRawX() + v.getLeft() - scrcoords[0];
            float y = event.getRawY() + v.getTop() - scrcoords[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getWindow().getDecorView().getApplicationWindowToken(), 0);
        }
        // The event is always passed on, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent(event);
    }

}
