/*
 * Chat item for a voice message that picks the left or right layout, animation and background by
 * whether the current account sent it. A progress bar handed in by the view layer is tagged with
 * this item, and later updates touch it only while the tag still points here, so a bar rebound to
 * another item is left alone. Transfer progress is read from AttachRecvManage by the file record's
 * id.
 */
package com.ixvitro.bossmailQNew.activity.chat.itemview;

import android.view.View;
import android.widget.ProgressBar;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.socket.attach.AttachRecvManage;

public class ChatAudioItem extends AbsChatFileItem {
    private ProgressBar pb;
    public boolean isPlaying;

    public ChatAudioItem(SingleChat chatMessage, boolean isBQDateLink) {
        super(chatMessage, isBQDateLink);

        if (chatMessage.sender == GlobalData.currentAccount.person.personId) {
            // 自己发出去的
            type = IChatItem.TYPE_AUDIO_RIGHT;
        } else {
            // 接收到的好友发送的文件
            type = IChatItem.TYPE_AUDIO_LEFT;
        }
    }

    /**
     * Returns the file record's filelen, or 0 when the message has no file record.
     */
    public long getFileTimeLength() {
        if (chatMessage.fileTrans != null)
            return chatMessage.fileTrans.filelen;
        else
            return 0;
    }

    public int getAnimation() {
        if (type == IChatItem.TYPE_AUDIO_LEFT)
            return R.anim.chat_audio_left_animation_list;
        else
            return R.anim.chat_audio_right_animation_list;
    }

    public int getBackground() {
        if (type == IChatItem.TYPE_AUDIO_LEFT)
            return R.drawable.chat_audio_left_4;
        else
            return R.drawable.chat_audio_right_4;
    }

    @Override
    public int getLayoutId() {
        if (type == IChatItem.TYPE_AUDIO_LEFT)
            return R.layout.chat_item_audio_left;
        else
            return R.layout.chat_item_audio_right;
    }

    /**
     * The bar is shown only while AttachRecvManage reports a non-zero rate for this file; a rate
     * of 0 hides it.
     */
    public void setProgressBar(ProgressBar pb) {
        this.pb = pb;

        if (pb != null) {
            pb.setTag(this);

            if (AttachRecvManage.getAttachInstance().getRate(
                    getFileTrans().id) != 0) {
                pb.setVisibility(View.VISIBLE);
            } else {
                pb.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fails when the rate is 0 and the file is not marked downloaded; otherwise the message's own
     * state flag decides. Example: rate 0 with isDonwloaded false gives false even when state is
     * true.
     */
    @Override
    public boolean isSendSuccess() {
        int progress = AttachRecvManage.getAttachInstance().getRate(
                getFileTrans().id);
        boolean tmp = (progress == 0 && !getFileTrans().isDonwloaded) ? false
                : true;
        return super.isSendSuccess() && tmp;
    }

    /**
     * The progress value is not applied; the bar is only made visible.
     */
    @Override
    public void updateProgress(int progress) {
        if (pb != null && pb.getTag() == this) {
            pb.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateFileView(FileTranslation fileTrans) {
        getChatMessage().fileTrans = fileTrans;

        if (pb != null && pb.getTag() == this) {
            pb.setVisibility(View.GONE);
        }
    }
}
