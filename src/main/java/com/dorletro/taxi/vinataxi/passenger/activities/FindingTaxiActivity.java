/*
 * Shows the search for a taxi after booking, and the choices offered when the search fails.
 * bookVehicle starts the shimmer and asks the server for a job; the job id goes into TaxiApp's
 * current job, and the screen then waits for a push event. A booking error, a zero job id or a
 * PASSENGER_ORDER_PENDING event sets status and calls showFailView. status picks both the fail
 * message and what the submit button does: confirm the offered vehicle, cancel and call the
 * operator, or just call.
 */
package com.dorletro.taxi.vinataxi.passenger.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.api.RetrofitAdapter;
import com.dorletro.taxi.vinataxi.passenger.api.constants.JobStatus;
import com.dorletro.taxi.vinataxi.passenger.api.constants.ReasonCancelConstant;
import com.dorletro.taxi.vinataxi.passenger.message.NotifyMessage;
import com.dorletro.taxi.vinataxi.passenger.message.NotifyMessageType;
import com.dorletro.taxi.vinataxi.passenger.models.requests.BookVehicleRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.CancelJobRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.ConfirmJobRequest;
import com.dorletro.taxi.vinataxi.passenger.models.responses.CreateJobResponse;
import com.dorletro.taxi.vinataxi.passenger.uis.CancelJobDialog;
import com.dorletro.taxi.vinataxi.passenger.uis.ShimmerFrameLayout;
import com.dorletro.taxi.vinataxi.passenger.utils.DebugLog;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FindingTaxiActivity extends BaseActivity {
    private ShimmerFrameLayout mShimmerContainer;
    private Button mCancelJobBtn;
    /**
     * Intent extra that says whether to book on open; if it is missing, the value is true.
     */
    public static final String CALL_BOOK_VEHICLE = "call_book_vehicle";
    private LinearLayout mFailBookTaxiContainerLl;
    private TextView mFailMessageTv;
    private Button mSubmitBtn;
    /**
     * Fail reasons kept in status. The initial -1 is shown and handled the same way as BOOK_ERROR.
     */
    private final int BOOK_ERROR = 0;
    private final int NO_TAXI = 1;
    private final int DRIVER_NOT_ACCEPT = 2;
    private int status = -1;
    /**
     * Created on first use and reused afterwards.
     */
    private CancelJobDialog cancelJobDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_taxi);
        mShimmerContainer = findViewById(R.id.shimmer_frame_layout);
        mShimmerContainer.setBaseAlpha(0.2f);
        mFailBookTaxiContainerLl = findViewById(R.id.fail_find_taxi_container_ll);
        mCancelJobBtn = findViewById(R.id.cancel_job_btn);
        mCancelJobBtn.setOnClickListener(onClick);
        findViewById(R.id.close_image).setOnClickListener(onClick);
        mFailMessageTv = findViewById(R.id.message_fail_tv);
        mSubmitBtn = findViewById(R.id.submit_btn);
        mSubmitBtn.setOnClickListener(onClick);
        boolean callBookVehicle = getIntent().getBooleanExtra(CALL_BOOK_VEHICLE, true);
        // A re-created screen (a rotation) shows the fail view it had, and books again only while
        // no job id has come.
        if (savedInstanceState != null && savedInstanceState.containsKey("status")) {
            status = savedInstanceState.getInt("status");
            showFailView();
        }else if(callBookVehicle && (savedInstanceState == null || TaxiApp.getInstance().getCurrentJob().getId() == 0)) {
            bookVehicle();
        }else {
            // Without a booking, the fail view appears only for a job that is still Pending. A
            // taxi number in the temp job separates DRIVER_NOT_ACCEPT from NO_TAXI. Any other job
            // state leaves the screen unchanged.
            if(TaxiApp.getInstance().getCurrentJob().getStatus() == JobStatus.Pending) {
                if(TextUtils.isEmpty(TaxiApp.getInstance().getTempJob().getTaxiNo())) {
                    status = NO_TAXI;

                }else {
                    status = DRIVER_NOT_ACCEPT;
                }
                showFailView();
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // status is saved only while the fail view is visible. During a search the key is absent,
        // so onCreate treats the screen as still searching.
        if (mFailBookTaxiContainerLl.getVisibility() == View.VISIBLE) {
            outState.putInt("status", status);
        }
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.cancel_job_btn) {
                // The cancel dialog needs a job id from the server; until bookVehicle's reply sets
                // one, this button does nothing.
                if(TaxiApp.getInstance().getCurrentJob().getId() > 0) {
                    showDialogCancelJob();
                }
            }else if (v.getId() == R.id.close_image) {
                requestCancelJob(ReasonCancelConstant.NONE, null);
            }else if(v.getId() == R.id.submit_btn) {
                if(status == DRIVER_NOT_ACCEPT) {
                    // Confirming with state 1 answers the vehicle offered in the DRIVER_NOT_ACCEPT
                    // message; the reply decides whether the search resumes or a new booking
                    // starts.
                    confirmJobRequest(1);
                }else if (status == NO_TAXI) {
                    // call
                    cancelJobToCallOperator();
                }else {
                    // BOOK_ERROR and the initial -1 only dial the operator, without cancelling the
                    // job first.
                    callToPhone("02800000000");
                }
            }
        }
    };

    @Override
    public void onEvent(NotifyMessage message){
        super.onEvent(message);
        // Push events that arrive while the screen is finishing or destroyed are ignored.
        if(!isFinishing() && !isDestroyed()) {
            if (message.getNotifyType() == NotifyMessageType.PASSENGER_ORDER_PENDING) {
                // show fail view
                if(TextUtils.isEmpty(TaxiApp.getInstance().getTempJob().getTaxiNo())) {
                    status = NO_TAXI;

                }else {
                    status = DRIVER_NOT_ACCEPT;
                }
                showFailView();
            }
        }
    }

    private void showDialogCancelJob() {
        if(cancelJobDialog == null) {
            cancelJobDialog = new CancelJobDialog(this, new CancelJobDialog.CancelListener() {
                @Override
                public void cancelListener(int reasonId, String reason) {
                    requestCancelJob(reasonId, reason);
                }
            });
            cancelJobDialog.show();
        }else {
            if(!cancelJobDialog.isShowing()) {
                cancelJobDialog.show();
            }
        }
    }

    private void bookVehicle() {
        mShimmerContainer.startShimmerAnimation();
        mCancelJobBtn.setVisibility(View.VISIBLE);
        mFailBookTaxiContainerLl.setVisibility(View.GONE);
        // Puts the screen back into the searching state first, so this method also serves the
        // retry from confirmJobRequest.
        RetrofitAdapter.getApi().bookVehicle(new BookVehicleRequest())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CreateJobResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("CreateJob Error !!! " + e.getMessage());
                        status = BOOK_ERROR;
                        showFailView();
                    }

                    @Override
                    public void onNext(CreateJobResponse createJobResponse) {
                        DebugLog.e("JSON: " + new Gson().toJson(createJobResponse));
                        // A null reply confirms the job with state 1 if a job id already exists.
                        // With no job id, nothing changes and the shimmer keeps running.
                        if(createJobResponse == null) {
                            if( TaxiApp.getInstance().getCurrentJob().getId() > 0) {
                                confirmJobRequest(1);
                            }
                        }else {
                            // Job id 0 means no job was made, so the temp job's taxi and vehicle
                            // are cleared and the NO_TAXI text is shown. A non-zero id is stored
                            // with status Dispatching, and the screen keeps searching until a push
                            // event arrives.
                            if (createJobResponse.getJobId() == 0) {
                                TaxiApp.getInstance().getTempJob().setTaxiNo("");
                                TaxiApp.getInstance().getTempJob().setVehicleId(0);
                                status = NO_TAXI;
                                showFailView();
                            } else {
                                TaxiApp.getInstance().getCurrentJob().setId(createJobResponse.getJobId());
                                TaxiApp.getInstance().getCurrentJob().setStatus(JobStatus.Dispatching);
                            }
                        }
                    }
                });
    }

    private void showFailView() {
        mCancelJobBtn.setVisibility(View.GONE);
        mShimmerContainer.stopShimmerAnimation();
        if(cancelJobDialog != null && cancelJobDialog.isShowing()) {
            cancelJobDialog.dismiss();
        }
        mFailBookTaxiContainerLl.setVisibility(View.VISIBLE);
        if(status == DRIVER_NOT_ACCEPT) {
            // The temp job's taxi number is passed twice into the string's format arguments.
            mFailMessageTv.setText(Html.fromHtml(getString(R.string.order_pending_select_vehicle, TaxiApp.getInstance().getTempJob().getTaxiNo(), TaxiApp.getInstance().getTempJob().getTaxiNo())));
            mSubmitBtn.setText(getString(R.string.yes));
        }else if (status == NO_TAXI){
            mFailMessageTv.setText(Html.fromHtml(getString(R.string.order_pending)));
            mSubmitBtn.setText(getString(R.string.call_operator));
        }else {
            mFailMessageTv.setText(getString(R.string.can_not_find_taxi_for_you));
            mSubmitBtn.setText(getString(R.string.call_operator));
        }
    }

    public void cancelJobToCallOperator() {
        // Cancels the current job with no reason. Any reply value counts as success: the operator
        // is dialled, the job is reset and the screen closes. On error, only a log line is written
        // and the fail view stays.
        RetrofitAdapter.getApi().cancelJob(new CancelJobRequest(TaxiApp.getInstance().getCurrentJob().getId(), ReasonCancelConstant.NONE, null))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e(e.getMessage());
                    }

                    @Override
                    public void onNext(Integer i) {
                        // call to operator
                        callToPhone("02800000000");
                        TaxiApp.getInstance().resetJob();
                        finish();
                    }
                });
    }

    @Override
    public void onBackPressed() {

    }

    public void confirmJobRequest(int state){
        RetrofitAdapter.getApi().confirmJob(new ConfirmJobRequest(TaxiApp.getInstance().getCurrentJob().getId(), state))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showSnackbar(getString(R.string.error_server));
                    }

                    @Override
                    public void onNext(Integer state) {
                        // Reply 0 returns to the searching view with the same job; any other reply
                        // books a new vehicle. A network error shows only a snackbar and leaves
                        // the fail view in place.
                        if(state == 0) {
                            // confirm ok
                            mShimmerContainer.startShimmerAnimation();
                            mCancelJobBtn.setVisibility(View.VISIBLE);
                            mFailBookTaxiContainerLl.setVisibility(View.GONE);
                        }else {
                            bookVehicle();
                        }
                    }
                });
    }
}
