package com.dorletro.taxi.vinataxi.passenger.models.requests;

public class ConfirmInvitedRequest {
    // Nếu đồng ý yêu cầu chọn của tài xế thì gọi hàm ConfirmInvited
    private String driverCode; //mã tài xế

    /**
     * Gson sends this as one key, "driverCode", taken from the field name.
     */
    public ConfirmInvitedRequest(String driverCode) {
        this.driverCode = driverCode;
    }
}
