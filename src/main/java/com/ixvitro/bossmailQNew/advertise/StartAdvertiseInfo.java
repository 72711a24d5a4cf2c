/*
 * A splash ad with a default picture URL and only base-class storage.
 */
package com.ixvitro.bossmailQNew.advertise;

/**
 * 封装一条开屏广告的信息。
 *
 */
public class StartAdvertiseInfo extends AdvertiseInfo {


    public StartAdvertiseInfo(int index) {
        super(index);
        // TODO: 绑定测试图片地址，（通过后台返回。）
        picUrl = "http://posters.example/wp-content/uploads/2011/10/MMSposter-large.jpg";
    }
}
