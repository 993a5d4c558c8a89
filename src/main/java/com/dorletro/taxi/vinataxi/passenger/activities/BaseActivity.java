/*
 * Shared base for the passenger screens: each instance subscribes to the default EventBus, turns
 * incoming NotifyMessage events into job-state changes and screen switches, and offers helpers for
 * lost-connection and server-error dialogs, sounds, a repeating timer, language and the background
 * service. Most job events call getCurrentJob, which fetches the current jobs on a new thread and,
 * back on the main thread, routes by the first job's status to DriverAcceptActivity (through
 * getDriverInfo), FindingTaxiActivity or MainActivity, finishing the current screen. Job, temp
 * job, driver and preferences live in the TaxiApp singleton, so every subclass works on the same
 * shared state.
 */
package com.dorletro.taxi.vinataxi.passenger.activities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.gson.Gson;
import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.api.RetrofitAdapter;
import com.dorletro.taxi.vinataxi.passenger.api.constants.JobStatus;
import com.dorletro.taxi.vinataxi.passenger.message.NotifyMessage;
import com.dorletro.taxi.vinataxi.passenger.message.NotifyMessageType;
import com.dorletro.taxi.vinataxi.passenger.models.Job;
import com.dorletro.taxi.vinataxi.passenger.models.requests.CancelJobRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.GetDriverByIdRequest;
import com.dorletro.taxi.vinataxi.passenger.models.responses.CurrentJobResponse;
import com.dorletro.taxi.vinataxi.passenger.models.responses.DriverLocationResponse;
import com.dorletro.taxi.vinataxi.passenger.models.responses.DriverResponse;
import com.dorletro.taxi.vinataxi.passenger.models.responses.FinishJobInfo;
import com.dorletro.taxi.vinataxi.passenger.service.BackgroundService;
import com.dorletro.taxi.vinataxi.passenger.uis.TaxiErrorDialog;
import com.dorletro.taxi.vinataxi.passenger.utils.DebugLog;
import com.dorletro.taxi.vinataxi.passenger.utils.TaxiUtils;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BaseActivity extends AppCompatActivity {
    /**
     * Null whenever no timer runs; startGlobalTimer and stopGlobalTimer keep that rule so a second
     * start while running is ignored.
     */
    protected Timer globalTimer;
    protected TaxiErrorDialog disconnectedDialog;
    protected TaxiErrorDialog serverErrorDialog;
    /**
     * Set when getDriverInfo acquires a wake lock before opening the driver screen, and released
     * in onDestroy.
     */
    private PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // EventBus throws if an object that is already registered registers again, so the check
        // avoids that exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Static count shared by every screen extending this class, raised on resume and lowered
        // in onPause, so it tracks how many of them are resumed.
        TaxiApp.ACTIVITY_FOREGROUND_NUMBER++;
    }

    @Override
    protected void onPause() {
        super.onPause();
        TaxiApp.ACTIVITY_FOREGROUND_NUMBER--;
    }

    protected void stopGlobalTimer() {
        if (globalTimer != null) {
            // Timer.cancel discards scheduled tasks; nulling the field lets the next
            // startGlobalTimer build a fresh timer.
            globalTimer.cancel();
        }
        globalTimer = null;
    }

    protected void startGlobalTimer(final int interval) {
        // While a timer exists this call does nothing, so changing the interval needs
        // stopGlobalTimer first.
        if (globalTimer == null) {
            globalTimer = new Timer();
            // First run with no delay, then every interval milliseconds on the Timer's own
            // background thread, not the UI thread; for example interval 5000 runs at 0 s, about 5
            // s, about 10 s.
            globalTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    callbackGlobalTimer();
                }
            }, 0, interval);
        }
    }

    /**
     * Hook for subclasses; it runs on the timer thread, so any view work in an override has to be
     * posted to the main thread.
     */
    protected void callbackGlobalTimer() {

    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Cancelling here stops timer callbacks from reaching a destroyed screen.
        stopGlobalTimer();
        // The wake lock only turns the screen on for the driver screen; ON_AFTER_RELEASE keeps it
        // lit a while after this screen goes.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    public void showDisconnectDialog() {
        // Built once and reused; later calls only re-show it. It cannot be cancelled and has no
        // retry button, so it stays until dismissDisconnectDialog, which the NETWORK_CONNECTED
        // event calls.
        if (disconnectedDialog == null) {
            disconnectedDialog = new TaxiErrorDialog(this, "", getString(R.string.lost_connection_content),
                    R.drawable.ic_lose_network_connection);
            disconnectedDialog.setCanceledOnTouchOutside(false);
            disconnectedDialog.setCancelable(false);

            disconnectedDialog.setVisibleRetryBtn(View.GONE);
            disconnectedDialog.show();
        } else {
            if (!disconnectedDialog.isShowing())
                disconnectedDialog.show();
        }
    }

    public void dismissDisconnectDialog(){
        if (disconnectedDialog != null && disconnectedDialog.isShowing()) {
            disconnectedDialog.dismiss();
        }
    }

    public void showErrorDialog() {
        // Showing a dialog for a finishing or destroyed activity raises a window error, so the
        // request is dropped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Built once like disconnectedDialog, but with the retry button shown and wired to
        // handleRetryClickErrorDialog.
        if (serverErrorDialog == null) {
            String title = getString(R.string.error_connect_server_title);
            String content = getString(R.string.error_connect_server_content);
            int imageRes = R.drawable.ic_error_connect_to_server;
            serverErrorDialog = new TaxiErrorDialog(this, title, content, imageRes);
            serverErrorDialog.setCanceledOnTouchOutside(false);
            serverErrorDialog.setCancelable(false);
            serverErrorDialog.setVisibleRetryBtn(View.VISIBLE);
            serverErrorDialog.setOnClickRetryBtn(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleRetryClickErrorDialog();
                }
            });
            serverErrorDialog.show();
        } else {
            if (!serverErrorDialog.isShowing())
                serverErrorDialog.show();
        }
    }

    private void handleRetryClickErrorDialog(){
        // Retry closes the dialog and re-runs getCurrentJob; if that fails again its onError shows
        // this dialog again, so the user can retry until the server answers.
        dismissErrorDialog();
        getCurrentJob();
    }

    public void dismissErrorDialog() {
        if (serverErrorDialog != null && serverErrorDialog.isShowing()) {
            serverErrorDialog.dismiss();
        }
    }

    /**
     * <p><strong>Note:</strong>
     * <ul>
     * <li> 2: logout requested
     * <li> 18: reset order
     * <li> 10: Notify to passenger Finish Payment order
     * <li> 9: driver pickup
     * <li> 25: vehicle arriving
     * <li> 6: Notify passenger Driver Accepted the Job
     * <li> 100: network connected
     * <li> 101: network disconnected
     * </ul>
     *
     * @see Job
     */
    @Subscribe
    public void onEvent(NotifyMessage event) {
        // Runs on the thread that posted the event (EventBus default mode); each case maps one
        // notification to one reaction and unknown types are ignored.
        switch (event.getNotifyType()) {
            case NotifyMessageType.REQUEST_LOGOUT:
                DebugLog.e("tcp request_logout!");
                handleLogout();
                break;
            case NotifyMessageType.RESET_ORDER:
                DebugLog.e("reset_order!!!");
                // A reset re-reads the job from the server so getCurrentJob can route to the
                // screen matching its new state.
                getCurrentJob();
                break;
            case NotifyMessageType.PASSENGER_ORDER_FINISH:
                handleFinishJob(event);
                break;
            case NotifyMessageType.PASSENGER_ORDER_START:
                // Class.toString gives "class " plus the full name, so this matches only when this
                // instance's runtime class is exactly DriverAcceptActivity, and then the event is
                // ignored.
                if (!getContext().getClass().toString().equals("class " + DriverAcceptActivity.class.getName())) {
                    handleDriverPickupJob(event);
                }
                break;
            case NotifyMessageType.VEHICLE_TO:
                DebugLog.e("VEHICLE_TO");
                // The status is changed locally with no server round-trip, then the arrival voice
                // clip plays.
                TaxiApp.getInstance().getCurrentJob().setStatus(JobStatus.Reached);
                playSound(R.raw.voice_vehicle_to);
                break;
            case NotifyMessageType.PASSENGER_ORDER_DRIVER_ACCEPT:
                handleDriverAcceptJob(event);
                break;
            case NotifyMessageType.NETWORK_DISCONNECTED:
                handleDisconnectNetwork();
                break;
            case NotifyMessageType.NETWORK_CONNECTED:
                // Restarts the background service if it is not running, then closes the
                // lost-connection dialog.
                startBackgroundService();
                dismissDisconnectDialog();
                break;
            default:
                break;
        }
    }

    /**
     * logout from the app
     */
    protected void handleLogout() {
        // The background service is stopped before the stored user id, phone and logout flag are
        // reset.
        stopBackgroundService();
        //Reset user preferences
        TaxiApp.getInstance().getAppPreferences()
                .setUserId(0);
        TaxiApp.getInstance().getAppPreferences()
                .setRegisteredPhone("");
        TaxiApp.getInstance().getAppPreferences()
                .putBoolean("is_logout", true);

        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK removes every screen in the task before the splash screen
        // starts, so back cannot return to a logged-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    protected void handleDisconnectNetwork() {

    }

    /**
     * Sets the current job status to 6 and opens FinishJobActivity
     */
    protected void handleFinishJob(NotifyMessage message) {
        // Marks the shared job finished, parses the message body into FinishJobInfo and hands it
        // to FinishJobActivity under the "data" extra, then closes this screen.
        TaxiApp.getInstance().getCurrentJob().setStatus(JobStatus.Finished);
        FinishJobInfo finishJobModel = TaxiUtils.getEntity(message.getMessage(), FinishJobInfo.class);

        Intent intent = new Intent(this, FinishJobActivity.class);
        intent.putExtra("data", finishJobModel);
        startActivity(intent);
        finish();
    }

    protected void showSnackbar(String message) {
        Snackbar snackbar;
        // Anchored to the window's content root, so it works whatever layout the subclass set.
        snackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
        snackbar.show();
    }

    protected void playSound(int idRawSound) {
        try {
            MediaPlayer mp = new MediaPlayer();
            // An android.resource URI built from the package name and the raw resource id points
            // MediaPlayer at the bundled clip.
            mp.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + (idRawSound)));
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    // Each call makes its own player, and this releases it once its clip ends.
                    player.release();
                }
            });
            // prepare blocks the calling thread until the clip is ready; any failure is only
            // printed, and the caller goes on without sound.
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Driver accept and pickup both ignore the message body and refetch the job, leaving the next
     * screen to getCurrentJob.
     */
    protected void handleDriverAcceptJob(NotifyMessage message) {
        getCurrentJob();
    }

    private void handleDriverPickupJob(NotifyMessage message) {
        getCurrentJob();
    }

    protected void getCurrentJob() {
        // The request runs on a new thread and results arrive on the main thread, so onNext and
        // onError can show dialogs and start activities.
        RetrofitAdapter.getApi().getCurrentJobs()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CurrentJobResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("getCurrentJob ERROR: " + e.getMessage());
                        // Any failure, network or parsing, shows the retry dialog.
                        showErrorDialog();
                    }

                    @Override
                    public void onNext(CurrentJobResponse currentJobResponse) {
                        DebugLog.e("currentJobJson: " + new Gson().toJson(currentJobResponse));
                        if (currentJobResponse != null && currentJobResponse.getJobList() != null && currentJobResponse.getJobList().size() > 0) {
                            // Only the first job in the list is considered.
                            Job job = currentJobResponse.getJobList().get(0);
                            DebugLog.e("Status: " + job.getStatus());
                            if (job.getStatus() == JobStatus.PickedUp || job.getStatus() == JobStatus.Accepted || job.getStatus() == JobStatus.Reached) {
                                // status 3, 4 or 5: show the driver screen
                                TaxiApp.getInstance().setCurrentJob(job);
                                // On DriverAcceptActivity itself no reload happens; elsewhere the
                                // driver's details are fetched before switching screens.
                                if (!getContext().getClass().toString().equals("class " + DriverAcceptActivity.class.getName())) {
                                    getDriverInfo(job);
                                }
                            } else if (job.getStatus() == JobStatus.Dispatching || job.getStatus() == JobStatus.Pending) {
                                    // A dispatching or pending job opens FindingTaxiActivity with
                                    // call_book_vehicle false, after copying the job into the temp
                                    // job, unless this already is that screen; statuses matching
                                    // neither branch lead to no action.
                                    if (!getContext().getClass().toString().equals("class " + FindingTaxiActivity.class.getName())) {
                                        TaxiApp.getInstance().setCurrentJob(job);
                                        convertJobToLocalJobTemp(job);
                                        Intent intent = new Intent(getBaseContext(), FindingTaxiActivity.class);
                                        intent.putExtra("call_book_vehicle", false);
                                        startActivity(intent);
                                        finish();
                                    }
                            }
                        } else {
                            // With no job (null response, or a null or empty list) the user goes
                            // to the main screen, which also starts the background service.
                            startMainActivity();
                        }

                    }
                });
    }

    private void convertJobToLocalJobTemp(Job job) {
        // Copies the booking fields into the shared temp job so the finding-taxi screen sees the
        // same route, vehicle and remark as the server job; the server's vehicle taxi number fills
        // setTaxiNo.
        TaxiApp.getInstance().getTempJob().setCode(job.getCode());
        TaxiApp.getInstance().getTempJob().setType(job.getType());
        TaxiApp.getInstance().getTempJob().setRemark(job.getRemark());
        TaxiApp.getInstance().getTempJob().setVehicleType(job.getVehicleType());
        TaxiApp.getInstance().getTempJob().setVehicleId(job.getVehicleId());
        TaxiApp.getInstance().getTempJob().setTaxiNo(job.getVehicleTaxiNo());
        TaxiApp.getInstance().getTempJob().setVehicleOption(job.getVehicleOption());
        TaxiApp.getInstance().getTempJob().setFromAddress(job.getFromAddress());
        TaxiApp.getInstance().getTempJob().setFromLatitude(job.getFromLatitude());
        TaxiApp.getInstance().getTempJob().setFromLongitude(job.getFromLongitude());
        TaxiApp.getInstance().getTempJob().setToAddress(job.getToAddress());
        TaxiApp.getInstance().getTempJob().setToLatitude(job.getToLatitude());
        TaxiApp.getInstance().getTempJob().setToLongitude(job.getToLongitude());
    }

    public void getDriverInfo(final Job job) {
        // The driver is looked up by the job's vehicle id.
        RetrofitAdapter.getApi().getDriverById(new GetDriverByIdRequest(job.getVehicleId()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DriverResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure is only logged, and the user stays on the current screen.
                        DebugLog.e("LoadDriverInfo ERROR: " + e.getMessage());
                    }

                    @Override
                    public void onNext(DriverResponse driverResponse) {
                        if (driverResponse != null) {
                            // Driver and job are both stored in TaxiApp before
                            // DriverAcceptActivity starts.
                            TaxiApp.getInstance().setCurrentDriver(driverResponse);
                            TaxiApp.getInstance().setCurrentJob(job);
                            Intent intent = new Intent(BaseActivity.this, DriverAcceptActivity.class);
                            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                            // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on as
                            // soon as the lock is acquired, so the driver screen shows even if the
                            // phone was asleep; acquire sets no timeout, so the lock stays held
                            // until onDestroy releases it, which the finish below brings about.
                            @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wl = pm.newWakeLock(
                                    PowerManager.FULL_WAKE_LOCK |
                                            PowerManager.ACQUIRE_CAUSES_WAKEUP |
                                            PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
                            wl.acquire();
                            wakeLock = wl;
                            // REORDER_TO_FRONT brings an existing DriverAcceptActivity to the
                            // front instead of stacking a second one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.setAction(Intent.ACTION_SCREEN_ON);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
    }

    public void getCurrentDriverLocation() {
        // Skipped when there is no current job; the driver's position is looked up by the job's
        // vehicle id.
        if (TaxiApp.getInstance().getCurrentJob() != null) {
            RetrofitAdapter.getApi().getDriverLocationById(new GetDriverByIdRequest(TaxiApp.getInstance().getCurrentJob().getVehicleId()))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<DriverLocationResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            DebugLog.e("getLocationDriver ERROR: " + e.getMessage());
                        }

                        @Override
                        public void onNext(DriverLocationResponse driverLocation) {
                            DebugLog.e("current gps time: " + TaxiApp.getInstance().getCurrentDriver().getGpsTime());
                            if (driverLocation != null) {
                                DebugLog.e("gps time: " + driverLocation.getGpsTime());
                            }
                            // Fields are copied only when the reported GPS time differs from the
                            // stored one: stored time T and a reply with T posts nothing, while a
                            // reply with T2 updates X, Y, heading and speed and posts
                            // CHANGE_CURRENT_DRIVER_LOCATION to bus listeners.
                            if (driverLocation != null && driverLocation.getGpsTime() != TaxiApp.getInstance().getCurrentDriver().getGpsTime()) {
                                TaxiApp.getInstance().getCurrentDriver().setX(driverLocation.getX());
                                TaxiApp.getInstance().getCurrentDriver().setY(driverLocation.getY());
                                TaxiApp.getInstance().getCurrentDriver().setGpsTime(driverLocation.getGpsTime());
                                TaxiApp.getInstance().getCurrentDriver().setHeading(driverLocation.getHeading());
                                TaxiApp.getInstance().getCurrentDriver().setSpeed(driverLocation.getSpeed());

                                NotifyMessage event = new NotifyMessage();
                                event.setNotifyType(NotifyMessageType.CHANGE_CURRENT_DRIVER_LOCATION);
                                EventBus.getDefault().post(event);
                            }
                        }
                    });
        }
    }

    protected void startMainActivity() {
        // The background service is started if needed before the main screen opens and this screen
        // closes.
        startBackgroundService();
        Intent intentMain = new Intent(this, MainActivity.class);
        startActivity(intentMain);
        finish();
    }

    protected void applyLanguage() {
        Locale locale = Locale.getDefault();

        String switchLocale = "vi";
        // Stored codes: negative means unset, 0 is Vietnamese, 1 is English. When unset, the
        // device language picks and saves one, so "vi" stores 0 and "fr" stores 1 and switches to
        // "en"; any other stored value keeps the initial "vi".
        if (TaxiApp.getInstance().getAppPreferences().getDefaultLanguage() < 0) {
            if (locale != null) {
                if ("vi".equalsIgnoreCase(locale.getLanguage())) {
                    TaxiApp.getInstance().getAppPreferences().setDefaultLanguage(0);
                    switchLocale = "vi";
                } else {
                    TaxiApp.getInstance().getAppPreferences().setDefaultLanguage(1);
                    switchLocale = "en";
                }
            }
        } else if(TaxiApp.getInstance().getAppPreferences().getDefaultLanguage() == 1){
            switchLocale = "en";
        } else if(TaxiApp.getInstance().getAppPreferences().getDefaultLanguage() == 0){
            switchLocale = "vi";
        }

        // When applied, the locale becomes the JVM default and the base context's resources are
        // reconfigured, so strings loaded afterwards use it, while views already inflated keep
        // their text.
        if (!locale.getDisplayName().equalsIgnoreCase(switchLocale)) {
            Locale newLocale = new Locale(switchLocale);
            Locale.setDefault(newLocale);
            Configuration config = new Configuration();
            config.locale = newLocale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    protected void startBackgroundService() {
        // Checks the running-service list first, so startService is not sent again for a service
        // that already runs.
        if (!isBackgroundServiceRunning(BackgroundService.class.getName())) {
            startService(new Intent(getApplicationContext(), BackgroundService.class));
        }
    }

    protected void stopBackgroundService() {
        if (isBackgroundServiceRunning(BackgroundService.class.getName())) {
            stopService(new Intent(this, BackgroundService.class));
        }
    }

    protected boolean isBackgroundServiceRunning(String className_Background_Service) {
        DebugLog.d("BackgroundServiceName: "+className_Background_Service);
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE sets no limit on how many running services are listed; a match is by
        // full class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className_Background_Service.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    protected void callToPhone(String phone) {
        // ACTION_DIAL only fills the number into the dialer; no call is placed without the user.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
        startActivity(intent);
    }

    private Context getContext() {
        // Returns this activity, so the class-name checks test the concrete subclass.
        return this;
    }

    protected void requestCancelJob(int reasonId, String content) {
        // Cancels the shared current job by its id with the given reason id and text.
        RetrofitAdapter.getApi().cancelJob(new CancelJobRequest(TaxiApp.getInstance().getCurrentJob().getId(), reasonId, content))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the user stays on this screen and sees a snackbar.
                        showSnackbar(getString(R.string.cancel_job_fail));
                        DebugLog.e("CancelJob Error: " + e.getMessage());
                    }

                    @Override
                    public void onNext(Integer ok) {
                        // Any emitted value counts as success: the shared job is reset and the
                        // task cleared so MainActivity starts alone.
                        TaxiApp.getInstance().resetJob();

                        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mainIntent);
                        finish();
                    }
                });
    }
}
