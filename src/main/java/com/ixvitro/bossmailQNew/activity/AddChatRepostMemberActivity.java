/*
 * Lets the user pick recipients for forwarded or shared content, which may be text, a picture,
 * voice, a file or a position, across five tabs whose contents are embedded activities run by a
 * LocalActivityManager. Content comes from intent extras. If there is no "content" extra, it comes
 * from the first ClipData item's uri, resolved to a file path. The confirm button collects the
 * checked groups and persons from GroupCache and PersonCache, builds a title, stores it in
 * GlobalData and shows a confirmation dialog. Confirming either returns a result to the caller or
 * opens ChatActivity to send immediately. Every lifecycle callback is forwarded to the embedded
 * tab activities.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.LocalActivityManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.ixvitro.bossmailQ.csipsimple.utils.Log;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.GroupMember;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.data.entity.PositionInfo;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.bossmailQNew.util.FileUtil;
import com.ixvitro.bossmailQNew.util.NotificationHelper;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * mail 创建聊天
 */
public class AddChatRepostMemberActivity extends CoreActivity {

	private RelativeLayout titleLayout;
	private Button leftBtn;
	private TextView titleNameTv;
	private Button rightBtn;
	private TabHost tabHost;
	private RadioGroup radioGroup;
	private RadioButton recentlyRadio, orgstrRadio, userRadio, customRadio,
			friendlyRadio;
	/**
	 * Used only by hideKeyboard; set in initViews.
	 */
	private InputMethodManager inputMethod;

	/**
	 * Hosts the tab activities; the create, resume, pause, stop and destroy callbacks below must
	 * each be forwarded to it, or the embedded tabs fall out of step with this screen.
	 */
	private LocalActivityManager mLocalActivityManager;

	/** 内容 */
	private String content;
	/** 文件转发样式 */
	private int style;
	/** 位置信息模型 */
	private PositionInfo positionInfo;

	/** 文件转发类型,转发还是发送 */
	private int type;

	/**
	 * 展示弹出框
	 */
	public static final int TO_SHOW_ALERT_DIALOG = 1;

	/**
	 * 开始聊天
	 */
	public static final int TO_START_CHAT = 2;

	/**
	 * The most recently built dialog; each showAlertDialog call replaces it.
	 */
	private ZzyDialog dialog;

	/**
	 * Set in doOnCreate and reset to null in onDestroy, so it is null whenever no live instance
	 * exists.
	 */
	public static AddChatRepostMemberActivity instance;

	/**
	 * Bound to the main looper, so a message posted from any thread shows the dialog on the UI
	 * thread.
	 */
	public ShowDialogHandler repostHandler;

	/** 处理提示框的handler */
	public class ShowDialogHandler extends Handler {
		public ShowDialogHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only TO_SHOW_ALERT_DIALOG is handled. The title and chat id are read from
			// GlobalData, so they must be set before posting, and groupId is always 0 on this
			// path.
			if (msg.what == TO_SHOW_ALERT_DIALOG) {
				showAlertDialog(GlobalData.repostTitleStr,
						GlobalData.repostChatId, 0);
			}
		}
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.add_repost_member_main);
		// A true second argument puts the manager in single mode, with only the current tab's
		// activity resumed.
		mLocalActivityManager = new LocalActivityManager(this, true);

		final Bundle state;
		if (savedInstanceState != null) {
			state = savedInstanceState;
		} else {
			state = new Bundle();
		}

		// Must run before tabHost.setup and addTab. A fresh Bundle stands in for a null saved
		// state.
		mLocalActivityManager.dispatchCreate(state);

		instance = this;
		repostHandler = new ShowDialogHandler(this.getMainLooper());

		Intent intent = getIntent();
		content = intent.getStringExtra("content");
		// A missing "content" extra is treated as an external share. The first clip item's uri
		// becomes a file path, style 1 shows it as a picture, and type 2 makes confirm open
		// ChatActivity instead of returning a result.
		if (content == null) {
			ClipData clipData = intent.getClipData();
			ClipData.Item item = clipData.getItemAt(0);
			Uri uri = item.getUri();

			content = FileUtil.getPath(this, uri);
			style = 1;
			type = 2;
		} else {
			// Missing extras default to 0, which means text style and return-a-result mode.
			style = intent.getIntExtra("style", 0);
			type = intent.getIntExtra("type", 0);
		}
		// May be null when the caller sent no position.
		positionInfo = (PositionInfo) intent.getSerializableExtra("position");

		initViews();
		initTabHost();
		initListeners();
	}

	private static final String GOOGLE_APP_PHOTO = "content://com.google.android.apps.photos.contentprovider";

	// 针对谷歌相册处理
	private Uri handleGooglePhoto(Uri uri) {
		Uri mUri = null;
		try {
			String path = uri.getPath();
			int startIndex = path.indexOf("external/");
			Log.d("lx", "startIndex:" + startIndex);
			if (startIndex < 0) {
				{
					// photo并没有存放到媒体库 图片可以通过截取编码path获得
					String encodingPath = uri.getEncodedPath();
					Log.d("lx", "encodingPath:" + encodingPath);

					int endIndex = encodingPath.indexOf("/ORIGINAL");
					if (endIndex < 0)
						return null;

					// Starting at endIndex - 1 skips the slash of "/ORIGINAL" itself. For
					// "/0/1/abc%2Fdef/ORIGINAL/NONE", this gives the segment "abc%2Fdef", which
					// decodes to "abc/def".
					int start = encodingPath.lastIndexOf("/", endIndex - 1);
					Log.d("lx", "start:" + start + "? endIndex=? " + endIndex);
					if (start < 0)
						return null;

					String embeddedPath = encodingPath.substring(start + 1,
							endIndex);
					Log.d("lx", "embeddedPath:" + embeddedPath);
					if (embeddedPath == null || embeddedPath.length() == 0)
						return null;

					String decodePath = URLDecoder.decode(embeddedPath,
							"UTF-8");
					mUri = Uri.parse(decodePath);
					return mUri;
				}
			} else {
				// 图片已存到媒体库，现在能拿到的uri是没有用的 需要将content://com.google.android.apps.photos.contentprovider/0/1/mediakit%
				// 3A%2F%2Fmedia%2Fexternal%2Fimages%2Fmedia%2F95877/ORIGINAL/NONE/12717184中的mediakit
				// ：%2F%2Fmedia%2Fexternal% 2Fimages%2Fmedia%2F95877 解码出来
				// content://media/external/images/media/95877

				int endIndex = path.indexOf("/ORIGINAL");
				if (endIndex < 0)
					return null;

				// The slice starts at "external/" and stops before "/ORIGINAL", matching the
				// example above.
				String embeddedPath = path.substring(startIndex, endIndex);
				Log.d("lx", "endIndex:" + endIndex + "? embeddedPath=? "
						+ embeddedPath);

				Uri.Builder builder = uri.buildUpon();
				builder.path(embeddedPath);
				builder.authority("media");
				mUri = builder.build();
			}
		} catch (IndexOutOfBoundsException e) {

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return mUri;
	}

	private void initViews() {
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		leftBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		titleNameTv = (TextView) findViewById(R.id.common_titlebar_titleName);
		rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		tabHost = (TabHost) findViewById(R.id.tabhost);

		titleNameTv.setText(R.string.chat_item_repost_choose);
		leftBtn.setText(R.string.goback);
		rightBtn.setText(R.string.clean_confirm);
		inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void initTabHost() {
		// Setup with the manager is needed for tabs whose content is an Intent.
		tabHost.setup(mLocalActivityManager);

		// 构造TabSpec
		TabSpec recent = null;
		TabSpec search = null;

		// 最近联系人
		Intent recentIntent = new Intent(this, RecentlyActivity.class);
		// Tags "0" to "4" match each intent's "index" extra. Tabs 1, 3 and 4 launch the same
		// search activity and differ only by that index. Indicators are blank because the
		// RadioGroup acts as the tab bar.
		recent = tabHost.newTabSpec("0");
		recentIntent.putExtra("index", 0);
		recent.setIndicator("");
		recent.setContent(recentIntent);
		tabHost.addTab(recent);

		// 部门结构搜索
		Intent organizationIntent = new Intent(this,
				AddRepostMemberSearchActivity.class);
		organizationIntent.putExtra("index", 1);
		search = tabHost.newTabSpec("1");
		search.setIndicator("");
		search.setContent(organizationIntent);
		tabHost.addTab(search);

		// 用户信息搜索
		Intent userInfoIntent = new Intent(this, AddRepostMemberActivity.class);
		userInfoIntent.putExtra("index", 2);
		search = tabHost.newTabSpec("2");
		search.setIndicator("");
		search.setContent(userInfoIntent);
		tabHost.addTab(search);

		// 自定义分组搜索
		Intent customIntent = new Intent(this,
				AddRepostMemberSearchActivity.class);
		customIntent.putExtra("index", 3);
		search = tabHost.newTabSpec("3");
		search.setIndicator("");
		search.setContent(customIntent);
		tabHost.addTab(search);

		// 亲情分组搜索
		Intent friendlyIntent = new Intent(this,
				AddRepostMemberSearchActivity.class);
		friendlyIntent.putExtra("index", 4);
		search = tabHost.newTabSpec("4");
		search.setIndicator("");
		search.setContent(friendlyIntent);
		tabHost.addTab(search);

		radioGroup = (RadioGroup) findViewById(R.id.mainTabs_radioGroup);
		recentlyRadio = (RadioButton) findViewById(R.id.Recently);
		orgstrRadio = (RadioButton) findViewById(R.id.OrganizationStructure);
		userRadio = (RadioButton) findViewById(R.id.User);
		customRadio = (RadioButton) findViewById(R.id.Custom);
		friendlyRadio = (RadioButton) findViewById(R.id.Friendly);

		// The confirm button is hidden on the recent tab and shown on the other four, here and in
		// the listener below.
		recentlyRadio.setChecked(true);
		rightBtn.setVisibility(View.INVISIBLE);

		// Maps each radio id to tab index 0 to 4. The recent case also reapplies its skin
		// drawable.
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.Recently:
					recentlyRadio.setCompoundDrawablesWithIntrinsicBounds(0,
							skinManager.getiSkin()
									.getMainBottomRecentlySelector(), 0, 0);
					tabHost.setCurrentTab(0);
					rightBtn.setVisibility(View.INVISIBLE);
					break;

				case R.id.OrganizationStructure:
					tabHost.setCurrentTab(1);
					rightBtn.setVisibility(View.VISIBLE);
					break;

				case R.id.User:
					tabHost.setCurrentTab(2);
					rightBtn.setVisibility(View.VISIBLE);
					break;

				case R.id.Custom:
					tabHost.setCurrentTab(3);
					rightBtn.setVisibility(View.VISIBLE);
					break;

				case R.id.Friendly:
					tabHost.setCurrentTab(4);
					rightBtn.setVisibility(View.VISIBLE);
					break;
				}
			}
		});

		// setChecked ran before the listener was attached, so the first tab must be selected
		// explicitly here.
		tabHost.setCurrentTab(0);
	}

	private void initListeners() {
		AddRepostChatClickListener clickListener = new AddRepostChatClickListener();
		leftBtn.setOnClickListener(clickListener);
		rightBtn.setOnClickListener(clickListener);
	}

	/**
	 * Called from onStart before super, so a skin change is applied whenever the screen becomes
	 * visible again.
	 */
	private void initSkin() {
		recentlyRadio.setCompoundDrawablesWithIntrinsicBounds(0, skinManager
				.getiSkin().getMainBottomRecentlySelector(), 0, 0);
		orgstrRadio.setCompoundDrawablesWithIntrinsicBounds(0, skinManager
				.getiSkin().getMainBottomOrgstrBtnSelector(), 0, 0);
		userRadio.setCompoundDrawablesWithIntrinsicBounds(0, skinManager
				.getiSkin().getMainBottomMyDepartBtnSelector(), 0, 0);
		customRadio.setCompoundDrawablesWithIntrinsicBounds(0, skinManager
				.getiSkin().getMainBottomCustomBtnSelector(), 0, 0);
		friendlyRadio.setCompoundDrawablesWithIntrinsicBounds(0, skinManager
				.getiSkin().getMainBottomFriendlySelector(), 0, 0);

		titleLayout.setBackgroundResource(skinManager.getiSkin()
				.getTitleBarBg());

		ColorStateList textColor = getResources().getColorStateList(
				skinManager.getiSkin().getTextColor());
		recentlyRadio.setTextColor(textColor);
		orgstrRadio.setTextColor(textColor);
		userRadio.setTextColor(textColor);
		customRadio.setTextColor(textColor);
		friendlyRadio.setTextColor(textColor);
	}

	@Override
	protected void onStart() {
		initSkin();
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		mLocalActivityManager.dispatchResume();
	}

	@Override
	public void onBackPressed() {
		NotificationHelper.notificationNetwork(this);
		ZzyUtil.backToHome(this);

		// Clears selection state kept in PersonCache so the next picker starts empty.
		PersonCache.clearCheckCount();
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Passing isFinishing lets the embedded activities know whether this pause precedes their
		// destruction.
		mLocalActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onStop() {
		super.onStop();

		mLocalActivityManager.dispatchStop();
	}

	/**
	 * The window token comes from the focused view, so nothing is done without focus.
	 */
	private void hideKeyboard() {
		if (getCurrentFocus() != null) {
			inputMethod.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** 显示提示 */
	private void showAlertDialog(String title, final long chatId,
			final long groupId) {
		dialog = new ZzyDialog(AddChatRepostMemberActivity.this);

		dialog.setTitleLine();

		// 文本
		if (style == 0) {
			dialog.setContentMaxLines(2);
			dialog.setContentText(content);
			// 图片
		} else if (style == 1) {
			dialog.setContentText(R.string.chat_pic_msg_content);
			// 语音
		} else if (style == 2) {
			dialog.setContentText(R.string.chat_record_msg_content);
			// 文件
		} else if (style == 3) {
			File file = new File(content);
			String fileName = file.getName();
			// For "report.final.pdf", the last dot gives type "PDF" and body "<prefix>
			// report.final". For ".bashrc" the index is 0, so it counts as having no extension and
			// shows the unknown type with the full name.
			int index = fileName.lastIndexOf('.');
			String unknow = getResources().getText(
					R.string.chat_file_style_unknow).toString();
			String fileType;
			String msgStr;
			if (index > 0) {
				fileType = fileName.substring(index + 1);
				fileType = fileType.toUpperCase();

				msgStr = getResources().getText(R.string.chat_file_msg_content)
						.toString()
						+ " " + fileName.substring(0, index);
			} else {
				fileType = unknow;

				msgStr = getResources().getText(R.string.chat_file_msg_content)
						.toString()
						+ "  " + fileName;
			}

			dialog.setContentMaxLines(1);
			dialog.setContentText(msgStr);

			String fileSizeStr = DataUtil.getShowFileSizeString(file.length());
			dialog.setContentTwoText(fileType + " " + fileSizeStr);
			// 位置
		} else if (style == 4) {
			dialog.setContentText(R.string.chat_position_msg_content);
		}

		dialog.setTitleText(title);
		dialog.setContentColor(getResources().getColor(R.color.dialog_content_gray));

		dialog.setConfirmText(R.string.send);
		dialog.setConfirmBtnListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Any type other than 2 returns the selection to the caller with RESULT_OK. When
				// no single group was chosen, members of every checked group are first marked
				// setOnlySelfCheck(true).
				if (type != 2) {
					Intent intent = new Intent();
					intent.putExtra("return_select_person", true);
					intent.putExtra("content", content);
					intent.putExtra("style", style);
					intent.putExtra("repostChatId", chatId);
					intent.putExtra("position", positionInfo);
					intent.putExtra("groupId", groupId);
					setResult(RESULT_OK, intent);

					if (groupId == 0) {
						List<Group> groups = GroupCache.getInstance()
								.getCheckGroups();

						for (Group group : groups) {
							List<GroupMember> groupMembers = group.members;
							for (GroupMember groupMember : groupMembers) {
								groupMember.getPerson().setOnlySelfCheck(true);
							}
						}
					}

					dialog.dismiss();
					finish();
				} else {
					// 新建聊天
					if(chatId == 0){
						if (groupId == 0) {
							List<Group> groups = GroupCache.getInstance()
									.getCheckGroups();

							for (Group group : groups) {
								List<GroupMember> groupMembers = group.members;
								for (GroupMember groupMember : groupMembers) {
									groupMember.getPerson().setOnlySelfCheck(true);
								}
							}
						}

						ArrayList<Person> persons = PersonCache
								.getCheckedPersons();

						if (persons.size() == 1 || groupId != 0) {
							long sid = groupId;
							if (sid == 0) {
								Person person = persons.get(0);
								sid = person.personId;
							}

							short chatType = (short) (groupId == 0 ? 1 : 5);
							BaseChat baseChat = BaseChatCache
									.getBaseChatByCreateId(sid, chatType);
							// A missing cached chat is created fresh. For a person chat, the
							// person must exist in PersonCache, or a toast is shown and the dialog
							// stays open.
							if (baseChat == null) {
								Person person = PersonCache.getPersonById(sid);
								if (groupId == 0 && person == null) {
									AndroidUtil
											.showShortToast(
													AddChatRepostMemberActivity.this,
													R.string.chat_person_is_not_exist);
									return;
								}

								baseChat = new BaseChat();
								baseChat.createId = sid;
								baseChat.type = chatType;
							}

							Intent intent = new Intent(
									AddChatRepostMemberActivity.this,
									ChatActivity.class);
							intent.putExtra("basechat", baseChat);
							intent.putExtra("content", content);
							intent.putExtra("position", positionInfo);
							intent.putExtra("isNeedSendNow", true);
							intent.putExtra("style", style);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

							startActivity(intent);
							finish();
						} else { // 群聊
							if (!persons.contains(GlobalData.currentAccount.person)) {
								persons.add(GlobalData.currentAccount.person);
							}

							Intent intent = new Intent();
							intent.setClass(AddChatRepostMemberActivity.this,
									ChatActivity.class);

							BaseChat baseChat = new BaseChat();
							baseChat.initMultiBasechat(persons);
							intent.putExtra("basechat", baseChat);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("content", content);
							intent.putExtra("position", positionInfo);
							intent.putExtra("isNeedSendNow", true);
							intent.putExtra("style", style);

							AddChatRepostMemberActivity.this
									.startActivity(intent);
							AddChatRepostMemberActivity.this.finish();
						}
					}else{
						// Existing chat, reached when a non-zero chat id was supplied, such as
						// GlobalData.repostChatId through the handler. If the chat is no longer
						// cached, forwarding is refused with a toast.
						BaseChat baseChat = BaseChatCache
								.getBaseChatById(chatId);
						if (baseChat == null) {
							AndroidUtil.showShortToast(
									AddChatRepostMemberActivity.this,
									R.string.chat_can_not_repost);
							return;
						}

						Intent intent = new Intent();
						intent.setClass(AddChatRepostMemberActivity.this,
								ChatActivity.class);
						intent.putExtra("basechat", baseChat);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("content", content);
						// content is treated as a file path here and passed as a file uri with a
						// jpeg format.
						intent.putExtra("output",
								Uri.fromFile(new File(content)));
						intent.putExtra("position", positionInfo);
						intent.putExtra("isNeedSendNow", true);
						intent.putExtra("style", style);
						intent.putExtra("outputFormat", "jpeg");

						AddChatRepostMemberActivity.this.startActivity(intent);
						AddChatRepostMemberActivity.this.finish();
					}
				}
			}
		});

		dialog.show();
	}

	private class AddRepostChatClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Back clears PersonCache's check count so the selection is not carried into the next
			// use.
			case R.id.common_titlebar_leftBtn:
				hideKeyboard();
				PersonCache.clearCheckCount();
				finish();
				break;
			case R.id.common_titlebar_rightBtn:
				hideKeyboard();

				List<Group> groups = GroupCache.getInstance().getCheckGroups();

				int checkCount = PersonCache.getAllCheckedPersons();
				// 是否是按照项目创建
				if (checkCount == 1 && groups.size() == 1) {
					String title = groups.get(0).name;
					GlobalData.repostTitleStr = title;
					GlobalData.repostChatId = 0;
					showAlertDialog(title, 0, groups.get(0).sId);

					break;
				}

				// 选择有多少个人
				List<Person> personList = new ArrayList<Person>();
				// removeAll before addAll keeps each person once even when groups overlap. The
				// current user is then removed, so count covers only the others.
				for (Group group : groups) {
					List<Person> persons = group.getMemberPersonList();
					personList.removeAll(persons);
					personList.addAll(persons);
				}

				ArrayList<Person> persons = PersonCache.getCheckedPersons();
				personList.removeAll(persons);
				personList.addAll(persons);
				personList.remove(GlobalData.currentAccount.person);

				int count = personList.size();

				// At most 199 others, or 200 counting the sender. With none left, the toast
				// depends on whether some chosen people could not be checked.
				if (count > 199) {
					AndroidUtil.showShortToast(
							AddChatRepostMemberActivity.this,
							R.string.select_person_over_count);
					return;
				} else if (count <= 0) {
					if (PersonCache.getCannotCheckedPersons()) {
						AndroidUtil.showShortToast(
								AddChatRepostMemberActivity.this,
								R.string.participater_not_exist);
					} else {
						AndroidUtil.showShortToast(
								AddChatRepostMemberActivity.this,
								R.string.no_any_participater);
					}
					return;
				}

				// 计算转发信息的标题,单人聊天就是单人姓名,多人聊天就是当前用户姓名(总人数)
				String title;
				// One other person gives that person's name. Three others give the user's name
				// followed by "(4" plus the person suffix and ")", counting the sender.
				if (personList.size() <= 1) {
					title = personList.get(0).name;
				} else {
					title = GlobalData.currentAccount.person.name + "(" + (count + 1)
							+ getResources().getText(R.string.chat_person)
									.toString() + ")";
				}

				// Saved in GlobalData so ShowDialogHandler can rebuild the same dialog later.
				GlobalData.repostTitleStr = title;
				GlobalData.repostChatId = 0;

				showAlertDialog(title, 0, 0);
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Clears the static reference first, then destroys embedded activities and the selection
		// count.
		instance = null;
		mLocalActivityManager.dispatchDestroy(isFinishing());

		PersonCache.clearCheckCount();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes immediately, and super still receives the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
