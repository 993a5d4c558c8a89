/*
 * Shows a chain of logo animations, then checks the location permissions, waits one second and
 * decides where the user goes. Each animation's end starts the next. The last one also shows the
 * welcome text and triggers the permission check. Once the permissions are held, a one-second
 * timer leads to checkLogin. checkLogin needs a network connection, stores the device id, and
 * either re-validates a saved user with the server or sends the user to phone registration.
 * timerRunning lets the timer resume after the screen was stopped.
 */
package com.dorletro.taxi.vinataxi.passenger.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings.Secure;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.api.RetrofitAdapter;
import com.dorletro.taxi.vinataxi.passenger.models.requests.LoginRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.LogonRequest;
import com.dorletro.taxi.vinataxi.passenger.models.responses.LogonResponse;
import com.dorletro.taxi.vinataxi.passenger.utils.DebugLog;
import com.dorletro.taxi.vinataxi.passenger.utils.TaxiUtils;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SplashActivity extends BaseActivity {

    private ImageView logoVinaImg;
    private ImageView mLogoTracodiImg;
    private TextView mWelcomeTv;
    private ImageView mLogoComforImg;
    private Animation mVinaAnimation;
    private Animation mTracodiAnimation;
    private Animation mWelcomeAnimation;
    private Animation mComfiriAnimator;
    private final int REQUEST_CODE_PERMISSION = 103;
    /**
     * One-shot delay: onFinish runs once after 1000 ms, and onTick does nothing.
     */
    private CountDownTimer timer;
    // Set while the timer runs, so that onStart starts it again after onStop cancelled it.
    private boolean timerRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        applyLanguage();
        logoVinaImg = findViewById(R.id.logo_vinatavi_img);
        mVinaAnimation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.anim_logo_splash_screen);
        mLogoTracodiImg = findViewById(R.id.logo_tracodi_img);
        mTracodiAnimation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.anim_logo_splash_screen);
        mWelcomeTv = findViewById(R.id.welcome_tv);
        mWelcomeAnimation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.anim_logo_splash_screen);
        mLogoComforImg = findViewById(R.id.logo_comforidelgro_img);
        mComfiriAnimator = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.slide);
        // Order of the chain: the first logo, then the sliding logo, then the second logo, then
        // the welcome text.
        mVinaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLogoComforImg.setVisibility(View.VISIBLE);
                mLogoComforImg.startAnimation(mComfiriAnimator);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mComfiriAnimator.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLogoTracodiImg.setVisibility(View.VISIBLE);
                mLogoTracodiImg.startAnimation(mTracodiAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mTracodiAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mWelcomeTv.setVisibility(View.VISIBLE);
                mWelcomeTv.startAnimation(mWelcomeAnimation);
                // The permission check waits for the third animation, so the timer never starts
                // before the chain has reached this point.
                checkPermission();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        timer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                timerRunning = false;
                checkLogin();
            }
        };

        logoVinaImg.startAnimation(mVinaAnimation);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    private void checkPermission() {
        String[] permission = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        // the sum is 0 only when every permission is granted
        int sum = 0;
        for (String value : permission) {
            sum += ContextCompat
                    .checkSelfPermission(this, value);
        }
        // With both granted the sum is 0 + 0 = 0. A single denial gives -1, which leads to the
        // runtime request instead.
        if (sum == PackageManager.PERMISSION_GRANTED) {
            timerRunning = true;
            timer.start();
        } else {
            ActivityCompat.requestPermissions(this, permission, REQUEST_CODE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Any other request code or a mismatched result closes the splash screen.
        if (requestCode == REQUEST_CODE_PERMISSION && grantResults != null
                && permissions != null && permissions.length == grantResults.length) {
            int sum = 0;
            for (int value : grantResults) {
                // Same rule as checkPermission: granted counts 0 and denied counts -1, so one
                // denial gives a non-zero sum and the screen closes.
                sum += value;
            }
            if (sum == PackageManager.PERMISSION_GRANTED) {
                timerRunning = true;
                timer.start();
            } else {
                finish();
            }

        } else {
            finish();
        }
    }

    /**
     * Without a network, the disconnect dialog is shown; dismissDisconnectDialog calls this method
     * again, so that retry is the only way forward. A saved user id above zero goes to the server
     * check. Otherwise registration opens, and the introduction flag is set unless is_logout
     * records an earlier logout.
     */
    private void checkLogin() {
        if (!TaxiUtils.isNetworkConnected(this)) {
            showDisconnectDialog();
            return;
        }
        TaxiApp.getInstance().getAppPreferences().putBoolean("load_photo_notification", true);
        String device_id = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
        // The id is stored before logonTask, which reads it back from preferences as the device
        // name.
        TaxiApp.getInstance().getAppPreferences().setDeviceId(device_id);
        if (TaxiApp.getInstance().getAppPreferences().getUserId() > 0) {
            logonTask();
        } else {
            if (!TaxiApp.getInstance().getAppPreferences().getBoolean("is_logout", false)) {
                TaxiApp.getInstance().getAppPreferences().putBoolean("show_introduction_app", true);
            }
            Intent intent = new Intent(this, RegisterPhoneNumberActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Sends the saved user id, phone and device id to the logon endpoint on a new thread and
     * handles the reply on the main thread. Both an error and any state other than 1 end at
     * registration.
     */
    private void logonTask() {
        String phone = TaxiApp.getInstance().getAppPreferences().getRegisteredPhone();
        int userId = TaxiApp.getInstance().getAppPreferences().getUserId();
        String deviceName = TaxiApp.getInstance().getAppPreferences().getDeviceId();
        DebugLog.e("userId: " + userId);
        Observable<LogonResponse> observable = RetrofitAdapter.getApi().logon(
                new LogonRequest(userId, phone, deviceName));
        observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LogonResponse>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        startActivity(new Intent(SplashActivity.this, RegisterPhoneNumberActivity.class));
                        finish();
                    }

                    @Override
                    public void onNext(LogonResponse logonResponse) {
                        Gson gson = new Gson();
                        DebugLog.e("logon json: " + gson.toJson(logonResponse));
                        // State 1 is accepted; a positive unread count also sets the new-info
                        // flag.
                        if (logonResponse != null && logonResponse.getState() == 1) {
                            if (logonResponse.getNewNotifyCount() > 0) {
                                TaxiApp.getInstance().getAppPreferences().putBoolean("is_new_info_from_vina", true);
                            }
                            startBackgroundService();
                            getCurrentJob();
                            FirebaseMessaging.getInstance().subscribeToTopic("taxi_10");
                        } else {
                            // A rejected logon clears the saved id and phone and marks a logout.
                            // The next launch then skips the introduction and goes straight to
                            // registration.
                            TaxiApp.getInstance().getAppPreferences().setUserId(0);
                            TaxiApp.getInstance().getAppPreferences().setRegisteredPhone("");
                            TaxiApp.getInstance().getAppPreferences()
                                    .putBoolean("is_logout", true);
                            startActivity(new Intent(SplashActivity.this, RegisterPhoneNumberActivity.class));
                            finish();
                        }
                    }
                });
    }

    /**
     * Same flow as logonTask but uses the login endpoint: a result of 0 goes to the main screen,
     * and any other value or an error goes to registration.
     */
    private void loginTask() {
        String phone = TaxiApp.getInstance().getAppPreferences().getRegisteredPhone();
        String deviceName = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
        TaxiApp.getInstance().getAppPreferences().setDeviceId(deviceName);
        Observable<Integer> observable = RetrofitAdapter.getApi()
                .login(new LoginRequest(phone, deviceName));
        observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        startActivity(new Intent(SplashActivity.this, RegisterPhoneNumberActivity.class));
                        finish();
                    }

                    @Override
                    public void onNext(Integer result) {
                        if (result == 0) {
                            startMainActivity();
                        } else {
                            startActivity(new Intent(SplashActivity.this, RegisterPhoneNumberActivity.class));
                            finish();
                        }
                    }
                });
    }

    @Override
    public void dismissDisconnectDialog() {
        // Closes the dialog only if it is showing, then retries checkLogin whether or not it was
        // open.
        if (disconnectedDialog != null && disconnectedDialog.isShowing()) {
            disconnectedDialog.dismiss();
        }
        checkLogin();
    }

    @Override
    protected void handleDisconnectNetwork() {
        showDisconnectDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarting begins a full second again, not the time that was left when the screen
        // stopped.
        if (timerRunning) {
            timer.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Keeps checkLogin from firing after the screen stops; onStart starts the timer again.
        timer.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
