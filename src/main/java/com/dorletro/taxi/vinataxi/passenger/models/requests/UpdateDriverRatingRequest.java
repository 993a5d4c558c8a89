/*
 * Rating for one job: job and driver ids, a star value and a comment, set together by the
 * four-argument constructor.
 */
package com.dorletro.taxi.vinataxi.passenger.models.requests;

public class UpdateDriverRatingRequest {
    public UpdateDriverRatingRequest() {
    }

    /**
     * star is stored exactly as given; no range check happens here.
     */
    public UpdateDriverRatingRequest(int jobId, int driverId, int star, String comment) {
        this.jobId = jobId;
        this.driverId = driverId;
        this.star = star;
        this.comment = comment;
    }

    private int jobId;
    private int driverId;
    private int star;
    private String comment;
}
