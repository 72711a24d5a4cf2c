/*
 * Shows one of several small dialogs, chosen by the integer extra "dialogType". The types are:
 * forced-logout notices (0), a logout prompt (2), a storage clean reminder (3), call timeout and
 * busy notices (4 to 8), a bind-email prompt (9), and a client update prompt for any other value,
 * such as 1. doOnCreate first reads the extras and sets the layout for the type. initView then
 * looks up the views of that layout and wires some buttons, and a switch in doOnCreate fills text
 * and wires the rest. Every click goes to the one shared DialogClickListener, which branches on
 * the view id and then on dialogType. The back key does nothing, so only the buttons close the
 * dialog.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.login.LoginOutModel;
import com.ixvitro.bossmailQNew.activity.update.UpdateBtnConfirmListener;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.database.PersonDB;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * 大通信登录退出通知页面(强制登出type=0)
 * 专门用来显示强制登出的原因,并且提供用户重新登录的功能
 * 本activity和其它activity的区别是不能通过任何方式直接点击回退按钮进行返回
 * 首先要保证用户取消登出登录，然后通过其它途径点击进去
 * 只有用户点击登录按钮才能返回，如果点击的是退出按钮，则整个程序通信等各服务就会退出 联系人。
 *升级功能你的加入，新增客户端升级页面（更新type=1）
 * */
public class SmallDialogActivity extends CoreActivity {

	/**
	 * Picks the layout, the views looked up and what each button does; it is 0 when the intent
	 * carries no "dialogType" extra.
	 */
	private int dialogType;
	/**
	 * Read from "to_call_key"; type 7 uses it to find the busy person's name, and
	 * startToChatActivity uses it as the chat partner.
	 */
	private long personId;

	private TextView pop_noteTV;
	/**
	 * The text views only label buttons; click listeners are set on the surrounding
	 * relativeLayout1 and relativeLayout2.
	 */
	private TextView pop_exit_btnSure;
	private RelativeLayout relativeLayout1;
	/**
	 * Looked up only for type 5 and in the last branch of initView, so it stays null for types 0,
	 * 3, 4, 6, 7 and 8.
	 */
	private RelativeLayout relativeLayout2;


	//clean_remind_dialog
	private TextView cleanRemindContent;
	private Button viewDetailBtn;
	private Button resetBtn;
	private Button cancelBtn;
	//

	//new update popwin 用来显示新版本信息
	private TextView pop_titleTV;
	private TextView pop_versionTV;
	private TextView pop_exit_btnCancel;


	private Logger logger = Logger.getLogger("");

	/**
	 * Reason code of a forced logout, read only for type 0; setText turns it into the message, and
	 * 2000 makes the confirm button open uninstall instead of logging out.
	 */
	private int ack = 0;

	private String newVersion = "";
	private String url = "";
	private String remark = "";
	/**
	 * For a forced update the buttons swap meaning, and the cancel button also exits the app and
	 * stops its services.
	 */
	private boolean isForce = false;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		logger.info("onCreate");
		// Android requires requestWindowFeature before setContentView, so the window setup must
		// stay ahead of the layout branches below.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setTheme(R.style.custom_dialog);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		Intent intent = getIntent();
		dialogType = intent.getIntExtra("dialogType", 0);
		personId = intent.getLongExtra("to_call_key", 0);

		// The layout must be set here, before initView at the end, because initView's findViewById
		// calls only find ids inside the chosen layout.
		if(dialogType == 0){
			//本地注册时dialog
			setContentView(R.layout.server_notify_popwin);
			ack = intent.getIntExtra("ack", 0);
			logger.info("ack:"+ack);
		}else if(dialogType == 2){
			setContentView(R.layout.logout_act);
		}else if(dialogType == 3){
			setContentView(R.layout.clean_remind_dialog);
			GlobalData.isSmallDialogActive = true;
		}else if(dialogType == 4){
			//通话过程中的界面
			setContentView(R.layout.ongoing_timeout_dialog);
		}else if(dialogType == 5){
			//通话发起时的界面
			setContentView(R.layout.calling_timeout_dialog);
		}else if(dialogType == 6){
			//通话过程中网络请求超时
			setContentView(R.layout.ongoing_timeout_dialog);
		}else if(dialogType == 7){
			//通话过程中该人已经在通话中
			setContentView(R.layout.ongoing_busy_dialog);
		}else if(dialogType == 8){
			//拨打电话时，对端已经在通话中
			setContentView(R.layout.ongoing_busy_dialog);
		}else if(dialogType == 9){
			//修改绑定邮箱的界面
			setContentView(R.layout.change_bind_email);
		}else{
			// Only the update prompt reads these extras; the string extras may be null, which is
			// why remark is checked before use.
			newVersion = intent.getStringExtra("newVersion");
			url    =  intent.getStringExtra("url");
			remark = intent.getStringExtra("remark");
			isForce = intent.getBooleanExtra("isForce", false);
			logger.info("newVersion:"+newVersion);
			logger.info("url:"+url);
			logger.info("remark:"+remark);
			logger.info("isForce:"+isForce);
			setContentView(R.layout.login_update_version_popwin);
		}
		initView();
		logger.info("dialogType:"+dialogType);
		// Only types 0, 1, 2 and 9 need more setup here; types 3 to 8 are fully set up in
		// initView.
		switch (dialogType) {
			case 0:
				//本地注册时dialog
				setText(ack);
				relativeLayout1.setOnClickListener(DialogClickListener);
				break;

			case 1: //升级客户端提醒  初始化控件和数据
				//设置提示内容
				if(remark != null && !remark.equals("")){
					pop_noteTV.setText(remark.trim());
				}

				// 7 dp is converted to pixels by AndroidUtil.dip2px, so the touch area grows by
				// the same physical size on any screen density.
				int padding = AndroidUtil.dip2px(this,7); //加大 按钮显示区域
				// When forced, the left button means "update now" and goes to
				// UpdateBtnConfirmListener, and the right one goes to DialogClickListener, whose
				// cancel branch exits the app; when not forced, the roles and colors are mirrored
				// and the left button is gray.
				if(isForce){
					pop_exit_btnSure.setText(R.string.update_version_now);
					pop_exit_btnCancel.setText(R.string.do_not_update);
					pop_titleTV.setText(R.string.update_force_title);
					pop_exit_btnSure.setTextColor(getResources().getColor(R.color.custom_dialog_confirm_btn_color));
					pop_exit_btnCancel.setTextColor(getResources().getColor(R.color.custom_dialog_text_color));
					relativeLayout1.setPadding(padding, padding, padding, padding);
					relativeLayout2.setPadding(padding, padding, padding, padding);
					relativeLayout1.setOnClickListener(new UpdateBtnConfirmListener(this, url, isForce));
					relativeLayout2.setOnClickListener(DialogClickListener);
				}else{
					pop_exit_btnSure.setText(R.string.do_not_update);
					pop_exit_btnCancel.setText(R.string.update_version_now);
					pop_titleTV.setText(R.string.update_normal_title);
					pop_exit_btnSure.setTextColor(getResources().getColor(R.color.custom_dialog_text_color));
					pop_exit_btnCancel.setTextColor(getResources().getColor(R.color.custom_dialog_confirm_btn_color));
					relativeLayout1.setBackgroundResource(R.drawable.custom_view_gray_btn_selector);
					relativeLayout2.setBackgroundResource(R.drawable.custom_view_red_btn_selector);
					relativeLayout1.setPadding(padding, padding, padding, padding);
					relativeLayout2.setPadding(padding, padding, padding, padding);
					relativeLayout1.setOnClickListener(DialogClickListener);
					relativeLayout2.setOnClickListener(new UpdateBtnConfirmListener(this, url, isForce));
				}
				//设置版本号
				pop_versionTV.setText("【"+newVersion+getResources().getString(R.string.update_version_word)+"】");
				break;

			case 2: //退出  初始化控件和数据
				pop_noteTV.setText(R.string.loginout_dialog_logout_message);
				relativeLayout1.setOnClickListener(DialogClickListener);
				relativeLayout2.setOnClickListener(DialogClickListener);
				break;

			case 9: //设置绑定邮箱时初始化数据
				relativeLayout1.setOnClickListener(DialogClickListener);
				relativeLayout2.setOnClickListener(DialogClickListener);
				break;
		}
		logger.info("end onCreate");
	}

	/**
	 * pop_noteTV, relativeLayout1 and pop_exit_btnSure are looked up for every type, so a setText
	 * on them needs that id to exist in the chosen layout.
	 */
	private void initView(){
		pop_noteTV = (TextView)findViewById(R.id.pop_noteTV);
		relativeLayout1 = (RelativeLayout)findViewById(R.id.pop_exitBtnSureRelative);
		pop_exit_btnSure = (TextView)findViewById(R.id.pop_exit_btnSure);
		if(dialogType == 0){
			//本地注册时dialog
			pop_exit_btnSure.setText(R.string.loginout_dialog_confirm);
		}else if(dialogType == 3){
			cleanRemindContent = (TextView)findViewById(R.id.clean_remind_dialogContent);
			viewDetailBtn = (Button)findViewById(R.id.clean_remind_dialogViewDetailBtn);
			resetBtn = (Button)findViewById(R.id.clean_remind_dialogChangeSetBtn);
			cancelBtn = (Button)findViewById(R.id.clean_remind_dialogCancelBtn);
			// The message is tip01, then the configured cleanRemindSize, then tip02; all three
			// buttons close the dialog and clear isSmallDialogActive.
			cleanRemindContent.setText(getString(R.string.clean_remind_tip01) + SystemSetting.getInstance().cleanRemindSize +getString(R.string.clean_remind_tip02) );
			viewDetailBtn.setOnClickListener(DialogClickListener);
			resetBtn.setOnClickListener(DialogClickListener);
			cancelBtn.setOnClickListener(DialogClickListener);
		}else if(dialogType == 4){
			//通话过程中点击拨打电话时，网络请求超时
			relativeLayout1.setOnClickListener(DialogClickListener);
			pop_noteTV.setText(R.string.ongoing_net_fail_dialog_content);
			pop_exit_btnSure.setText(R.string.calling_timeout_dialog_confirm_btn);
		}else if(dialogType == 5){
			//拨打电话时，网络请求超时
			relativeLayout1.setOnClickListener(DialogClickListener);
			// The calling-timeout layout also has a cancel button; both buttons only finish for
			// type 5.
			relativeLayout2 = (RelativeLayout)findViewById(R.id.pop_exitBtnCancelRelative);
			relativeLayout1.setOnClickListener(DialogClickListener);
			relativeLayout2.setOnClickListener(DialogClickListener);
		}else if(dialogType == 6){
			//通话过程中网络请求超时
			relativeLayout1.setOnClickListener(DialogClickListener);
			pop_exit_btnSure.setText(R.string.calling_timeout_dialog_confirm_btn);
			pop_noteTV.setText(R.string.calling_net_fail_dialog_content);
		}else if(dialogType == 7){
			//通话过程中拨打电话，对端已经在通话中
			relativeLayout1.setOnClickListener(DialogClickListener);
			pop_exit_btnSure.setText(R.string.onging_busy_dialog_sure);
			// Loads the busy person from the database by personId and formats the name into the
			// hint string.
			PersonDB personDB = new PersonDB();
			Person person = personDB.findPersonById(personId);
			String hintText = String.format(getResources().getString(R.string.onging_busy_dialog_hint),person.name);
			pop_noteTV.setText(hintText);
		}else if(dialogType == 8){
			//拨打电话时，对端已经在通话中
			relativeLayout1.setOnClickListener(DialogClickListener);
			pop_noteTV.setText(R.string.calling_now);
			pop_exit_btnSure.setText(getString(R.string.cancel));
		}else{
			// This branch covers types 1, 2, 9 and any other value; the note can scroll for long
			// release notes, and the title and version views exist only in the update layout.
			pop_noteTV.setMovementMethod(ScrollingMovementMethod.getInstance());
			if (dialogType != 2 && dialogType != 9) {//不是用户退出 以及设置邮箱操作
				pop_titleTV = (TextView)findViewById(R.id.pop_titleTV);
				pop_versionTV = (TextView)findViewById(R.id.pop_versionTV);
			}
			relativeLayout2 = (RelativeLayout)findViewById(R.id.pop_exitBtnCancelRelative);
			pop_exit_btnCancel = (TextView)findViewById(R.id.pop_exit_btnCancel);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 点击事件
	 */
	private View.OnClickListener DialogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// Type 5 only closes. Every type but 2 clears isUpdating, and a forced update also
				// exits and stops services before closing.
				case R.id.pop_exitBtnCancelRelative:
					if(dialogType == 5){
						finish();
						return;
					}
					if(dialogType != 2){
						if(isForce){
							LoginOutModel.exitAndStopServiceWithoutTip(SmallDialogActivity.this);
						}
						GlobalData.isUpdating = false;
					}
					finish();
					break;
				// Types 4 to 8 only close, and type 9 opens BindTelOrEmailActivity with bind_type
				// 3. Types 0 and 2 log out, or start the uninstall screen when ack is 2000. Any
				// other type clears isUpdating and closes.
				case R.id.pop_exitBtnSureRelative:
					if (dialogType == 5) {
						finish();
						return;
					}
					if (dialogType == 4) {
						finish();
						return;
					}
					if (dialogType == 6) {
						finish();
						return;
					}
					if (dialogType == 7) {
						finish();
						return;
					}
					if (dialogType == 8) {
						finish();
						return;
					}
					if (dialogType == 9) {
						Intent intent = new Intent(SmallDialogActivity.this, BindTelOrEmailActivity.class);
						intent.putExtra("bind_type", 3);
						startActivity(intent);
						finish();
						return;
					}
					if(dialogType == 0 || dialogType == 2){
						if(ack == 2000){
							Uri packageURI = Uri.parse("package:com.ixvitro.bossmailQ");
							Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
							startActivity(uninstallIntent);
						}else{
							// If logOutLogic throws an IOException, it is only printed and the
							// dialog still finishes.
							try {
								LoginOutModel.logOutLogic(SmallDialogActivity.this);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						finish();
					}else {
						GlobalData.isUpdating = false;
						finish();
					}
					break;

				case R.id.clean_remind_dialogCancelBtn:
					GlobalData.isSmallDialogActive = false;
					finish();
					break;
				case R.id.clean_remind_dialogChangeSetBtn:
					// These screens are started through GlobalData.globalContext with
					// FLAG_ACTIVITY_NEW_TASK, which Android requires when that context is not an
					// Activity.
					Intent changeSetIntent = new Intent(GlobalData.globalContext,CleanSettingActivity.class);
					changeSetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					GlobalData.globalContext.startActivity(changeSetIntent);
					GlobalData.isSmallDialogActive = false;
					finish();
					break;
				case R.id.clean_remind_dialogViewDetailBtn:

					Intent bodyIntent = new Intent(GlobalData.globalContext, CleanPerFileActivity.class);
					bodyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					GlobalData.globalContext.startActivity(bodyIntent);
					GlobalData.isSmallDialogActive = false;
					finish();
					break;
			}

		}
	};

	/**
	 * Codes 6, 7 and 8 share one message; any other code leaves the note text as the layout
	 * defines it.
	 */
	private void setText(int ack){
		switch (ack) {
			case 2000:
				//与本地注册冲突
				pop_noteTV.setText(R.string.unload_message);
				break;
			case 1000:
				//服务器模式变更
				pop_noteTV.setText(R.string.Server_mode_change);
				break;
			case 5:
				//本地登录密码已变更
				pop_noteTV.setText(R.string.logout_password_is_modify);
				break;
			case 4:
				//账户被禁用
				pop_noteTV.setText(R.string.account_is_forbitten);
				break;
			case 9:
				//账号在手机端被管理后台冻结
				pop_noteTV.setText(R.string.account_is_forbitten_in_mobile);
				break;
			case 3:
				//账号在服务器已经被删除
				pop_noteTV.setText(R.string.logout_server_del_account);
				break;
			case 10:
				//二维码已过期
				pop_noteTV.setText(R.string.qroute_error_1);
				break;
			case 6:
			case 7:
			case 8:
				//本地已经登陆
				pop_noteTV.setText(R.string.logout_mobile_is_login);
				break;
		}
	}

	/**
	 * 不允许点击用户回退键进行回退操作
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * 启动聊天窗口
	 *
	 * */
	protected void startToChatActivity() {

		// Gives no chat with the user's own account; otherwise it reuses the cached chat with this
		// createId and type 1, or builds one if the person is cached, else shows a toast.
		// FLAG_ACTIVITY_CLEAR_TOP reuses a ChatActivity already in the stack.
		if (personId == GlobalData.currentAccount.person.personId) {
			return;
		}

		BaseChat baseChat = BaseChatCache.getBaseChatByCreateId(personId, (short) 1);
		if (baseChat == null) {
			Person person = PersonCache.getPersonById(personId);
			if (person == null) {
				AndroidUtil.showShortToast(this, R.string.chat_person_is_not_exist);
				return;
			}

			baseChat = new BaseChat();
			baseChat.createId = personId;
			baseChat.type = 1;
		}
		Intent intent = new Intent(this, ChatActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("basechat", baseChat);
		intent.putExtra("chat_record_key", true);		//进入聊天记录的标识
		startActivity(intent);
	}

}
