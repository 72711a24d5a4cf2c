/*
 * Keeps ad data for the splash and feed banner positions in a private SharedPreferences file and
 * refreshes it from the server at most once a day. requestAdvertises makes a blocking request on a
 * new thread. The response handler stores the request and update times, then, for each known
 * position, merges the entry into preferences and downloads its picture when the picture URL has
 * changed. getAdvertiseInfo rebuilds an AdvertiseInfo from stored data, and requestAdvertisePic is
 * the download path that AdvertiseInfo uses when its local file can't be decoded.
 */
package com.ixvitro.bossmailQNew.advertise;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.DateUtil;

import java.lang.ref.WeakReference;

import org.apache.http.Header;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理广告类。
 * 
 */
public class AdvertiseManager {

    private static final String SP_FILE_ADVERTISE = "advertise";
    /**
     * Loaded once in the constructor and updated only after a successful response, so a failed
     * request is tried again on the next call.
     */
    private static final String SP_LAST_REQUEST_TIME = "last_request_time"; // 上次请求服务器端的时间，用来判断是否需要再请求。
    /**
     * Sent back to the server as updatetime; it reads as 0 while nothing is stored.
     */
    private static final String SP_UPDATETIME = "update_time"; // 服务器端数据更新的时间。

    private static final String JSON_KEY_ERROR_CODE = "errcode";
    private static final String JSON_KEY_UPDATE_TIME = "updatetime";
    private static final String JSON_KEY_ADV_COUNT = "advertisement_count";
    private static final String JSON_KEY_ADVERTISEMENT = "advertisement";

    private static final String REQUEST_PARAMS_VERSION = "version";
    private static final String REQUEST_PARAMS_SOURCE = "source";
    private static final String REQUEST_PARAMS_UPDATETIME = "updatetime";
    private static final String REQUEST_PARAMS_HEIGHT = "height";
    private static final String REQUEST_PARAMS_WIDTH = "width";

    private static final String URL_REQUEST_ADVERTISE_INFO = "http://203.0.113.32/qr2.php";

    private long lastRequestTime;
    private SharedPreferences sp;

    private Logger logger = Logger.getLogger("");
    /**
     * Held weakly so the client can be collected between requests; getClient makes a new one when
     * it is gone.
     */
    private WeakReference<SyncHttpClient> client;

    private static AdvertiseManager instance;

    private static final int SOURCE_ANDROID = 1;

    /**
     * Needs a Context only to open the preferences file; getInstance passes the app-wide one from
     * GlobalData.
     */
    private AdvertiseManager(Context context) {
        sp = context.getSharedPreferences(SP_FILE_ADVERTISE, Context.MODE_PRIVATE);
        lastRequestTime = sp.getLong(SP_LAST_REQUEST_TIME, 0);
    }

    /**
     * Creation is locked on the class, so concurrent first callers share one instance.
     */
    public static AdvertiseManager getInstance() {
        synchronized (AdvertiseManager.class) {
            if (instance == null) {
                instance = new AdvertiseManager(GlobalData.globalContext);
            }
            return instance;
        }
    }

    /**
     * Returns a SyncHttpClient typed as AsyncHttpClient; its requests block the calling thread,
     * which is why callers run on worker threads.
     */
    private AsyncHttpClient getClient() {
        SyncHttpClient current = null == client ? null : client.get();
        if (null == current) {
            current = new SyncHttpClient();
            client = new WeakReference<SyncHttpClient>(current);
        }
        return current;
    }

    public SharedPreferences getSp() {
        return sp;
    }

    /**
     * 向服务器端请求广告信息。
     */
    public void requestAdvertises() {
        // Skips the network entirely when DateUtil.isToday reports the last successful request as
        // today.
        if (DateUtil.isToday(lastRequestTime)) {
            return;
        } else {
            new Thread() {
                @Override
                public void run() {
                    // Reads the stored server update time, so the server can see which data the
                    // client already has.
                    long updateTime = readUpdateTime();

                    RequestParams params = new RequestParams();
                    params.put(REQUEST_PARAMS_UPDATETIME, updateTime);
                    params.put(REQUEST_PARAMS_SOURCE, "android");
                    params.put(REQUEST_PARAMS_WIDTH, 0); // TODO: 如果是闪屏，设置屏幕宽度。
                    params.put(REQUEST_PARAMS_HEIGHT, 0); // TODO: 如果是闪屏，设置屏幕高度。
                    params.put(REQUEST_PARAMS_VERSION, "1.0"); // TODO: 获取APP版本号。
                    // The synchronous client blocks this worker thread until the response handler
                    // has run.
                    getClient()
                            .get(URL_REQUEST_ADVERTISE_INFO, params, new AdvertiseJsonHttpResponseHandler());
                }
            }.start();
        }
    }

    /**
     * Only a JSON object body is processed; an array body is just logged, and failures go to
     * handleError.
     */
    private class AdvertiseJsonHttpResponseHandler extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            Log.e("AdvertiseManager", "advertise request success...");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            Log.e("AdvertiseManager", "advertise request success...!!!");
            try {
                // Any errcode key counts as an error, whatever its value, and neither time is
                // saved.
                if (response.has(JSON_KEY_ERROR_CODE)) {
                    // error
                    handleError();
                    return;
                } else {
                    // success
                    saveLastRequestTime(System.currentTimeMillis());

                    // The request time is already stored, so if this key or a later one is
                    // missing, the day still counts as requested.
                    long updateTime = response.getLong(JSON_KEY_UPDATE_TIME);
                    saveUpdateTime(updateTime);

                    long count = response.getLong(JSON_KEY_ADV_COUNT);
                    // The count only acts as a guard; the loop walks the whole array, whatever its
                    // length.
                    if (count > 0) {
                        JSONArray arr = response.getJSONArray(JSON_KEY_ADVERTISEMENT);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject json = (JSONObject) arr.get(i);
                            AdvertiseConvertData advData = AdvertiseConvertData.convertJsonObj(json);

                            // Positions other than POS_START and POS_FEED_BANNER give null and are
                            // skipped.
                            AdvertiseInfo advertiseInfo = createAdvertiseInfoByIndex(advData.getIndex());
                            if (advertiseInfo == null) {
                                // 未知的广告位置
                                continue;
                            }
                            // Loads what is stored for the position; with nothing stored, picUrl
                            // keeps the default set by the subclass constructor.
                            advertiseInfo.readFromSp(sp, advData.getIndex());

                            // A download happens only when the server sends a non-empty picture
                            // URL that differs from the stored one; for example, a stored "" and a
                            // new non-empty URL trigger one. saveToSp runs first, so requestPic
                            // uses the server's index and picUrl.
                            if (advData.getPicUrl().length() > 0 &&
                                    !advertiseInfo.getPicUrl().equals(advData.getPicUrl())) {
                                advertiseInfo.saveToSp(sp, advData);
                                advertiseInfo.requestPic(getClient()); // 请求服务器提供图片资源。
                            } else {
                                advertiseInfo.saveToSp(sp, advData);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                handleError();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            handleError();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            handleError();
        }

        private void handleError() {
            //TODO:在请求失败的时候进行一定的操作。
        }
    }

    /**
     * 向服务器端请求广告图片。
     * 
     * @param advertiseInfo
     */
    public void requestAdvertisePic(AdvertiseInfo advertiseInfo) {
        advertiseInfo.requestPic(getClient());
    }

    /**
     * 通过类型返回SharedPreferences中保存的广告。如果位置有误，或是无此位置的广告，则返回null。
     * 
     * @param index
     * @return
     */
    public AdvertiseInfo getAdvertiseInfo(int index) {
        // Builds the same subclasses as createAdvertiseInfoByIndex, but also returns null for
        // positions with nothing stored.
        AdvertiseInfo advertiseInfo = null;
        switch (index) {
            case AdvertiseInfo.POS_START:
                advertiseInfo = new StartAdvertiseInfo(index);
                break;
            case AdvertiseInfo.POS_FEED_BANNER:
                advertiseInfo = new BannerAdvertiseInfo(index);
                break;
            default:
                // Unknown positions have no stored ad.
                return null;
        }
        // readFromSp sets the index to POS_NOT_EXIST when no entry is stored for the position, and
        // isExist then reports false.
        advertiseInfo.readFromSp(sp, index);
        // Unknown positions have already returned null; isExist is false when nothing is stored.
        return advertiseInfo.isExist() ? advertiseInfo : null;
    }

    /**
     * Keeps the field and the stored value in step; commit writes synchronously.
     */
    private void saveLastRequestTime(long time) {
        this.lastRequestTime = time;

        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(SP_LAST_REQUEST_TIME, lastRequestTime);
        editor.commit();
    }

    private long readUpdateTime() {
        return sp.getLong(SP_UPDATETIME, 0l);
    }

    private void saveUpdateTime(long time) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(SP_UPDATETIME, time);
        editor.commit();
    }

    private AdvertiseInfo createAdvertiseInfoByIndex(int index) {
        AdvertiseInfo info = null;
        switch (index) {
            case AdvertiseInfo.POS_START:
                info = new StartAdvertiseInfo(index);
                break;
            case AdvertiseInfo.POS_FEED_BANNER:
                info = new BannerAdvertiseInfo(index);
                break;
            default:
                break;
        }
        return info;
    }
}
