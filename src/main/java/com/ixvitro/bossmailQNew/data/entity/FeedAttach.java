/*
 * Holds one image attachment of a feed post and turns it into a bitmap for display, falling back
 * from local files to cached placeholder images. getSmallBitmap and getSourceBitmap try the
 * small-image file and the full file, accepting the full file only when its length equals picSize,
 * and decode through getCompressBitmap at a 960 bound. When nothing usable is found and the
 * attachment is not already being fetched, they queue a download through FeedAttachFileMsg. That
 * download request is a fresh FeedAttach carrying only ids, type, size and name. The save methods
 * re-encode the image with the user's rotation through getCustomBm, or copy the file unchanged,
 * into the album, custom-face or image folder.
 */
package com.ixvitro.bossmailQNew.data.entity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.ImageView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.feedadv.IFeedImageItem;
import com.ixvitro.bossmailQNew.activity.gestureimageview.MathUtils;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.gifview.GifImgHelperUtil;
import com.ixvitro.bossmailQNew.socket.attach.AttachRecvManage;
import com.ixvitro.bossmailQNew.socket.attach.FeedAttachFileMsg;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.bossmailQNew.util.FilePathUtil;
import com.ixvitro.bossmailQNew.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * 语圈图片附件class
 */
public class FeedAttach implements Serializable, Comparable<FeedAttach>,IFeedImageItem{

    // APP本地图片类型（原图路径）
    public static final int TYPE_BIG_PIC_PATH = 1;

    //小图路径
    public static final int TYPE_SMALL_PIC_PATH = 5;

    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = 7220611792457079398L;

    /**
     * Key used to ask AttachRecvManage for download progress, and copied onto every download
     * request built here.
     */
    public long id = 0;
    public long feedId = 0;
    /**
     * Server file id; copied into download requests, embedded in their names, and the first sort
     * key in compareTo.
     */
    public long fileId = 0;
    /**
     * Expected byte length of the full image: the file at picPath counts as complete only when its
     * length equals this value, so a partly written file is ignored.
     */
    public long picSize = 0;
    public long picwidth = 0;
    public long picheight = 0;
    /**
     * Path of the small preview image; unlike picPath it is used whenever the file exists, with no
     * size check.
     */
    public String smallPicPath = "";
    /**
     * Download requests built below set TYPE_SMALL_PIC_PATH for the preview and TYPE_BIG_PIC_PATH
     * for the full image.
     */
    public short type = TYPE_BIG_PIC_PATH;

    public String picPath = "";

    /**
     * For download requests this becomes "<contactId>_<fileId>_<millis>", or with "_small_" before
     * the millis for previews; for example contact 12 and file 34 give "12_34_small_<millis>".
     */
    public String name = "";
    //默认是未下载状态
    public boolean isDown = false;

    /**
     * Only read by toString in this file.
     */
    public boolean isSend = false;

    public long idInFeed = 0;//id在说说里面的位置

    public boolean isOnServer = true;//附件的来源，是不是在服务器上的，不在的话，是自定义表情

    /**
     * 该附件在本地的id，标志着该附件在本地资源库里面的索引
     */
    private long photoId = 0;

    /**
     * Selection flag reached through isSelect and setSelect.
     */
    private boolean isSelect = false;

    public int mCurrentProgress = 0;
    //缩略图是否下载
    public boolean isHadThumbnailBm = false;
    //缩略图是否正在下载
    public boolean isLoadingThumbnailBm = false;
    //旋转角度
    public int rotation = 0;

    /**
     * Used for the bare download requests built in getSmallBitmap and getSourceBitmap.
     */
    public FeedAttach() {
    }

    /**
     * For a picture already on the device: picSize is taken from the file itself, so later length
     * checks accept it; a missing file gives a length of 0.
     */
    public FeedAttach(long photoId, String picPath) {
        this.photoId = photoId;
        this.picPath = picPath;
        picSize = new File(this.picPath).length();
    }

    public long getPhotoId() {
        return photoId;
    }

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    /**
     * 用于标志已经发送或者接收到该附件，附件列表里面存在一个附件就在此时赋值
     */

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    /**
     * Only reads the BitmapUtil cache and never decodes a file, so it returns null until some
     * other code has cached a thumbnail. The rotated 60x60 key comes first, then the photoId key:
     * picPath "/a.jpg" with photoId 7 gives "/a.jpg,rotate_60_60", then "photo_thumbnail_7".
     */
    public Bitmap getThumbnailBm() {
        Bitmap bm = null;
        bm = BitmapUtil.getFromCache(picPath + ",rotate_60_60");
        if (bm == null) {
            bm = BitmapUtil.getFromCache("photo_thumbnail_" + photoId);
        }
        return bm;
    }

    public boolean getIsHadThumbnail() {
        return isHadThumbnailBm;
    }

    public void setIsHadThumbnail(boolean isHadThumbnailBm) {
        this.isHadThumbnailBm = isHadThumbnailBm;
    }


    /**
     * Copies the image into the album folder under a name built from the current millis, shows the
     * saved path in a toast, and asks the media scanner to index the new file. Only a rotated
     * non-GIF image is decoded and re-encoded.
     */
    public void saveToMobile(Context context) throws IOException {
        boolean isGif = GifImgHelperUtil.isGif(picPath);
        // 360 counts as no rotation. With rotation 90 a JPEG is re-encoded as "<millis>_90.jpg",
        // while a GIF with rotation 90 is copied unrotated so its bytes stay as they are.
        if (rotation != 0 && rotation != 360 && !isGif) {
            File mFile = new File(picPath);
            String savePath = FilePathUtil.getBQSDcardPath() + File.separator + "picture";
            String saveName = System.currentTimeMillis() + "_" + rotation;
            String name = saveName + ".jpg";
            String newName = savePath + File.separator + name;
            Bitmap bitmap = getCustomBm(mFile);
            if (bitmap != null) {
                //保存
                File mNewFile = new File(newName);
                FileOutputStream fosThumbnail = new FileOutputStream(mNewFile);
                // Re-encodes as JPEG at quality 90, so the saved copy is the 960-bounded decode,
                // not the original bytes.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fosThumbnail);
                fosThumbnail.close();
            } else {
                // When decoding fails, nothing is written and no toast or scan is sent.
                return;
            }
            AndroidUtil.showShortToastNotUi(context.getString(R.string.feed_has_save_to_album) + savePath + File.separator + name);
            //刷新相册
            try {
                String filePathName = newName;
                Uri uri = Uri.parse("file://" + filePathName);
                // The scan broadcast lets the gallery list the file; a failure here is only logged
                // and the save still counts as done.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            File mFile = new File(picPath);
            String savePath = FilePathUtil.getBQSDcardPath() + File.separator + "picture";
            String saveName = System.currentTimeMillis() + "";
            // The extension follows the GIF content check on picPath, not the original file name.
            if (isGif) {
                saveName += ".gif";
            } else {
                saveName += ".jpg";
            }
            FileUtil.copyFile(mFile, savePath, saveName);
            AndroidUtil.showShortToastNotUi(context.getString(R.string.feed_has_save_to_album) + savePath + File.separator + saveName);
            //刷新相册
            try {
                String filePathName = savePath + File.separator + saveName;
                Uri uri = Uri.parse("file://" + filePathName);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Writes the rotated, 960-bounded JPEG into the image folder as "<millis>_<rotation>", with no
     * extension, and returns that built path. Callers get a new path each time because of the
     * millis part.
     */
    public String saveNewPicFileByRotation() throws IOException {
        File mFile = new File(picPath);
        String imgPath = DataUtil.getImagePath();
        String saveName = System.currentTimeMillis() + "_" + rotation;
        String newName = imgPath + saveName;
        Bitmap bitmap = getCustomBm(mFile);
        if (bitmap != null) {
            //保存
            File mNewFile = new File(newName);
            FileOutputStream fosThumbnail = new FileOutputStream(mNewFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fosThumbnail);
            fosThumbnail.close();
        }
        return newName;
    }


    /**
     * Adds the image to the custom faces only while BitmapUtil reports fewer than 191 of them;
     * otherwise it shows the full message. The file name joins the current account's personId and
     * the millis. A non-GIF is re-encoded with rotation, falling back to a plain copy when
     * decoding gives null. A GIF is always copied byte for byte. Any exception in the save is
     * caught and shown as a failure toast.
     */
    public void saveToCustomFace() throws IOException {


        if (BitmapUtil.getCustomFaceFromPath().size() < 191) {
            File mFile = new File(picPath);
            String saveName = "custom_face_" + GlobalData.currentAccount.person.personId + "_" + System.currentTimeMillis();
            try {
                if (!GifImgHelperUtil.isGif(picPath)) {
                    String newName = DataUtil.getCustomFacePath() + saveName;
                    Bitmap bitmap = getCustomBm(mFile);
                    if (bitmap != null) {
                        //保存
                        File mNewFile = new File(newName);
                        FileOutputStream fosThumbnail = new FileOutputStream(mNewFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fosThumbnail);
                        fosThumbnail.close();
                    } else {
                        FileUtil.copyFile(mFile, DataUtil.getCustomFacePath(), saveName);
                    }

                } else {
                    FileUtil.copyFile(mFile, DataUtil.getCustomFacePath(), saveName);
                }
                AndroidUtil.showShortToastNotUi(GlobalData.globalContext, R.string.add_custom_face_success);
            } catch (Exception e) {
                e.printStackTrace();
                //保存失败提示
                AndroidUtil.showShortToastNotUi(GlobalData.globalContext, R.string.add_custom_face_failure);
            }

        } else {
            //保存失败提示
            AndroidUtil.showShortToastNotUi(GlobalData.globalContext, R.string.custom_face_is_full);
        }

    }


    /**
     * Decodes the file bounded to 960x960 and, when MathUtils.calculateCurrentRotation maps the
     * user's rotation to a non-zero angle, rotates it through BitmapUtil.rotate with the same
     * bound. Can throw IOException when ExifInterface cannot read the file.
     */
    private Bitmap getCustomBm( File mFile) throws IOException {
        // 读取EXIF方向信息，但旋转只按用户设置的角度处理
        ExifInterface exifInterface = new ExifInterface(mFile.getAbsolutePath());
        exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        int currentRotation = MathUtils.calculateCurrentRotation(rotation);
        Bitmap bitmap = null;
        if (currentRotation == 0) {
            bitmap = BitmapUtil.converBitmap(mFile, 960, 960);
        } else {
            Bitmap oriBitmap = BitmapUtil.converBitmap(mFile, 960, 960);
            bitmap = BitmapUtil.rotate(mFile.getAbsolutePath(), oriBitmap, currentRotation, 960, 960);
        }
        return bitmap;
    }


    /**
     * Order: the small file if it exists, then the full file if it is complete. If neither gives a
     * bitmap, a small-image download is queued unless one is already running, and the "not
     * downloaded" placeholder is returned instead of null.
     */
    public Bitmap getSmallBitmap(long contactId) {
        Bitmap bm = null;
        if (smallPicPath != null && smallPicPath.length() > 0) {
            File jpegFile = new File(smallPicPath);
            if (jpegFile != null && jpegFile.exists()) {
                bm = getCompressBitmap(jpegFile);
            }
        }
        //如果小图没有找到，大图存在就用大图。
        if (bm == null && picPath != null && picPath.length() > 0) {
            File jpegFile = new File(picPath);
            // For example, with picSize 50000 a 20000-byte file still being downloaded is skipped
            // here.
            if (jpegFile != null && jpegFile.exists() && jpegFile.length() == picSize) {
                bm = getCompressBitmap(jpegFile);
            }
        }

        if (bm == null) {
            if (AttachRecvManage.getFeedAttachInstance().getSmallPicRate(this.id) == 0) {//如果不在下载列表里面
                // A separate request object is sent so this attachment's own fields are left
                // unchanged by the download.
                FeedAttach downloadFeedAttach = new FeedAttach();
                downloadFeedAttach.name = contactId + "_" + fileId + "_small_" + System.currentTimeMillis();
                downloadFeedAttach.fileId = fileId;
                downloadFeedAttach.type = FeedAttach.TYPE_SMALL_PIC_PATH;
                downloadFeedAttach.id = id;
                FeedAttachFileMsg.downLoadSmallFeedAttach(downloadFeedAttach, contactId);
            }

            // The placeholder is decoded from resources once and then served from the cache under
            // this fixed key.
            Bitmap mShotImageNotDownload = BitmapUtil.getFromCache("feed_small_image_not_down");
            if (mShotImageNotDownload == null) {
                mShotImageNotDownload = BitmapFactory.decodeResource(GlobalData.globalContext.getResources(), R.drawable.feed_small_image_not_down);
                BitmapUtil.addBitmap("feed_small_image_not_down", mShotImageNotDownload);
            }
            return mShotImageNotDownload;
        }
        return bm;
    }

    /**
     * 获得大图
     * @param contactId
     * @return
     */
    public Bitmap getSourceBitmap(long contactId,boolean isNeedDown) {
        // Unlike getSmallBitmap, the complete full image is preferred here, and the small image
        // serves only as an interim preview while the full one is fetched.
        Bitmap bm = null;
        if (picPath != null && picPath.length() > 0) {
            File jpegFile = new File(picPath);
            if (jpegFile != null && jpegFile.exists() && jpegFile.length() == picSize) {
                bm = getCompressBitmap(jpegFile);
                // The failure placeholder is non-null, so it is returned just below with isDown
                // set to true, and no download is requested for a complete but undecodable file.
                if (bm == null) {//解析出来是空的，加载失败的图
                    bm = BitmapUtil.getFromCache("feed_image_preview_load_failure");
                    if (bm == null) {
                        bm = BitmapFactory.decodeResource(GlobalData.globalContext.getResources(), R.drawable.feed_image_preview_load_failure);
                        BitmapUtil.addBitmap("feed_image_preview_load_failure", bm);
                    }
                    AndroidUtil.showShortToast(GlobalData.globalContext, R.string.chat_image_load_failed);
                }
            }
        }

        // isDown is rewritten on every call, so it reflects whether the full image decoded this
        // time.
        if (bm != null) {
            isDown = true;
            return bm;
        } else {
            isDown = false;
        }
        if (smallPicPath != null && smallPicPath.length() > 0) {
            File jpegFile = new File(smallPicPath);
            if (jpegFile != null && jpegFile.exists()) {
                bm = getCompressBitmap(jpegFile);
            }
        }

        if (isNeedDown) {
            // Checks getRate, the full-image progress, not getSmallPicRate, so a running preview
            // download does not block this one.
            if (AttachRecvManage.getFeedAttachInstance().getRate(this.id) == 0) {//如果不在下载列表里面
                FeedAttach downloadFeedAttach = new FeedAttach();
                downloadFeedAttach.fileId = fileId;
                downloadFeedAttach.isDown = false;
                // picSize is copied so the full-size request carries the expected length.
                downloadFeedAttach.picSize = picSize;
                downloadFeedAttach.type = FeedAttach.TYPE_BIG_PIC_PATH;
                downloadFeedAttach.id = id;
                downloadFeedAttach.name = contactId + "_" + fileId + "_" + System.currentTimeMillis();
                FeedAttachFileMsg.downLoadFeedAttach(downloadFeedAttach, contactId);
            }
        }
        // With no full or small image, the "not downloaded" placeholder is shown, whether or not a
        // download was just queued.
        if (bm == null) {
            Bitmap mShotImageNotDownload = BitmapUtil.getFromCache("feed_image_preview_not_download");
            if (mShotImageNotDownload == null) {
                mShotImageNotDownload = BitmapFactory.decodeResource(GlobalData.globalContext.getResources(), R.drawable.feed_image_preview_not_download);
                BitmapUtil.addBitmap("feed_image_preview_not_download", mShotImageNotDownload);
            }
            return mShotImageNotDownload;
        }
        return bm;
    }

    /**
     * Returns false for a missing, empty-path or incomplete file, and when the GIF check throws.
     */
    public boolean isGifPic() {
        if (picPath != null && picPath.length() > 0) {
            File jpegFile = new File(picPath);
            if (jpegFile != null && jpegFile.exists() && jpegFile.length() == picSize) {
                try {
                    return GifImgHelperUtil.isGif(picPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 按最大尺寸加载压缩后的图片
     *
     * @return
     */
    public Bitmap getCompressBitmap(File jpegFile) {
        // Decodes through BitmapUtil.CompressAndSaveImg bounded to 960x960. Any exception is
        // logged and gives null, which every caller here treats as "no image".
        Bitmap bm = null;
        try {
            bm = BitmapUtil.CompressAndSaveImg(jpegFile, 960, 960);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

    public String getPath() {
        return picPath;
    }

    public void setPath(String filePath) {
        picPath = filePath;
    }


    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    @Override
    public int compareTo(FeedAttach another) {
        // Sorts by fileId ascending, then by photoId descending. For example, fileIds 3 and 5 put
        // 3 first; two entries with fileId 5 and photoIds 1 and 2 put photoId 2 first.
        if (this.getFileId() > another.getFileId())
            return 1;
        else if (this.getFileId() < another.getFileId())
            return -1;
        else {
            if (this.getPhotoId() > another.getPhotoId())
                return -1;
            else if (this.getPhotoId() < another.getPhotoId())
                return 1;
            else
                return 0;
        }
    }

    @Override
    public String toString() {
        return "FeedAttach [id=" + id + ", feedId=" + feedId + ", fileId=" + fileId + ", picSize=" + picSize
                + ", picwidth=" + picwidth + ", picheight=" + picheight + ", smallPicPath=" + smallPicPath
                + ", type=" + type + ", picPath=" + picPath + ", name=" + name + ", isDown=" + isDown
                + ", isSend=" + isSend + ", idInFeed=" + idInFeed + ", isOnServer=" + isOnServer
                + ", photoId=" + photoId + ", isSelect=" + isSelect + ", mCurrentProgress=" + mCurrentProgress
                + ", isHadThumbnailBm=" + isHadThumbnailBm + ", isLoadingThumbnailBm="
                + isLoadingThumbnailBm + ", rotation="+rotation+"]";
    }

    /**
     * Always shows the preview variant, so binding a view may queue a small-image download and
     * show the placeholder meanwhile.
     */
    @Override
    public void setBitmap(ImageView iv, long contactId) {
        iv.setImageBitmap(getSmallBitmap(contactId));
    }
}
