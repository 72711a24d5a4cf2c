/*
 * Lists stored check messages from InformationDB through a cursor-backed adapter, lets the user
 * clear them all, and reports the results of group join replies. The activity registers with
 * CheckMsgCache and GroupCheckInfoManager in doOnCreate and unregisters in onDestroy. Every
 * refresh queries a new cursor, passes it to adapter.changeCursor, and calls refreshAdapter to
 * switch between the list and the empty view. notifyJoinReplyResult turns a reply into a Message
 * for GroupJoinHandler on the main looper, which refreshes the list and shows a toast. onResume
 * and onPause both send read-state requests for unread group and friend sids whenever the check
 * unread count is not zero, then reset that count.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.addfriend.CheckFriendListAdapter;
import com.ixvitro.bossmailQNew.activity.iupdate.ICheckNotice;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.CheckMsgCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.database.InformationDB;
import com.ixvitro.bossmailQNew.manage.group.GroupCheckInfoManager;
import com.ixvitro.bossmailQNew.manage.readstate.ChatReadStateManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import java.io.IOException;

/**
 * 查看消息界面
 *
 */
public class CheckFriendActivity extends CoreActivity implements ICheckNotice,GroupCheckInfoManager.IJoinGroupReply{
	/**
	 * Request code used by startToReplay and matched in onActivityResult to reload the list after
	 * a reply returns RESULT_OK.
	 */
	public static final int TO_REPLAY_FRIEND_APPLY=1;
	//根据消息的sendState 和 type 将其状态分为四种，并且在Handler中有所处理
	private static final int TO_CHECK_AGREE = 1;
	private static final int TO_CHECK_REJECT = 2;
	private static final int TO_INVITE_AGREE = 3;
	private static final int TO_INVITE_REJECT = 4;
	
	private CheckFriendListAdapter adapter;
	private TextView titleTv;
	private Button gobackBtn;  //返回按钮
	private Button clearBtn;   //删除按钮
	private ListView checkMsgList;
	private Dialog pd;
	/**
	 * Replaced by a new query on every refresh; whichever cursor is current is closed in
	 * onDestroy.
	 */
	private Cursor cursor;//存放所有数据信息
	private InformationDB infoDB;
	private ZzyDialog dialog;
	private Handler handler ;
	private RelativeLayout noItemLayout;
	private RelativeLayout titleLayout;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.check_friend_layout);
		
		initView();
		initListener();
		initData();
		// Each registration is undone in onDestroy so the caches stop calling back into a finished
		// activity.
		CheckMsgCache.getInstance().registerINotice(this);
		GroupCheckInfoManager.addIQueryGroup(this);
	}
	private void initView(){
		gobackBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		clearBtn = (Button) findViewById(R.id.contactTabTitleRightIb);
		titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		checkMsgList = (ListView) findViewById(R.id.checkfriendlist);
		noItemLayout = (RelativeLayout)findViewById(R.id.no_check_display);
		
		gobackBtn.setText(R.string.goback);
		clearBtn.setBackgroundResource(R.drawable.titlebar_del_btn_selector);
		titleTv.setText(R.string.check_friend_title);
		initSkin();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Sends read-state requests for the unread group-check sids and, with type 11, for the
		// unread friend sids; an IOException is only logged, and the count is reset either way.
		if(!BaseChatCache.isCheckUnreadnumZero()){
			try {
				InformationDB informationDB = new InformationDB();
				ChatReadStateManager stateManager = new ChatReadStateManager();
				stateManager.sendStateSetRequest(ChatReadStateManager.TYPE_GROUP_CHECK, informationDB.getUnreadGroupSids(), null);
				stateManager.sendStateSetRequest(11, informationDB.getUnreadFriendSids(), null);
			} catch (IOException e) {
				
				e.printStackTrace();
			}
					
		}
		BaseChatCache.reSetCheckUnreadnum();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Repeats the onResume requests so messages that arrived while the screen was open are
		// also covered when it is left.
		if(!BaseChatCache.isCheckUnreadnumZero()){
			try {
				InformationDB informationDB = new InformationDB();
				ChatReadStateManager stateManager = new ChatReadStateManager();
				stateManager.sendStateSetRequest(ChatReadStateManager.TYPE_GROUP_CHECK, informationDB.getUnreadGroupSids(), null);
				stateManager.sendStateSetRequest(11, informationDB.getUnreadFriendSids(), null);
			} catch (IOException e) {
				
				e.printStackTrace();
			}
					
		}
		BaseChatCache.reSetCheckUnreadnum();
	}
	private void initListener() {
		// notifyJoinReplyResult uses this handler, so it must exist before the registration in
		// doOnCreate; because it is built on the main looper, handleMessage runs on the UI thread.
		handler =  new GroupJoinHandler(getMainLooper());
		CFBtnOnClickListener itemOnClickListener = new CFBtnOnClickListener();
		gobackBtn.setOnClickListener(itemOnClickListener);
		clearBtn.setOnClickListener(itemOnClickListener);
	}
	
	private void initData() {
		this.infoDB = new InformationDB();
		this.cursor = getCursor();
		this.adapter = new CheckFriendListAdapter(this, this.cursor);
		this.checkMsgList.setAdapter(adapter);
		// Ties the first cursor to the activity lifecycle; cursors from later refreshes are given
		// to the adapter through changeCursor instead.
		this.startManagingCursor(cursor);
		refreshAdapter();
	}
	public Cursor getCursor(){
		return this.infoDB.getInformationCursor();
	}
	public void refreshAdapter(){
		
		// A null cursor and an empty one are treated the same; the clear button stays visible but
		// is disabled when there is nothing to clear.
		if(cursor !=null && cursor.getCount()>=1){
			checkMsgList.setVisibility(View.VISIBLE);
			noItemLayout.setVisibility(View.GONE);
			clearBtn.setVisibility(View.VISIBLE);
			clearBtn.setEnabled(true);
		}else{
			checkMsgList.setVisibility(View.GONE);
			noItemLayout.setVisibility(View.VISIBLE);
			clearBtn.setVisibility(View.VISIBLE);
			clearBtn.setEnabled(false);
		}
		this.adapter.notifyDataSetChanged();
	}
	private class CFBtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_titlebar_leftBtn: // 返回键，结束该Activity
				finish();
				break;
			case R.id.contactTabTitleRightIb: //删除
				showAlertDialog();
				break;
			}
		}
		
	}
	/**
	 * 初始化皮肤
	 */
	private void initSkin(){
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}
	public void startToReplay(Intent intent){
		this.startActivityForResult(intent, TO_REPLAY_FRIEND_APPLY);
	}
	/**
	 * 回复完成后刷新列表
	 */
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		if(arg1==RESULT_OK){
			switch(arg0){
			case TO_REPLAY_FRIEND_APPLY:
				this.cursor=getCursor();
				this.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						adapter.changeCursor(cursor);
						refreshAdapter();
					}});
				break;
				default:
			}
		}
	}
	private void showAlertDialog() {
		// The confirm dialog is built only once and reused on later clicks.
		if (this.dialog == null) {
			this.dialog = new ZzyDialog(this);
			dialog.setContentText(R.string.sure_to_clear_check_list);
			dialog.setConfirmText(R.string.loginout_dialog_confirm);
			dialog.setConfirmBtnListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Needs a base chat of local type 13 in the cache, because its id is read
					// directly. The cache entry is removed outside the transaction; inside it, all
					// information rows and that chat's row are deleted, and endTransaction in
					// finally commits only if setTransactionSuccessful was reached.
					BaseChat baseChat =BaseChatCache.getBasechatByLocalType((short) 13);
					BaseChatCache.deleteBaseChat(baseChat.id);
					BaseChatDB baseChatDB=new BaseChatDB();
					try {
						infoDB.beginTransaction();
						infoDB.deleteAllInformation();
						baseChatDB.deleteBaseChatById(baseChat.id);
						infoDB.setTransactionSuccessful();
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						infoDB.endTransaction();
					}
					cursor = getCursor();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.changeCursor(cursor);
							refreshAdapter();
						}
					});
				}
			});

		}
		dialog.show();
	}
	
	/**
	 * The wait dialog is created once and reused; hideDialog dismisses it only when it is showing,
	 * so extra calls do nothing.
	 */
	public void showDialog(){
		if(pd==null){
			pd=AndroidUtil.createCustomeDialog(this,
					getResources().getString(R.string.please_wait));
		}
		pd.show();
	}
	public void hideDialog(){
		if(pd!=null && pd.isShowing())
			pd.dismiss();
	}
	@Override
	public void addCheckMsg() {
		// The query runs on the calling thread, and the cursor field and adapter change only
		// inside the runnable on the UI thread.
		final Cursor newCursor = getCursor();
		this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				cursor = newCursor;
				adapter.changeCursor(newCursor);
				refreshAdapter();
			}});
	}
	
	@Override
	protected void onDestroy() {
		CheckMsgCache.getInstance().removeINotice(this);
		GroupCheckInfoManager.removeIQueryGroup(this);
		if(cursor!=null){
			cursor.close();
		}
		super.onDestroy();
	}
	@Override
	public void notifyJoinReplyResult(int what,int operation, int state) {
		// msg.what carries the result code through unchanged. For example, operation 0 with state
		// 1 gives TO_CHECK_AGREE, and operation 1 with state 0 gives TO_INVITE_REJECT.
		Message msg=new Message();
		msg.what=what;
		if(operation==0){
			if(state==1){
				msg.obj=TO_CHECK_AGREE;
			}else{
				msg.obj=TO_CHECK_REJECT;
			}
		}else{
			if(state==1){
				msg.obj=TO_INVITE_AGREE;
			}else{
				msg.obj=TO_INVITE_REJECT;
			}
		}
		handler.sendMessage(msg);
	}
	public class GroupJoinHandler extends Handler{

		public GroupJoinHandler(Looper looper) {
			super(looper);

		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes 0, 1, 3 and 4 reload the list before the toast; codes 2, 5 and 6 only close
			// the wait dialog and show a message; any other code does nothing, and the dialog
			// stays open.
			switch (msg.what) {
			case 0:
			case 1:
				cursor = getCursor();
				adapter.changeCursor(cursor);
				refreshAdapter();
				hideDialog();
				AndroidUtil.showShortToast(CheckFriendActivity.this, R.string.result_success);
				break;
			case 5:
				hideDialog();
				AndroidUtil.showShortToast(CheckFriendActivity.this, R.string.result_failure);
				break;
			case 6:
				hideDialog();
				AndroidUtil.showShortToast(CheckFriendActivity.this, R.string.check_info_group_not_exist);
				break;
			case 4://已经有人同意或者拒绝了
				cursor = getCursor();
				adapter.changeCursor(cursor);
				refreshAdapter();
				hideDialog();
				// obj was set as an autoboxed int in notifyJoinReplyResult. TO_CHECK_REJECT shows
				// check_info_had_agree, TO_INVITE_REJECT shows check_info_had_in_group, and any
				// other value shows result_success.
				int state=((Integer)msg.obj).intValue();
				if(state==TO_CHECK_REJECT){
					AndroidUtil.showShortToast(CheckFriendActivity.this, R.string.check_info_had_agree);
				}else if(state==TO_INVITE_REJECT){
					AndroidUtil.showShortToast(CheckFriendActivity.this, R.string.check_info_had_in_group);
				}else{
					AndroidUtil.showShortToast(CheckFriendActivity.this, R.string.result_success);
				}
				
				break;
			case 3:
				cursor = getCursor();
				adapter.changeCursor(cursor);
				refreshAdapter();
				hideDialog();
				int inviteState=((Integer)msg.obj).intValue();
				// Only TO_CHECK_AGREE gets check_info_had_reject; every other code in this case
				// shows result_success.
				if(inviteState==TO_CHECK_AGREE){
					AndroidUtil.showShortToast(CheckFriendActivity.this, R.string.check_info_had_reject);
				}else{
					AndroidUtil.showShortToast(CheckFriendActivity.this, R.string.result_success);
				}
				break;
			case 2://加入失败人数已满状态
				hideDialog();
				AndroidUtil.showShortToast(CheckFriendActivity.this, R.string.check_info_group_is_full);
				break;
			}
		}

	}
}
