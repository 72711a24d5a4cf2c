package com.ixvitro.bossmailQNew.advertise;

/**
 * 图片下载的监听接口。
 * 
 */
public interface IPictureDownloaderListener {

    /**
     * 图片下载成功后的回调。
     */
    public void onDownloadSuccess();

    /**
     * 图片下载失败后的回调。
     */
    public void onDownloadFailure();
}
