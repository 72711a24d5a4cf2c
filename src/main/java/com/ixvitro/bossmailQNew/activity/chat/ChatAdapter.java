/*
 * Binds the chat messages held in a ChatAdapterModel to list rows and turns taps, long presses and
 * popup-menu picks on those rows into actions. getView inflates one layout per item type and
 * caches its subviews in a ChatHolder kept in the view tag. It then fills in the time header,
 * content, avatar, sender name and send state, and attaches new listeners tied to the row's
 * position on every bind. Click listeners open previews, maps, calls, audio playback or file
 * handling. Long presses open a TransportChatPopupWin whose buttons PopDialogItemClickListener
 * serves for copy, repost, scrawl, custom face and delete. After each change to the model or the
 * database, refreshAdapter rebinds the list; the owning ChatActivity supplies the model type,
 * permission checks and the send and play operations.
 */
package com.ixvitro.bossmailQNew.activity.chat;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.customface.CustomFaceData;
import com.ixvitro.bossmailQNew.activity.AddChatRepostMemberActivity;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.ChatGalleryImageActivity;
import com.ixvitro.bossmailQNew.activity.LocationActivity;
import com.ixvitro.bossmailQNew.activity.chat.itemview.AbsChatFileItem;
import com.ixvitro.bossmailQNew.activity.chat.itemview.AbsChatItem;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatAudioItem;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatFileItem;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatFriendCardItem;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatHolder;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatImageItem;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatLocationItem;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatSinglePicTextItem;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatTextItem;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatTipText;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatVoipItem;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatVoipVideoItem;
import com.ixvitro.bossmailQNew.activity.chat.itemview.IChatItem;
import com.ixvitro.bossmailQNew.activity.perInfo.PersonInfo;
import com.ixvitro.bossmailQNew.activity.scrawl.ScrawlActivity;
import com.ixvitro.bossmailQNew.activity.voip.CallVoipActivity;
import com.ixvitro.bossmailQNew.activity.voip.CallVoipVideoActivity;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunication;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunicator;
import com.ixvitro.bossmailQNew.activity.voip.utils.VoipNotifications;
import com.ixvitro.bossmailQNew.activity.voip.utils.VoipVideoCallUtils;
import com.ixvitro.bossmailQNew.activity.voip.widgets.VoipDialog;
import com.ixvitro.bossmailQNew.custom.GifTextView;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.data.BaseChatMessage;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.IgnoreAutoReplyPersonCache;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.data.entity.PositionInfo;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.database.FileTranslationDB;
import com.ixvitro.bossmailQNew.database.SingleChatDb;
import com.ixvitro.bossmailQNew.gifview.GifImgHelperUtil;
import com.ixvitro.bossmailQNew.skin.SkinManager;
import com.ixvitro.bossmailQNew.socket.attach.AttachRecvManage;
import com.ixvitro.bossmailQNew.socket.offLineFile.OffLineFileManage;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.DateUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Rows are indexed by position in dataModel. Every listener here captures a position, not an item,
 * so when it fires it acts on whatever item sits at that position at that moment.
 */
public class ChatAdapter extends BaseAdapter {
    private static final Logger logger = Logger.getLogger("");
    /**
     * The only source of rows. Every position in this class indexes into it, and getCount follows
     * its size.
     */
    private ChatAdapterModel dataModel;

    private ChatActivity context;
    private LayoutInflater inflater;

    /**
     * Reassigned on every getView call and only meaningful during that call. Each row's own holder
     * lives in that row view's tag.
     */
    private ChatHolder holder;
    /**
     * Set through setModelMode and compared with the ChatModel mode constants; it stays 0 until
     * set. It decides where avatars come from, whether sender names show, and the data-link flag
     * passed when a file is resent.
     */
    private int modelMode;

    /**
     * The most recent long-press popup. Each long press replaces it, and
     * PopDialogItemClickListener dismisses it after any button.
     */
    private TransportChatPopupWin repostPopwin;

    /**
     * Created on the first tap of a failed-send flag and reused after that. Its confirm listener
     * is replaced on every tap.
     */
    private ZzyDialog resendDialog;

    /**
     * Set by refreshStateAdapter. While it is true, every bind of a file row first calls
     * resetState on the item. Nothing in this class sets it back to false.
     */
    private boolean resetState = false;
    /**
     * Together with isFirst, this suppresses the displayed-message notification for the first
     * batch of freshly inflated rows, provided that batch includes position 0. Once set, it is
     * never cleared.
     */
    private boolean isViewCreateFromTop = false;
    private boolean isFirst = true;

    /**
     * Pixel widths for 150 dip and 90 dip, the bounds used to size audio bubbles. They are
     * computed once from the activity's display metrics.
     */
    public int PX_LENGTH_OF_150;
    private int PX_LENGTH_OF_90;

    /**
     * 10 dip in pixels, the unit used for audio bubble padding.
     */
    private int dip10px;

    /**
     * Takes a ChatActivity rather than a plain Context because rows call back into it for the chat
     * model, permission checks, sending, playback and panel hiding.
     */
    public ChatAdapter(ChatActivity context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        dataModel = new ChatAdapterModel();
        PX_LENGTH_OF_150 = AndroidUtil.dip2px(context, 150.0F);
        PX_LENGTH_OF_90 = AndroidUtil.dip2px(context, 90.0F);
        dip10px = AndroidUtil.dip2px(context, 10.0F);
    }

    /**
     * BaseAdapter requires values in 0..getViewTypeCount()-1. The list then only hands a recycled
     * view to a row of the same type, and getView relies on this when it reuses a holder without
     * checking its type.
     */
    public int getItemViewType(int position) {
        return dataModel.getItem(position).getType();
    }

    public int getCount() {
        return dataModel.getSize();
    }

    public Object getItem(int position) {
        return dataModel.getItem(position);
    }

    /**
     * Ids come from the item itself, so they follow the message rather than its position.
     */
    public long getItemId(int position) {
        return dataModel.getItem(position).getId();
    }

    /**
     * Only changes the model. This method does not call notifyDataSetChanged itself.
     */
    public void changePicRotation(long id, int rotation) {
        dataModel.changePicRotation(id, rotation);
    }

    /**
     * Two phases. A new view is inflated and its holder built, or a recycled view's holder is
     * taken from its tag. Then the item's data and listeners are written into the holder's views.
     * The tip type skips almost all of the second phase.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final IChatItem item = dataModel.getItem(position);
        int type;
        boolean isNew = false;    //true 时通知界面该消息已显示

        // For a new view isNew is true, unless isFirst still holds and position 0 has been
        // inflated at some point. Example: on first display, rows 0 to 7 are inflated; row 0 sets
        // isViewCreateFromTop, so none of them notify. If the first inflation starts lower down,
        // say at position 50, the flag stays false and those rows do notify.
        if (convertView == null) {
            if (position == 0) {
                isViewCreateFromTop = true;
            }
            isNew = true;
            if (isViewCreateFromTop && isFirst) {
                isNew = false;
            }
            // Inflated without a parent. The list assigns the row's own layout params when it
            // attaches the view; child views keep the params from their parents inside the layout.
            convertView = inflater.inflate(item.getLayoutId(), null);
            holder = new ChatHolder();

            type = item.getType();
            // Only the subviews this type's layout has are looked up. Fields for other types stay
            // null in this holder, which is why later code checks notTipButton, sendFlagIv,
            // totallayout, contentLayout and downloadPb for null.
            if (type == IChatItem.TYPE_TEXT_LEFT || type == IChatItem.TYPE_TEXT_RIGHT || type == IChatItem.TYPE_TIP_MSG) {
                holder.textTv = (GifTextView) convertView.findViewById(R.id.chatTextTv);
                if (type == IChatItem.TYPE_TEXT_LEFT) {
                    holder.notTipButton = (Button) convertView.findViewById(R.id.chatNotTipbutton);
                }
            } else if (type == IChatItem.TYPE_IMAGE_LEFT || type == IChatItem.TYPE_IMAGE_RIGHT) {
                holder.imageIv = (ImageView) convertView.findViewById(R.id.chatImageIv);
                holder.downloadPb = (ProgressBar) convertView.findViewById(R.id.chatImagePb);
                holder.SourceImgSizeTv = (TextView) convertView.findViewById(R.id.SourceImageSizeTv);
            } else if (type == IChatItem.TYPE_VOIP_LEFT || type == IChatItem.TYPE_VOIP_RIGHT || type == IChatItem.TYPE_VOIPVIDEO_LEFT || type == IChatItem.TYPE_VOIPVIDEO_RIGHT) {
                holder.imageIv = (ImageView) convertView.findViewById(R.id.chatIv);
                holder.textTv = (GifTextView) convertView.findViewById(R.id.callStateOrTime);
            } else if (type == IChatItem.TYPE_AUDIO_LEFT || type == IChatItem.TYPE_AUDIO_RIGHT) {
                holder.audioTimeTv = (TextView) convertView.findViewById(R.id.chatAudioTimeTv);
                holder.imageIv = (ImageView) convertView.findViewById(R.id.chatImageIv);
                holder.downloadPb = (ProgressBar) convertView.findViewById(R.id.chatImagePb);
                if (type == IChatItem.TYPE_AUDIO_LEFT) {
                    holder.unreadFileIv = (ImageView) convertView.findViewById(R.id.chatUnreadFileIv);
                }
            } else if (type == IChatItem.TYPE_FILE_LEFT || type == IChatItem.TYPE_FILE_RIGHT) {
                holder.downloadPb = (ProgressBar) convertView.findViewById(R.id.chatImagePb);
                holder.imageIv = (ImageView) convertView.findViewById(R.id.chatImageIv);
                holder.fileNameTv = (TextView) convertView.findViewById(R.id.chatFileNameTv);
                holder.fileSuffixTv = (TextView) convertView.findViewById(R.id.chatFileSuffixTv);
                holder.fileStateTv = (TextView) convertView.findViewById(R.id.chatFileStateTv);
            } else if (type == IChatItem.TYPE_FRIENDCARD_LEFT || type == IChatItem.TYPE_FRIENDCARD_RIGHT) {
                holder.friendCardHeadIv = (ImageView) convertView.findViewById(R.id.chat_item_friendcard_head);
                holder.friendCardNameTv = (TextView) convertView.findViewById(R.id.chat_item_friendcard_name);
                holder.friendCardAccountTv = (TextView) convertView.findViewById(R.id.chat_item_friendcard_account);
            } else if (type == IChatItem.TYPE_LOCATION_LEFT || type == IChatItem.TYPE_LOCATION_RIGHT) {
                holder.imageIv = (ImageView) convertView.findViewById(R.id.chatImageIv);
                holder.positionStrTv = (TextView) convertView.findViewById(R.id.chatPositionTv);
            } else if (type == IChatItem.TYPE_SINGLE_PIC_MSG) {
                holder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
                holder.picIv = (ImageView) convertView.findViewById(R.id.picIv);
                holder.summaryTv = (TextView) convertView.findViewById(R.id.summaryTv);
                // The picture height depends only on screen width, so it is set once when the view
                // is inflated, not on every bind.
                setImageViewSize(holder.picIv);
            }

            // Item types use parity: even means received and odd means sent. Each row looks up
            // only one of senderTv or sendFlagIv, and the other stays null.
            if (type % 2 == 0) {
                // 接收消息
                holder.senderTv = (TextView) convertView.findViewById(R.id.chatSendTv);
            } else {
                // 发送消息
                holder.sendFlagIv = (ImageView) convertView.findViewById(R.id.chatSendFlagIv);
            }

            holder.headPicIv = (ImageView) convertView.findViewById(R.id.chatHeadPicIv);
            holder.totallayout = (RelativeLayout) convertView.findViewById(R.id.totallayout);
            holder.contentLayout = (ViewGroup) convertView.findViewById(R.id.chatContentLayout);
            holder.timeTv = (TextView) convertView.findViewById(R.id.chatTimeTv);
            // Storing the holder in the tag lets a recycled view skip every findViewById call.
            convertView.setTag(holder);
        } else {
            // A recycled view always counts as new and permanently ends the first-batch
            // suppression, because isFirst never becomes true again.
            holder = (ChatHolder) convertView.getTag();
            isNew = true;
            isFirst = false;
        }

        // Reports the message to the activity as displayed. The cast assumes every item type
        // extends AbsChatItem, tip rows included.
        if (isNew) {
            context.handleShowSingleChat(((AbsChatItem) item).getChatMessage());
        }

        type = item.getType();
        // Fresh listeners bound to this position replace those left on a recycled view by the row
        // it showed before.
        View.OnClickListener chatLayoutClick = new ChatAdapterClickListener(position);
        ChatItemLongClickListener chatLayoutLongClick = new ChatItemLongClickListener(position);

        if (holder.totallayout != null) {
            // Any touch on the row background closes the activity's open panels through hideAll.
            holder.totallayout.setOnTouchListener(new ChatLayoutTouchListener(position));
        }
        // 长按 只能设置给下列的布局
        if (holder.contentLayout != null) {
            // The long press lives on the content bubble, so pressing the avatar or time header
            // does not open the message popup.
            holder.contentLayout.setOnLongClickListener(chatLayoutLongClick);
        }
        // 文本的长按
        if (type == IChatItem.TYPE_TEXT_LEFT || type == IChatItem.TYPE_TEXT_RIGHT) {
            // Text rows also attach the long press to the text view itself, so pressing the text
            // opens the same popup as pressing the bubble.
            holder.textTv.setOnLongClickListener(chatLayoutLongClick);
        }
        // Tip rows skip everything below and only get their text, in the final else branch.
        if (type != IChatItem.TYPE_TIP_MSG) {
            // A time header shows on the first row and on any row whose minute differs from the
            // row before it. Example: messages at 10:01:05, 10:01:50 and 10:02:10 show headers on
            // the first and third rows only.
            if (position == 0 || !DateUtil.isSameMinute(item.getTime(), dataModel.getItem(
                    position - 1).getTime())) {
                holder.timeTv.setVisibility(View.VISIBLE);
                // Day strings are compared for equality. Today's rows show the today label plus
                // the time, yesterday's show the yesterday label plus the time, and older rows
                // show a formatted date plus the time.
                if (DateUtil.DateToString(item.getTime()).compareTo(DateUtil.getNow()) == 0) {//今天
                    holder.timeTv.setText(context.getResources().getString(R.string.chat_today) + " " + DateUtil.DateToString2(item.getTime()));
                } else if (DateUtil.DateToString(item.getTime()).compareTo(DateUtil.getYesterday()) == 0) {
                    holder.timeTv.setText(context.getResources().getString(R.string.chat_yestoday) + " " +
                            DateUtil.DateToString2(item.getTime()));
                } else {
                    holder.timeTv.setText(DateUtil.getChineseDateStr2(DateUtil.DateToString(item.getTime())) + " " + DateUtil
                            .DateToString2(item.getTime()));
                }
            } else {
                holder.timeTv.setVisibility(View.GONE);
            }
            if (type == IChatItem.TYPE_TEXT_LEFT || type == IChatItem.TYPE_TEXT_RIGHT) {
                ChatTextItem textItem = (ChatTextItem) item;
                // Text items flagged as tip messages keep the normal text bubble but get a fixed
                // prefix before their content.
                if (textItem.isTipMsg()) {
                    holder.textTv.setSpannableText("提示消息:" + textItem.getContent());
                } else {
                    holder.textTv.setSpannableText(textItem.getContent());
                }
                // The ignore-auto-reply button only shows on received text marked as an auto
                // reply. It is disabled when the sender is already in the ignore cache. Otherwise
                // it follows the item's clickAble flag, which the button's own click clears on
                // every received text row.
                if (type == IChatItem.TYPE_TEXT_LEFT && holder.notTipButton != null) {
                    if (!textItem.getChatMessage().isAutoReply) {
                        holder.notTipButton.setVisibility(View.GONE);
                    } else {
                        holder.notTipButton.setVisibility(View.VISIBLE);
                        holder.notTipButton.setTextColor(context.getResources()
                                .getColorStateList(
                                        SkinManager.getInstance().getiSkin()
                                                .getChatTextNoTipTextColor()));
                        holder.notTipButton.setOnClickListener(chatLayoutClick);
                        if (IgnoreAutoReplyPersonCache.isInIgnorePersonIds(textItem.getChatMessage().sender)) {
                            holder.notTipButton.setEnabled(false);
                        } else {
                            if (textItem.clickAble) {
                                holder.notTipButton.setEnabled(true);
                            } else {
                                holder.notTipButton.setEnabled(false);
                            }
                        }
                    }
                }
            } else if (type == IChatItem.TYPE_VOIP_LEFT || type == IChatItem.TYPE_VOIP_RIGHT) {
                ChatVoipItem voipItem = (ChatVoipItem) item;
                // The right-hand types are the sent ones, so isSend selects the outgoing wording
                // and icon for the call record.
                boolean isSend = false;
                if (type == IChatItem.TYPE_VOIP_RIGHT) {
                    isSend = true;
                }
                voipItem.setCallRecordContent(holder.textTv, holder.imageIv, isSend);
                holder.contentLayout.setOnClickListener(chatLayoutClick);
            } else if (type == IChatItem.TYPE_VOIPVIDEO_LEFT || type == IChatItem.TYPE_VOIPVIDEO_RIGHT) {
                ChatVoipVideoItem voipVideoItem = (ChatVoipVideoItem) item;
                boolean isSend = false;
                if (type == IChatItem.TYPE_VOIPVIDEO_RIGHT) {
                    isSend = true;
                }
                holder.textTv.setSpannableText(voipVideoItem.getCallState(context, isSend));
                holder.imageIv.setImageBitmap(voipVideoItem.getCallStateIcon(context, isSend));
                holder.contentLayout.setOnClickListener(chatLayoutClick);
            } else if (type == IChatItem.TYPE_IMAGE_LEFT || type == IChatItem.TYPE_IMAGE_RIGHT) {
                // The item keeps a reference to this row's progress bar, and the bar and image
                // view are tagged with the item. This links a recycled row's views to the item
                // they now show.
                ChatImageItem imageItem = (ChatImageItem) item;
                imageItem.pb = holder.downloadPb;
                holder.downloadPb.setTag(imageItem);
                imageItem.setImage(holder.imageIv, holder.SourceImgSizeTv);
                holder.imageIv.setTag(imageItem);
                holder.contentLayout.setOnClickListener(chatLayoutClick);
            } else if (type == IChatItem.TYPE_FRIENDCARD_LEFT || type == IChatItem.TYPE_FRIENDCARD_RIGHT) {
                // The friend card shows the card's head picture, name and account; a tap opens the
                // card through viewFriendCard.
                ChatFriendCardItem friendCardItem = (ChatFriendCardItem) item;
                holder.friendCardHeadIv.setImageBitmap(friendCardItem.getHeadPic(context));
                holder.friendCardNameTv.setText(friendCardItem.getName());
                holder.friendCardAccountTv.setText(friendCardItem.getAccount());
                holder.contentLayout.setOnClickListener(chatLayoutClick);
            } else if (type == IChatItem.TYPE_LOCATION_LEFT || type == IChatItem.TYPE_LOCATION_RIGHT) {
                // The location bubble shows the position text and the stored map bitmap, and the
                // image view is tagged with the item.
                ChatLocationItem location = (ChatLocationItem) item;
                holder.positionStrTv.setText(location.getPositionStr());
                holder.imageIv.setImageBitmap(location.getPositionBm());
                holder.imageIv.setTag(location);
                holder.contentLayout.setOnClickListener(chatLayoutClick);
            } else if (type == IChatItem.TYPE_AUDIO_LEFT || type == IChatItem.TYPE_AUDIO_RIGHT) {
                ChatAudioItem audioItem = (ChatAudioItem) item;
                // A playing clip shows its animation resource and starts it. The cast needs that
                // resource to inflate to an AnimationDrawable. A clip that is not playing shows
                // the static background.
                if (audioItem.isPlaying) {
                    holder.imageIv.setImageResource(audioItem.getAnimation());
                    ((AnimationDrawable) holder.imageIv.getDrawable()).start();
                } else {
                    holder.imageIv.setImageResource(audioItem.getBackground());
                }
                // The duration text gets a trailing double quote as its seconds mark.
                holder.audioTimeTv.setText(audioItem.getFileTimeLength() + "\"");
                ViewGroup.LayoutParams params = holder.contentLayout.getLayoutParams();

                // 最短为PX_LENGTH_OF_90，1分钟的size是最值
                int maxlength = PX_LENGTH_OF_150 - PX_LENGTH_OF_90;
                ZzyUtil.printMessage("max length:" + maxlength);

                // Width grows linearly from 90 dip at 0 seconds to 150 dip at 60 seconds. Example:
                // if 150 dip is 300 px and 90 dip is 180 px, maxlength is 120, and a 30-second
                // clip gets 120*30/60 + 180 = 240 px. Lengths over 60 seconds give widths over 150
                // dip.
                params.width = (int) (maxlength * audioItem.getFileTimeLength() / 60 + PX_LENGTH_OF_90);
                // Padding is set on every bind: 20 dip on the left and 10 dip on the other sides.
                // For received rows, the background step below reads it back and restores it.
                holder.contentLayout.setPadding(dip10px * 2, dip10px, dip10px, dip10px);

                holder.contentLayout.setLayoutParams(params);
                holder.contentLayout.setOnClickListener(chatLayoutClick);
                if (item.getType() == IChatItem.TYPE_AUDIO_LEFT) {
                    // The unread dot shows for a received clip whose file record exists and is not
                    // yet read. A missing file record hides it.
                    if (audioItem.getFileTrans() != null && !audioItem.getFileTrans().isread) {
                        holder.unreadFileIv.setVisibility(View.VISIBLE);
                    } else {
                        holder.unreadFileIv.setVisibility(View.GONE);
                    }
                }
                // Rebinds the item to this row's progress bar on every bind, since a recycled row
                // brings a different bar.
                audioItem.setProgressBar(holder.downloadPb);
            } else if (type == IChatItem.TYPE_FILE_LEFT || type == IChatItem.TYPE_FILE_RIGHT) {
                ChatFileItem fileItem = (ChatFileItem) item;
                FileTranslation ft = fileItem.getFileTrans();
                // Without a file record, only the click listener below is set on the row.
                if (ft != null) {
                    // While resetState is on, the item's state is reset before the row draws it.
                    if (resetState) {
                        fileItem.resetState();
                    }
                    fileItem.setFileImage(holder.imageIv);
                    holder.fileNameTv.setText(ft.name);
                    fileItem.setSuffixText(holder.fileSuffixTv);
                    fileItem.setStateString(holder.fileStateTv);
                    fileItem.setProgress(holder.downloadPb);
                    holder.imageIv.setTag(fileItem);
                }
                holder.contentLayout.setOnClickListener(chatLayoutClick);
            } else if (type == IChatItem.TYPE_SINGLE_PIC_MSG) {
                ChatSinglePicTextItem singleItem = (ChatSinglePicTextItem) item;
                // The single picture-and-text item fills its own title, picture and summary views;
                // a tap opens its article.
                singleItem.setContent(context, holder.titleTv, holder.picIv,
                        holder.summaryTv);
                holder.contentLayout.setOnClickListener(chatLayoutClick);
            }

            // 点击头像 功能实现
            if (modelMode != ChatModel.MODEL_TYPE_BQDATALINE) {
                // Outside data-link mode, the avatar comes from the item and a tap opens the
                // sender's profile. Group and multi-person chats also get a long press that adds
                // an @ mention of the sender.
                holder.headPicIv.setImageBitmap(item.getHeadPic(context));
                holder.headPicIv.setOnClickListener(chatLayoutClick);
                //设置头像长按入口
                if (context.getModel().getModelType() == ChatModel.MODEL_TYPE_GROUP || context
                        .getModel().getModelType() == ChatModel.MODEL_TYPE_MULI) {
                    holder.headPicIv.setOnLongClickListener(new ChatHeadPicLongClickListener(((AbsChatItem) item).getChatMessage().sender));
                }
            } else {
                //与电脑间的聊天,模拟一个头像
                if (type % 2 == 0) {
                    // Data-link chats use fixed asset images: one for received rows and one for
                    // sent rows. If the asset can't be read, the stack trace is printed and the
                    // image view keeps whatever it showed before.
                    try {
                        holder.headPicIv.setImageBitmap(BitmapUtil.decodeAssertFile("bq_data_link_pc_icon.jpg"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        holder.headPicIv.setImageBitmap(BitmapUtil.decodeAssertFile("bq_data_link_phone_icon.jpg"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // 接收消息 设置发送人姓名和 item 背景; 发送消息 处理发送失败
            if (type % 2 == 0 && type != IChatItem.TYPE_TIP_MSG) {
                // Only received rows, with the tip type excluded, get the incoming background and
                // optional sender name; sent rows handle the failed-send flag instead. Padding is
                // read before setBackgroundResource and restored after it, because a new
                // background can replace the view's padding with the drawable's own. Without this,
                // the audio padding set above would be lost.
                int bottom = holder.contentLayout.getPaddingBottom();
                int top = holder.contentLayout.getPaddingTop();
                int right = holder.contentLayout.getPaddingRight();
                int left = holder.contentLayout.getPaddingLeft();
                if (type == IChatItem.TYPE_FRIENDCARD_LEFT) {
                    holder.contentLayout.setBackgroundResource(R.drawable.chat_left_bg_selector_g);//这是绿色的
                } else {
                    holder.contentLayout.setBackgroundResource(SkinManager.getInstance().getiSkin
                            ().getChatLeftItemBg());
                }
                holder.contentLayout.setPadding(left, top, right, bottom);

                // Sender names only show in group-style modes; single chats and data-link mode
                // hide them.
                if (modelMode == ChatModel.MODEL_TYPE_BQDATALINE
                        || modelMode == ChatModel.MODEL_TYPE_SINGLE) {
                    holder.senderTv.setVisibility(View.GONE);
                } else {
                    holder.senderTv.setVisibility(View.VISIBLE);
                    holder.senderTv.setText(item.getSenderName());
                }
            } else {
                // Only sent rows reach this branch. The null check covers sent layouts that have
                // no flag view.
                if (holder.sendFlagIv != null) {
                    if (item.isSendSuccess() == true) {
                        // 发送成功
                        holder.sendFlagIv.setVisibility(View.GONE);
                    } else {
                        //发送失败
                        holder.sendFlagIv.setVisibility(View.VISIBLE);
                        // A failed send also hides any progress bar, and the visible flag becomes
                        // the way into the resend dialog.
                        if (holder.downloadPb != null) {
                            holder.downloadPb.setVisibility(View.GONE);
                        }
                        holder.sendFlagIv.setOnClickListener(chatLayoutClick);
                    }
                }
            }
        } else {//透明内容布局中的内容
            // Tip rows only set their text. The cast requires tip-type items to be ChatTipText.
            holder.textTv.setText(((ChatTipText) item).getText());
        }
        return convertView;
    }

    /**
     * Only hides the activity's open panels. Because onTouch returns true, each touch event that
     * reaches the row background counts as handled, so hideAll runs once per event of a gesture.
     */
    private class ChatLayoutTouchListener implements View.OnTouchListener {

        public ChatLayoutTouchListener(int position) {
        }

        @Override
        public boolean onTouch(View view, MotionEvent moton) {
            context.hideAll();
            return true;
        }
    }

    /**
     * Holds the sender id of the pressed avatar. A long press passes that id as a string to the
     * activity's @-mention helper and returns true, so no click follows the press.
     */
    private class ChatHeadPicLongClickListener implements View.OnLongClickListener {

        private long pId;

        public ChatHeadPicLongClickListener(long sender) {
            this.pId = sender;
        }

        @Override
        public boolean onLongClick(View v) {
            context.addAtPersonWithoutRemoveAt(pId + "");
            return true;
        }
    }

    /**
     * Serves the buttons of the long-press popup. choice says which item class sits at position,
     * and each case casts to that class, so choice must match the row type set by
     * ChatItemLongClickListener. Whichever button fires, the popup is dismissed afterwards.
     */
    public class PopDialogItemClickListener implements View.OnClickListener {
        private int position;
        private int choice;// 0 , 文字 1 ,图片 2 ,音频 3 ,文件 4 ,位置
        // 长按弹出框的处理

        public PopDialogItemClickListener(int choice, int position) {
            this.position = position;
            this.choice = choice;
        }

        @Override
        public void onClick(View v) {
            FileTranslation file = null;
            String path = "";
            switch (v.getId()) {
                // Only image rows can become custom faces, and only while fewer than 191 are
                // stored. A save IOException shows a failure toast through the non-UI toast
                // helper.
                case R.id.chat_item_dialog_addToCustomFace:
                    if (choice == 1) {
                        file = ((ChatImageItem) dataModel.getItem(position))
                                .getFileTrans();
                        List<CustomFaceData> customPaths = BitmapUtil.getCustomFaceFromPath();
                        if (customPaths.size() < 191) {
                            try {
                                file.saveToCustomFace();
                            } catch (IOException e) {
                                e.printStackTrace();
                                AndroidUtil.showShortToastNotUi(GlobalData.globalContext,
                                        R.string.add_custom_face_failure);
                            }
                        } else {
                            AndroidUtil.showShortToast_All(context, R.string.custom_face_is_full);
                        }
                    }
                    break;
                case R.id.chat_item_dialog_copy:
                    // Copy handles text content and the location string; other choices copy
                    // nothing. The android.text ClipboardManager used here holds plain text only.
                    ClipboardManager cmb = (ClipboardManager) context
                            .getSystemService(context.CLIPBOARD_SERVICE);
                    if (choice == 0) {
                        cmb.setText(((ChatTextItem) dataModel.getItem(position))
                                .getContent());
                    } else if (choice == 4) {
                        // 复制坐标
                        cmb.setText(((ChatLocationItem) dataModel.getItem(position))
                                .getPositionStr());
                    }
                    break;
                case R.id.chat_item_dialog_repost:
                    // Every repost path clears the global group-check flag and marks the current
                    // account's person as checked and disabled. It then opens the member picker
                    // for a REQUSST_REPOST_MEMBER result, with the payload as content and choice
                    // as style.
                    GlobalData.IS_NEED_GROUP_CHECK = false;
                    if (choice == 0) {
                        // Text reposts send the message's result content, not the item's display
                        // content.
                        String content = ((ChatTextItem) dataModel
                                .getItem(position)).getChatMessage()
                                .getResultContent();
                        Intent intent = new Intent(
                                context,
                                AddChatRepostMemberActivity.class);
                        GlobalData.currentAccount.person.setCheck(true);
                        GlobalData.currentAccount.person.setEnable(false);
                        intent.putExtra("content", content);
                        intent.putExtra("style", choice);
                        context.startActivityForResult(intent, ChatActivity.REQUSST_REPOST_MEMBER);
                    } else if (choice == 1) {
                        file = ((ChatImageItem) dataModel.getItem(position))
                                .getFileTrans();
                        // Image reposts choose a path. The original is used when its file length
                        // equals the recorded size; otherwise a non-empty thumbnail is used; if
                        // neither exists, a toast shows and no picker opens. Example: if the
                        // record says 50 000 bytes and the file holds 20 000, the original counts
                        // as partial and the thumbnail path is sent.
                        path = file.filePath;
                        File picFile = new File(path);

                        if (!picFile.exists() || picFile.length() != file.size) {
                            path = file.thumbFilePath;
                            picFile = new File(path);

                            if (!picFile.exists() || picFile.length() == 0) {
                                AndroidUtil.showShortToast(context, "图片文件不存在!");
                                break;
                            }
                        } else {
                            // A rotation of 0 or 360 means the image is upright. Otherwise a
                            // non-GIF original is written out rotated and that new path is sent.
                            // GIFs, and any IOException, keep the unrotated path.
                            if (0 != file.rotation && 360 != file.rotation) {
                                try {
                                    if (!GifImgHelperUtil.isGif(file.filePath)) {
                                        path = file.saveNewPicFileByRotation();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        Intent intent = new Intent(
                                context,
                                AddChatRepostMemberActivity.class);
                        GlobalData.currentAccount.person.setCheck(true);
                        GlobalData.currentAccount.person.isEnable = false;
                        intent.putExtra("content", path);
                        intent.putExtra("style", choice);
                        context.startActivityForResult(intent, ChatActivity.REQUSST_REPOST_MEMBER);
                    } else if (choice == 2) {
                        // 音频文件
                        path = ((ChatAudioItem) dataModel.getItem(position)).getFileTrans().filePath;
                        // Audio reposts only need the local file to exist. Unlike images, the file
                        // size is not compared.
                        if (!new File(path).exists()) {
                            AndroidUtil.showShortToast(context, "语音文件不存在!");
                            break;
                        }
                        Intent intent = new Intent(
                                context,
                                AddChatRepostMemberActivity.class);
                        GlobalData.currentAccount.person.setCheck(true);
                        GlobalData.currentAccount.person.isEnable = false;
                        intent.putExtra("content", path);
                        intent.putExtra("style", choice);
                        context.startActivityForResult(intent, ChatActivity.REQUSST_REPOST_MEMBER);
                    } else if (choice == 3) {
                        // 文件
                        path = ((ChatFileItem) dataModel.getItem(position))
                                .getFileTrans().filePath;
                        // File reposts also only check that the local file exists before opening
                        // the picker.
                        if (!new File(path).exists()) {
                            AndroidUtil.showShortToast(context, "文件不存在!");
                            break;
                        }
                        Intent intent = new Intent(
                                context,
                                AddChatRepostMemberActivity.class);
                        GlobalData.currentAccount.person.setCheck(true);
                        GlobalData.currentAccount.person.isEnable = false;
                        intent.putExtra("content", path);
                        intent.putExtra("style", choice);
                        context.startActivityForResult(intent, ChatActivity.REQUSST_REPOST_MEMBER);
                    } else if (choice == 4) {
                        // 位置
                        PositionInfo position = ((ChatLocationItem) dataModel
                                .getItem(this.position)).getPosition();

                        // Location reposts send an empty content string and pass the PositionInfo
                        // as a separate extra. The local variable named position shadows the
                        // listener's field, which is why the lookup above reads this.position.
                        Intent intent = new Intent(
                                context,
                                AddChatRepostMemberActivity.class);
                        GlobalData.currentAccount.person.setCheck(true);
                        GlobalData.currentAccount.person.setEnable(false);
                        intent.putExtra("content", "");
                        intent.putExtra("position", position);
                        intent.putExtra("style", choice);
                        context.startActivityForResult(intent, ChatActivity.REQUSST_REPOST_MEMBER);
                    }
                    break;
                case R.id.chat_item_dialog_scrawl:
                    // Scrawl applies only to image rows and goes through the same path choice as
                    // repost.
                    if (choice == 1) {
                        toScrawl(position);
                    }
                    break;
                case R.id.chat_item_dialog_delete:
                    IChatItem delItem = dataModel.getItem(position);
                    // isLast is measured before removal. Example: with 10 rows, deleting position
                    // 9 sets it. Only then is the chat subject rebuilt from what the database
                    // still holds; deleting an earlier row leaves the subject alone.
                    boolean isLast = (getCount() == position + 1);
                    removeOldMsg(delItem);
                    if (isLast) {
                        updateBaseChatSubj(delItem.getBaseChatId());
                    }
                    refreshAdapter();
                    break;
            }
            if (repostPopwin != null)
                repostPopwin.dismiss();
        }
    }

    /**
     * Chooses the image path the same way image repost does, then opens the scrawl screen with it
     * for an IMAGE_SEND result. The GIF test runs on picFile, which is the original or thumbnail
     * file, not the rotated copy. GIFs get a toast asking for a static picture, and any exception
     * in the final step shows a failure toast.
     */
    public void toScrawl(int position) {
        FileTranslation file;
        String path;
        file = ((ChatImageItem) dataModel.getItem(position))
                .getFileTrans();
        //设置图片的路径为原图的路径
        path = file.filePath;
        File picFile = new File(path);

        // An original whose length differs from the recorded size counts as incomplete, so the
        // thumbnail is tried, and it must exist with content.
        if (!picFile.exists() || picFile.length() != file.size) {
            //设置图片的路径为缩略图的路径
            path = file.thumbFilePath;
            picFile = new File(path);

            if (!picFile.exists() || picFile.length() == 0) {
                AndroidUtil.showShortToast(context, R.string.image_not_exist);
                return;
            }
        } else {
            if (0 != file.rotation && 360 != file.rotation) {
                //原图若需要旋转则先保存一张已经按输入角度旋转好的图片,把此图的路径设为传输路径
                try {
                    if (!GifImgHelperUtil.isGif(file.filePath))
                        path = file.saveNewPicFileByRotation();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            if (!GifImgHelperUtil.isGif(picFile.getAbsolutePath())) {
                Intent scrawlintent = new Intent(context, ScrawlActivity.class);
                scrawlintent.putExtra("scrawl_bg_intent", path);
                context.startActivityForResult(scrawlintent, ChatActivity.IMAGE_SEND);
            } else {
                AndroidUtil.showShortToast(context, R.string.please_choose_static_pic);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AndroidUtil.showShortToast(context, R.string.to_scrawl_fail);
        }
    }

    /**
     * Chooses the popup kind by item type and places it in screen coordinates from
     * getGlobalVisibleRect. Its x is the pressed view's horizontal center minus a type-specific
     * dip offset, and its y is 45 dip above the view's top. Types without a case show nothing.
     * true is returned in every case, so the press is always consumed.
     */
    private class ChatItemLongClickListener implements View.OnLongClickListener {
        private int position;

        public ChatItemLongClickListener(int pos) {
            position = pos;
        }

        @Override
        public boolean onLongClick(View view) {
            Rect frame = new Rect();
            view.getGlobalVisibleRect(frame);
            View.OnClickListener listener = null;
            int type = dataModel.getItem(position).getType();
            switch (type) {
                // Received text always passes true as the popup's last argument. Sent rows pass
                // their send-success flag there instead.
                case IChatItem.TYPE_TEXT_LEFT:
                    listener = new PopDialogItemClickListener(0, position);
                    repostPopwin = new TransportChatPopupWin(
                            context,
                            true, listener, TransportChatPopupWin.POPWIN_TYPE_TEXT, true);
                    // Example: a view spanning x 100 to 500 has its center at 300. If 50 dip is
                    // 150 px, the popup opens at x 150, with y 45 dip above the view's top.
                    repostPopwin.showAtLocation(
                            context.mainView, Gravity.LEFT | Gravity.TOP,
                            ((frame.right + frame.left) / 2)
                                    - AndroidUtil.dip2px(context, 50.0F),
                            frame.top
                                    - AndroidUtil.dip2px(context, 45.0F));
                    break;
                case IChatItem.TYPE_TEXT_RIGHT:
                    listener = new PopDialogItemClickListener(0, position);
                    repostPopwin = new TransportChatPopupWin(
                            context,
                            true, listener, TransportChatPopupWin.POPWIN_TYPE_TEXT, dataModel.getItem(position).isSendSuccess());
                    repostPopwin.showAtLocation(
                            context.mainView, Gravity.LEFT | Gravity.TOP,
                            ((frame.right + frame.left) / 2)
                                    - AndroidUtil.dip2px(context, 50.0F),
                            frame.top
                                    - AndroidUtil.dip2px(context, 45.0F));
                    break;
                case IChatItem.TYPE_FILE_RIGHT:
                    listener = new PopDialogItemClickListener(3, position);
                    repostPopwin = new TransportChatPopupWin(
                            context,
                            true, listener, TransportChatPopupWin.POPWIN_TYPE_FILE, dataModel.getItem(position).isSendSuccess());
                    // File popups use a 30-dip offset from the center, the same for both
                    // directions.
                    repostPopwin.showAtLocation(
                            context.mainView, Gravity.LEFT | Gravity.TOP,
                            ((frame.right + frame.left) / 2)
                                    - AndroidUtil.dip2px(context, 30.0F),
                            frame.top
                                    - AndroidUtil.dip2px(context, 45.0F));
                    break;
                case IChatItem.TYPE_FILE_LEFT:
                    listener = new PopDialogItemClickListener(3, position);
                    // Received files only get a popup once they are downloaded; before that, a
                    // long press does nothing visible.
                    if (((ChatFileItem) dataModel.getItem(position)).getFileTrans().isDonwloaded) {
                        repostPopwin = new TransportChatPopupWin(
                                context,
                                true, listener, TransportChatPopupWin.POPWIN_TYPE_FILE, true);
                        repostPopwin.showAtLocation(context.mainView,
                                Gravity.LEFT | Gravity.TOP,
                                ((frame.right + frame.left) / 2)
                                        - AndroidUtil.dip2px(context, 30.0F),
                                frame.top
                                        - AndroidUtil.dip2px(context, 45.0F));
                    }
                    break;
                case IChatItem.TYPE_IMAGE_LEFT:
                    listener = new PopDialogItemClickListener(1, position);
                    boolean isShow = false;
                    // The original is tried first. It must be downloaded, have a non-empty path,
                    // and have a file length equal to the recorded size. If all three hold, the
                    // popup shows and the case ends; otherwise the thumbnail check below decides.
                    if (((ChatImageItem) dataModel.getItem(position)).getFileTrans().isDonwloaded
                            && ((ChatImageItem) dataModel.getItem(position)).getFileTrans().filePath.length() > 0) {
                        File f = new File(((ChatImageItem) dataModel.getItem(position))
                                .getFileTrans().filePath);
                        if (((ChatImageItem) dataModel.getItem(position)).getFileTrans().size == f
                                .length()) {
                            isShow = true;
                        }

                        // 如果原始图片存在，并且已经下载完成 就显示左右长按对话框
                        if (isShow) {
                            repostPopwin = new TransportChatPopupWin(
                                    context,
                                    true, listener, TransportChatPopupWin.POPWIN_TYPE_IMAGE, true);
                            repostPopwin.showAtLocation(context.mainView,
                                    Gravity.LEFT | Gravity.TOP,
                                    ((frame.right + frame.left) / 2)
                                            - AndroidUtil.dip2px(context, 80.0F),
                                    frame.top
                                            - AndroidUtil.dip2px(context, 45.0F));
                            break;
                        }
                    }
                    // A thumbnail is enough for the popup only if its path is non-empty and the
                    // file exists with content.
                    if (((ChatImageItem) dataModel.getItem(position)).getFileTrans().thumbFilePath
                            .length() > 0) {
                        File f = new File(((ChatImageItem) dataModel.getItem(position))
                                .getFileTrans().thumbFilePath);
                        if (f.exists() && f.length() > 0) {
                            isShow = true;
                        }

                        // 如果缩略图存在，并且已经下载完成 就显示左右长按对话框
                        if (isShow) {
                            repostPopwin = new TransportChatPopupWin(
                                    context,
                                    true, listener, TransportChatPopupWin.POPWIN_TYPE_IMAGE, true);
                            repostPopwin.showAtLocation(context.mainView,
                                    Gravity.LEFT | Gravity.TOP,
                                    ((frame.right + frame.left) / 2)
                                            - AndroidUtil.dip2px(context, 80.0F),
                                    frame.top
                                            - AndroidUtil.dip2px(context, 45.0F));
                            isShow = false;
                        }
                    }
                    break;
                case IChatItem.TYPE_IMAGE_RIGHT:
                    listener = new PopDialogItemClickListener(1, position);
                    repostPopwin = new TransportChatPopupWin(
                            context,
                            true, listener, TransportChatPopupWin.POPWIN_TYPE_IMAGE, dataModel.getItem(position).isSendSuccess());
                    // Sent images use the widest offset, 130 dip, compared with 80 dip for
                    // received images.
                    repostPopwin.showAtLocation(context.mainView,
                            Gravity.LEFT | Gravity.TOP,
                            ((frame.right + frame.left) / 2)
                                    - AndroidUtil.dip2px(context, 130.0F),
                            frame.top
                                    - AndroidUtil.dip2px(context, 45.0F));
                    break;
                case IChatItem.TYPE_AUDIO_RIGHT:
                    listener = new PopDialogItemClickListener(2, position);
                    repostPopwin = new TransportChatPopupWin(
                            context,
                            true, listener, TransportChatPopupWin.POPWIN_TYPE_AUDIO, dataModel.getItem(position).isSendSuccess());
                    repostPopwin.showAtLocation(context.mainView,
                            Gravity.LEFT | Gravity.TOP,
                            ((frame.right + frame.left) / 2)
                                    - AndroidUtil.dip2px(context, 40.0F),
                            frame.top
                                    - AndroidUtil.dip2px(context, 45.0F));
                    break;
                case IChatItem.TYPE_AUDIO_LEFT:
                    listener = new PopDialogItemClickListener(2, position);
                    // Received audio, like received files, only gets a popup after download.
                    if (((ChatAudioItem) dataModel.getItem(position)).getFileTrans().isDonwloaded) {
                        repostPopwin = new TransportChatPopupWin(
                                context,
                                true, listener, TransportChatPopupWin.POPWIN_TYPE_AUDIO, true);
                        repostPopwin.showAtLocation(context.mainView,
                                Gravity.LEFT | Gravity.TOP,
                                ((frame.right + frame.left) / 2)
                                        - AndroidUtil.dip2px(context, 40.0F),
                                frame.top
                                        - AndroidUtil.dip2px(context, 45.0F));
                    }
                    break;
                case IChatItem.TYPE_LOCATION_RIGHT:
                    listener = new PopDialogItemClickListener(4, position);
                    repostPopwin = new TransportChatPopupWin(
                            context,
                            true, listener, TransportChatPopupWin.POPWIN_TYPE_LOCATION, dataModel.getItem(position).isSendSuccess());
                    repostPopwin.showAtLocation(context.mainView,
                            Gravity.LEFT | Gravity.TOP,
                            ((frame.right + frame.left) / 2)
                                    - AndroidUtil.dip2px(context, 40.0F),
                            frame.top
                                    - AndroidUtil.dip2px(context, 45.0F));
                    break;
                case IChatItem.TYPE_LOCATION_LEFT:
                    listener = new PopDialogItemClickListener(4, position);
                    repostPopwin = new TransportChatPopupWin(
                            context,
                            true, listener, TransportChatPopupWin.POPWIN_TYPE_LOCATION, true);
                    repostPopwin.showAtLocation(context.mainView,
                            Gravity.LEFT | Gravity.TOP,
                            ((frame.right + frame.left) / 2)
                                    - AndroidUtil.dip2px(context, 40.0F),
                            frame.top
                                    - AndroidUtil.dip2px(context, 45.0F));
                    break;
            }

            return true;
        }
    }

    /**
     * Removes the row from the model first, then deletes its database record by item id in its own
     * transaction. Nothing is refreshed here, so callers must refresh the adapter.
     */
    private void removeOldMsg(IChatItem delItem) {
        dataModel.removeItem(delItem);
        SingleChatDb chatDb = new SingleChatDb();
        chatDb.beginTransaction();
        chatDb.deleteSingleChatById(delItem.getId());
        chatDb.setTransactionSuccessful();
        chatDb.endTransaction();
    }

    /**
     * Resets the cached subject of a base chat to the show content of the first record that
     * loadSingleChatByBasechat returns for arguments 0 and 1. If none come back, the subject
     * becomes an empty string.
     */
    private void updateBaseChatSubj(long baseChatId) {
        SingleChatDb chatDb = new SingleChatDb();
        List<SingleChat> chats = chatDb.loadSingleChatByBasechat(baseChatId, 0, 1);
        if (chats != null && chats.size() > 0) {
            BaseChatCache.reSetSubject(baseChatId, chats.get(0).getShowContent());
        } else {
            BaseChatCache.reSetSubject(baseChatId, "");
        }
    }

    /**
     * Replaces the model's messages; changeFlag is passed through to the model unchanged.
     */
    public void setMsgList(List<SingleChat> msgList, boolean changeFlag) {
        dataModel.setMsgList(msgList, changeFlag);
    }

    public int getMsgListSize() {
        return dataModel.getItemList().size();
    }

    /**
     * Dispatches on the clicked view's id. The content bubble acts by item type, the send flag
     * opens the resend dialog, the avatar opens the profile, and the ignore button stops
     * auto-reply prompts.
     */
    private class ChatAdapterClickListener implements View.OnClickListener {
        private int position;

        public ChatAdapterClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            IChatItem item;
            int type = 0;

            switch (v.getId()) {
                case R.id.chatContentLayout:
                    item = dataModel.getItem(position);
                    type = item.getType();
                    if (type == IChatItem.TYPE_VOIP_LEFT || type == IChatItem.TYPE_VOIP_RIGHT) {
                        // Calls from a call record need both permission checks to pass without
                        // prompting. The record's number is then parsed with Long.valueOf, which
                        // throws NumberFormatException for non-numeric text.
                        if (context.isAllowSend(false) && context.isAllowSendMessage(false)) {
                            ChatVoipItem voipitem = ((ChatVoipItem) dataModel.getItem(position));
                            if (voipitem == null && voipitem.getChatMessage() == null || voipitem.getChatMessage().callRecord == null) {
                                logger.error("call record save has any error,you can't doVoip");
                                return;
                            }
                            doVoip(Long.valueOf(voipitem.getChatMessage().callRecord.telno));
                        }
                    } else if (type == IChatItem.TYPE_VOIPVIDEO_LEFT || type == IChatItem.TYPE_VOIPVIDEO_RIGHT) {
                        if (context.isAllowSend(false) && context.isAllowSendMessage(false)) {
                            ChatVoipVideoItem voipVideoitem = ((ChatVoipVideoItem) dataModel.getItem(position));
                            if (voipVideoitem == null && voipVideoitem.getChatMessage() == null || voipVideoitem.getChatMessage().callRecord == null) {
                                logger.error("call record save has any error,you can't doVoip");
                                return;
                            }
                            doVoipVideo(Long.valueOf(voipVideoitem.getChatMessage().callRecord.telno));
                        }
                    } else if (type == IChatItem.TYPE_IMAGE_LEFT || type == IChatItem.TYPE_IMAGE_RIGHT) {
                        ChatImageItem imageItem = (ChatImageItem) item;
                        downloadBm(imageItem);
                    } else if (type == IChatItem.TYPE_FRIENDCARD_LEFT || type == IChatItem.TYPE_FRIENDCARD_RIGHT) {
                        ChatFriendCardItem friendCardItem = (ChatFriendCardItem) item;
                        friendCardItem.viewFriendCard(context);
                    } else if (type == IChatItem.TYPE_LOCATION_LEFT || type == IChatItem.TYPE_LOCATION_RIGHT) {
                        ChatLocationItem locationItem = (ChatLocationItem) item;

                        Intent locationIntent = new Intent(
                                context,
                                LocationActivity.class);
                        // Latitude, longitude and zoom are stored as strings and parsed here. The
                        // zoom is truncated, so "15.8" opens at 15. A non-numeric value throws
                        // NumberFormatException. The extra keys, including lontitude, must match
                        // the keys LocationActivity reads.
                        locationIntent.putExtra("latitude", Double.parseDouble(locationItem
                                .getLatitude()));
                        locationIntent.putExtra("lontitude", Double.parseDouble(locationItem
                                .getLontitude()));
                        locationIntent.putExtra("zoomsize",
                                (int) Double.parseDouble(locationItem.getZoomsize()));
                        locationIntent.putExtra("locationStr", locationItem.getPositionStr());
                        context.startActivity(locationIntent);

                    } else if (type == IChatItem.TYPE_AUDIO_LEFT || type == IChatItem.TYPE_AUDIO_RIGHT) {
                        context.setListViewTranscriptModel(0);

                        ChatAudioItem audioItem = ((ChatAudioItem) item);
                        FileTranslation ft = audioItem.getFileTrans();
                        // The steps run in order. If the file is no longer on the server, a toast
                        // shows and the clip is marked read. If the local path is empty, or a
                        // received clip is not yet downloaded, a download starts instead of
                        // playback. Otherwise the clip plays. Marking read sets the flag in
                        // memory, refreshes the list, then writes the record.
                        if (ft != null) {
                            if (!ft.isOnServer) {
                                AndroidUtil.showShortToast(context, R.string.chat_file_not_exist);
                                if (!ft.isread) {
                                    ft.isread = true;
                                    refreshAdapter();
                                    FileTranslationDB ftdb = new FileTranslationDB();
                                    ftdb.updateFileTranslation(ft);
                                }
                                return;
                            }
                            if (ft.filePath.length() <= 0) {
                                AttachRecvManage.getAttachInstance()
                                        .recv(ft, ((AbsChatItem) item).getChatMessage().sender);
                                return;
                            }
                            //该文件发送成功或者下载完毕才播放
                            if (!audioItem.isSend() && !ft.isDonwloaded) {
                                // isSend distinguishes sent clips, which play from their local
                                // path, from received ones, which must finish downloading first.
                                AttachRecvManage.getAttachInstance().recv(ft, ((AbsChatItem) item).getChatMessage().sender);
                                return;
                            } else {
                                context.playAudio(audioItem);
                                if (!ft.isread) {
                                    ft.isread = true;
                                    refreshAdapter();
                                    FileTranslationDB ftdb = new FileTranslationDB();
                                    ftdb.updateFileTranslation(ft);
                                }
                            }
                        } else {
                            logger.error("ft is null:" + audioItem);
                        }

                    } else if (type == IChatItem.TYPE_FILE_LEFT || type == IChatItem.TYPE_FILE_RIGHT) {
                        // The item's own click method handles the file. The list refreshes
                        // afterwards to show any state that click changed.
                        context.setListViewTranscriptModel(0);
                        ((ChatFileItem) item).click(context, context.getModel().getBaseChat());
                        refreshAdapter();
                    } else if (type == IChatItem.TYPE_SINGLE_PIC_MSG) {
                        ChatSinglePicTextItem singleItem = (ChatSinglePicTextItem) dataModel.getItem(position);
                        singleItem.goShowArticle(context);
                    }
                    break;
                case R.id.chatSendFlagIv:
                    if (resendDialog == null) {
                        resendDialog = new ZzyDialog(context);
                        resendDialog.setContentText(R.string.chat_resend_msg);
                    }
                    // The confirm listener is replaced on each tap, so the reused dialog acts on
                    // the row tapped last.
                    resendDialog.setConfirmBtnListener(new reSendConfirmListener(position));
                    resendDialog.show();
                    break;
                case R.id.chatHeadPicIv:
                    viewPersonContact();
                    break;
                case R.id.chatNotTipbutton:
                    item = dataModel.getItem(position);
                    // The sender is added to the ignore cache. Then clickAble is cleared on every
                    // received text row, whoever sent it, and the refresh disables their buttons
                    // through getView.
                    if (item.getType() == IChatItem.TYPE_TEXT_LEFT) {
                        //记录忽略人Id
                        IgnoreAutoReplyPersonCache
                                .addIgnorePersonId(((ChatTextItem) item).getChatMessage().sender);
                        List<IChatItem> itemList = dataModel.getItemList();
                        for (int i = 0; i < itemList.size(); i++) {
                            IChatItem itemTemp = itemList.get(i);
                            if (itemTemp.getType() == IChatItem.TYPE_TEXT_LEFT) {
                                ((ChatTextItem) itemTemp).clickAble = false;
                            }
                        }
                        refreshAdapter();
                    }
                    break;
            }
        }

        /**
         * Opens the profile of the person attached to the item at this position, with CLEAR_TOP.
         */
        private void viewPersonContact() {
            AbsChatItem item = (AbsChatItem) dataModel.getItem(position);
            context.startActivity(PersonInfo.getPersonInfoIntent(context,
                    Intent.FLAG_ACTIVITY_CLEAR_TOP, item.getPerson()));
        }

        /**
         * Guards come first: send permission with a prompt, file permission without one, then the
         * network. A voice call in progress blocks video with a hint. An active video call to the
         * same key reopens its screen with CLEAR_TOP and SINGLE_TOP; a different key raises the
         * in-call dialog. Only when idle does it check the network again, reset the communicator
         * instance, start a new call screen with to_call_key, and hide the activity's panels.
         */
        private void doVoipVideo(long toCallKey) {
            if (context.isAllowSend(true) && context.isAllowSendFile(false)) {
                // 校验网络
                if (!VoipNotifications.isNet(context)) {
                    return;
                }
                // 接受电话于去电话的处理
                if (VoipQServerCommunication.newInstance().isCalling) {
                    AndroidUtil.showShortToastNotUi(R.string.voip_video_do_otherthing_hint);

                } else if (VoipQServerCommunicator.newInstance().isCalling()) {
                    if (VoipQServerCommunicator.newInstance().callSamePerson(toCallKey)) {
                        Intent intent = new Intent(context, CallVoipVideoActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(intent);
                    } else {
                        VoipDialog.callOtherInCall();
                    }
                } else {
                    if (!VoipVideoCallUtils.isNet(context)) {
                        return;
                    }
                    VoipQServerCommunicator.newInstance().setInstanceNull();
                    Intent voipIntent = new Intent(context, CallVoipVideoActivity.class);
                    voipIntent.putExtra("to_call_key", toCallKey);
                    context.startActivity(voipIntent);
                    context.hideAll();
                }
            }
        }

        /**
         * Mirrors doVoipVideo with the roles swapped. A video call in progress blocks. An active
         * voice call to the same key reopens CallVoipActivity marked as opened from a
         * notification. When idle, it resets the voice instance and starts an outgoing call marked
         * as user-initiated. This path does not call hideAll.
         */
        private void doVoip(long toCallKey) {
            if (context.isAllowSend(true) && context.isAllowSendFile(false)) {
                // 校验网络
                if (!VoipNotifications.isNet(context)) {
                    return;
                }
                if (VoipQServerCommunicator.newInstance().isCalling()) {
                    AndroidUtil.showShortToastNotUi(R.string.voip_video_do_otherthing_hint);
                } else if (VoipQServerCommunication.newInstance().isCalling) {
                    if (VoipQServerCommunication.newInstance().callSamePerson(toCallKey)) {
                        Intent voipIntent = new Intent(context, CallVoipActivity.class);
                        voipIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        voipIntent.putExtra("intent_from_notification", true);
                        context.startActivity(voipIntent);
                    } else {
                        VoipDialog.callOtherInCall();
                    }
                } else {
                    if (VoipNotifications.isNet(context)) {
                        VoipQServerCommunication.newInstance().setInstanceNull();
                        Intent voipIntent = new Intent(context, CallVoipActivity.class);
                        voipIntent.putExtra("to_call_key", toCallKey);
                        voipIntent.putExtra("is_from_user_to_call", true);
                        context.startActivity(voipIntent);
                    }
                }
            }
        }
    }

    /**
     * Resends the failed sent message at position, by type. Every path needs isAllowSend with a
     * prompt and isAllowSendFile without one. A failed per-type check returns early and leaves the
     * dialog open; otherwise the dialog is dismissed at the end.
     */
    private class reSendConfirmListener implements View.OnClickListener {
        private int position;

        public reSendConfirmListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {

            if (context.isAllowSend(true) && context.isAllowSendFile(false)) {
                IChatItem item = dataModel.getItem(position);
                SingleChat mes = ((AbsChatItem) item).getChatMessage();
                if (item.getType() == IChatItem.TYPE_AUDIO_RIGHT) {
                    if (!context.isAllowSendMessage(false)) {
                        return;
                    }
                    // The old row and its database record are removed only once the new message
                    // has been built, just before it is sent.
                    BaseChatMessage msg = null;
                    // Playback of the old item stops before its row goes away. If building the new
                    // message throws, removal and sending are both skipped and the old row stays.
                    try {
                        context.stopPlayItem(item);
                        msg = context.getModel()
                                .getRecordBaseChatMessage(mes.fileTrans.fileid,
                                        mes.fileTrans.filePath);
                        msg.setContent(mes.content);
                        removeOldMsg(item);
                        context.sendAttachMessage(mes, msg);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    // After sending, the old message object takes the first file record of the new
                    // message.
                    if (msg != null && msg.getFileTrans().size() > 0) {
                        mes.fileTrans = msg.getFileTrans().get(0);
                    }
                } else if (item.getType() == IChatItem.TYPE_TEXT_RIGHT) {
                    if (!context.isAllowSendMessage(false)) {
                        return;
                    }
                    // Text goes out again through sendText with its @ items. The old row is
                    // removed before the call.
                    removeOldMsg(item);
                    context.sendText(mes.content, mes.getAtItems(), false);
                } else if (item.getType() == IChatItem.TYPE_IMAGE_RIGHT) {
                    if (!context.isAllowSendMessage(false)) {
                        return;
                    }
                    // Here the old row is removed before the message is built, so an IOException
                    // leaves neither the old row nor a new message.
                    removeOldMsg(item);
                    try {
                        BaseChatMessage msg = context.getModel().getPicBaseChatMessage(
                                ((ChatImageItem) item).getFileTrans().fileid,
                                mes.fileTrans.filePath);
                        context.sendAttachMessage(mes, msg);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                } else if (item.getType() == IChatItem.TYPE_FILE_RIGHT) {
                    if (!context.isAllowSendFile(false)) {
                        return;
                    }
                    ChatFileItem fileitem = (ChatFileItem) item;
                    // Files are not removed. A failed record is marked successful in memory and in
                    // the database. The same file record then goes to the offline-file sender with
                    // the recipients and the data-link flag, and the item's state is reset before
                    // a second refresh.
                    if (!fileitem.getChatMessage().state) {// 发送失败的文件
                        fileitem.getChatMessage().state = true;// 重新发送时，将其状态修改为不失败状态
                        SingleChatDb chatDB = new SingleChatDb();
                        chatDB.updateSuccessChat(fileitem.getId());

                        refreshAdapter();
                    }
                    OffLineFileManage.getOffLineFileManageInstance().send(mes.fileTrans
                            , context.getModel().getFileRecvIds(),
                            modelMode == ChatModel.MODEL_TYPE_BQDATALINE);
                    fileitem.resetState();
                    refreshAdapter();
                } else if (item.getType() == IChatItem.TYPE_LOCATION_RIGHT) {
                    if (!context.isAllowSendMessage(false)) {
                        return;
                    }
                    removeOldMsg(item);
                    // If the stored position is missing, the row is still removed but nothing is
                    // sent.
                    PositionInfo position = mes.positionInfo;
                    if (null != position)
                        context.sendPosition(position);
                }
                resendDialog.dismiss();
            }
        }
    }

    /**
     * An unknown id maps to getCount(), one past the last row. Example: with 12 rows and no match,
     * 12 is returned.
     */
    public int getPosByChatId(int chatId) {
        int position = dataModel.getPosByChatId(chatId);
        return position < 0 ? (getCount()) : position;
    }

    /**
     * If a thumbnail or the original is already on the device, the gallery preview opens. With
     * neither, a small-picture download is requested, but only while the base chat is enabled, and
     * the file record's type field is overwritten before the request.
     */
    public void downloadBm(final ChatImageItem chatimage) {
        context.setListViewTranscriptModel(0);

        FileTranslation ft = chatimage.getFileTrans();
        if (ft != null) {
            File smallFile = ft.isThumbFile();
            File sourcefle = ft.isSourceFile();
            if (smallFile != null || sourcefle != null) {
                // 本地已有图片，进入相册预览
                toPreview(chatimage);
            } else {
                if (context.getModel().getBaseChat().isBasechatEnable()) {
                    ft.type = "5";
                    AttachRecvManage.getAttachInstance().recvSmallPic(ft,
                            chatimage.getChatMessage().sender);
                }
            }
        } else {
            logger.error("ft is null..." + chatimage);
        }
    }

    /**
     * Makes every later bind of a file row reset its item's state, then rebuilds the list.
     */
    public void refreshStateAdapter() {
        resetState = true;
        notifyDataSetChanged();
    }

    /**
     * Messages already present are skipped. The lookup uses the id narrowed to int, and the
     * model's insertItem decides where the row goes.
     */
    public void addChatMessage(SingleChat sc, boolean changeFlag) {
        if (dataModel.getPosByChatId((int) sc.id) < 0) {
            dataModel.insertItem(sc, changeFlag);
        } else {
            System.out.println("已经存在的消息");
        }
    }

    public void updateSingleChatResort(long singlechatId) {
        dataModel.updateSingleChatResort(singlechatId);
    }

    /**
     * Same duplicate check as addChatMessage, but the model's appendItem places the row and a
     * duplicate is dropped without a message.
     */
    public void appendChatMessage(SingleChat sc, boolean changeFlag) {
        if (dataModel.getPosByChatId((int) sc.id) < 0) {
            dataModel.appendItem(sc, changeFlag);
        }
    }

    /**
     * Finds the file row by file id and ignores unknown ids. A percentage of 0 rebuilds the whole
     * list; any other value only updates the item's own progress.
     */
    public void updateProgress(long fileid, int per, int cur, int total) {
        int progressPos = dataModel.getFileItemPosByfileId(fileid);
        if (progressPos >= 0) {
            // 更新进度条
            AbsChatFileItem item = (AbsChatFileItem) dataModel.getItem(progressPos);
            if (item != null) {
                ZzyUtil.printMessage("进度刷新" + per);
                if (per == 0) {
                    refreshAdapter();
                } else {
                    item.updateProgress(per);
                }
            }
        }
    }

    /**
     * Marks a clip read in memory and refreshes. Unlike the click path, nothing is written to the
     * database here.
     */
    public void updateAudioReadState(int id) {
        IChatItem item = dataModel.getItemById(id);
        if (item != null && item instanceof ChatAudioItem) {
            ChatAudioItem chatAudioItem = (ChatAudioItem) item;
            if (chatAudioItem.getFileTrans() != null) {
                chatAudioItem.getFileTrans().isread = true;
                refreshAdapter();
            }
        }
    }

    /**
     * Opens the gallery with the base chat and this picture's message, using request code 3. If
     * the activity can't be found, a toast shows and a warning is logged.
     */
    private void toPreview(final ChatImageItem chatimage) {
        try {
            Intent intent = new Intent(context, ChatGalleryImageActivity.class);
            intent.putExtra("basechat", context.getModel().getBaseChat());
            intent.putExtra("singlepicchat", chatimage.getChatMessage());
            context.startActivityForResult(intent, 3);
        } catch (ActivityNotFoundException e) {
            AndroidUtil.showShortToast(context, R.string.chat_cannot_view_pic);
            logger.warn("cannot open image ...");
        }
    }

    /**
     * Finds the row by the record's id, using the same lookup updateProgress uses for file ids.
     * The item takes the new record, then the list rebuilds.
     */
    public void updateFileView(FileTranslation ft) {
        int progressPos = dataModel.getFileItemPosByfileId(ft.id);
        if (progressPos >= 0) {
            // 更新文件显示
            AbsChatFileItem item = (AbsChatFileItem) dataModel.getItem(progressPos);
            if (item != null) {
                item.updateFileView(ft);
                refreshAdapter();
            }
        }
    }

    private void setImageViewSize(ImageView iv) {
        // The height is 200/360 of the screen width minus 40 dip. Example: a 1080 px screen with
        // 40 dip = 120 px gives 960 * 200 / 360 = 533 px. A view with no layout params is left
        // unchanged.
        int height = (int) (Math.abs(GlobalData.screenWidth - ZzyUtil.dip2px(context, 40.0F)) * 200.0F / 360.0F);
        ViewGroup.LayoutParams params = iv.getLayoutParams();
        if (params != null) {
            params.height = height;
            iv.setLayoutParams(params);
        }
    }

    /**
     * 刷新适配器
     */
    public void refreshAdapter() {
        // Rebinds every visible row through getView. The click, delete, resend and progress paths
        // all end here after changing items.
        this.notifyDataSetChanged();
    }

    /**
     * Call before rows are bound, since getView reads the mode for avatars and sender names.
     */
    public void setModelMode(int modelMode) {
        this.modelMode = modelMode;
    }


    /**
     * Every value that getItemViewType returns must be below this count for the list's view
     * recycling to work.
     */
    @Override
    public int getViewTypeCount() {
        return IChatItem.TYPE_COUNT;
    }


}
