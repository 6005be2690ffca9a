/*
 * Builds the query parameters for each API call and funnels every call through request, which
 * sends it as an HTTP GET tagged with its endpoint name. request parses the text reply as JSON and
 * checks its status against the success code. It then hands the listener either the reply decoded
 * with Gson into the chosen class or the raw JSONObject. The public methods differ only in
 * endpoint, parameters and result class.
 */
package com.galbetia.api;

import com.galbetia.constant.AppConstant;
import com.galbetia.pojo.AdUrlByOrder;
import com.galbetia.pojo.AdUrlPojo;
import com.galbetia.pojo.ConfigurationResponse;
import com.galbetia.pojo.HostUser;
import com.galbetia.pojo.MediaList;
import com.galbetia.pojo.PodCastsPojo;
import com.galbetia.pojo.RadioLivePojo;
import com.galbetia.pojo.UserPojo;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The API server's requests. A reply whose status is 1 reaches onSuccess as the given pojo, or as
 * its JSONObject when no pojo is given; any other reply or failure reaches onError. The listener
 * may be null when nobody waits for the answer.
 */
public class RPC {

    public static void requestLogin(String email, String password, String token, APIResponseListener listener) {
        // The varargs constructor takes alternating key and value pairs; device_token is put
        // afterwards, so the request carries three parameters.
        RequestParams params = new RequestParams("email", email, "password", password);
        params.put("device_token", token);
        request(AppConstant.APP_LOGIN, params, UserPojo.class, listener);
    }

    public static void socialLogin(String firstName, String lastName, String email, String username, String socialId,
                                   String profilePic, String type, String token, APIResponseListener listener) {
        // Seven key and value pairs here, plus device_token below, make eight parameters, named
        // with the server's snake_case keys.
        RequestParams params = new RequestParams("first_name", firstName, "last_name", lastName, "email", email,
                "username", username, "social_id", socialId, "profile_pic", profilePic, "type", type);
        params.put("device_token", token);
        request(AppConstant.APP_SOCIAL_LOGIN, params, UserPojo.class, listener);
    }

    public static void requestSignUp(String firstName, String lastName, String email, String password, APIResponseListener listener) {
        RequestParams params = new RequestParams("first_name", firstName, "last_name", lastName, "email", email,
                "password", password);
        // A null class means the listener gets the reply's JSONObject, from which SignUpActivity
        // reads msg.
        request(AppConstant.APP_SIGNUP, params, null, listener);
    }

    public static void requestForgotPassword(String email, APIResponseListener listener) {
        request(AppConstant.APP_FORGOT_PASSWORD, new RequestParams("email", email), null, listener);
    }

    public static void requestUpdateLoginUserDetail(String userId, APIResponseListener listener) {
        request(AppConstant.APP_UPDATE_LOGIN_DETAIL, new RequestParams("user_id", userId), UserPojo.class, listener);
    }

    public static void requestHostUser(APIResponseListener listener) {
        // With null params nothing but the endpoint itself is requested.
        request(AppConstant.APP_HOST_USER, null, HostUser.class, listener);
    }

    public static void requestUserBlock(String userId, APIResponseListener listener) {
        request(AppConstant.APP_USER_BLOCK, new RequestParams("user_id", userId), null, listener);
    }

    public static void requestMakeUserBlock(int userId, String reason, APIResponseListener listener) {
        // userId is an int here, while the other user ids are Strings.
        request(AppConstant.APP_MAKE_USERBLOCK, new RequestParams("user_id", userId, "reason", reason), null, listener);
    }

    public static void requestUpdateHostStatus(String userId, int isOnline, APIResponseListener listener) {
        request(AppConstant.APP_UPDATE_HOST_STATUS, new RequestParams("user_id", userId, "is_online", isOnline), null, listener);
    }

    public static void requestUpdateListenTime(String userId, String listenTime, APIResponseListener listener) {
        request(AppConstant.APP_UPDATE_LISTEN_TIME, new RequestParams("user_id", userId, "listen_time", listenTime), null, listener);
    }

    public static void requestShareApiCount(String userId, APIResponseListener listener) {
        request(AppConstant.APP_UPDATE_SHARE_COUNT, new RequestParams("user_id", userId), null, listener);
    }

    public static void requestDeleteMessage(String messageId, APIResponseListener listener) {
        request(AppConstant.APP_DELETE_MESSAGE, new RequestParams("message_id", messageId), null, listener);
    }

    public static void requestPodcastList(APIResponseListener listener) {
        request(AppConstant.APP_PODCASTLIST, null, PodCastsPojo.class, listener);
    }

    public static void requestImageSliderData(APIResponseListener listener) {
        request(AppConstant.IMAGE_SLIDER_MEDIA_LIST, null, MediaList.class, listener);
    }

    public static void requestAdUrl(APIResponseListener listener) {
        request(AppConstant.APP_ADURL, null, AdUrlPojo.class, listener);
    }

    public static void requestAdAudioPlayByOrder(APIResponseListener listener) {
        request(AppConstant.APP_AUDIO_BY_ORDER, null, AdUrlByOrder.class, listener);
    }

    public static void requestLiveRadioUrl(APIResponseListener listener) {
        request(AppConstant.APP_LIVE_RADIO_URL, null, RadioLivePojo.class, listener);
    }

    public static void requestConfiguration(APIResponseListener listener) {
        request(AppConstant.APP_CONFIGURATION, null, ConfigurationResponse.class, listener);
    }

    /**
     * Both pojo and listener are captured by the handler below, which runs when the reply arrives,
     * after this method has returned.
     */
    private static void request(String endpoint, RequestParams params, final Class<?> pojo, final APIResponseListener listener) {
        AppRestClient.get(endpoint, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // Nobody waits for the answer, so the reply is not even parsed.
                if (listener == null) {
                    return;
                }
                try {
                    // A body that is not a JSON object throws JSONException here and ends in
                    // onError with the parser's message.
                    JSONObject reply = new JSONObject(response);
                    // optInt yields 0 when status is missing or not a number, so such a reply goes
                    // to onError, and optString yields "" when msg is missing. For example,
                    // {"status":0,"msg":"Wrong password"} calls onError("Wrong password").
                    if (reply.optInt("status") != AppConstant.RESPONSE_CODE_SUCCESS) {
                        listener.onError(reply.optString("msg"));
                    } else {
                        // Gson decodes the whole text again into the class, filling the fields
                        // whose names match reply keys and skipping other keys. For example,
                        // requestLogin's reply becomes a UserPojo whose data holds the user.
                        listener.onSuccess(pojo == null ? reply : new Gson().fromJson(response, pojo));
                    }
                } catch (JSONException e) {
                    listener.onError(e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                if (listener != null) {
                    // Network errors, timeouts and non-2xx responses land here; only the
                    // throwable's message is passed on, and the response body is dropped.
                    listener.onError(error.getMessage());
                }
            }
        });
    }
}
