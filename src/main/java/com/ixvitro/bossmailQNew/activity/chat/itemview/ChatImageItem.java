/*
 * Chat item for an image message that fills an ImageView from the best local source: a thumbnail
 * compressed to 200 by 200, then the full file, then a placeholder picture for images that are not
 * downloaded or have failed. Received images also show their original size. A progress bar set
 * from outside reports thumbnail download progress from AttachRecvManage. Send success combines
 * the message's state flag with the transfer rate and the download mark.
 */
package com.ixvitro.bossmailQNew.activity.chat.itemview;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.socket.attach.AttachRecvManage;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.File;
import java.io.IOException;

public class ChatImageItem extends AbsChatFileItem {
    private int imageState;
    public ProgressBar pb;

    public ChatImageItem(SingleChat chatMessage, boolean isBQDateLink) {
        super(chatMessage, isBQDateLink);
        if (chatMessage.sender == GlobalData.currentAccount.person.personId) {
            // 自己发出去的
            type = IChatItem.TYPE_IMAGE_RIGHT;
        } else {
            // 接收到的好友发送的文件
            type = IChatItem.TYPE_IMAGE_LEFT;
        }
    }

    /**
     * Without a file record, only the failure picture is set and the size label is left as it was.
     */
    public void setImage(ImageView imageIv, TextView SourceImgSizeTv) {

        if(chatMessage.fileTrans == null){
            imageIv.setImageResource(R.drawable.chat_image_failure);
            return;
        }
        Bitmap bt = null;
        String filePath = chatMessage.getFilePath();
        String thumbPath = chatMessage.fileTrans.thumbFilePath;

        // 原图大小提示字段

        if (type == IChatItem.TYPE_IMAGE_LEFT
                && chatMessage.fileTrans.size != 0) {
            // Only received images with a non-zero recorded size show the original-size text;
            // otherwise the label is not touched and keeps its current visibility.
            SourceImgSizeTv
                    .setText("原图大小"
                            + DataUtil.getShowFileSizeString(chatMessage.fileTrans.size));
            SourceImgSizeTv.setVisibility(View.VISIBLE);
        }

        // A non-empty thumbnail path takes this branch; a null or empty path goes straight to the
        // full-file branch.
        if (thumbPath != null && thumbPath.length() > 0) {

            File thumbFile = new File(thumbPath);
            try {
                // An IOException is only logged and leaves bt null, which routes to the full-file
                // attempt.
                bt = BitmapUtil.CompressAndSaveImg(thumbFile, 200, 200);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bt == null) {
                File file = new File(filePath);
                try {
                    bt = BitmapUtil.CompressAndSaveImg(file, 200, 200);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bt != null)
                    imageIv.setImageBitmap(bt);
                else
                    imageIv.setImageResource(R.drawable.chat_image_not_download);
                // Checked after the bitmap is set, so a file no longer on the server shows the
                // failure picture even when a local copy decoded.
                if (!chatMessage.fileTrans.isOnServer) {
                    imageIv.setImageResource(R.drawable.chat_image_failure);
                }
            } else {
                imageIv.setImageBitmap(bt);
            }

            // In the thumbnail branch the bar is hidden without checking its tag.
            if (pb != null) {
                pb.setVisibility(View.GONE);
            }
        } else {
            // 如果缩略图出错,则显示原图

            if (!chatMessage.fileTrans.isOnServer) {
                imageIv.setImageResource(R.drawable.chat_image_failure);
            } else {
                File f = new File(filePath);
                // The full file is decoded only when it exists and its length equals the recorded
                // size, so a partly written file shows the not-downloaded picture.
                if (f.exists() && f.length() == chatMessage.fileTrans.size) {
                    Bitmap bitmap = BitmapUtil.getPicBitmap(filePath);
                    imageIv.setImageBitmap(bitmap);
                } else {
                    imageIv.setImageResource(R.drawable.chat_image_not_download);
                }
            }

            if (getFileTrans() != null && pb != null && pb.getTag() == this) {
                int progress = AttachRecvManage.getAttachInstance()
                        .getSmallPicRate(getFileTrans().id);

                // A non-zero rate is shown, with values up to 3 raised to 3; for example 1 becomes
                // 3 and 40 stays 40. A rate of 0 hides the bar.
                if (progress != 0) {
                    if (progress <= 3) {
                        progress = 3;
                    }
                    pb.setVisibility(View.VISIBLE);
                    pb.setProgress(progress);
                } else {
                    pb.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getLayoutId() {
        if (type == IChatItem.TYPE_IMAGE_LEFT)
            return R.layout.chat_item_image_left;
        else
            return R.layout.chat_item_image_right;
    }

    @Override
    public String toString() {
        return "ChatImageItem [imageState=" + imageState + ", pb=" + pb
                + ", chatMessage=" + chatMessage + ", person=" + person
                + ", type=" + type + "]";
    }

    /**
     * Returns false without a file record. Otherwise a zero rate fails only for an image that is
     * neither downloaded nor sent by the current account. For example, a received, undownloaded
     * image at rate 0 gives false, while one sent by the current account is decided by the state
     * flag.
     */
    @Override
    public boolean isSendSuccess() {
        ZzyUtil.printMessage("chatMessage:" + chatMessage);
        if (getFileTrans() == null) {
            return false;
        }
        int progress = AttachRecvManage.getAttachInstance().getRate(
                getFileTrans().id);
        boolean tmp = (progress == 0 && (!getFileTrans().isDonwloaded && !isSend() ) ) ? false
                : true;
        return super.isSendSuccess() && tmp;
    }

    @Override
    public void updateProgress(int progress) {
        if (pb != null && pb.getTag() == this) {
            pb.setVisibility(View.VISIBLE);
            pb.setProgress(progress);
        }
    }

    @Override
    public void updateFileView(FileTranslation fileTrans) {
    }

    public void recycleImage() {
    }
}
