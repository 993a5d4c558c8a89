/*
 * Shows one past trip: it loads the trip detail for the job id passed in the intent, fills in the
 * driver, fare, remark, times and rating, marks pickup and drop-off on a map, draws the driver's
 * recorded route, and lets the passenger rate an unrated driver. The map and the detail response
 * arrive independently and in either order, so onMapReady and viewDetail both lead to viewMap,
 * each only once the other has arrived. viewMap starts drawPolyline, which fetches the route
 * points and retries on error. Every request runs on a new thread, delivers to the main thread and
 * is held in subscriptions until onDestroy.
 */
package com.dorletro.taxi.vinataxi.passenger.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.api.RetrofitAdapter;
import com.dorletro.taxi.vinataxi.passenger.models.requests.GetWayPointHistoryRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.HistoryDetailRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.UpdateDriverRatingRequest;
import com.dorletro.taxi.vinataxi.passenger.models.responses.DriverPointHistory;
import com.dorletro.taxi.vinataxi.passenger.models.responses.HistoryDetailResponse;
import com.dorletro.taxi.vinataxi.passenger.utils.DateUtils;
import com.dorletro.taxi.vinataxi.passenger.utils.DebugLog;
import com.dorletro.taxi.vinataxi.passenger.utils.TaxiUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class JobDetailHistoryActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs; viewDetail checks it to decide whether the map can be drawn yet.
     */
    private GoogleMap mGoogleMap;

    /**
     * Read from the intent extra "jobId", 0 if absent; the detail, route and rating requests all
     * use it.
     */
    private int jobId;

    /**
     * Null until a non-null detail response arrives; after a successful rating, submitRating
     * writes the new stars and comment into it so viewRating can redraw without a refetch.
     */
    private HistoryDetailResponse detailJob;

    private LinearLayout mLoadingLl;
    private LinearLayout mErrorLl;

    /**
     * Created on first use in showRating and reused afterwards, so the stars and text entered
     * earlier stay in it between openings.
     */
    private Dialog mRatingDialog;

    /**
     * Kept so viewMap can frame the camera from the placed markers' positions.
     */
    private Marker fromMarker;

    private Marker toMarker;

    /**
     * Retry budget for the route request, never reset: with 3, errors retry at counts 3, 2 and 1,
     * then the fourth error finds 0 and stops, so one request plus at most three retries.
     */
    private int countLoadTracking = 3;

    /** The detail, route and rating requests; onDestroy drops those still pending. */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_job_detail);

        // With the key missing this is 0, and the requests go out with job id 0.
        jobId = getIntent().getIntExtra("jobId", 0);

        mLoadingLl = findViewById(R.id.loading_ll);
        // Loading shows at once because the detail request starts at the end of onCreate.
        mLoadingLl.setVisibility(View.VISIBLE);

        mErrorLl = findViewById(R.id.error_ll);
        mErrorLl.setVisibility(View.GONE);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_fragment);
        // onMapReady comes back later and may arrive before or after the detail response.
        if (mapFragment != null)
            mapFragment.getMapAsync(this);

        findViewById(R.id.back_img).setOnClickListener(onClick);
        findViewById(R.id.reload_tv).setOnClickListener(onClick);

        getDetailJob();
    }

    /**
     * Also run by the reload button after a failure; it shows loading again and replaces the error
     * panel only when a response or error comes back.
     */
    private void getDetailJob() {
        mLoadingLl.setVisibility(View.VISIBLE);

        subscriptions.add(RetrofitAdapter.getApi().getHistoryDetailJob(new HistoryDetailRequest(jobId))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HistoryDetailResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request leaves the error panel with its reload button as the
                        // only way to retry.
                        mLoadingLl.setVisibility(View.GONE);
                        mErrorLl.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(HistoryDetailResponse historyDetailResponse) {
                        DebugLog.e("detail: " + new Gson().toJson(historyDetailResponse));
                        // A null body is handled like a failure: error panel shown, nothing filled
                        // in.
                        if (historyDetailResponse != null) {
                            mErrorLl.setVisibility(View.GONE);
                            detailJob = historyDetailResponse;
                            // Views are filled before the loading panel is hidden, so the empty
                            // layout never shows.
                            viewDetail();
                            mLoadingLl.setVisibility(View.GONE);
                        } else {
                            mErrorLl.setVisibility(View.VISIBLE);
                            mLoadingLl.setVisibility(View.GONE);
                        }
                    }
                }));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;

        // If the detail has not arrived yet, viewDetail draws the map later once it does.
        if (mGoogleMap != null && detailJob != null) {
            // Returning true consumes every marker tap, so the map does not run its default
            // response of moving the camera and showing the info window.
            mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    return true;
                }
            });
            viewMap();
        }
    }

    /**
     * The rating button only gets its listener in viewRating, after the detail loaded, so
     * detailJob is set whenever this runs.
     */
    private void showRating() {
        if (mRatingDialog == null) {
            mRatingDialog = new Dialog(this, R.style.Theme_Transparent);
            mRatingDialog.setContentView(R.layout.layout_rating_dialog);

            final RatingBar mRatingBar = mRatingDialog.findViewById(R.id.rating_bar);
            final EditText mCommentEdt = mRatingDialog.findViewById(R.id.input_content_edt);
            mRatingDialog.findViewById(R.id.negative_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRatingDialog.dismiss();
                }
            });
            mRatingDialog.findViewById(R.id.positive_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRatingDialog.dismiss();
                    // The rating is cast to int, so 3.5 stars is sent as 3.
                    submitRating((int) mRatingBar.getRating(), mCommentEdt.getText().toString());
                }
            });
        }
        mRatingDialog.show();
    }

    private void submitRating(final int star, final String comment) {
        // Offline, only a snackbar is shown and the entered rating is not kept for a later
        // attempt.
        if (!TaxiUtils.isNetworkConnected(this)) {
            showSnackbar(getString(R.string.lost_connection_content));
            return;
        }

        UpdateDriverRatingRequest request = new UpdateDriverRatingRequest(jobId, detailJob.getDriverId(), star, comment);

        subscriptions.add(RetrofitAdapter.getApi().updateDriverRating(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.d("submitRating ERROR: " + e.getMessage());
                        showSnackbar(getString(R.string.error_server));
                    }

                    @Override
                    public void onNext(Integer integer) {
                        // The returned integer is ignored; success alone updates the cached detail
                        // and swaps the button for the stars and comment.
                        detailJob.setDriverRating(star);
                        detailJob.setComment(comment);
                        viewRating();
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        // Cancels pending detail, route and rating requests so their callbacks do not touch views
        // of a destroyed activity.
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The dialog is dismissed whenever the screen stops so it is not left showing; the reused
        // dialog keeps its entered values.
        if (mRatingDialog != null && mRatingDialog.isShowing()) {
            mRatingDialog.dismiss();
        }
    }

    /**
     * Draws the map now if it is already ready; otherwise onMapReady does it when the map arrives.
     */
    private void viewDetail() {
        if(mGoogleMap != null)
            viewMap();

        viewDriverInfo();
        viewMoney();
        viewRating();

        ((TextView) findViewById(R.id.drop_off_time_tv)).setText(DateUtils.getDateByFormat(detailJob.getToTime(),
                "HH:mm dd/MM/yyyy"));

        LinearLayout remarkContainer = findViewById(R.id.remark_container_ll);
        // TextUtils.isEmpty covers both null and "", and either hides the whole remark section.
        if(TextUtils.isEmpty(detailJob.getRemark())){
            remarkContainer.setVisibility(View.GONE);
        }else{
            ((TextView) findViewById(R.id.remark_tv)).setText(detailJob.getRemark());
        }
    }

    private void viewRating() {
        RatingBar mRatingBar = findViewById(R.id.rating_bar);
        TextView mContentRating = findViewById(R.id.content_rating_tv);
        Button mRatingBtn = findViewById(R.id.rating_btn);

        // A driver rating above 0 means the trip was rated: stars and comment show and the button
        // hides; 0 or less hides the stars and makes the button open the dialog.
        if(detailJob.getDriverRating() > 0){
            mRatingBtn.setVisibility(View.GONE);
            mContentRating.setText(detailJob.getComment());
            // Truncated to whole stars, so a stored 4.5 shows as 4.
            mRatingBar.setRating((int) detailJob.getDriverRating());
            mRatingBar.setVisibility(View.VISIBLE);
        }else{
            mRatingBar.setVisibility(View.GONE);
            mRatingBtn.setOnClickListener(onClick);
        }
    }

    private void viewMoney() {
        TextView mTotalMoneyTv = findViewById(R.id.total_money_tv);
        TextView promotionInfo = findViewById(R.id.promotion_info_tv);

        // With a promotion the shown total is the net price: amount 100000 and promotion 20000
        // show 80000 followed by the R.string.d suffix, and the promotion line names the discount
        // and its code.
        if(detailJob.getPromotionAmount() > 0){
            mTotalMoneyTv.setText(TaxiUtils.formatIntegerNumber(detailJob.getAmount() - detailJob.getPromotionAmount())
                    + getString(R.string.d));
            promotionInfo.setText(getString(R.string.promotion_info, TaxiUtils.formatIntegerNumber(detailJob.getPromotionAmount()), detailJob.getPromotionCode()));
        }else{
            mTotalMoneyTv.setText(TaxiUtils.formatIntegerNumber(detailJob.getAmount())
                    + getString(R.string.d));
            promotionInfo.setVisibility(View.GONE);
        }
    }

    private void viewDriverInfo() {
        ImageView mAvatarDriverImg = findViewById(R.id.avatar_driver);
        // Without photo bytes the avatar keeps the image set in the layout.
        if (detailJob.getDriverPhoto() != null) {
            mAvatarDriverImg.setImageBitmap(BitmapFactory.decodeByteArray(detailJob.getDriverPhoto(), 0,
                    detailJob.getDriverPhoto().length));
        }

        ((TextView) findViewById(R.id.driver_name_tv)).setText(detailJob.getDriverName());
        ((TextView) findViewById(R.id.place_tv)).setText(detailJob.getPlace());
        ((TextView) findViewById(R.id.taxi_no_tv)).setText(detailJob.getVehicle());
        ((TextView) findViewById(R.id.time_pickup)).setText(getString(R.string.time_pickup_job, DateUtils.getDateByFormat(detailJob.getFromTime(),
                "HH:mm dd/MM/yyyy")));
    }

    /**
     * Each end with coordinates gets a marker labelled with the address text before its first
     * comma, so "12 Main St, Ward 3" shows "12 Main St"; with no comma, or one at position 0, the
     * whole address is used.
     */
    private void viewMap() {
        if (detailJob.getFromLatLng() != null) {
            Bitmap pickupMarker;
            int index = detailJob.getFromAddress().indexOf(",");
            if(index > 0){
                pickupMarker = createBitmapMarker(R.drawable.marker_pickup, detailJob.getFromAddress().substring(0, index));
            }else{
                pickupMarker = createBitmapMarker(R.drawable.marker_pickup, detailJob.getFromAddress());
            }

            MarkerOptions pickupOptions;
            // createBitmapMarker returns null on failure, and then the plain drawable is used
            // without a label.
            if (pickupMarker == null) {
                pickupOptions = new MarkerOptions().position(detailJob.getFromLatLng())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_pickup));
            }else{
                pickupOptions = new MarkerOptions().position(detailJob.getFromLatLng())
                        .icon(BitmapDescriptorFactory.fromBitmap(pickupMarker));
            }
            fromMarker = mGoogleMap.addMarker(pickupOptions);
            fromMarker.showInfoWindow();
            // The descriptor draws from the bitmap, so it is recycled only once the marker has it.
            if (pickupMarker != null) {
                pickupMarker.recycle();
            }
        }

        if (detailJob.getToLatLng() != null) {
            Bitmap dropOffMarker;
            int index = detailJob.getToAddress().indexOf(",");
            if(index > 0){
                dropOffMarker = createBitmapMarker(R.drawable.marker_drop_off, detailJob.getToAddress().substring(0, index));
            }else{
                dropOffMarker = createBitmapMarker(R.drawable.marker_drop_off, detailJob.getToAddress());
            }

            MarkerOptions dropOffOptions;
            if (dropOffMarker == null) {
                dropOffOptions = new MarkerOptions().position(detailJob.getToLatLng())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_drop_off));
            }else{
                dropOffOptions = new MarkerOptions().position(detailJob.getToLatLng())
                        .icon(BitmapDescriptorFactory.fromBitmap(dropOffMarker));
            }
            toMarker = mGoogleMap.addMarker(dropOffOptions);
            toMarker.showInfoWindow();
            if (dropOffMarker != null) {
                dropOffMarker.recycle();
            }
        }

        // Route loading starts here, so it runs only once both the map and the detail are present,
        // which drawTrip relies on for mGoogleMap.
        drawPolyline();

        // Both markers: the camera fits both; only pickup: zoom 16 on it; only drop-off: the
        // camera stays where it is.
        if(fromMarker != null && toMarker != null){
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int padding = getResources().getDimensionPixelOffset(R.dimen.dp_110);

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            builder.include(fromMarker.getPosition());

            builder.include(toMarker.getPosition());

            LatLngBounds bounds = builder.build();

            CameraUpdate update;
            // The arguments are bounds, width, height and padding, so the dp_110 dimension becomes
            // the box height and 5 pixels the padding; a screen 100 pixels wide or less uses a 200
            // by 110 box with padding 10.
            if (width > 100) {
                update = CameraUpdateFactory.newLatLngBounds(bounds, width, padding, 5);

            } else {
                update = CameraUpdateFactory.newLatLngBounds(bounds, 200, 110, 10);

            }
            mGoogleMap.animateCamera(update);
        }else if(fromMarker != null){
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(fromMarker.getPosition(), 16f));
        }
    }

    /**
     * Renders the custom marker layout to a bitmap: inflate it, set icon and label, measure with
     * no size limits so it takes its natural size, lay it out at that size and draw it onto an
     * ARGB_8888 bitmap. Any exception, such as a zero measured size rejected by createBitmap, is
     * printed and null returned.
     */
    private Bitmap createBitmapMarker(int idIcon, String label) {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout markerView = new RelativeLayout(this);
            inflater.inflate(R.layout.layout_custom_marker_history_detail, markerView, true);
            ImageView markerIcon = markerView.findViewById(R.id.marker_image);
            markerIcon.setBackgroundResource(idIcon);
            ((TextView) markerView.findViewById(R.id.address_tv)).setText(label);

            markerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // UNSPECIFIED lets the label widen the view to fit the full text instead of being cut
            // to a parent's size.
            markerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
            Bitmap b = Bitmap.createBitmap(markerView.getMeasuredWidth(),
                    markerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            markerView.draw(c);
            return b;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The route request is added to subscriptions like the others, so a retry started in onError
     * is also cancelled by onDestroy.
     */
    private void drawPolyline() {
        subscriptions.add(RetrofitAdapter.getApi().getDriverPointHistories(new GetWayPointHistoryRequest(jobId))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DriverPointHistory>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("loadHistoryDriver error: " + e.getMessage());
                        // Retrying before the decrement is safe because drawPolyline only
                        // subscribes and returns; the count is lowered before any new result can
                        // arrive.
                        if (countLoadTracking > 0) {
                            drawPolyline();
                        }
                        countLoadTracking--;
                    }

                    @Override
                    public void onNext(List<DriverPointHistory> driverPoints) {
                        DebugLog.e("history: " + new Gson().toJson(driverPoints));
                        // A null or empty list draws nothing; otherwise each point's LatLng is
                        // kept in the order received.
                        if (driverPoints != null && driverPoints.size() > 0) {
                            ArrayList<LatLng> points = new ArrayList<>();
                            for (int i = 0; i < driverPoints.size(); i++) {
                                points.add(driverPoints.get(i).getLatLng());
                            }
                            drawTrip(points);
                        }
                    }
                }));
    }

    /**
     * Draws one blue 6-pixel line through the points in order; it assumes mGoogleMap is set.
     */
    private void drawTrip(ArrayList<LatLng> points) {
        if (points != null && points.size() > 0) {
            mGoogleMap.addPolyline(new PolylineOptions().color(Color.BLUE)
                    .width(6f)).setPoints(points);
        }
    }

    /**
     * Shared by the back image, the reload text and the rating button, told apart by view id.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.reload_tv){
                getDetailJob();
            }else if(v.getId() == R.id.back_img)
                finish();
            else if(v.getId() == R.id.rating_btn)
                showRating();
        }
    };
}
