/*
 * Obtains a server session string for development by posting JSON requests through a Volley queue
 * to a business backend, and asks that backend to stop the session later. The singleton creates
 * its queue and a per-device user ID lazily on the first startSession call, and stopSession does
 * nothing until that has happened. A create response with code 0 delivers its serverSession to the
 * caller's listener; a nonzero code or a network error goes to the error listener instead.
 */
package com.tencent.tcr.sdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.tencent.tcr.sdk.api.data.GameStartParam;
import com.tencent.tcr.sdk.hide.HostEnvironment;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CloudRenderTestEnv 用于快速获得一个云端游戏 SessionId, 便于开发
 * 单例模式，调用 API 前确保 mInit 已经初始化
 */
public class TcrTestEnv {
    private final static String TAG = "CloudRenderTestEnv";

    private static final String CREATE_SESSION = "/CreateExperienceSession";
    private static final String STOP_SESSION = "/StopExperienceSession";
    private String mUserID;
    private RequestQueue mQueue;
    /**
     * Set to true just before init runs on the first startSession call, and never reset.
     */
    private boolean mInit = false;
    //业务侧后台地址
    private static String SERVER_URL = "https://api.example";

    public static class RequestParam {
        @Nullable
        @SerializedName("ExperienceCode")
        public final String experienceCode;
        @SerializedName("UserId")
        public final String userId;
        @SerializedName("RequestId")
        public final String requestId = UUID.randomUUID().toString();

        public RequestParam(String userId, String experienceCode) {
            this.userId = userId;
            this.experienceCode = experienceCode;
        }
    }

    public static class ServerResponse {
        @SerializedName("Code")
        public int code;
        @SerializedName("Message")
        public String message;
        @SerializedName("ServerSession")
        public String serverSession;

        /**
         * Instances come only from Gson deserialization; fields absent from the response keep
         * their Java defaults, so a missing Code reads as 0.
         */
        private ServerResponse() {

        }

        @Override
        public String toString() {
            return "ServerResponse{" +
                    "code=" + code +
                    ", message='" + message + '\'' +
                    ", serverSession='" + serverSession + '\'' +
                    '}';
        }
    }

    public static final class Holder {
        private static final TcrTestEnv sINSTANCE = new TcrTestEnv();

        private Holder() {

        }
    }

    private TcrTestEnv() {

    }

    //业务后台根据需求有签名信息，需要补全下面的参数达到各自业务的需求。
    //例如签名信息都写在requestjson 的定义里面.
    private static JsonObjectRequest createRequest(String requestAddress, RequestParam requestParams,
                                                   Response.Listener<JSONObject> listener,
                                                   Response.ErrorListener errorListener) {
        // If conversion to JSON throws, the error is logged and the request is still built, with a
        // null body.
        JSONObject requestJson = null;
        try {
            requestJson = new JSONObject(new Gson().toJson(requestParams));
        } catch (JSONException e) {
            Log.e(TAG, "createRequest() e=" + e.getMessage());
        }
        Log.d(TAG, "createRequest() requestAddress= " + requestAddress + " requestJson=" + requestJson);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                requestAddress, requestJson,
                listener, errorListener);
        // A 15000 ms initial timeout, one retry and a backoff multiplier of 1; with that
        // multiplier Volley doubles the timeout for the retry, to 30000 ms.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(15_000, 1, 1);
        jsonObjectRequest.setRetryPolicy(retryPolicy);
        return jsonObjectRequest;
    }

    //业务后台根据需求有签名信息，需要补全下面的参数达到各自业务的需求。
    //例如签名信息都写在requestjson 的定义里面.
    private static JsonObjectRequest createRequest(String requestAddress, GameStartParam requestParams,
                                                   Response.Listener<JSONObject> listener,
                                                   Response.ErrorListener errorListener) {
        // This overload serializes through GameStartParam.toJson instead of Gson; its failure
        // handling and retry policy match the RequestParam overload.
        JSONObject requestJson = null;
        try {
            requestJson = new JSONObject(requestParams.toJson());
        } catch (JSONException e) {
            Log.e(TAG, "createRequest() e=" + e.getMessage());
        }
        Log.d(TAG, "createRequest() requestAddress= " + requestAddress + " requestJson=" + requestJson);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                requestAddress, requestJson,
                listener, errorListener);
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(15_000, 1, 1);
        jsonObjectRequest.setRetryPolicy(retryPolicy);
        return jsonObjectRequest;
    }

    //用于基于设备获取个性化的UserID 。 实际业务可能根据微信、QQ帐号等登陆的UserID.
    private static String getIdentity(Context context){
        // The ID is generated once and stored under "identity" in the default shared preferences,
        // so it survives app restarts; apply writes it asynchronously.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String userID = preferences.getString("identity", null);
        if(userID == null){
            userID = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("identity", userID);
            editor.apply();
        }
        return userID;
    }

    public static TcrTestEnv getInstance(){
        return TcrTestEnv.Holder.sINSTANCE;
    }

    /**
     * Uses the context of the first startSession call only; later calls with other contexts do not
     * recreate the queue.
     */
    private void init(Context context) {
        mQueue = Volley.newRequestQueue(context);
        mUserID = getIdentity(context);
    }

    public void startSession(Context context, String experienceCode, String appId, final Response.Listener<String> listener,
                             final Response.ErrorListener errorListener) {
        // Delegates with no user, host user or role override, and with isTest false, which leaves
        // SERVER_URL as it already is.
        startSession(context, experienceCode, appId , null, null, null, false, listener, errorListener);
    }

    public void startSession(Context context, String experienceCode, String appId, String userId, String hostUserId, String role, boolean isTest,
            final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        if (!mInit) {
            mInit = true;
            init(context);
        }

        Log.i(TAG, "startSession() experienceCode=" + experienceCode);

        //以下代码可自行修改，Demo演示了常见字段定义。
        GameStartParam params = new GameStartParam(appId);
        params.setGameCode(experienceCode);
        // A non-empty userId replaces the stored device ID for this request and for all later
        // ones, stopSession included.
        if(!TextUtils.isEmpty(userId)) {
            mUserID = userId;
        }
        params.setUserId(mUserID);

        if(!TextUtils.isEmpty(hostUserId)) {
            params.setHostUserId(hostUserId);
        }

        if(!TextUtils.isEmpty(role)) {
            params.setRole(role);
        }

        if(isTest) {
            SERVER_URL = "https://api-test.example";
        }

        Response.Listener<JSONObject> listenerConvert = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                //创建session成功，开始进入游戏
                Log.i(TAG, "onResponse() response=" + response);
                ServerResponse serverResponse = new Gson().fromJson(response.toString(), ServerResponse.class);
                // Code 0 means success; otherwise the whole response JSON becomes the VolleyError
                // message, so the caller can read the server's message from it.
                if (serverResponse.code == 0) {
                    listener.onResponse(serverResponse.serverSession);
                } else {
                    errorListener.onErrorResponse(new VolleyError(response.toString()));
                }
            }
        };

        // Failures that remain after the retry policy is used up are logged and passed unchanged
        // to the caller's error listener.
        JsonObjectRequest jsonObjectRequest = createRequest(HostEnvironment.url(SERVER_URL + CREATE_SESSION),
                params, listenerConvert,error -> {
                    //创建session失败，尝试重试或者引导用户再次进入
                    Log.e(TAG, "onErrorResponse() error=" + error);
                    errorListener.onErrorResponse(error);
                });
        mQueue.add(jsonObjectRequest);
    }

    public void stopSession(String experienceCode) {
        if (!mInit) {
            Log.w(TAG, "stopSession() mInit=false");
            return;
        }
        // Sends the current user ID, which may be an override from startSession, together with the
        // experience code; the outcome is only logged and is not reported to any caller.
        JsonObjectRequest jsonObjectRequest = createRequest(HostEnvironment.url(SERVER_URL + STOP_SESSION),
                new RequestParam(mUserID, experienceCode), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, "stopSession.onResponse() response=" + response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "stopSession.onErrorResponse() error=" + error);
                    }
                });
        mQueue.add(jsonObjectRequest);
    }
}
