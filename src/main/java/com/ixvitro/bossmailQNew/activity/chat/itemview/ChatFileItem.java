/*
 * Chat item for a generic file message. It derives an icon from the file name suffix and hands
 * status text, progress setup and click handling to an IFileState built by FileStateFactory. The
 * state is rebuilt whenever the file record changes. The views handed in, the status text and the
 * progress bar, are tagged with this item, so later refreshes touch them only while they are still
 * bound to it. Transfer progress comes from OffLineFileManage.
 */
package com.ixvitro.bossmailQNew.activity.chat.itemview;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chat.itemview.filestate.FileStateFactory;
import com.ixvitro.bossmailQNew.activity.chat.itemview.filestate.IFileState;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.socket.offLineFile.OffLineFileManage;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.bossmailQNew.util.FileTypeUtil;
import com.ixvitro.bossmailQNew.util.StringUtil;

import java.io.File;

public class ChatFileItem extends AbsChatFileItem {
    private String suffix;
    private int imageRid;
    private TextView stateTv;
    public ProgressBar pb;

    // 根据不同的条件来生成不同的文件状态，用之后决定文件的显示界面
    protected IFileState state;

    public ChatFileItem(SingleChat chatMessage, boolean isBQDateLink) {
        super(chatMessage, isBQDateLink);

        if (chatMessage.sender == GlobalData.currentAccount.person.personId) {
            // 自己发出去的
            type = IChatItem.TYPE_FILE_RIGHT;
        } else {
            // 接收到的好友发送的文件
            type = IChatItem.TYPE_FILE_LEFT;
        }

        // Runs before the state is built, so suffix and icon are already set when FileStateFactory
        // receives this item.
        setFileType();

        // 根据条件生成相应的状态
        state = FileStateFactory.getInstance().createFileState(this,
                isBQDateLink);
    }

    public void resetState() {
        state = FileStateFactory.getInstance().createFileState(this,
                isBQDateLink);
    }

    /**
     * Reads the file record's name, so the message must carry a file record; the icon resource id
     * comes from FileTypeUtil for the extracted suffix.
     */
    private void setFileType() {
        suffix = StringUtil.getFileNameSuffix(getFileTrans().name);
        imageRid = FileTypeUtil.getInstance().getResIdByFileSuffix(suffix);
    }

    // 后缀字段
    public void setSuffixText(TextView suffixTv) {
        // Shows the file record's size as formatted by DataUtil.
        suffixTv.setText(DataUtil.getShowFileSizeString(getFileTrans().size));
    }

    // 状态字段
    public void setStateString(TextView stateTv) {
        // The view is kept and tagged so click can later refresh it while it still belongs to this
        // item.
        this.stateTv = stateTv;

        stateTv.setTag(this);
        stateTv.setText(state.getFileStateString());
    }

    public void setFileImage(ImageView imageIv) {
        imageIv.setImageResource(imageRid);
    }

    public void setProgress(ProgressBar pb) {
        this.pb = pb;

        if (pb != null) {
            pb.setTag(this);
            // The current state decides how the bar is shown; a null bar is stored and nothing
            // else is done.
            state.setProgress(pb);
        }
    }

    /**
     * After the state handles the click, the status text is re-read from the state, but only if
     * the stored view is still tagged with this item.
     */
    public void click(Activity context, BaseChat chat) {
        state.click(context, chat);

        if (stateTv != null && stateTv.getTag() == this) {
            setStateString(stateTv);
        }
    }

    /**
     * Opens the local file only when it is marked downloaded or was sent by the current account; a
     * missing file shows a toast, and every other case does nothing.
     */
    public void click(Activity context) {
        String filePath = getFileTrans().filePath;
        File file = new File(filePath);

        if (getFileTrans().isDonwloaded || isSend()) {
            if (file.exists()) {
                FileTypeUtil.openFile(file, context, 0);
            } else {
                AndroidUtil.showShortToast(context,
                        R.string.chat_file_not_exist);
            }
        }
    }

    @Override
    public int getLayoutId() {
        if (type == IChatItem.TYPE_FILE_LEFT)
            return R.layout.chat_item_file_left;
        else
            return R.layout.chat_item_file_right;
    }

    /**
     * A zero rate from OffLineFileManage with no download mark yields false; otherwise the
     * message's state flag decides.
     */
    @Override
    public boolean isSendSuccess() {
        int progress = OffLineFileManage.getOffLineFileManageInstance()
                .getRate(getFileTrans().id);
        boolean tmp = (progress == 0 && !getFileTrans().isDonwloaded) ? false
                : true;
        return super.isSendSuccess() && tmp;
    }

    @Override
    public void updateProgress(int progress) {
        // Applies the value only while the bar is still tagged with this item.
        if (pb != null && pb.getTag() == this) {
            pb.setVisibility(View.VISIBLE);
            pb.setProgress(progress);
        }
    }

    @Override
    public void updateFileView(FileTranslation fileTrans) {
        // The new record replaces the message's own and the state is rebuilt from it; setProgress
        // then lets the new state reconfigure the bar.
        getChatMessage().fileTrans = fileTrans;
        resetState();

        if (pb != null && pb.getTag() == this) {
            setProgress(pb);
        }
    }
}
