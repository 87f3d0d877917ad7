/*
 * Declares, for Retrofit, the six form-encoded POST calls the app makes about live streams:
 * deleting one, starting it on one of four platforms, and recording a student's attendance.
 * RetroClient turns the interface into working calls. Each parameter becomes one form field, in
 * the order declared. Gson reads the JSON answer into the response class named in the Call type.
 */
package com.gardanex.ingenium.tca495.Activity.Backend;

import com.gardanex.ingenium.tca495.Activity.Model.SignUpAfterOtpResponse;
import com.gardanex.ingenium.tca495.Model.response.MeetResponse;
import com.gardanex.ingenium.tca495.Model.response.ZoomMeetingResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {

    /**
     * The body is the two fields in this order, as in stream_id=12.0&stream_type=jitsi, where id
     * 12 goes out as 12.0 because the list's numbers are read as Double.
     */
    @FormUrlEncoded
    @POST("deleteLiveStreamLatest")
    Call<SignUpAfterOtpResponse> deleteLiveStreamLatest(@Field("stream_id") String stream_id,
                                                        @Field("stream_type") String stream_type);

    /**
     * Used for Jitsi classes. The tests read server_url and user_auth from the answer's result
     * map, and jwt_token as well when user_auth is "true".
     */
    @FormUrlEncoded
    @POST("startAlphaStream")
    Call<SignUpAfterOtpResponse> startAlphaStream(@Field("room_name") String room_name,
                                                  @Field("stream_id") String stream_id,
                                                  @Field("client_user_id") String client_user_id,
                                                  @Field("name") String name,
                                                  @Field("contact") String contact,
                                                  @Field("client_client_id") String client_client_id);

    /**
     * Used for BigBlueButton classes; the answer's result carries join_url, which the stream
     * screen loads unchanged.
     */
    @FormUrlEncoded
    @POST("startBetaStream")
    Call<SignUpAfterOtpResponse> startBetaStream(@Field("stream_id") String stream_id,
                                                 @Field("client_user_id") String client_user_id,
                                                 @Field("name") String name,
                                                 @Field("client_client_id") String client_client_id);

    /**
     * meeting_id and password come from the Zoom dialog; of the answer only success is read.
     */
    @FormUrlEncoded
    @POST("startZoomStream")
    Call<ZoomMeetingResponse> startZoomStream(@Field("stream_id") String stream_id,
                                              @Field("meeting_id") String meeting_id,
                                              @Field("password") String password,
                                              @Field("client_user_id") String client_user_id,
                                              @Field("name") String name,
                                              @Field("client_client_id") String client_client_id);

    /**
     * meeting_id is the bare meeting code, already cut from a pasted Meet address.
     */
    @FormUrlEncoded
    @POST("startGoogleStream")
    Call<MeetResponse> startGoogleStream(@Field("stream_id") String stream_id,
                                         @Field("meeting_id") String meeting_id,
                                         @Field("client_user_id") String client_user_id,
                                         @Field("name") String name,
                                         @Field("client_client_id") String client_client_id);

    /**
     * type is the stream type, such as jitsi.
     */
    @FormUrlEncoded
    @POST("addLiveStreamAttendanceOfStudent")
    Call<SignUpAfterOtpResponse> addLiveStreamAttendanceOfStudent(@Field("client_user_id") String client_user_id,
                                                                  @Field("stream_id") String stream_id,
                                                                  @Field("type") String type);
}
