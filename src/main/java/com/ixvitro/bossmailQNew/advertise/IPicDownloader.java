package com.ixvitro.bossmailQNew.advertise;

/**
 * 接收图片的URL，将图片下载到本地，并且设定相应的listener。
 * 
 */
public interface IPicDownloader {

    /**
     * 这个方法中需要做两个工作：
     * 1. 将图片下载到手机空间中。
     * 2. 为了保持原始的picUrl，我们需要在sp中保存对应的localPath.
     *
     * @param pictureUrl 原始图片的url。
     * @param storagePath 图片存取的路径，格式：/xxx/xxx/yyy/zzz
     */
    public void downloadPic(String pictureUrl, String storagePath);
}
