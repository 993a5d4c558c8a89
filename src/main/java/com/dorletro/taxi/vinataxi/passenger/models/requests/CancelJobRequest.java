package com.dorletro.taxi.vinataxi.passenger.models.requests;

/**
 * reasonId is one of ReasonCancelConstant; content may be null, and Gson then omits it.
 */
public class CancelJobRequest {
    public CancelJobRequest(int jobId, int reasonId, String content) {
        this.jobId = jobId;
        this.reasonId = reasonId;
        this.content = content;
    }

    private int jobId;
    private int reasonId;
    private String content;
}
