/*
 * Declares the passenger app's backend endpoints for Retrofit, which builds the implementation at
 * runtime. Every call is an HTTP POST whose path is resolved against the Retrofit instance's base
 * URL. Where a request object is given, it is sent as the body through the configured converter.
 * Each method returns an RxJava 1 Observable, so nothing is sent until a subscriber attaches, and
 * HTTP or decoding failures reach the subscriber through onError rather than as thrown exceptions.
 * Several calls take no argument, so they post with no body at all.
 */
package com.dorletro.taxi.vinataxi.passenger.api;

import com.dorletro.taxi.vinataxi.passenger.models.requests.AmountAllVehicleTypesRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.BookScheduleRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.BookVehicleRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.CancelJobRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.ConfirmInvitedRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.ConfirmJobRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.ConfirmPickupRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.DeleteNotificationRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.GetDriverByIdRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.GetNotificationRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.GetVehiclesByRadiusRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.GetWayPointHistoryRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.HistoryDetailRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.LoginRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.LogonRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.PhotoNotifyRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.ReadNotifyRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.RegisterFcmTokenRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.RegisterPhoneRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.RemoveSchedulerRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.SchedulerDetailRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.SendActiveCodeRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.UpdateClientStatusRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.UpdateDriverRatingRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.UpdateProfileRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.UpdateScheduleRequest;
import com.dorletro.taxi.vinataxi.passenger.models.responses.AmountAllVehicleTypesResponse;
import com.dorletro.taxi.vinataxi.passenger.models.responses.ConfirmInvitedResponse;
import com.dorletro.taxi.vinataxi.passenger.models.responses.CreateJobResponse;
import com.dorletro.taxi.vinataxi.passenger.models.responses.CurrentJobResponse;
import com.dorletro.taxi.vinataxi.passenger.models.responses.DriverLocationResponse;
import com.dorletro.taxi.vinataxi.passenger.models.responses.DriverPointHistory;
import com.dorletro.taxi.vinataxi.passenger.models.responses.DriverResponse;
import com.dorletro.taxi.vinataxi.passenger.models.responses.GetVehiclesByRadiusResponse;
import com.dorletro.taxi.vinataxi.passenger.models.responses.HistoryAddressResponse;
import com.dorletro.taxi.vinataxi.passenger.models.responses.HistoryDetailResponse;
import com.dorletro.taxi.vinataxi.passenger.models.responses.HistoryJob;
import com.dorletro.taxi.vinataxi.passenger.models.responses.LogonResponse;
import com.dorletro.taxi.vinataxi.passenger.models.responses.PromotionResponse;
import com.dorletro.taxi.vinataxi.passenger.models.responses.RegisterPhoneResponse;
import com.dorletro.taxi.vinataxi.passenger.models.responses.SchedulerDetailResponse;
import com.dorletro.taxi.vinataxi.passenger.models.responses.SchedulerResponse;
import com.dorletro.taxi.vinataxi.passenger.models.responses.UpdateProfileResponse;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface DataService {
    /**
     * The result is the response body decoded as a single Integer, so a scheduled booking gives
     * the caller only that number and no typed model.
     */
    @POST("BookVehicleBySchedule")
    Observable<Integer> bookVehicleBySchedule(@Body BookScheduleRequest bookScheduleRequest);

    /**
     * Unlike the scheduled booking above, an immediate booking decodes a CreateJobResponse model
     * rather than a bare number.
     */
    @POST("BookVehicle")
    Observable<CreateJobResponse> bookVehicle(@Body BookVehicleRequest bookVehicleRequest);

    @POST("ConfirmInvited")
    Observable<ConfirmInvitedResponse> confirmInvited(@Body ConfirmInvitedRequest confirmInvitedRequest);

    @POST("ConfirmJob")
    Observable<Integer> confirmJob(@Body ConfirmJobRequest confirmJobRequest);

    /**
     * Void means the response body is discarded, so a subscriber learns only whether the call
     * succeeded or failed.
     */
    @POST("ClientStatus")
    Observable<Void> updateClientStatus(@Body UpdateClientStatusRequest clientStatusRequest);

    @POST("GetCompanyVehiclesByRadius")
    Observable<GetVehiclesByRadiusResponse> getVehiclesByRadius(@Body GetVehiclesByRadiusRequest getVehiclesByRadiusRequest);

    @POST("ConfirmPickup")
    Observable<Integer> confirmPickup(@Body ConfirmPickupRequest confirmPickupRequest);

    /**
     * GetDriverByIdRequest is shared by this call, the photo call and the location call, so one
     * request object can drive all three lookups for the same driver.
     */
    @POST("GetDriverById")
    Observable<DriverResponse> getDriverById(@Body GetDriverByIdRequest getDriverByIdRequest);

    /**
     * The photo arrives as a raw byte array, which needs a converter that can produce byte[] from
     * the response body; turning it into an image is left to the caller.
     */
    @POST("GetDriverPhotoById")
    Observable<byte[]> getAvatarDriver(@Body GetDriverByIdRequest getDriverByIdRequest);

    /**
     * There is no parameter, so the POST carries no body; Retrofit still sends it as a POST to the
     * LogOut path.
     */
    @POST("LogOut")
    Observable<Integer> logout();

    @POST("LogOn")
    Observable<LogonResponse> logon(@Body LogonRequest logonRequest);

    /**
     * Activation shares RegisterPhoneResponse with passengerRegister, so both sign-up steps decode
     * the same model.
     */
    @POST("PassengerActivateAccount")
    Observable<RegisterPhoneResponse> sendActiveCode(@Body SendActiveCodeRequest sendActiveCodeRequest);

    /**
     * The whole schedule list comes back in one response, since there is no paging argument.
     */
    @POST("GetSchedule")
    Observable<List<SchedulerResponse>> getScheduleList();

    @POST("GetScheduleDetail")
    Observable<SchedulerDetailResponse> getScheduleJobDetail(@Body SchedulerDetailRequest schedulerDetailRequest);

    @POST("Login")
    Observable<Integer> login(@Body LoginRequest loginRequest);

    @POST("PassengerRegister")
    Observable<RegisterPhoneResponse> passengerRegister(@Body RegisterPhoneRequest registerPhoneRequest);

    @POST("CancleSchedule")
    Observable<Integer> cancelSchedule(@Body RemoveSchedulerRequest removeSchedulerRequest);

    /**
     * The result is an unparsed String, so any structure in the advertisement payload has to be
     * decoded by the caller.
     */
    @POST("GetAdvertiments")
    Observable<String> getAdsInformation();

    @POST("GetCurrentJobs")
    Observable<CurrentJobResponse> getCurrentJobs();

    @POST("GetHistoryJobs")
    Observable<List<HistoryJob>> getHistoryJobs();

    @POST("UpdateProfile")
    Observable<UpdateProfileResponse> updateProfile(@Body UpdateProfileRequest updateProfileRequest);

    @POST("UpdateBookingSchedule")
    Observable<Integer> updateSchedule(@Body UpdateScheduleRequest updateScheduleRequest);

    @POST("GetDriverLocationById")
    Observable<DriverLocationResponse> getDriverLocationById(@Body GetDriverByIdRequest getDriverByIdRequest);

    @POST("CancelJob")
    Observable<Integer> cancelJob(@Body CancelJobRequest cancelJobRequest);

    @POST("UpdateDriverRating")
    Observable<Integer> updateDriverRating(@Body UpdateDriverRatingRequest updateDriverRatingRequest);

    /**
     * The amounts come back as a list from a single call rather than through one call per entry.
     */
    @POST("GetAmountByVehicleTypes")
    Observable<List<AmountAllVehicleTypesResponse>> getAmountByVehicleTypes(@Body AmountAllVehicleTypesRequest amountAllVehicleTypesRequest);

    @POST("GetListAddress")
    Observable<List<HistoryAddressResponse>> getHistoryAddressList();

    @POST("GetDetailJob")
    Observable<HistoryDetailResponse> getHistoryDetailJob(@Body HistoryDetailRequest historyDetailRequest);

    @POST("GetValidPromotionCode")
    Observable<List<PromotionResponse>> getPromotionCodeList();

    @POST("GetWaypointHistories")
    Observable<List<DriverPointHistory>> getDriverPointHistories(@Body GetWayPointHistoryRequest getWayPointHistoryRequest);

    /**
     * Notifications also come back as a plain String rather than a model list, which leaves
     * parsing to the subscriber.
     */
    @POST("GetNotificationList")
    Observable<String> getNotifications(@Body GetNotificationRequest request);

    /**
     * Shares ReadNotifyRequest with readNotification, so fetching a notification's HTML and the
     * read call can reuse the same request object.
     */
    @POST("GetHtmlNotification")
    Observable<String> getHtmlNotification(@Body ReadNotifyRequest readNotifyRequest);

    @POST("ReadNotification")
    Observable<Integer> readNotification(@Body ReadNotifyRequest readNotifyRequest);

    @POST("DeleteNotification")
    Observable<Integer> deleteNotification(@Body DeleteNotificationRequest deleteNotifyRequest);

    /**
     * ResponseBody is the raw OkHttp body, and whoever consumes it must read or close it, or the
     * underlying connection stays held.
     */
    @POST("GetFcmToken")
    Observable<ResponseBody> registerFcmToken(@Body RegisterFcmTokenRequest registerFcmTokenRequest);

    /**
     * Fetches every notification photo in one call as a list of byte arrays, with no request body;
     * getPhotoNotifyById below fetches a single photo.
     */
    @POST("GetPhotosFromNoties")
    Observable<List<byte[]>> getPhotoOfNotify();

    @POST("GetPhotoNotiById")
    Observable<byte[]> getPhotoNotifyById(@Body PhotoNotifyRequest photoNotifyRequest);
}
