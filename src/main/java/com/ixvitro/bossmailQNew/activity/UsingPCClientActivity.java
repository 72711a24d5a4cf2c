/*
 * Shows the screen for an account whose PC client is logged in, with a switch for the current
 * account's new-message notification flag and a button that logs the PC client out. The switch
 * reads its start state from GlobalData.currentAccount. A tap on its row or on the switch writes
 * the new state back there. The logout button opens a confirm dialog that is built once and
 * reused. Confirming sends the request through ForceLoginManager and closes the screen only when
 * no IOException is thrown.
 */
package com.ixvitro.bossmailQNew.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.callback.OnChangedCallBack;
import com.ixvitro.bossmailQNew.custom.SlipButton;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.manage.ForceLoginManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;

public class UsingPCClientActivity extends CoreActivity {
	private Button backBtn;
	private ViewGroup titleLayout;
	private Button cancelationBtn;
	private SlipButton newMsgChb;
	private ViewGroup newMsgLayout;
	/**
	 * Built the first time showDialog runs and kept for later calls.
	 */
	private ZzyDialog dialog;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.using_pcclient_act);

		initViews();
		initListeners();
		initContent();
	}

	private void initViews() {
		backBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		titleLayout = (ViewGroup) findViewById(R.id.titleLayout);
		// Kept local because the right button is only hidden here and never used again.
		Button rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		cancelationBtn = (Button) findViewById(R.id.pcClientExitLoginPCBtn);
		newMsgChb = (SlipButton) findViewById(R.id.pcclientNotifyNewMsgChb);
		newMsgLayout = (ViewGroup) findViewById(R.id.pcclientNotifyNewMsgLayout);

		backBtn.setText(R.string.goback);
		rightBtn.setVisibility(View.GONE);
		// Needs GlobalData.currentAccount to be set before this screen opens.
		newMsgChb.setChecked(GlobalData.currentAccount.isNotifyNewMsg);
		initSkin();
	}

	private void initListeners() {
		ClickListener clickListener = new ClickListener();
		backBtn.setOnClickListener(clickListener);
		cancelationBtn.setOnClickListener(clickListener);
		newMsgLayout.setOnClickListener(clickListener);

		// When the switch itself reports a change, it is set to that state and the account flag is
		// updated to match.
		newMsgChb.setOnChangedCallBack(new OnChangedCallBack() {
			@Override
			public void OnChanged(View v, boolean checkState) {
				newMsgChb.setChecked(checkState);
				GlobalData.currentAccount.setNotifyNewMsg(checkState);
			}
		});
	}

	private void initSkin() {
		titleLayout.setBackgroundResource(skinManager.getiSkin()
				.getTitleBarBg());
	}

	/**
	 * One instance handles the back button, the logout button and the notification row, and picks
	 * the action by view id.
	 */
	public class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_titlebar_leftBtn:
				finish();
				break;
			case R.id.pcClientExitLoginPCBtn:
				showDialog();
				break;

			case R.id.pcclientNotifyNewMsgLayout:
				ZzyUtil.printMessage("check:" + newMsgChb.nowChoose);
				// Flips the state from nowChoose, e.g. true makes both the switch and the account
				// flag false.
				if (newMsgChb.nowChoose) {
					newMsgChb.setChecked(false);
					GlobalData.currentAccount.setNotifyNewMsg(false);
				} else {
					newMsgChb.setChecked(true);
					GlobalData.currentAccount.setNotifyNewMsg(true);
				}

				break;
			}
		}
	}

	private void showDialog() {
		// The null check builds the dialog and its confirm listener only once; later calls only
		// show it again.
		if (dialog == null) {
			dialog = new ZzyDialog(this);
			dialog.setContentText(R.string.pcclient_is_cancel_pc);		
			dialog.setConfirmBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					ForceLoginManager loginManager = new ForceLoginManager();
					try {
						// An IOException shows a failure toast and returns early, so the screen
						// stays open and the user can try again.
						loginManager.request();
					} catch (IOException e) {
						e.printStackTrace();
						AndroidUtil.showShortToast(UsingPCClientActivity.this, R.string.result_failure);
						return;
					}
					// Reached only when the request returned without an exception.
					finish();
				}
			});
		}
		dialog.show();
	}

	/**
	 * What the screen tells: the PC client of this account is logged in, and the button logs it
	 * out.
	 */
	private void initContent() {
		TextView centerTv = (TextView) findViewById(R.id.pcClientCenterTv1);
		centerTv.setText(R.string.pcclient_you_has_loginpc);
		cancelationBtn.setText(R.string.pcclient_cancelation_pc);
	}

}
