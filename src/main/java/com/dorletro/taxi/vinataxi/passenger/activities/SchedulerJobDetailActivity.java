/*
 * Loads one scheduled trip by the id passed in the "id" extra and opens it for editing. The reply
 * is copied into a new LocalJob that becomes the app's temp job, and then EditSchedulerJobFragment
 * replaces the content frame. Both the back icon and onDestroy reset the temp job, so an edit left
 * unfinished does not stay in the shared job.
 */
package com.dorletro.taxi.vinataxi.passenger.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.api.RetrofitAdapter;
import com.dorletro.taxi.vinataxi.passenger.fragments.EditSchedulerJobFragment;
import com.dorletro.taxi.vinataxi.passenger.models.LocalJob;
import com.dorletro.taxi.vinataxi.passenger.models.requests.SchedulerDetailRequest;
import com.dorletro.taxi.vinataxi.passenger.models.responses.SchedulerDetailResponse;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SchedulerJobDetailActivity extends BaseActivity {
    private int schedulerId;
    private Subscription subscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scheduler_job_detail);

        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the shared temp job before leaving; onDestroy resets it as well.
                TaxiApp.getInstance().resetJob();
                finish();
            }
        });

        // A missing extra gives 0, which is still sent to the server as the id.
        schedulerId = getIntent().getIntExtra("id", 0);

        loadSchedulerJob();
    }

    private void loadSchedulerJob() {
        subscription = RetrofitAdapter.getApi().getScheduleJobDetail(new SchedulerDetailRequest(schedulerId))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SchedulerDetailResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed load only shows a snackbar and the edit fragment is not added;
                        // a null reply is passed over in the same way, without any message.
                        showSnackbar(getString(R.string.error_server));
                    }

                    @Override
                    public void onNext(SchedulerDetailResponse response) {
                        if (response != null) {
                            handleData(response);
                        }
                    }
                });
    }

    private void handleData(SchedulerDetailResponse response) {
        // Copies the fields one by one into a new LocalJob; the schedule id goes into the
        // scheduler id field, and the time comes from getTimeFromInt2010.
        LocalJob job = new LocalJob();
        job.setSchedulerId(response.getId());
        job.setFromLatitude(response.getFromLatitude());
        job.setFromLongitude(response.getFromLongitude());
        job.setFromAddress(response.getFromAddress());
        job.setToLatitude(response.getToLatitude());
        job.setToLongitude(response.getToLongitude());
        job.setToAddress(response.getToAddress());
        job.setVehicleType(response.getVehicleType());
        job.setRemark(response.getRemark());
        job.setCode(response.getCode());
        job.setType(response.getType());
        job.setSchedulerTime(response.getTimeFromInt2010());


        // The job is stored before the fragment transaction, so it is already the temp job when
        // the fragment is created.
        TaxiApp.getInstance().setTempJob(job);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame_layout, new EditSchedulerJobFragment())
                .commit();
    }

    @Override
    protected void onDestroy() {
        // A detail still on its way would set the temp job again and add the fragment to a
        // destroyed screen.
        subscription.unsubscribe();
        TaxiApp.getInstance().resetJob();
        super.onDestroy();
    }
}
