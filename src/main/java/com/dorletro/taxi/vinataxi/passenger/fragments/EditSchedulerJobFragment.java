package com.dorletro.taxi.vinataxi.passenger.fragments;

import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.activities.TaxiApp;
import com.dorletro.taxi.vinataxi.passenger.api.RetrofitAdapter;
import com.dorletro.taxi.vinataxi.passenger.api.constants.VehicleType;
import com.dorletro.taxi.vinataxi.passenger.models.LocalJob;
import com.dorletro.taxi.vinataxi.passenger.models.requests.UpdateScheduleRequest;
import com.dorletro.taxi.vinataxi.passenger.utils.DebugLog;

import java.text.SimpleDateFormat;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The booking screen on a scheduled booking. SchedulerJobDetailActivity puts the schedule into the
 * temp job before adding this fragment. Where the booking screen books, this saves the schedule.
 */
public class EditSchedulerJobFragment extends BookVehicleFragment {

    @Override
    protected void initView() {
        super.initView();
        LocalJob job = TaxiApp.getInstance().getTempJob();
        schedulerTime = job.getSchedulerTime();
        if (schedulerTime > 0) {
            mScheduleTimeTv.setText(new SimpleDateFormat("HH:mm dd/MM").format(schedulerTime));
        }
        mRemarkTv.setText(job.getRemark());
        // Tabs start as [seven, any, four] with "any" selected.
        if (job.getVehicleType() == VehicleType.SEVEN_SEAT) {
            mTabLayout.getTabAt(0).select();
        } else if (job.getVehicleType() == VehicleType.FOUR_SEAT) {
            mTabLayout.getTabAt(2).select();
        }
        mBookVehicleBtn.setText(getString(R.string.edit_scheduler_save));
    }

    /**
     * The map comes after the first resume, so the schedule's markers are drawn here.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        viewFromMarker();
        viewToMarker();
    }

    /**
     * Called after the confirm dialog. Remark and code are taken as shown, so clearing them clears
     * them in the schedule too.
     */
    @Override
    protected void bookTaxiHandle() {
        LocalJob job = TaxiApp.getInstance().getTempJob();
        job.setVehicleType(getVehicleType());
        job.setType(getPriceType());
        job.setRemark(mRemarkTv.getText().toString());
        if (!getString(R.string.promotion).equals(mPromotionCodeTv.getText().toString())) {
            job.setCode(mPromotionCodeTv.getText().toString());
        }
        job.setSchedulerTime(schedulerTime);

        UpdateScheduleRequest request = new UpdateScheduleRequest(job.getSchedulerId(), job.getSchedulerTime(),
                (int) (job.getFromLongitude() * 1E6), (int) (job.getFromLatitude() * 1E6), job.getFromAddress(),
                (int) (job.getToLongitude() * 1E6), (int) (job.getToLatitude() * 1E6), job.getToAddress(),
                job.getVehicleType(), job.getRemark(), job.getCode(), job.getType());
        RetrofitAdapter.getApi().updateSchedule(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("updateSchedule Error: " + e.getMessage());
                        showUpdateResult(3);
                    }

                    @Override
                    public void onNext(Integer i) {
                        // 1: saved, 2: invalid time, other: failed
                        showUpdateResult(i);
                    }
                });
    }

    /**
     * Saved goes back to the schedule list. A failure stays here, so the passenger can change the
     * booking and save again.
     */
    private void showUpdateResult(int status) {
        // A late answer after the screen was left is dropped.
        if (!isAdded()) return;
        if (status == 1) {
            Toast.makeText(getContext(), getString(R.string.edit_scheduler_success), Toast.LENGTH_LONG).show();
            getActivity().finish();
            return;
        }
        String message = status == 2 ? getString(R.string.time_scheduler_error) : getString(R.string.book_scheduler_fail);
        Snackbar snackbar = Snackbar.make(getView(), message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blue));
        snackbar.show();
    }
}
