/*
 * Holds one taxi order as exchanged with the server as JSON, each field bound to its JSON key
 * through Gson's SerializedName. Point coordinates arrive as integers holding degrees times
 * 1,000,000, with X the longitude and Y the latitude. The degree getters divide them by 1,000,000,
 * and the LatLng helpers build Google Maps points from them. The constructor runs reset, so a new
 * order starts with zeroed ids, coordinates, vehicle and type and an empty promotion code.
 */
package com.dorletro.taxi.vinataxi.passenger.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Job {

    /**
     * Gson matches on the annotation value, not the field name, so a field can be renamed freely
     * but changing a key breaks parsing of server data.
     */
    @SerializedName("Id")
    private int id;
    /**
     * Bound to the JSON key PassgerId exactly as written here.
     */
    @SerializedName("PassgerId")

    private int passengerId;
    @SerializedName("PhoneNumber")

    private String phoneNumber;
    @SerializedName("FromAddress")

    private String fromAddress;
    /**
     * Start longitude in degrees times 1,000,000, so 106700000 means 106.7; 0 means unset to
     * getFromLatLng.
     */
    @SerializedName("FromX")

    private int fromX;
    /**
     * Start latitude, scaled the same way as fromX.
     */
    @SerializedName("FromY")

    private int fromY;
    @SerializedName("ToAddress")

    private String toAddress;
    /**
     * Destination longitude and latitude, scaled by 1,000,000 like the start point.
     */
    @SerializedName("ToX")

    private int toX;
    @SerializedName("ToY")

    private int toY;
    /**
     * Kept as the raw integer from PickupX and PickupY; no getter here scales these to degrees.
     */
    @SerializedName("PickupX")

    private int pickupLongitude;
    @SerializedName("PickupY")

    private int pickupLatitude;
    @SerializedName("ArrivalX")

    private int arrivalLongitude;
    @SerializedName("ArrivalY")

    private int arrivalLatitude;
    @SerializedName("Remark")

    private String remark;
    @SerializedName("JobTime")

    private int jobTime;
    @SerializedName("PickupTime")
    private int pickupTime;
    @SerializedName("EnterTime")
    private int enterTime;
    @SerializedName("FinishTime")
    private int finishTime;
    @SerializedName("VehicleOption")
    private int vehicleOption;
    @SerializedName("DriverOption")

    private int driverOption;
    @SerializedName("Status")

    private int status;
    /**
     * Held as a long, unlike the int job, pickup, enter and finish times.
     */
    @SerializedName("StatusTime")

    private long statusTime;
    @SerializedName("PreferDriverId")

    private int preferDriverId;
    @SerializedName("PreferVehicleTaxiNo")

    private String preferVehicleTaxiNo;
    @SerializedName("DriverId")

    private int driverId;
    @SerializedName("VehicleId")

    private int vehicleId;
    @SerializedName("CompanyId")

    private int companyId;
    @SerializedName("VehicleTaxiNo")

    private String vehicleTaxiNo;
    /**
     * Its key is lower-case vehicleType, unlike the capitalised keys around it; Gson matches names
     * exactly, so the server must send this case.
     */
    @SerializedName("vehicleType")
    private int vehicleType;
    @SerializedName("LastModified")
    private long lastModified;
    @SerializedName("DriverLastModifiedTime")
    private long driverLastModifiedTime;
    @SerializedName("Type")
    private int type;
    /**
     * Promotion code for the order; reset sets it to an empty string, so a new Job holds "" rather
     * than null.
     */
    @SerializedName("PromotionCode")
    private String code;
    @SerializedName("Amount")
    private int amount;
    /**
     * Discount granted by the promotion, read from the Discount key.
     */
    @SerializedName("Discount")
    private int promotionAmount;
    /**
     * Has no setter, so only Gson deserialisation changes it from 0.0.
     */
    @SerializedName("Distance")
    private double distance;
    @SerializedName("Tip")
    private int tip;

    /**
     * When a class has a no-argument constructor Gson calls it, so these reset values apply first
     * and any key missing from the JSON keeps them.
     */
    public Job() {
        reset();
    }

    /**
     * Clears only id, driver, both points, vehicle type and id, promotion code and type, so the
     * object can be reused for a new order. Passenger, addresses, status, times, amounts and
     * company ids keep their values. After reset both LatLng helpers return null.
     */
    public void reset() {
        setId(0);
        setDriverId(0);

        setFromY(0);
        setFromX(0);
        setToY(0);
        setToX(0);
        setVehicleType(0);
        setVehicleId(0);
        setCode("");

        setType(0);
    }

    /**
     * Returns null unless both values are above zero, so an unset point and one with a zero or
     * negative coordinate are handled alike. For example fromX 106700000 and fromY 10800000 give
     * LatLng(10.8, 106.7), latitude first.
     */
    public LatLng getFromLatLng() {
        if (fromX > 0 && fromY > 0)
            return new LatLng(fromY / 1000000.0, fromX / 1000000.0);
        else
            return null;
    }

    /**
     * Same rule as getFromLatLng, applied to the destination.
     */
    public LatLng getToLatLng() {
        if (toY > 0 && toX > 0)
            return new LatLng(toY / 1000000.0, toX / 1000000.0);
        else
            return null;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPassengerId() {
        return passengerId;
    }

    public void setPassengerId(int passengerId) {
        this.passengerId = passengerId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    /**
     * Unlike getFromLatLng this never returns null; an unset point yields 0.0.
     */
    public double getFromLongitude() {
        return fromX / 1000000.0;
    }

    public double getFromLatitude() {
        return fromY / 1000000.0;
    }


    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public double getToLongitude() {
        return toX / 1000000.0;
    }

    public double getToLatitude() {
        return toY / 1000000.0;
    }

    public int getPickupLongitude() {
        return pickupLongitude;
    }

    public void setPickupLongitude(int pickupLongitude) {
        this.pickupLongitude = pickupLongitude;
    }

    public int getPickupLatitude() {
        return pickupLatitude;
    }

    public void setPickupLatitude(int pickupLatitude) {
        this.pickupLatitude = pickupLatitude;
    }

    public int getArrivalLongitude() {
        return arrivalLongitude;
    }

    public void setArrivalLongitude(int arrivalLongitude) {
        this.arrivalLongitude = arrivalLongitude;
    }

    public int getArrivalLatitude() {
        return arrivalLatitude;
    }

    public void setArrivalLatitude(int arrivalLatitude) {
        this.arrivalLatitude = arrivalLatitude;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getJobTime() {
        return jobTime;
    }

    public void setJobTime(int jobTime) {
        this.jobTime = jobTime;
    }

    public int getVehicleOption() {
        return vehicleOption;
    }

    public void setVehicleOption(int vehicleOption) {
        this.vehicleOption = vehicleOption;
    }

    public int getDriverOption() {
        return driverOption;
    }

    public void setDriverOption(int driverOption) {
        this.driverOption = driverOption;
    }

    /**
     * reset does not touch this list, so it stays null until set or read from JSON.
     */
    @SerializedName("TaxiCoIds")
    private List<Integer> taxiCoIds;

    public List<Integer> getTaxiCoIds() {
        return taxiCoIds;
    }

    public void setTaxiCoIds(List<Integer> taxiCoIds) {
        this.taxiCoIds = taxiCoIds;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPreferDriverId() {
        return preferDriverId;
    }

    public void setPreferDriverId(int preferDriverId) {
        this.preferDriverId = preferDriverId;
    }

    public String getPreferVehicleTaxiNo() {
        return preferVehicleTaxiNo;
    }

    public void setPreferVehicleTaxiNo(String preferVehicleTaxiNo) {
        this.preferVehicleTaxiNo = preferVehicleTaxiNo;
    }

    public int getDriverId() {
        return driverId;
    }

    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public String getVehicleTaxiNo() {
        return vehicleTaxiNo;
    }

    public void setVehicleTaxiNo(String vehicleTaxiNo) {
        this.vehicleTaxiNo = vehicleTaxiNo;
    }

    public long getStatusTime() {
        return statusTime;
    }

    public void setStatusTime(long statusTime) {
        this.statusTime = statusTime;
    }

    public int getEnterTime() {
        return enterTime;
    }

    public void setEnterTime(int enterTime) {
        this.enterTime = enterTime;
    }

    public int getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(int pickupTime) {
        this.pickupTime = pickupTime;
    }

    public int getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(int finishTime) {
        this.finishTime = finishTime;
    }

    public long getDriverLastModifiedTime() {
        return driverLastModifiedTime;
    }

    public void setDriverLastModifiedTime(long driverLastModifiedTime) {
        this.driverLastModifiedTime = driverLastModifiedTime;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public int getTip() {
        return tip;
    }

    public void setTip(int tip) {
        this.tip = tip;
    }

    public int getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(int vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFromX() {
        return fromX;
    }

    public void setFromX(int fromX) {
        this.fromX = fromX;
    }

    public int getFromY() {
        return fromY;
    }

    public void setFromY(int fromY) {
        this.fromY = fromY;
    }

    public int getToX() {
        return toX;
    }

    public void setToX(int toX) {
        this.toX = toX;
    }

    public int getToY() {
        return toY;
    }

    public void setToY(int toY) {
        this.toY = toY;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getPromotionAmount() {
        return promotionAmount;
    }

    public void setPromotionAmount(int promotionAmount) {
        this.promotionAmount = promotionAmount;
    }

    public double getDistance() {
        return distance;
    }
}
