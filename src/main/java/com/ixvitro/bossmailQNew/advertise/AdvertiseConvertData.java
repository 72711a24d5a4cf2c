/*
 * Holds one ad entry parsed from a server JSON object: its position, click-through URL and picture
 * URL, exposed through getters only.
 */
package com.ixvitro.bossmailQNew.advertise;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来进行network与advertiseInfo的转换。
 * 
 */
public class AdvertiseConvertData {

    private static final String JSON_KEY_POSITION = "position";
    private static final String JSON_KEY_URL = "url";
    private static final String JSON_KEY_PIC_URL = "pic_url";

    private int index;
    private String url;
    private String picUrl;

    public AdvertiseConvertData() {
    }

    /**
     * 通过JSON串得到AdvertiseConvertData对象。
     * 
     * @param json
     * @return
     * @throws org.json.JSONException
     */
    public static AdvertiseConvertData convertJsonObj(JSONObject json) throws JSONException {
        AdvertiseConvertData advertise = new AdvertiseConvertData();
        // getInt and getString throw JSONException when a key is missing, so a partly filled
        // object is never returned.
        advertise.index = json.getInt(JSON_KEY_POSITION);
        advertise.url = json.getString(JSON_KEY_URL);
        advertise.picUrl = json.getString(JSON_KEY_PIC_URL);
        return advertise;
    }

    public int getIndex() {
        return index;
    }

    public String getUrl() {
        return url;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
