/*
 * Bottom menu for an image opened from a chat, offering forward, add to custom faces and save to
 * the album for the FileTranslation given by setAttach. setAttach must be called before a tap,
 * since each action dereferences attach. Forwarding starts AddChatRepostMemberActivity with the
 * image path. The two save actions first check storage space and stop if it is short.
 */
package com.ixvitro.bossmailQNew.activity.chatimage;

import android.content.Context;
import android.content.Intent;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.AddChatRepostMemberActivity;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.custom.popwin.BottomPopwin;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.gifview.GifImgHelperUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;

/**
 * 聊天图片分享
 */
public class ChatImageGalleryPopwin extends BottomPopwin {
    private FileTranslation attach;

    public ChatImageGalleryPopwin(Context context) {
        super(new int[]{R.string.forward, R.string.add_to_face, R.string.save_to_album, R.string.cancel}, context);
    }

    public void setAttach(FileTranslation attach) {
        this.attach = attach;
    }

    @Override
    protected void handleClickListener(int viewId) {
        switch (viewId) {
            case 0:
                // Clears the global group-check flag before the member picker opens.
                GlobalData.IS_NEED_GROUP_CHECK = false;
                Intent intent = new Intent();
                intent.setClass(this.context, AddChatRepostMemberActivity.class);
                try {
                    // A rotation other than 0 or 360 on a non-GIF, such as 90, is written into a
                    // new file and that file's path is forwarded. GIFs and unrotated images
                    // forward the original path.
                    if (attach.rotation != 0 && attach.rotation != 360 && !GifImgHelperUtil.isGif(attach.filePath)) {
                        String path = attach.saveNewPicFileByRotation();
                        intent.putExtra("content", path);
                    } else {
                        intent.putExtra("content", attach.filePath);
                    }
                } catch (IOException e) {
                    intent.putExtra("content", attach.filePath);
                    e.printStackTrace();
                }
                intent.putExtra("type", 2);
                intent.putExtra("style", 1);
                // The current account's own person is marked checked and not enabled before the
                // picker starts.
                GlobalData.currentAccount.person.setCheck(true);
                GlobalData.currentAccount.person.setEnable(false);
                context.startActivity(intent);
                break;
            case 1:
                // When ToastForSdcardSpaceEnough(true) returns false, the action ends before
                // anything is written.
                if (!ZzyUtil.ToastForSdcardSpaceEnough(true)) {
                    return;
                }
                try {
                    attach.saveToCustomFace();
                    // The open chat screen, if there is one, reloads its custom faces so the new
                    // face appears without reopening it.
                    if (ChatActivity.instance != null) {
                        ChatActivity.instance.refreshCustomFace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                if (!ZzyUtil.ToastForSdcardSpaceEnough(true)) {
                    return;
                }
                // The save runs off the UI thread. Errors are only logged, so a
                // failed save gives no feedback here.
                Thread thread = new Thread() {
                    public void run() {
                        try {
                            attach.saveToMobile(context);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                thread.start();
                break;
        }
    }
}
