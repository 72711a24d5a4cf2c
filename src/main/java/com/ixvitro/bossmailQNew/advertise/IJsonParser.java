package com.ixvitro.bossmailQNew.advertise;

import org.json.JSONObject;

/**
 * 接受指定Json串，并且解析。
 * 
 */
public interface IJsonParser {

    /**
     * 解析指定的Json串。
     * 
     * @param jsonObject
     */
    public void parseJsonToObject(JSONObject jsonObject);
}
