/*
 * Shows a picked image at full size so the user can confirm it as a custom face, then saves it and
 * returns its path. doOnCreate reads the source path, builds the views and loads the image: an
 * animated GIF goes into the GIF view, and anything else is decoded, scaled and rotated into the
 * gesture view. On confirm, CompressAndSaveImg either writes a JPEG of the decoded bitmap or
 * copies the GIF file into the custom face folder, refusing results over 5 MiB. The listener then
 * hands the saved path back under the custompath extra with RESULT_OK.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.gestureimageview.GestureImageView;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.gifview.GifImgHelperUtil;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.bossmailQNew.util.FileUtil;
import com.ixvitro.bossmailQNew.util.GifImageViewUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import pl.droidsonroids.gif.GifImageView;

/**
 * 选择自定义表情后大图预览
 *
 * Field:
 * sourceImgPath: 原图片路径
 *
 * 内部类:
 * BtnOnClickListener: 按钮的点击监听
 */

public class CustomFacePreviewActivity extends CoreActivity {
    private RelativeLayout titleLayout;
    private Button backBtn; //左上角返回主页面按钮
    private Button completeBtn; //右上角确认按钮
    private TextView titleTv; //标题栏

    private GestureImageView gestureImageView;
    private GifImageView gifImageView;

    /**
     * Filled from the path extra in doOnCreate before any loading work.
     */
    private String sourceImgPath = ""; //要截取的原始图片路径
    /**
     * After a still image is saved this holds the full file path; after a GIF is copied it holds
     * only the file name, which is why the confirm handler adds the folder prefix in that case.
     */
    private String chatBgPath = ""; //结果存放路径

    private Bitmap bitmapImg;
    /**
     * Set in initContent and read again in CompressAndSaveImg and in the confirm handler, to
     * choose between copying the file and compressing the bitmap.
     */
    private boolean isGif = false;

    /**
     * Target size passed to BitmapUtil.converBitmap for still images; rotated photos use half of
     * it, 480 by 480.
     */
    public static final int CUSTOM_FACE_WIDTH_PX = 960;
    public static final int CUSTOM_FACE_HEIGHT_PX = 960;

    public static final int GIF_IMAGE_LOAD_FAILED = 0XB; // 加载gif失败
    public static final int GIF_IMAGE_LOAD_SUCCESS = 0xA; // 加载gif成功

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.custom_face_preview_layout);

        sourceImgPath = getIntent().getStringExtra("path");
        initViews(); //加载控件
        initListener(); // 初始化监听器
        // Errors while loading, such as an unreadable EXIF header, are shown as a toast and leave
        // the screen open without an image.
        try {
            initContent();
        } catch (Exception e) {
            AndroidUtil.showShortToast_All(CustomFacePreviewActivity.this, R.string.chat_image_load_failed);
        }
    }

    private void initViews() {
        backBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
        completeBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
        titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);

        gestureImageView = (GestureImageView) findViewById(R.id.gestureImage);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        titleTv.setText(R.string.chat_image_preview);
        backBtn.setText(R.string.goback);
        completeBtn.setText(R.string.loginout_dialog_confirm);
        initSkin();
    }

    private void initSkin() {
        titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
    }

    private void initListener() {
        BtnOnClickListener btnListener = new BtnOnClickListener();
        backBtn.setOnClickListener(btnListener);
        completeBtn.setOnClickListener(btnListener);
    }

    private void initContent() throws Exception {
        File imgFile = new File(sourceImgPath);
        ExifInterface exif = new ExifInterface(sourceImgPath);
        // A missing orientation tag gives -1, which matches no case and leaves the rotation at 0.
        int latitude = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        int customFaceRotateImg = 0;
        switch (latitude) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                customFaceRotateImg = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                customFaceRotateImg = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                customFaceRotateImg = 270;
                break;
        }

        // GIF detection runs only for an existing file; if it throws, isGif stays false and the
        // image is treated as a still picture.
        if (imgFile.exists()) {
            try {
                isGif = GifImgHelperUtil.isGif(sourceImgPath);
            } catch (Exception e) {
                e.printStackTrace();
                //生成gif图片错误,使用普通图片
            }
        }
        if (isGif) {
            gifImageView.setVisibility(View.VISIBLE);
            gestureImageView.setVisibility(View.GONE);
            // If the GIF view loads the file, loading ends here; otherwise control falls through
            // to the still-image path with isGif still true.
            if (GifImageViewUtil.setImagePath(gifImageView, sourceImgPath)) {
                return;
            }
        }

        //正常图片
        gifImageView.setVisibility(View.GONE);
        gestureImageView.setVisibility(View.VISIBLE);

        // Example: EXIF ROTATE_90 gives 90, so the image is decoded at 480 by 480 and then rotated
        // 90 degrees; an unrotated image is decoded at 960 by 960.
        if (customFaceRotateImg == 0) {
            bitmapImg = BitmapUtil.converBitmap(imgFile, CUSTOM_FACE_WIDTH_PX, CUSTOM_FACE_HEIGHT_PX);
        } else {
            //摄像头图片处理
            bitmapImg = BitmapUtil.converBitmap(imgFile, CUSTOM_FACE_WIDTH_PX/2, CUSTOM_FACE_HEIGHT_PX/2);
            bitmapImg = BitmapUtil.rotate(imgFile.getAbsolutePath(), bitmapImg, customFaceRotateImg,
                    CUSTOM_FACE_WIDTH_PX/2, CUSTOM_FACE_HEIGHT_PX/2);
        }

        // A null bitmap here also makes a later save report a load failure.
        if (bitmapImg == null) {
            AndroidUtil.showShortToast(CustomFacePreviewActivity.this, R.string.chat_image_load_failed);
            return;
        }
        gestureImageView.setImageBitmap(bitmapImg);
    }

    /**
     * 压缩并且存储自定义表情图片
     *
     * @return 保存图片成功
     */
    private boolean CompressAndSaveImg() throws IOException {
        if (!isGif) {
            // The name combines the current account's personId and the current time in
            // milliseconds, so saves made in different milliseconds get distinct files.
            chatBgPath = DataUtil.getCustomFacePath() + "custom_face_" + GlobalData.currentAccount.person.personId + "_" + System.currentTimeMillis();
            File bitmapFile = new File(chatBgPath);

            if (bitmapImg == null) {
                AndroidUtil.showShortToast(CustomFacePreviewActivity.this, R.string.image_load_failure);
                return false;
            }
            FileOutputStream fos = new FileOutputStream(bitmapFile);
            // JPEG at quality 90. The stream is closed before the result is checked; a failed
            // compress deletes the partial file and throws, and the confirm handler reports that.
            boolean compressed = bitmapImg.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
            if (!compressed) {
                bitmapFile.delete();
                throw new IOException("JPEG compress failed");
            }

            File compressImageFile = new File(chatBgPath);
            // Files over 5 * 1024 * 1024 = 5242880 bytes are deleted and refused.
            if (compressImageFile.exists() && compressImageFile.length() > 5 * 1024 * 1024) {
                compressImageFile.delete();
                AndroidUtil.showShortToast_All(CustomFacePreviewActivity.this, R.string.custom_face_is_too_big);
                return false;
            }
        } else {
            File image = new File(sourceImgPath);
            if (!image.exists()) {
                AndroidUtil.showShortToast_All(CustomFacePreviewActivity.this, R.string.image_not_exist);
                return false;
            }
            // GIFs are not recompressed, so the size limit is checked on the source file before
            // copying.
            if (image.length() > 5 * 1024 * 1024) {
                AndroidUtil.showShortToast_All(CustomFacePreviewActivity.this, R.string.custom_face_is_too_big);
                return false;
            }
            // Only the file name is stored here; copyFile receives the folder separately.
            chatBgPath = "custom_face_" + GlobalData.currentAccount.person.personId + "_" + System.currentTimeMillis();
            FileUtil.copyFile(image, DataUtil.getCustomFacePath(), chatBgPath);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the references to the views and the bitmap when the screen is destroyed.
        gifImageView = null;
        gestureImageView = null;
        bitmapImg = null;
    }

    /**
     * 按钮的点击监听
     */
    private class BtnOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.common_titlebar_leftBtn:
                    CustomFacePreviewActivity.this.finish();
                    break;
                case R.id.common_titlebar_rightBtn:
                    try {
                        // On false, the helper has already shown its toast, and the screen stays
                        // open for another try.
                        if (CompressAndSaveImg()) {
                            Intent resultIntent = new Intent();
                            if (!isGif) {
                                resultIntent.putExtra("custompath", chatBgPath);
                            } else {
                                // For GIFs chatBgPath holds only a name, so the folder is prefixed
                                // to give the full path that the manager screen reads.
                                resultIntent.putExtra("custompath", DataUtil.getCustomFacePath() + chatBgPath);
                            }
                            setResult(RESULT_OK, resultIntent);
                            finish();
                        }
                    } catch (IOException e) {
                        AndroidUtil.showShortToast(CustomFacePreviewActivity.this, R.string.result_failure);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
