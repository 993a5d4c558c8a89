/*
 * Supplies the inside of Google Map info windows for vehicle markers, reusing one inflated view
 * for every marker. getInfoContents fills taxi number and plate from a Vehicle tag. When the
 * vehicle differs from the last one, it shows a grey placeholder and starts loadAvatar. lastMarker
 * and vehicleId are shared state: getInfoContents sets them, and the asynchronous reply checks
 * them before drawing. The map draws info windows as snapshots, so the reply calls showInfoWindow
 * again to make the new avatar appear.
 */
package com.dorletro.taxi.vinataxi.passenger.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.api.RetrofitAdapter;
import com.dorletro.taxi.vinataxi.passenger.models.Vehicle;
import com.dorletro.taxi.vinataxi.passenger.models.requests.GetDriverByIdRequest;
import com.dorletro.taxi.vinataxi.passenger.utils.DebugLog;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GoogleInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private Context context;
    /**
     * Inflated once with no parent and returned for every marker, so its texts and image always
     * show the last vehicle bound.
     */
    private View infoContentView;
    private ImageView mAvatarImg;
    private Marker lastMarker;
    private int vehicleId;

    public GoogleInfoWindowAdapter(Context context) {
        this.context = context;
        infoContentView = LayoutInflater.from(context).inflate(R.layout.layout_info_map, null);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the default window frame and makes the map ask getInfoContents for
        // the inside.
        return null;
    }

    @Override
    public View getInfoContents(final Marker marker) {
        // Rebinding runs only for a different marker id; showing the same marker again, as
        // loadAvatar does, returns the view unchanged and starts no new load.
        if(lastMarker == null || !lastMarker.getId().equals(marker.getId())){
            if(lastMarker == null) {
                DebugLog.e("lasmaker == null");
            }else{
                DebugLog.e("markerId: " + lastMarker.getId() + "  ;  " + marker.getId());
            }
            lastMarker = marker;
            // Markers without a Vehicle tag get the view as it was last filled.
            if (marker.getTag() != null && marker.getTag() instanceof Vehicle) {
                Vehicle vehicle = (Vehicle) marker.getTag();

                TextView driverNameTv = infoContentView.findViewById(R.id.driver_name_tv);
                driverNameTv.setText(vehicle.getTaxiNo());

                TextView placeTv = infoContentView.findViewById(R.id.place_tv);
                placeTv.setText(vehicle.getPlate());

                mAvatarImg = infoContentView.findViewById(R.id.avatar_driver_img);

                DebugLog.e("vehecleId: " + vehicleId + "  ;  " + vehicle.getId());
                // Reload the avatar only when a different vehicle is shown
                if (vehicle.getId() != vehicleId) {
                    // The placeholder replaces the previous vehicle's avatar until the new bytes
                    // arrive.
                    mAvatarImg.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_grey_avatar));
                    // Updated before the request starts, so a reply for an earlier vehicle fails
                    // the id check in onNext.
                    vehicleId = vehicle.getId();
                    loadAvatar(vehicle.getId(), marker);
                }
            }
        }
        return infoContentView;
    }

    /**
     * When the bytes arrive for the vehicle still shown, the bitmap is set and the info window of
     * lastMarker, the most recently shown marker, is opened again so the map redraws it.
     */
    private void loadAvatar(int vehicleId, final Marker marker) {
        DebugLog.e("loadAvar: " + vehicleId);
        RetrofitAdapter.getApi().getAvatarDriver(new GetDriverByIdRequest(vehicleId))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<byte[]>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("error : " + e.getMessage());
                    }

                    @Override
                    public void onNext(byte[] bytes) {
                        DebugLog.e("byte: " + (bytes == null ? 0 : bytes.length));
                        // Null or empty bytes, or a late answer for a vehicle no longer shown,
                        // leave the image in place. Errors are only logged.
                        if (mAvatarImg != null && vehicleId == GoogleInfoWindowAdapter.this.vehicleId && bytes != null && bytes.length > 0) {
                            Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            mAvatarImg.setImageBitmap(bm);
                            if(lastMarker != null) {
                                DebugLog.e("marker show");
                                lastMarker.showInfoWindow();
                            }
                        }
                    }
                });
    }
}
