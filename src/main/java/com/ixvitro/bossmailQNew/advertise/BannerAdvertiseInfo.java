/*
 * A feed banner ad that remembers when the user closed it and hides its picture for the rest of
 * that day. The close time is saved per position next to the base fields and reloaded with them,
 * and getPicBitmap returns null while that time falls on today.
 */
package com.ixvitro.bossmailQNew.advertise;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.ixvitro.bossmailQNew.util.DateUtil;
import com.ixvitro.bossmailQNew.util.FilePathUtil;

import java.io.File;

/**
 * 封装一条条幅广告的信息。
 * 
 */
public class BannerAdvertiseInfo extends AdvertiseInfo {

    private static final String SP_CLOSE_TIME = "close_time";
    private static final String SP_HAS_CLOSE_TODAY = "has_close_today";

    /**
     * Milliseconds since the epoch of the last close, or 0 when never closed.
     */
    private long closeTime = 0;

    /*    后台传过来的字段
    　　　　 名字 　必选 　类别  　说明
     	pic_url 	是 	string 	图片的地址
     	position 	是 	number 	广告的位置
     	url 	是 	string 	点击后跳转的地址
     */

    public BannerAdvertiseInfo(int index) {
        super(index);
        // TODO: 绑定测试图片地址，（通过后台返回。）
        localPath = FilePathUtil.getAdvertisementPath() + File.separator + "adv1";
        // Default values that readFromSp replaces when an entry is stored for this position.
        picUrl = "http://pictures.example/wp-content/uploads/2011/12/tablet-pc-256x256.jpg";
    }

    /**
     * 如果用户点击了关闭广告，则记录关闭时间。
     */
    public void close(Context context) {
        this.closeTime = System.currentTimeMillis();
        SharedPreferences sp = AdvertiseManager.getInstance().getSp();

        SharedPreferences.Editor editor = sp.edit();
        // Only the close time is written, so the other stored fields stay as they are.
        editor.putLong(SP_CLOSE_TIME + '_' + index, closeTime);
        editor.commit();
    }

    /**
     * 查询用户今天是否点击过关闭按钮。
     */
    public boolean hasClose() {
        return DateUtil.isToday(closeTime);
    }

    @Override
    protected void saveContentToSp(SharedPreferences.Editor editor) {
        super.saveContentToSp(editor);
        // Keeps the close time when server data is saved; the key carries the position as a
        // suffix, e.g. close_time_2.
        editor.putLong(SP_CLOSE_TIME + '_' + index, closeTime);
    }

    @Override
    public void readFromSp(SharedPreferences sp, int index) {
        super.readFromSp(sp, index);
        // Defaults to 0 when nothing is stored.
        this.closeTime = sp.getLong(SP_CLOSE_TIME + '_' + index, 0);
    }

    @Override
    public Bitmap getPicBitmap() {
        // Skips both decoding and the fallback download while the banner was closed today.
        if (DateUtil.isToday(closeTime)) {
            return null;
        }
        return super.getPicBitmap();
    }
}
