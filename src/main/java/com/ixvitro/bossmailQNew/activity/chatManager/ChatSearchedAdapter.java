/*
 * Binds keyword search results from one conversation into list rows and handles taps on them.
 * Messages enter through setMsgList or addChatMessage into a ChatAdapterModel. getView reads each
 * item back and reuses a ChatHolder kept in the row tag. It fills in the time, the text with
 * keyword matches highlighted, the file state and the avatar, then attaches listeners. A long
 * press on the content opens one shared popup whose buttons copy the text, reply in the chat
 * screen or open the record list at that message, with the hosting ChatSearchedActivity supplying
 * resources, the reply conversation and whether reply is allowed.
 */
package com.ixvitro.bossmailQNew.activity.chatManager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.ChatRecordListActivity;
import com.ixvitro.bossmailQNew.activity.ChatSearchedActivity;
import com.ixvitro.bossmailQNew.activity.chat.ChatAdapterModel;
import com.ixvitro.bossmailQNew.activity.chat.itemview.AbsChatItem;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatFileItem;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatHolder;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatTextItem;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatTipText;
import com.ixvitro.bossmailQNew.activity.chat.itemview.IChatItem;
import com.ixvitro.bossmailQNew.activity.perInfo.PersonInfo;
import com.ixvitro.bossmailQNew.custom.GifTextView;
import com.ixvitro.bossmailQNew.data.cache.IgnoreAutoReplyPersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.skin.SkinManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.DateUtil;
import com.ixvitro.bossmailQNew.util.StringUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: ChatSearchedAdapter
 * @Description: 聊天搜索适配器
 * 
 */
public class ChatSearchedAdapter extends BaseAdapter {
	public static final int MAX_MSG_COUNT = 20;

	/**
	 * Pixel equivalents of 180 dp and 90 dp, worked out once in the constructor from the density
	 * of the given context.
	 */
	public int PX_LENGTH_OF_180;
	public int PX_LENGTH_OF_90;

	private ChatAdapterModel dataModel; // 数据模型

	/**
	 * The single long-press popup; showDialog builds it only when this is null, and cancelling
	 * sets it back to null so the next long press builds it again.
	 */
	private Dialog popDialog;
	/**
	 * Set by refreshStateAdapter and never cleared here, so from then on every file row that
	 * getView binds resets its item's state first.
	 */
	private boolean resetState = false;

	// 桢布局对象
	private ChatHolder holder;

	// 搜索关键词
	private String key;

	// 其它变量
	private LayoutInflater inflater; // 布局载入器
	private ChatSearchedActivity context; // 上下文
	private BaseChat baseChat;

	/**
	 * When true, received rows show the sender's name above the content; otherwise the sender
	 * label is hidden.
	 */
	private boolean isMultiMode; // 判断是否是群聊天

	public ChatSearchedAdapter(ChatSearchedActivity context, BaseChat basechat,
			String key) {
		this.context = context;
		this.baseChat = basechat;
		this.key = key;
		this.inflater = LayoutInflater.from(context);
		this.dataModel = new ChatAdapterModel();
		PX_LENGTH_OF_180 = AndroidUtil.dip2px(context, 180f);
		PX_LENGTH_OF_90 = AndroidUtil.dip2px(context, 90f);
	}

	@Override
	public int getItemViewType(int pos) {
		// The row type comes from the item and must stay below getViewTypeCount, because ListView
		// uses it to hand back a recycled view built from the same layout.
		return dataModel.getItem(pos).getType();
	}

	@Override
	public int getViewTypeCount() {
		return IChatItem.TYPE_COUNT;
	}

	@Override
	public int getCount() {
		return dataModel.getSize();
	}

	@Override
	public Object getItem(int position) {
		return dataModel.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return dataModel.getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		final IChatItem chatItem = dataModel.getItem(position);

		// A new row is inflated from the item's own layout and its views are looked up once; which
		// views exist depends on the type, so unrelated holder fields stay null, and a recycled
		// row of the same type brings back a matching holder in its tag.
		if (rowView == null) {
			rowView = inflater.inflate(chatItem.getLayoutId(), null);
			holder = new ChatHolder();

			final int ItemViewType = chatItem.getType();
			switch (ItemViewType) {
			case IChatItem.TYPE_TEXT_LEFT:
			case IChatItem.TYPE_TEXT_RIGHT:
			case IChatItem.TYPE_TIP_MSG:
				holder.textTv = (GifTextView) rowView
						.findViewById(R.id.chatTextTv);
				if (ItemViewType == IChatItem.TYPE_TEXT_LEFT) {
					holder.notTipButton = (Button) rowView
							.findViewById(R.id.chatNotTipbutton);
				}
				break;
			case IChatItem.TYPE_FILE_LEFT:
			case IChatItem.TYPE_FILE_RIGHT:
				holder.downloadPb = (ProgressBar) rowView
						.findViewById(R.id.chatImagePb);
				holder.imageIv = (ImageView) rowView
						.findViewById(R.id.chatImageIv);
				holder.fileNameTv = (TextView) rowView
						.findViewById(R.id.chatFileNameTv);
				holder.fileSuffixTv = (TextView) rowView
						.findViewById(R.id.chatFileSuffixTv);
				holder.fileStateTv = (TextView) rowView
						.findViewById(R.id.chatFileStateTv);
				break;
			default:
				break;
			}
			// Even types get a sender label and odd types get a send-failure flag; the same parity
			// rule chooses the background further down.
			if (chatItem.getType() % 2 == 0) {
				holder.senderTv = (TextView) rowView.findViewById(R.id.chatSendTv);
			} else {
				holder.sendFlagIv = (ImageView) rowView.findViewById(R.id.chatSendFlagIv);
			}
			holder.headPicIv = (ImageView) rowView.findViewById(R.id.chatHeadPicIv);
			holder.totallayout = (RelativeLayout) rowView.findViewById(R.id.totallayout);
			holder.contentLayout = (ViewGroup) rowView.findViewById(R.id.chatContentLayout);
			holder.timeTv = (TextView) rowView.findViewById(R.id.chatTimeTv);

			rowView.setTag(holder);
		} else {
			holder = (ChatHolder) convertView.getTag();
		}

		final int ItemViewType = chatItem.getType();

		// New listeners are made on every bind, so each one carries the position this row shows
		// now and not the one it showed before it was recycled.
		final ChatAdapterClickListener listener = new ChatAdapterClickListener(
				position);
		final SearchedItemLongClickListener longClickListener = new SearchedItemLongClickListener(
				position);
		final ChatLayoutTouchListener touchListener = new ChatLayoutTouchListener(
				position);

		// 给布局添加触摸事件
		if (holder.totallayout != null) {
			// The touch listener returns true, so every touch on the whole row layout is consumed
			// there.
			holder.totallayout.setOnTouchListener(touchListener);
		}

		// 给内容添加长按事件
		if (holder.contentLayout != null) {
			holder.contentLayout.setOnLongClickListener(longClickListener);
		}

		if (ItemViewType != IChatItem.TYPE_TIP_MSG) {
			holder.timeTv.setVisibility(View.VISIBLE);
			// Dates are compared as formatted strings: a message from today shows the "today"
			// label plus the time, one from yesterday shows the "yesterday" label plus the time,
			// and anything older shows the full date plus the time.
			if (DateUtil.DateToString(chatItem.getTime()).compareTo(DateUtil.getNow()) == 0) {
				holder.timeTv.setText(context.getResources().getString(
						R.string.chat_today) + " " + DateUtil.DateToString2(chatItem.getTime()));
			} else {
				if (DateUtil.DateToString(chatItem.getTime()).compareTo(
						DateUtil.getYesterday()) == 0) {
					holder.timeTv.setText(context.getResources().getString(
							R.string.chat_yestoday)
							+ " " + DateUtil.DateToString2(chatItem.getTime()));
				} else {
					holder.timeTv.setText(DateUtil.getChineseDateStr2(DateUtil
							.DateToString(chatItem.getTime())) + " " + DateUtil.DateToString2(chatItem.getTime()));
				}
			}

			switch (ItemViewType) {
			case IChatItem.TYPE_TEXT_LEFT:
			case IChatItem.TYPE_TEXT_RIGHT:

				ChatTextItem chatTextItem = (ChatTextItem) chatItem;
				if (chatTextItem.isTipMsg()) {
					holder.textTv.setText("提示消息:" + chatTextItem.getText(holder.textTv
							.getLineHeight()));
				} else {
					// Each occurrence of the search key found in the raw content gets a
					// background-colour span, with each int[] used as its start and end offset.
					SpannableStringBuilder style = new SpannableStringBuilder(
							chatTextItem.getText(holder.textTv.getLineHeight()));
					List<int[]> posList = new ArrayList<int[]>();
					posList = StringUtil.getPositions(
							chatTextItem.getContent(), key);

					for (int[] pos : posList) {
						style.setSpan(new BackgroundColorSpan(context
								.getResources().getColor(
										R.color.chat_record_flicker)),
								pos[0], pos[1],
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					holder.textTv.setText(style);
				}
				ZzyUtil.printMessage("antoReply2:"+chatTextItem.getChatMessage().isAutoReply);
				// The ignore button is shown only on received auto-reply messages.
				if (ItemViewType == IChatItem.TYPE_TEXT_LEFT) {
					if (!chatTextItem.getChatMessage().isAutoReply) {
						holder.notTipButton.setVisibility(View.GONE);
					} else {
						holder.notTipButton.setVisibility(View.VISIBLE);
						// A sender already in the ignore cache keeps the button disabled;
						// otherwise the item's clickAble flag decides.
						if (IgnoreAutoReplyPersonCache.isInIgnorePersonIds(chatTextItem.getChatMessage().sender)) {
							holder.notTipButton.setEnabled(false);
						} else {
							if (chatTextItem.clickAble) {
								holder.notTipButton.setEnabled(true);
							} else {
								holder.notTipButton.setEnabled(false);
							}
						}
					}
				}
				break;
			case IChatItem.TYPE_FILE_LEFT:
			case IChatItem.TYPE_FILE_RIGHT:
				ChatFileItem chatFileItem = (ChatFileItem) chatItem;
				FileTranslation fileTrans = chatFileItem.getFileTrans();
				// File views are filled only for items that have a transfer record, and the item
				// is stored as the image view's tag.
				if (fileTrans != null) {
					if (resetState) {
						chatFileItem.resetState();
					}
					chatFileItem.setFileImage(holder.imageIv);
					holder.fileNameTv.setText(fileTrans.name);
					chatFileItem.setSuffixText(holder.fileSuffixTv);
					chatFileItem.setStateString(holder.fileStateTv);
					chatFileItem.setProgress(holder.downloadPb);
					holder.imageIv.setTag(chatFileItem);
				}
				break;
			default:
				break;
			}

			holder.headPicIv.setImageBitmap(chatItem.getHeadPic(context));
			holder.headPicIv.setOnClickListener(listener);
		} else {
			// Tip rows only get their text; they receive no time, avatar, background or click
			// listener here.
			holder.textTv.setText(((ChatTipText) chatItem).getText());
		}

		/**
		 * 接收的消息使用左侧背景，群聊时显示发送者
		 */
		if (ItemViewType % 2 == 0
				&& ItemViewType != IChatItem.TYPE_TIP_MSG) {
			// The padding is read first because setBackgroundResource can replace it with the
			// drawable's own padding, which would shift the content.
			int paddingb = holder.contentLayout.getPaddingBottom();
			int paddingt = holder.contentLayout.getPaddingTop();
			int paddingr = holder.contentLayout.getPaddingRight();
			int paddingl = holder.contentLayout.getPaddingLeft();
			// The received-message background comes from the current skin.
			holder.contentLayout.setBackgroundResource(SkinManager
					.getInstance().getiSkin().getChatLeftItemBg());
			holder.contentLayout.setPadding(paddingl, paddingt, paddingr,
					paddingb);

			if (isMultiMode) {
				holder.senderTv.setVisibility(View.VISIBLE);
				holder.senderTv.setText(chatItem.getSenderName());
			} else {
				holder.senderTv.setVisibility(View.GONE);
			}

		} else {
			// Rows of even type never look up this view, so it can be null here.
			if (holder.sendFlagIv != null) {
				if (chatItem.isSendSuccess()) {
					holder.sendFlagIv.setVisibility(View.GONE);
				} else {
					holder.sendFlagIv.setVisibility(View.VISIBLE);
				}
			}
		}

		return rowView;
	}

	/**
	 * @Description: 长按dialog的条目监听器
	 * */
	public class PopDialogItemClickListener implements OnClickListener {
		/**
		 * The position captured when the dialog was built; all three actions work on this item.
		 */
		private int position;

		public PopDialogItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.chat_item_dialog_copy:
				ClipboardManager clip = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);

				// The copy action only copies when the item at this position is a ChatTextItem;
				// other items copy nothing.
				IChatItem copyItem = dataModel.getItem(position);
				if (copyItem instanceof ChatTextItem) {
					ChatTextItem sChatMsg = (ChatTextItem) copyItem;
					clip.setText(sChatMsg.getContent());
				}
				hideDialog();
				break;

			case R.id.chat_item_dialog_repost:
				Intent intent = new Intent(context, ChatActivity.class);
				// Reply uses the conversation the activity supplies, not data taken from the
				// chosen item.
				intent.putExtra("basechat", context.getReplyBaseChat());
				// The dialog is closed before the new screen starts, so it is not left showing
				// behind it.
				hideDialog();
				context.startActivity(intent);
				break;

			case R.id.chat_item_dialog_addToCustomFace:
				IChatItem chatMsg = dataModel.getItem(this.position);
				// This button opens ChatRecordListActivity focused on the selected message,
				// passing the chat id, the creator id, the message id and a flag to search for it;
				// without a baseChat no extras are added.
				Intent mintent = new Intent(context, ChatRecordListActivity.class);
				if (baseChat != null) {
					mintent.putExtra("basechatId",baseChat.id);
					mintent.putExtra("createId",baseChat.createId);
					mintent.putExtra("selectionpos", chatMsg.getId());
					mintent.putExtra("isNeedFlicker", true);// 是否需要查找聊天记录、
				}
				hideDialog();
				context.startActivity(mintent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 类说明：聊天条目 点击监听器
	 */
	private class ChatAdapterClickListener implements OnClickListener {
		private int position;

		public ChatAdapterClickListener(int i) {
			position = i;
		}

		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.chatHeadPicIv:// 查看联系人名片
				viewPersonContact();
				break;
			default:
				break;
			}
		}

		/**
		 * 查看名片
		 */
		private void viewPersonContact() {
			// The cast holds because only non-tip rows attach this listener, on their avatar.
			AbsChatItem chatItem = (AbsChatItem) dataModel.getItem(position);
			Intent intent = PersonInfo.getPersonInfoIntent(context,
					Intent.FLAG_ACTIVITY_CLEAR_TOP, chatItem.getPerson());
			context.startActivity(intent);
		}
	}

	/** 聊天条目 触摸监听器 */
	private class ChatLayoutTouchListener implements OnTouchListener {
		public ChatLayoutTouchListener(int i) {

		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	}

	private class SearchedItemLongClickListener implements OnLongClickListener {
		private int position;

		public SearchedItemLongClickListener(int pos) {
			position = pos;
		}

		@Override
		public boolean onLongClick(View v) {
			showDialog(position);
			// Returning false leaves the long press unconsumed.
			return false;
		}
	}

	/** 聊天内容 长按 dialog */
	private void showDialog(int pos) {
		// 长按显示功能列表
		if (popDialog == null) {
			// The listener is created only together with the dialog, so it keeps the position of
			// the long press that built it.
			final PopDialogItemClickListener listener = new PopDialogItemClickListener(
					pos);
			popDialog = new Dialog(context);
			// The no-title feature must be requested before setContentView, or Android rejects the
			// request.
			popDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

			View dialogContentView = context.getLayoutInflater().inflate(
					R.layout.chat_item_dialog, null);

			final TextView titleTv = (TextView) dialogContentView
					.findViewById(R.id.chat_item_dialog_title);
			final TextView copyTv = (TextView) dialogContentView
					.findViewById(R.id.chat_item_dialog_copy_tv);
			final TextView repostTv = (TextView) dialogContentView
					.findViewById(R.id.chat_item_dialog_repost_tv);
			final TextView addToCustomFaceTv = (TextView) dialogContentView
					.findViewById(R.id.chat_item_dialog_addToCustomFace_tv);

			final View copy = dialogContentView
					.findViewById(R.id.chat_item_dialog_copy);
			final View repost = dialogContentView
					.findViewById(R.id.chat_item_dialog_repost);
			final View collect = dialogContentView
					.findViewById(R.id.chat_item_dialog_addToCustomFace);

			titleTv.setVisibility(View.GONE);
			copy.setVisibility(View.VISIBLE);
			collect.setVisibility(View.VISIBLE);

			// The reply row appears only when the activity reports that this conversation can be
			// replied to.
			if (context.getIsCanReply()) {// 判断是否能回复此会话
				repost.setVisibility(View.VISIBLE);
			} else {
				repost.setVisibility(View.GONE);
			}

			copyTv.setText(R.string.chat_item_copy);
			repostTv.setText(R.string.reply);
			addToCustomFaceTv.setText(R.string.look_for_nearly_chatitem);

			copy.setOnClickListener(listener);
			repost.setOnClickListener(listener);
			collect.setOnClickListener(listener);

			popDialog.setContentView(dialogContentView);
			popDialog.setCancelable(true);
			popDialog.setCanceledOnTouchOutside(true);
			popDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Clearing the field makes the next long press build a fresh dialog for its
					// own position.
					popDialog = null;
				}
			});
		}

		popDialog.show();
	}

	/** 隐藏dialog */
	private void hideDialog() {
		if (popDialog != null && popDialog.isShowing()) {
			// cancel also fires the cancel listener set in showDialog.
			popDialog.cancel();
			popDialog = null;
		}
	}

	public void setMsgList(List<SingleChat> list) {
		dataModel.setSearchedMsgList(list);
	}

	/**
	 * 重新刷新消息集合 显示接收到的消息
	 * 
	 * @param msg
	 */
	public void addChatMessage(SingleChat msg) {
		dataModel.addSearchedItem(msg);
	}

	/**
	 * 获取当前查找消息在搜索List中的position
	 * 
	 * @param chatMsgId
	 */
	public int getPosByChatId(int chatMsgId) {
		// A negative model result means the id was not found, and getCount() is returned instead;
		// for example, 15 rows and an unknown id give 15, one past the last row.
		int pos = dataModel.getPosByChatId(chatMsgId);
		if (pos >= 0) {
			return pos;
		} else {
			return getCount();
		}
	}

	public void refreshAdapter() {
		notifyDataSetChanged();
	}

	public void refreshStateAdapter() {
		// The flag stays set, so every later refresh resets file item states again.
		resetState = true;
		notifyDataSetChanged();
	}
}
