/*
 * Shows a list of chat-record messages by binding each IChatItem held in a ChatAdapterModel to a
 * row view. A ChatHolder is stored in each view's tag so that recycled rows skip the view lookups.
 * The item type decides which layout and subviews are used: even types are drawn as received and
 * odd types as sent. Clicks on a row's content or avatar are routed by item type to image preview
 * or download, audio playback with read marking, file handling, friend card, location or person
 * info. Callers push the message list, single messages and transfer progress in from outside; the
 * list is redrawn only through refreshAdapter or refreshStateAdapter.
 */
package com.ixvitro.bossmailQNew.activity.chatrecord;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.ChatGalleryImageActivity;
import com.ixvitro.bossmailQNew.activity.ChatRecordListActivity;
import com.ixvitro.bossmailQNew.activity.LocationActivity;
import com.ixvitro.bossmailQNew.activity.chat.ChatAdapterModel;
import com.ixvitro.bossmailQNew.activity.chat.itemview.AbsChatFileItem;
import com.ixvitro.bossmailQNew.activity.chat.itemview.AbsChatItem;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatAudioItem;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatFileItem;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatFriendCardItem;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatHolder;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatImageItem;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatLocationItem;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatTextItem;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatTipText;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatVoipItem;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatVoipVideoItem;
import com.ixvitro.bossmailQNew.activity.chat.itemview.IChatItem;
import com.ixvitro.bossmailQNew.activity.perInfo.PersonInfo;
import com.ixvitro.bossmailQNew.custom.GifTextView;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.database.FileTranslationDB;
import com.ixvitro.bossmailQNew.skin.SkinManager;
import com.ixvitro.bossmailQNew.socket.attach.AttachRecvManage;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.DateUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

public class ChatRecordAdapter extends BaseAdapter {
	private static final Logger logger = Logger.getLogger(ChatRecordAdapter.class);
	private ChatAdapterModel dataModel;
	private ChatRecordListActivity context;
	public static final int MAX_MSG_COUNT = 20;
	private LayoutInflater inflater;
	/**
	 * When true, received rows show the sender's name above the bubble; otherwise that label is
	 * hidden.
	 */
	private boolean isMultiMode;
	/**
	 * Shared across all rows and reassigned on every getView call, so it holds the current row's
	 * views only during that call; the click listeners work from positions instead.
	 */
	private ChatHolder holder;
	/**
	 * Chat id of the item whose row view is recorded in flickerView when that row is bound.
	 */
	private int flickerId;
	/**
	 * When true, file items reset their state before binding; nothing in this class sets it to
	 * true.
	 */
	private boolean resetState = false;
	private View flickerView = null;
	/**
	 * Pixel widths of 180 dp and 90 dp, computed once in the constructor; they bound the width of
	 * an audio bubble.
	 */
	public int PX_LENGTH_OF_180;
	public int PX_LENGTH_OF_90;

	/**
	 * The model starts empty, so the list shows nothing until setMsgList or addChatMessage fills
	 * it.
	 */
	public ChatRecordAdapter(ChatRecordListActivity context, int flickerId) {
		this.context = context;
		this.flickerId = flickerId;
		inflater = LayoutInflater.from(context);
		dataModel = new ChatAdapterModel();

		PX_LENGTH_OF_180 = AndroidUtil.dip2px(context, 180f);
		PX_LENGTH_OF_90 = AndroidUtil.dip2px(context, 90f);
	}

	/**
	 * Returning the item's own type means a recycled convertView was inflated for the same type,
	 * so the holder fields read below exist; Android requires each type to be below
	 * getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		return dataModel.getItem(position).getType();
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

	/**
	 * The same id is compared with flickerId and with chat ids elsewhere.
	 */
	@Override
	public long getItemId(int position) {
		return dataModel.getItem(position).getId();
	}

	/**
	 * Runs in two phases: on first inflation it finds the subviews for the type and caches them in
	 * a new holder, then on every call it binds the item's data into that holder.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		IChatItem chatItem = dataModel.getItem(position);

		if (convertView == null) {
			// Inflating with a null parent means the root layout parameters in the XML are not
			// applied to the row.
			view = inflater.inflate(chatItem.getLayoutId(), null);
			holder = new ChatHolder();
			int type = chatItem.getType();

			// even types are received (left), odd types are sent (right)
			switch (type) {
				case IChatItem.TYPE_TEXT_LEFT:
				case IChatItem.TYPE_TEXT_RIGHT:
				case IChatItem.TYPE_TIP_MSG: {
					// text and tip message
					holder.textTv = (GifTextView) view.findViewById(R.id.chatTextTv);

					break;
				}
				case IChatItem.TYPE_IMAGE_LEFT:
				case IChatItem.TYPE_IMAGE_RIGHT: {
					// image
					holder.imageIv = (ImageView) view.findViewById(R.id.chatImageIv);
					holder.downloadPb = (ProgressBar) view.findViewById(R.id.chatImagePb);
					holder.SourceImgSizeTv = (TextView) view.findViewById(R.id.SourceImageSizeTv);

					break;
				}
				case IChatItem.TYPE_AUDIO_LEFT:
				case IChatItem.TYPE_AUDIO_RIGHT: {
					// audio
					holder.audioTimeTv = (TextView) view.findViewById(R.id.chatAudioTimeTv);
					holder.imageIv = (ImageView) view.findViewById(R.id.chatImageIv);
					holder.downloadPb = (ProgressBar) view.findViewById(R.id.chatImagePb);

					if (type == IChatItem.TYPE_AUDIO_LEFT) {
						// 左边录音才需要标志是否
						holder.unreadFileIv = (ImageView) view.findViewById(R.id.chatUnreadFileIv);
					}

					break;
				}
				case IChatItem.TYPE_FILE_LEFT:
				case IChatItem.TYPE_FILE_RIGHT: {
					// file
					holder.downloadPb = (ProgressBar) view.findViewById(R.id.chatImagePb);
					holder.imageIv = (ImageView) view.findViewById(R.id.chatImageIv);
					holder.fileNameTv = (TextView) view.findViewById(R.id.chatFileNameTv);
					holder.fileSuffixTv = (TextView) view.findViewById(R.id.chatFileSuffixTv);
					holder.fileStateTv = (TextView) view.findViewById(R.id.chatFileStateTv);

					break;
				}
				case IChatItem.TYPE_VOIP_LEFT:
				case IChatItem.TYPE_VOIP_RIGHT: {
					// voice call record
					holder.imageIv = (ImageView) view.findViewById(R.id.chatIv);
					holder.textTv = (GifTextView) view.findViewById(R.id.callStateOrTime);
					break;
				}
				case IChatItem.TYPE_VOIPVIDEO_LEFT:
				case IChatItem.TYPE_VOIPVIDEO_RIGHT: {
					// video call record
					holder.imageIv = (ImageView) view.findViewById(R.id.chatIv);
					holder.textTv = (GifTextView) view.findViewById(R.id.callStateOrTime);
					break;
				}

				case IChatItem.TYPE_FRIENDCARD_LEFT:
				case IChatItem.TYPE_FRIENDCARD_RIGHT: {
					// friend card
					holder.friendCardHeadIv = (ImageView) view.findViewById(R.id.chat_item_friendcard_head);
					holder.friendCardNameTv = (TextView) view.findViewById(R.id.chat_item_friendcard_name);
					holder.friendCardAccountTv = (TextView) view.findViewById(R.id.chat_item_friendcard_account);
					break;
				}
				case IChatItem.TYPE_LOCATION_LEFT:
				case IChatItem.TYPE_LOCATION_RIGHT: {
					// location
					holder.imageIv = (ImageView) view.findViewById(R.id.chatImageIv);
					holder.positionStrTv = (TextView) view.findViewById(R.id.chatPositionTv);
					break;
				}

			}

			// Only one of senderTv and sendFlagIv is looked up, so the other stays null in this
			// holder.
			if (type % 2 == 0) {
				// 左边显示名字
				holder.senderTv = (TextView) view.findViewById(R.id.chatSendTv);
			} else {
				// 右边显示状态小箭头
				holder.sendFlagIv = (ImageView) view.findViewById(R.id.chatSendFlagIv);

			}
			holder.headPicIv = (ImageView) view.findViewById(R.id.chatHeadPicIv);
			holder.totallayout = (RelativeLayout) view.findViewById(R.id.totallayout);
			holder.contentLayout = (ViewGroup) view.findViewById(R.id.chatContentLayout);
			holder.timeTv = (TextView) view.findViewById(R.id.chatTimeTv);
			// Later calls for a recycled view read the holder back from this tag instead of
			// searching again.
			view.setTag(holder);

		} else {
			view = convertView;
			holder = (ChatHolder) view.getTag();
		}

		// Records the row showing the flicker item so getFlickerView can hand it to the activity.
		if (chatItem.getId() == flickerId) {
			setFlickerView(view);
		}

		int type = chatItem.getType();
		// New listeners are built on each bind so that a recycled row's handlers carry its current
		// position, not the one it was first built for.
		ChatAdapterClickListener chatAdapterClickListener = new ChatAdapterClickListener(position);
		ChatLayoutTouchListener chatLayoutTouchListener = new ChatLayoutTouchListener(position);

		// The touch listener returns true, so totallayout's own touch handling is skipped; its
		// children still get the events first through normal dispatch.
		if (holder.totallayout != null) {
			holder.totallayout.setOnTouchListener(chatLayoutTouchListener);
		}

		// Tip messages have no time, avatar or bubble styling; only their text is set, in the else
		// branch.
		if (type != IChatItem.TYPE_TIP_MSG) {
			holder.timeTv.setVisibility(View.VISIBLE);
			// Dates are compared as day-level strings: a message from today gets the localized
			// "today" label plus the time, yesterday's gets the "yesterday" label, and anything
			// older gets the full date string plus the time.
			if (DateUtil.DateToString(chatItem.getTime()).compareTo(DateUtil.getNow()) == 0) {
				// 当天只显示时间，不显示日期
				holder.timeTv.setText(context.getResources().getString(R.string.chat_today) + " "
						+ DateUtil.DateToString2(chatItem.getTime()));
			} else if (DateUtil.DateToString(chatItem.getTime()).compareTo(DateUtil.getYesterday()) == 0) {
				// 昨天
				holder.timeTv.setText(context.getResources().getString(R.string.chat_yestoday) + " "
						+ DateUtil.DateToString2(chatItem.getTime()));
			} else {
				holder.timeTv.setText(DateUtil.getChineseDateStr2(DateUtil.DateToString(chatItem.getTime())) + " "
						+ DateUtil.DateToString2(chatItem.getTime()));
			}

			switch (type) {
				case IChatItem.TYPE_TEXT_LEFT:
				case IChatItem.TYPE_TEXT_RIGHT: {
					ChatTextItem item = (ChatTextItem) chatItem;
					ZzyUtil.printMessage("antoReply2:" + item.getChatMessage().isAutoReply);
					// Text items flagged as tips keep the text layout but get a fixed prefix
					// before their content.
					if (item.isTipMsg()) {
						holder.textTv.setSpannableText("提示消息:" + item.getContent());
					} else {
						holder.textTv.setSpannableText(item.getContent());
					}
					break;

				}
				case IChatItem.TYPE_IMAGE_LEFT:
				case IChatItem.TYPE_IMAGE_RIGHT: {

					ChatImageItem item = (ChatImageItem) chatItem;
					// The item keeps this row's progress bar, and both views are tagged with the
					// item, so download updates can reach the row that currently shows it.
					item.pb = holder.downloadPb;
					holder.downloadPb.setTag(item);
					item.setImage(holder.imageIv, holder.SourceImgSizeTv);
					holder.imageIv.setTag(item);
					holder.contentLayout.setOnClickListener(chatAdapterClickListener);
					break;

				}
				case IChatItem.TYPE_AUDIO_LEFT:
				case IChatItem.TYPE_AUDIO_RIGHT: {
					ChatAudioItem item = (ChatAudioItem) chatItem;

					// A playing clip gets its animation resource as the background, which must be
					// an animation-list for the cast to AnimationDrawable.
					if (item.isPlaying) {
						holder.imageIv.setBackgroundResource(item.getAnimation());
						AnimationDrawable animation = (AnimationDrawable) holder.imageIv.getBackground();
						animation.start();
					} else {
						holder.imageIv.setBackgroundResource(item.getBackground());
					}

					holder.audioTimeTv.setText(item.getFileTimeLength() + "\"");
					ViewGroup.LayoutParams lp = holder.contentLayout.getLayoutParams();
					// The width grows linearly from 90 dp to 180 dp over 60 seconds; at 2 px per
					// dp, diff is 360 - 180 = 180, so a 30-second clip gives 180 + 180 * 30 / 60 =
					// 270 px. Lengths over 60 seconds give widths past the 180 dp value.
					int diff = PX_LENGTH_OF_180 - PX_LENGTH_OF_90;
					ZzyUtil.printMessage("max length:" + diff);
					lp.width = (int) (PX_LENGTH_OF_90 + diff * item.getFileTimeLength() / 60);
					holder.contentLayout.setLayoutParams(lp);
					holder.contentLayout.setOnClickListener(chatAdapterClickListener);
					// Only received audio rows looked up unreadFileIv, so the unread dot is
					// touched only for that type.
					if (chatItem.getType() == IChatItem.TYPE_AUDIO_LEFT) {
						if (item.getFileTrans() != null && !item.getFileTrans().isread) {
							holder.unreadFileIv.setVisibility(View.VISIBLE);
						} else {
							holder.unreadFileIv.setVisibility(View.GONE);
						}
					}

					item.setProgressBar(holder.downloadPb);

					break;

				}
				case IChatItem.TYPE_FILE_LEFT:
				case IChatItem.TYPE_FILE_RIGHT: {
					ChatFileItem item = (ChatFileItem) chatItem;
					FileTranslation fileTrans = item.getFileTrans();
					// Without a transfer record, only the click listener is set and the subviews
					// are left as they are.
					if (fileTrans != null) {
						if (resetState) {
							item.resetState();
						}

						item.setFileImage(holder.imageIv);
						holder.fileNameTv.setText(fileTrans.name);
						item.setSuffixText(holder.fileSuffixTv);
						item.setStateString(holder.fileStateTv);
						item.setProgress(holder.downloadPb);
						holder.imageIv.setTag(item);

					}
					holder.contentLayout.setOnClickListener(chatAdapterClickListener);
					break;

				}
				case IChatItem.TYPE_VOIP_LEFT:
				case IChatItem.TYPE_VOIP_RIGHT: {
					ChatVoipItem item = (ChatVoipItem) chatItem;
					// The sent/received flag lets the item choose the matching call text and icon.
					item.setCallRecordContent(holder.textTv, holder.imageIv, type == IChatItem.TYPE_VOIP_RIGHT);
					holder.contentLayout.setOnClickListener(chatAdapterClickListener);
					break;
				}

				case IChatItem.TYPE_VOIPVIDEO_LEFT:
				case IChatItem.TYPE_VOIPVIDEO_RIGHT: {
					ChatVoipVideoItem item = (ChatVoipVideoItem) chatItem;
					holder.textTv.setSpannableText(item.getCallState(context, type == IChatItem.TYPE_VOIPVIDEO_RIGHT));
					holder.imageIv.setImageBitmap(item.getCallStateIcon(context, type == IChatItem.TYPE_VOIPVIDEO_RIGHT));
					holder.contentLayout.setOnClickListener(chatAdapterClickListener);
					break;
				}
				case IChatItem.TYPE_FRIENDCARD_LEFT:
				case IChatItem.TYPE_FRIENDCARD_RIGHT: {
					ChatFriendCardItem item = (ChatFriendCardItem) chatItem;
					holder.friendCardHeadIv.setImageBitmap(item.getHeadPic(context));
					holder.friendCardNameTv.setText(item.getName());
					holder.friendCardAccountTv.setText(item.getAccount());
					holder.contentLayout.setOnClickListener(chatAdapterClickListener);
					break;
				}
				case IChatItem.TYPE_LOCATION_LEFT:
				case IChatItem.TYPE_LOCATION_RIGHT: {
					ChatLocationItem item = (ChatLocationItem) chatItem;

					holder.positionStrTv.setText(item.getPositionStr());
					holder.imageIv.setImageBitmap(item.getPositionBm());
					holder.imageIv.setTag(item);

					holder.contentLayout.setOnClickListener(chatAdapterClickListener);
				}

			}

			// Every non-tip row gets an avatar, and a click on it opens the sender's person info.
			holder.headPicIv.setImageBitmap(chatItem.getHeadPic(context));
			holder.headPicIv.setOnClickListener(chatAdapterClickListener);

			if (type % 2 == 0 && type != IChatItem.TYPE_TIP_MSG) {

				// The padding is read first because setting a background drawable replaces the
				// view's padding with the drawable's, so it is restored right after.
				int paddBtm = holder.contentLayout.getPaddingBottom();
				int paddT = holder.contentLayout.getPaddingTop();
				int paddR = holder.contentLayout.getPaddingRight();
				int paddL = holder.contentLayout.getPaddingLeft();

				// Received friend cards use a fixed bubble drawable; other received bubbles take
				// theirs from the current skin.
				if (type == IChatItem.TYPE_FRIENDCARD_LEFT) {
					holder.contentLayout.setBackgroundResource(R.drawable.chat_left_bg_selector_g);
				} else
					holder.contentLayout.setBackgroundResource(SkinManager.getInstance().getiSkin().getChatLeftItemBg());

				holder.contentLayout.setPadding(paddL, paddT, paddR, paddBtm);

				if (isMultiMode) {
					holder.senderTv.setVisibility(View.VISIBLE);
					holder.senderTv.setText(chatItem.getSenderName());
				} else {
					holder.senderTv.setVisibility(View.GONE);
				}
			} else {
				// 如果右边的
				// 如果不是发送成功则，显示状态小箭头
				if (holder.sendFlagIv != null) {
					if (chatItem.isSendSuccess()) {
						holder.sendFlagIv.setVisibility(View.GONE);
					} else {
						holder.sendFlagIv.setVisibility(View.VISIBLE);
					}
				}

			}
		} else {
			// Tip rows are bound from ChatTipText, which has its own text getter.
			holder.textTv.setText(((ChatTipText) chatItem).getText());
		}

		return view;
	}

	/**
	 * Holds the row position captured at bind time and dispatches on the id of the clicked view:
	 * the bubble goes to managerChatItemClick, the avatar to viewPersonContact.
	 */
	private class ChatAdapterClickListener implements View.OnClickListener {
		private int position;

		public ChatAdapterClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.chatContentLayout: {

					managerChatItemClick();
					break;
				}

				case R.id.chatHeadPicIv: {
					viewPersonContact();
				}
			}
		}

		/**
		 * Reads the item at the stored position again at click time, so it acts on the model's
		 * current contents.
		 */
		private void managerChatItemClick() {

			IChatItem chatItem = dataModel.getItem(position);
			int type = chatItem.getType();

			switch (type) {
				case IChatItem.TYPE_IMAGE_LEFT:
				case IChatItem.TYPE_IMAGE_RIGHT: {
					logger.info("show image" + chatItem);
					ChatImageItem item = (ChatImageItem) chatItem;

					downloadBm(item);

					break;

				}
				case IChatItem.TYPE_AUDIO_LEFT:
				case IChatItem.TYPE_AUDIO_RIGHT: {
					ChatAudioItem item = (ChatAudioItem) chatItem;
					FileTranslation fileTrans = item.getFileTrans();
					if (fileTrans != null) {
						// Playback starts only when a local file path is set; the list is redrawn
						// so the playing animation shows. The first play marks the clip read in
						// memory and in the database, and tells an open ChatActivity so its row
						// matches. If playAudio throws, the read state is left unchanged.
						if (fileTrans.filePath.length() > 0) {
							try {
								context.playAudio(item);
								notifyDataSetChanged();
								if (!fileTrans.isread) {
									fileTrans.isread = true;
									FileTranslationDB chatDB = new FileTranslationDB();
									chatDB.updateFileTranslation(fileTrans);
									if (ChatActivity.instance != null) {
										ChatActivity.instance.updateAudioReadState((int) item.getId());
									}

								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} else {
						logger.error("ft is null..." + item);
					}
					break;

				}
				case IChatItem.TYPE_FILE_LEFT:
				case IChatItem.TYPE_FILE_RIGHT: {
					ChatFileItem item = (ChatFileItem) chatItem;

					// File clicks need the conversation from the cache; if it is not cached,
					// nothing happens.
					BaseChat baseChat = BaseChatCache.getBaseChatById(context.getBaseChatId());
					if (baseChat != null) {
						item.click(context, baseChat);
						refreshAdapter();

					}

					break;

				}

				case IChatItem.TYPE_FRIENDCARD_LEFT:
				case IChatItem.TYPE_FRIENDCARD_RIGHT: {
					ChatFriendCardItem item = (ChatFriendCardItem) chatItem;
					item.viewFriendCard(context);
					break;
				}

				case IChatItem.TYPE_LOCATION_LEFT:
				case IChatItem.TYPE_LOCATION_RIGHT: {
					ChatLocationItem item = (ChatLocationItem) chatItem;

					// Coordinates and zoom arrive as strings and are parsed here; the zoom is cut
					// to an int, so "15.7" becomes 15.
					Intent intent = new Intent(context, LocationActivity.class);
					intent.putExtra("latitude", Double.parseDouble(item.getLatitude()));
					intent.putExtra("lontitude", Double.parseDouble(item.getLontitude()));
					intent.putExtra("zoomsize", (int) Double.parseDouble(item.getZoomsize()));
					intent.putExtra("locationStr", item.getPositionStr());
					context.startActivity(intent);
				}
			}
		}

		/**
		 * Casts to AbsChatItem to get the sender and opens person info with
		 * FLAG_ACTIVITY_CLEAR_TOP.
		 */
		private void viewPersonContact() {
			AbsChatItem item = (AbsChatItem) dataModel.getItem(position);
			context.startActivity(
					PersonInfo.getPersonInfoIntent(context, Intent.FLAG_ACTIVITY_CLEAR_TOP, item.getPerson()));
		}

	}

	public void setFlickerView(View v) {
		this.flickerView = v;
	}

	public View getFlickerView() {
		return this.flickerView;
	}

	/**
	 * Opens the gallery with the conversation and this message using request code 3; a toast is
	 * shown if the conversation is not cached or no activity can handle the intent.
	 */
	private void toPreview(ChatImageItem item) {
		try {
			Intent intent = new Intent(context, ChatGalleryImageActivity.class);
			BaseChat baseChat = BaseChatCache.getBaseChatById(context.getBaseChatId());
			if (baseChat != null) {
				intent.putExtra("basechat", baseChat);
				intent.putExtra("singlepicchat", item.getChatMessage());
				context.startActivityForResult(intent, 3);
			} else {
				AndroidUtil.showShortToast(context, R.string.chat_cannot_view_pic);
			}

		} catch (ActivityNotFoundException e) {
			AndroidUtil.showShortToast(context, R.string.chat_cannot_view_pic);
			logger.warn("cannot open image ...");
		}
	}

	/** 下载/预览图片 */
	public void downloadBm(ChatImageItem chatItem) {

		// 检测缩略图是否存在(是否下载过)
		FileTranslation ft = chatItem.getFileTrans();
		// Either a thumbnail or the full image on disk is enough to open the preview; otherwise
		// the thumbnail is requested from the message sender, and a later click can then preview
		// it.
		if (ft != null) {
			File thumb = ft.isThumbFile(); // 先判断缩略图是否存在了
			File source = ft.isSourceFile(); // 查看大图是否已经存在了
			if (thumb != null || source != null) {
				toPreview(chatItem);
			} else {
				AttachRecvManage.getAttachInstance().recvSmallPic(ft, chatItem.getChatMessage().sender);
			}
		} else {
			logger.error("ft is null..." + chatItem);
		}
	}

	/**
	 * The position argument is ignored; every touch is consumed without regard to the row.
	 */
	private class ChatLayoutTouchListener implements View.OnTouchListener {
		public ChatLayoutTouchListener(int position) {
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}

	}

	public void setMultiMode(boolean isMultiMode) {
		this.isMultiMode = isMultiMode;
	}

	/**
	 * Replaces the model's list without notifying the view, so refreshAdapter must be called
	 * afterwards.
	 */
	public void setMsgList(List<SingleChat> list) {
		dataModel.setMsgList(list, false);
	}

	/**
	 * A message whose chat id is already in the model is ignored, so repeated delivery does not
	 * add a second row; the list is not redrawn here.
	 */
	public void addChatMessage(SingleChat chat) {
		int pos = dataModel.getPosByChatId((int) chat.id);
		if (pos < 0) {

			dataModel.insertItem(chat, false);
		}

	}

	/**
	 * A missing id maps to one past the last row; with 12 rows it returns 12, the end of the list.
	 */
	public int getPosByChatId(int id) {
		int pos = dataModel.getPosByChatId(id);
		return pos < 0 ? getCount() : pos;
	}

	public void refreshAdapter() {
		this.notifyDataSetChanged();
	}

	/**
	 * Resets every file item that has a transfer record, then redraws all rows once.
	 */
	public void refreshStateAdapter() {
		for (int i = 0; i < getCount(); i++) {
			IChatItem chatItem = dataModel.getItem(i);
			if (chatItem instanceof ChatFileItem && ((ChatFileItem) chatItem).getFileTrans() != null) {
				((ChatFileItem) chatItem).resetState();
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Finds the file item by chat id; zero received bytes forces a full redraw, and any other
	 * count lets the item update its own progress bar without rebuilding the row.
	 */
	public void updateProgress(long chatId, int recvBytes, int totolLen, int type) {
		int pos = dataModel.getFileItemPosByfileId(chatId);
		if (pos >= 0) {
			AbsChatFileItem item = (AbsChatFileItem) dataModel.getItem(pos);
			if (item != null) {
				ZzyUtil.printMessage("进度刷新" + recvBytes);
				if (recvBytes == 0) {
					refreshAdapter();
				} else {
					item.updateProgress(recvBytes);
				}
			}
		}
	}

	public void updateFileView(FileTranslation ft) {
		// only plain file transfers have a file item to update
		if (Integer.parseInt(ft.type) == 4) {

			// The row at that chat id is cast to ChatFileItem; the list is redrawn after this
			// block whatever the transfer type.
			int pos = dataModel.getPosByChatId((int) ft.chatId);
			if (pos >= 0 && pos < getCount()) {
				ChatFileItem item = (ChatFileItem) dataModel.getItem(pos);
				item.updateFileView(ft);
			}
		}
		refreshAdapter();
	}
}
