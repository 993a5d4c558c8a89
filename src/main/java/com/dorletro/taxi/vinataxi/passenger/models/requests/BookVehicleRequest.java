package com.dorletro.taxi.vinataxi.passenger.models.requests;

import com.dorletro.taxi.vinataxi.passenger.activities.TaxiApp;
import com.dorletro.taxi.vinataxi.passenger.models.LocalJob;

/**
 * Field names are the JSON keys. Built from the temp job, which the booking screen fills just
 * before; coordinates become degrees times 1,000,000, x longitude and y latitude.
 */
public class BookVehicleRequest {
    public BookVehicleRequest() {
        LocalJob job = TaxiApp.getInstance().getTempJob();
        fromX = (int) (job.getFromLongitude() * 1E06);
        fromY = (int) (job.getFromLatitude() * 1E06);
        fromAddress = job.getFromAddress();
        toX = (int) (job.getToLongitude() * 1E06);
        toY = (int) (job.getToLatitude() * 1E06);
        toAddress = job.getToAddress();
        vehicleType = job.getVehicleType();
        vehicleOption = job.getVehicleOption();
        vehicleId = job.getVehicleId();
        taxiNo = job.getTaxiNo();
        remark = job.getRemark();
        code = job.getCode();
        type = job.getType();
    }

    private int fromX;
    private int fromY;
    private String fromAddress;
    private int toX;
    private int toY;
    private String toAddress;
    private int vehicleType;
    private int vehicleOption;
    private int vehicleId;
    private String taxiNo;
    private String remark;
    private String code;
    private int type;
}
