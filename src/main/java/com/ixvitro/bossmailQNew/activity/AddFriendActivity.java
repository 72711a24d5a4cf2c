/*
 * Lets the user send a friend request to a person, or answer a pending request when started with
 * the isCheck extra, both through FriendHandlerManager. A tap on the send button shows a wait
 * dialog and starts the request with a callback that holds AddFriendHandler. That handler runs on
 * the main looper and takes the result code posted by the callback. It closes the wait dialog,
 * shows a toast or a dialog, and then either finishes with RESULT_OK and an isRefresh extra or
 * stays open so the user can try again.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.addfriend.AddFriendMessageCallback;
import com.ixvitro.bossmailQNew.activity.addfriend.ReplayFriendMessageCallback;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.custom.ZzySingleDialog;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.manage.addfriend.FriendHandlerManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;

public class AddFriendActivity extends CoreActivity {
	
	private Button gobackBtn,confirmBtn;
	private TextView titleTv;
	private RelativeLayout titleLayout;
	private EditText remarkEt;
	private Handler handler;
	private Dialog pd;
	private ZzySingleDialog confirmDialog;
	
	/**
	 * Target person from the personId extra; it is 0 when the extra is missing.
	 */
	private long personId;
	/**
	 * Id of the request being answered, handed to ReplayFriendMessageCallback; only read in check
	 * mode.
	 */
	private long infoId;
	/**
	 * True means answer an existing request rather than send a new one, and it chooses the branch
	 * in the send click.
	 */
	private boolean isCheck;
	
	public static final int TO_CHOOSE_CONTACT_GROUP = 1;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.add_friend_layout);
		
		// The extras must be read before initView, because initView uses isCheck to set up the
		// remark field.
		isCheck = getIntent().getBooleanExtra("isCheck", false);
		personId = getIntent().getLongExtra("personId", 0L);
		infoId = getIntent().getLongExtra("infoId", 0L);
		
		initView();
		initListener();
		initContent();
	}
	
	private void initView() {
		gobackBtn = (Button)findViewById(R.id.common_titlebar_leftBtn);
		confirmBtn = (Button)findViewById(R.id.common_titlebar_rightBtn);
		titleTv = (TextView)findViewById(R.id.common_titlebar_titleName);
		titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
		remarkEt = (EditText)findViewById(R.id.remark_et);
		gobackBtn.setText(R.string.cancel);
		confirmBtn.setText(R.string.send);
		titleTv.setText(R.string.add_friend_title);
		
		// In check mode the remark text is never read: the reply request sends an empty string
		// instead.
		if (isCheck)
			remarkEt.setVisibility(8);

		initSkin();
	}
	
	private void initSkin() {
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}
	
	private void initListener() {
		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
		gobackBtn.setOnClickListener(btnOnClickListener);
		confirmBtn.setOnClickListener(btnOnClickListener);
	}
	
	private void initContent() {
		// The handler is bound to the main looper, so handleMessage runs on the UI thread whatever
		// thread the callbacks post from. It must exist before a send click, since both callbacks
		// are built with it.
		handler = new AddFriendHandler(this.getMainLooper());
	}
	
	/**
	 * Builds the one-button dialog on first use and reuses it after that, replacing only its text.
	 * Repeated results therefore never stack new dialogs.
	 */
	private void showConfirmDialog(int msgResourceId) {
		if (confirmDialog == null) {
			confirmDialog = new ZzySingleDialog(this);
			confirmDialog.setConfirmListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
				}
			});
		}
		confirmDialog.setContent(msgResourceId);
		confirmDialog.show();
	}
	
	/**
	 * The wait dialog is built lazily once and reused. hideDialog checks both null and isShowing,
	 * so it is harmless to call when no request is pending.
	 */
	private void showDialog() {
		if (pd == null)
			pd = AndroidUtil.createCustomeDialog(this, R.string.please_wait);
		pd.show();
	}
	
	private void hideDialog() {
		if (pd != null && pd.isShowing())
			pd.dismiss();
	}
	
	private class BtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_titlebar_leftBtn:
				finish();
				break;
			case R.id.common_titlebar_rightBtn:
				// A request goes out only when ToastForNetState returns true; otherwise nothing
				// more happens and no wait dialog appears.
				if (ZzyUtil.ToastForNetState(AddFriendActivity.this, true)) {
					showDialog();
					if (!isCheck) {
						FriendHandlerManager friendHandlerManager = new FriendHandlerManager();
						AddFriendMessageCallback addFriendMessageCallback = new AddFriendMessageCallback(handler);
						try {
							// A new request passes 0L as the second argument and the user's remark
							// text.
							friendHandlerManager.sendRequest(personId, 0L, remarkEt.getText().toString(), addFriendMessageCallback);
						} catch (IOException e) {
							e.printStackTrace();
							// If sending throws, the wait dialog is closed here, because otherwise
							// it is only hidden when the handler gets a result code.
							hideDialog();
							AndroidUtil.showShortToast_All(AddFriendActivity.this, R.string.add_friend_send_failure);
						}
					} else {
						FriendHandlerManager friendHandlerManager = new FriendHandlerManager();
						ReplayFriendMessageCallback replayFriendMessageCallback = new ReplayFriendMessageCallback(handler, infoId);
						try {
							// The reply passes fixed zero values and an empty string; the request
							// is identified through personId and the infoId held by the callback.
							friendHandlerManager.sendReplayRequest(personId, 0L, 0L, (short)0, "", replayFriendMessageCallback);
						} catch (IOException e) {
							e.printStackTrace();
							hideDialog();
							AndroidUtil.showShortToast(AddFriendActivity.this, R.string.result_failure);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Maps each result code to UI feedback. Most outcomes finish with RESULT_OK and
	 * isRefresh=true, so the caller reloads its data. The failure codes, the full-list codes and
	 * the reject dialog leave the result unset.
	 */
	public class AddFriendHandler extends Handler {
		
		public AddFriendHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Result codes posted by the add / reply friend callbacks
			switch (msg.what) {
			// Every case calls hideDialog first, so the wait dialog never outlives a result.
			case GlobalConstant.ADD_FRIEND_SUCCESS:
				hideDialog();
				AndroidUtil.showShortToast_All(AddFriendActivity.this, R.string.add_friend_success);
				Intent intent = new Intent();
				intent.putExtra("isRefresh", true);
				AddFriendActivity.this.setResult(RESULT_OK, intent);
				finish();
				break;
			case GlobalConstant.ADD_FRIEND_NEED_CHECK:
				hideDialog();
				AndroidUtil.showShortToast_All(AddFriendActivity.this, R.string.add_friend_send_success);
				Intent intentSent = new Intent();
				intentSent.putExtra("isRefresh", true);
				AddFriendActivity.this.setResult(RESULT_OK, intentSent);
				finish();
				break;
			case GlobalConstant.ADD_FRIEND_HAD_EXIST:
			// The raw code shares the named constant's branch through fall-through. The same holds
			// for 262 and 266 below.
			case 264:
				hideDialog();
				AndroidUtil.showShortToast_All(AddFriendActivity.this, R.string.is_friend_now);
				Intent intentNow = new Intent();
				intentNow.putExtra("isRefresh", true);
				AddFriendActivity.this.setResult(RESULT_OK, intentNow);
				finish();
				break;
			case GlobalConstant.ADD_FRIEND_FAILURE:
				hideDialog();
				AndroidUtil.showShortToast_All(AddFriendActivity.this, R.string.add_friend_send_failure);
				break;
			case GlobalConstant.ADD_FRIEND_PERSON_NOT_EXIST:
			case 262:
				hideDialog();
				AndroidUtil.showShortToast_All(AddFriendActivity.this, R.string.person_not_exist);
				Intent intent1 = new Intent();
				intent1.putExtra("isRefresh", true);
				AddFriendActivity.this.setResult(RESULT_OK, intent1);
				finish();
				break;
			// Finishes only when the user confirms the reject dialog, and it sets no result,
			// unlike the refresh cases.
			case GlobalConstant.ADD_FRIEND_CANNOT_ADD:
				hideDialog();
				final ZzyDialog dialog = new ZzyDialog(AddFriendActivity.this);
				dialog.setAddFriendRejectDialog();
				dialog.hideCancelBtn();
				dialog.setConfirmBtnListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}
				});
				dialog.show();
				break;
			case GlobalConstant.ADD_FRIEND_IS_NOT_USING:
			case 266:
				hideDialog();
				AndroidUtil.showShortToast_All(AddFriendActivity.this, R.string.person_not_using);
				Intent intent2 = new Intent();
				intent2.putExtra("isRefresh", true);
				AddFriendActivity.this.setResult(RESULT_OK, intent2);
				finish();
				break;
			// Codes 257 and 269 show the same message in the reusable confirm dialog and keep the
			// activity open.
			case 257:
				hideDialog();
				showConfirmDialog(R.string.add_friend_handle_is_full);
				break;
			case 269:
				hideDialog();
				showConfirmDialog(R.string.add_friend_handle_is_full);
				break;
			// Finishes with a refresh result but shows no toast.
			case 261:
			{
				hideDialog();
				Intent intent3 = new Intent();
				intent3.putExtra("isRefresh", true);
				AddFriendActivity.this.setResult(RESULT_OK, intent3);
				finish();
				break;
			}
			// Only this code and the reply send failure use showShortToast; all other messages use
			// showShortToast_All.
			case 265:
				hideDialog();
				AndroidUtil.showShortToast(AddFriendActivity.this, R.string.result_failure);
				break;
			case 263:
				hideDialog();
				AndroidUtil.showShortToast_All(AddFriendActivity.this, R.string.check_msg_had_not_exist);
				Intent intent4 = new Intent();
				intent4.putExtra("isRefresh", true);
				AddFriendActivity.this.setResult(RESULT_OK, intent4);
				finish();
				break;
			case 267:
				hideDialog();
				AndroidUtil.showShortToast_All(AddFriendActivity.this, R.string.add_friend_is_full);
				Intent intent5 = new Intent();
				intent5.putExtra("isRefresh", true);
				AddFriendActivity.this.setResult(RESULT_OK, intent5);
				finish();
				break;
			// Shows a message in the confirm dialog and keeps the activity open.
			case 268:
				hideDialog();
				showConfirmDialog(R.string.add_friend_other_is_full);
				break;
			// Unknown codes are ignored, so the wait dialog stays up.
			default:
				break;
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
