package com.ixvitro.bossmailQNew.advertise;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.loopj.android.http.AsyncHttpClient;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.FilePathUtil;

import java.io.File;

/**
 * 封装一条广告的信息。
 * 
 */
public abstract class AdvertiseInfo {

    /**
     * 不存在的广告位置。
     */
    public static final int POS_NOT_EXIST = -1;
    /**
     * 闪屏广告位置。
     */
    public static final int POS_START = 1;
    /**
     * Feed流顶上的Banner广告位置。
     */
    public static final int POS_FEED_BANNER = 2;

    private static final String SP_POSITION = "position";
    private static final String SP_URL = "url";
    private static final String SP_PICURL = "pic_url";
    private static final String SP_LOCAL_PATH = "local_path";

    private String url; // 点击后跳转的地址。
    protected int index; // 位置
    protected String picUrl; // 服务器端图片的url。
    protected String localPath; // 图片在本地的存储位置

    public AdvertiseInfo(int index) {
        this.index = index;
    }

    /**
     * 将本层的内容存入Sp，供子类调用。
     * 
     * @param editor
     */
    protected void saveContentToSp(SharedPreferences.Editor editor) {
        // Keys get the position as a suffix, e.g. "url_2" for the banner.
        editor.putInt(SP_POSITION + '_' + index, index);
        editor.putString(SP_URL + '_' + index, url);
        editor.putString(SP_PICURL + '_' + index, picUrl);
        editor.putString(SP_LOCAL_PATH + '_' + index, localPath);
    }

    /**
     * 从SharedPreferences中读取广告信息，供子类调用。
     * 
     * @param sp
     * @param index
     */
    public void readFromSp(SharedPreferences sp, int index) {
        // If nothing is stored for this position, the index becomes POS_NOT_EXIST, and the other
        // fields are left as they are, including any default picUrl set by a subclass.
        int readIndex = sp.getInt(SP_POSITION + '_' + index, POS_NOT_EXIST);
        if (readIndex == POS_NOT_EXIST) {
            this.index = POS_NOT_EXIST;
            return;
        }
        this.url = sp.getString(SP_URL + '_' + readIndex, "");
        this.picUrl = sp.getString(SP_PICURL + '_' + readIndex, "");
        this.localPath = sp.getString(SP_LOCAL_PATH + '_' + readIndex, "");
    }

    /**
     * 根据广告的配置来向服务器端发送request，下载图片。
     * 
     * @param client
     */
    public void requestPic(AsyncHttpClient client) {
        IPicDownloader downloader = new URLPictureDownloader(client);
        // The file name is "adv" followed by the position, e.g. adv2. The path is stored at once,
        // so later reads of this position find the downloaded file.
        localPath = FilePathUtil.getAdvertisementPath() + File.separator + "adv" + index;
        AdvertiseManager.getInstance().getSp().edit().putString(SP_LOCAL_PATH + '_' + index, localPath).commit();
        downloader.downloadPic(picUrl, localPath);
    }

    /**
     * 如果存在本地文件，则获取本地图片，如果不存在，则下载图片。
     * 
     * @return
     */
    public Bitmap getPicBitmap() {
        // A decode exception is only logged and leads to a download. OutOfMemoryError returns null
        // without starting one.
        Bitmap b = null;
        try {
            b = BitmapUtil.decodeFile(localPath, 1.0f);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        if (null == b) {
            // The download runs on a new thread and this call still returns null, so the caller
            // has to ask again later.
            new Thread() {
                @Override
                public void run() {
                    AdvertiseManager.getInstance().requestAdvertisePic(AdvertiseInfo.this);
                }
            }.start();
        }
        return b;
    }

    /**
     * 获取服务器端图片的url。
     * 
     * @return
     */
    public String getPicUrl() {
        return picUrl;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 获取图片在手机中的存储路径。
     * 
     * @return
     */
    public String getLocalPath() {
        return localPath;
    }

    /**
     * 是否存在此条广告。
     * 
     * @return
     */
    public boolean isExist() {
        // readFromSp sets index to POS_NOT_EXIST when nothing is stored for the position.
        if (POS_NOT_EXIST != index) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 用服务器端返回的信息来填充对象，并存入SharedPreferences。
     * 
     * @param sp
     * @param advData
     */
    public final void saveToSp(SharedPreferences sp, AdvertiseConvertData advData) {
        // Fields are filled before saving so that saveContentToSp, including any subclass
        // override, writes the new values in one commit.
        index = advData.getIndex();
        url = advData.getUrl();
        picUrl = advData.getPicUrl();

        SharedPreferences.Editor editor = sp.edit();
        saveContentToSp(editor);
        editor.commit();
    }
}
