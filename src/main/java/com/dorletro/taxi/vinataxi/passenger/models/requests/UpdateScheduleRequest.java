package com.dorletro.taxi.vinataxi.passenger.models.requests;

/**
 * Field names are the JSON keys. time is epoch milliseconds, as in BookScheduleRequest;
 * coordinates are degrees times 1,000,000, x longitude and y latitude.
 */
public class UpdateScheduleRequest {
    public UpdateScheduleRequest(int scheduleId, long time, int fromX, int fromY, String fromAddress, int toX, int toY,
                                 String toAddress, int vehicleType, String remark, String code, int type) {
        this.scheduleId = scheduleId;
        this.time = time;
        this.fromX = fromX;
        this.fromY = fromY;
        this.fromAddress = fromAddress;
        this.toX = toX;
        this.toY = toY;
        this.toAddress = toAddress;
        this.vehicleType = vehicleType;
        this.remark = remark;
        this.code = code;
        this.type = type;
    }

    private int scheduleId;
    private long time;
    private int fromX;
    private int fromY;
    private String fromAddress;
    private int toX;
    private int toY;
    private String toAddress;
    private int vehicleType;
    private String remark;
    private String code;
    private int type;
}
