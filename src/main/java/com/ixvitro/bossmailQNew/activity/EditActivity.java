/*
 * Lets the user rename a custom group or a work group, or rename or delete a contact group, on one
 * screen chosen by the intent's type extra. The group is looked up by id in its cache, its name
 * fills the input, and a matching RenameModel is built to carry out the change. Clicking confirm
 * or delete shows a wait dialog and hands the work to the model. The result comes back as a
 * Message to RenameHandler, which hides the dialog, may show a toast and usually closes the
 * screen.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.rename.RenameContactGroupModel;
import com.ixvitro.bossmailQNew.activity.rename.RenameCustomGroupModel;
import com.ixvitro.bossmailQNew.activity.rename.RenameModel;
import com.ixvitro.bossmailQNew.activity.rename.RenameWorkGroupModel;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.cache.ContactGroupCache;
import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.entity.ContactGroup;
import com.ixvitro.bossmailQNew.data.entity.CustomGroup;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

/**
 * 此activity 共用做 重命名自定义 重命名工作组 修改联系人分组。
 */
public class EditActivity extends CoreActivity {

	/**
	 * Intent extra keys; a missing type reads as 0, so the screen falls back to custom-group mode,
	 * and a missing id reads as 0.
	 */
	public static final String INTENT_TYPE = "type";
	public static final String INTENT_GROUP_ID = "groupId";

	public static final int TO_RENAME_CUSTOM_GROUP = 0;
	public static final int TO_RENAME_WORK_GROUP = 1;
	public static final int TO_RENAME_CONTACT_GROUP = 2;

	private Button cancelBtn, comfirmBtn,deleteBtn;
	private EditText inputEt;
	private TextView titleTv;
	private RelativeLayout titleLayout;
	private RenameModel model;
	private RenameHandler handler;
	/**
	 * One of the three TO_RENAME_* values; it picks which cache and which model initModel uses.
	 */
	private int type;
	private long groupId;

	private Dialog pd;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.rename_group_act);
		type = getIntent().getIntExtra(INTENT_TYPE, 0);
		groupId = getIntent().getLongExtra(INTENT_GROUP_ID, 0);
		initViews();
		initListeners();
		initContent();
	}

	/**
	 * Hands out a Message bound to this activity's handler, so a result sent with it is processed
	 * by RenameHandler on the main thread; it needs initContent to have run first.
	 */
	public Message getHandlerMessage() {
		return handler.obtainMessage();
	}

	private void initViews() {
		cancelBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		comfirmBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		inputEt = (EditText) findViewById(R.id.renameEt);
		titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		cancelBtn.setText(R.string.goback);
		comfirmBtn.setText(R.string.loginout_dialog_confirm);
		deleteBtn = (Button) findViewById(R.id.deleteBtn);
		initSkin();
	}

	private void initSkin() {
		cancelBtn.setBackgroundResource(skinManager.getiSkin().getTitlebarLeftBtnBg());
		comfirmBtn.setBackgroundResource(skinManager.getiSkin().getTitlebarRightBtnBg());
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}

	private void initListeners() {
		ClickListener listener = new ClickListener();
		cancelBtn.setOnClickListener(listener);
		comfirmBtn.setOnClickListener(listener);
		deleteBtn.setOnClickListener(listener);
		inputEt.addTextChangedListener(new RenameTextWatch());
	}

	private void initContent() {
		// The handler must exist before initModel, because the custom-group model is given this
		// handler when it is built.
		handler = new RenameHandler();
		initModel();
		// Moves the cursor to the end of the pre-filled name.
		inputEt.setSelection(inputEt.getText().toString().length());
	}

	private void initModel() {
		type = getIntent().getIntExtra(INTENT_TYPE, 0);
		switch (type) {
		case TO_RENAME_CUSTOM_GROUP:
			CustomGroup customGroup = CustomGroupCache.getInstance().findCustomGroupById(groupId);
			// If the id is not found in the cache, the user gets a toast and the screen closes,
			// and no model is built.
			if (customGroup == null) {
				AndroidUtil.showShortToast_All(this, R.string.custom_group_is_not_exist);
				finish();
				break;
			}
			inputEt.setText(customGroup.name);
			titleTv.setText(R.string.rename);
			model = new RenameCustomGroupModel(this, customGroup, handler);
			break;
		case TO_RENAME_WORK_GROUP:
			Group group = GroupCache.getInstance().findGroupById(groupId);
			if (group == null) {
				AndroidUtil.showShortToast_All(this, R.string.work_group_is_not_exist);
				finish();
				break;
			}
			inputEt.setText(group.name);
			titleTv.setText(R.string.rename);
			model = new RenameWorkGroupModel(this, group);
			break;
		case TO_RENAME_CONTACT_GROUP:
			ContactGroup cgroup = ContactGroupCache.getInstance().findContactGroupById(groupId);
			if (cgroup == null) {
				AndroidUtil.showShortToast_All(this, R.string.work_group_is_not_exist);
				finish();
				break;
			}
			titleTv.setText(R.string.edit_contact_group);
			inputEt.setText(cgroup.name);
			//系统默认的不需要显示删除按钮
			if (!cgroup.name.equals("我的联系人")) {
				// Delete is offered only in contact-group mode.
				deleteBtn.setVisibility(View.VISIBLE);
			}
			model = new RenameContactGroupModel(this, cgroup);
			break;

		default:
			break;
		}

	}

	/**
	 * The wait dialog is built on first use and then reused each time after.
	 */
	private void showDialog() {
		if (pd == null) {
			pd = AndroidUtil.createCustomeDialog(this, getResources().getString(R.string.please_wait));

		}
		pd.show();
	}

	private void hideDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	public class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_titlebar_leftBtn:
				finish();
				break;
			case R.id.common_titlebar_rightBtn:
				String gpName = inputEt.getText().toString().trim();
				// A name that the model reports as already existing stops here, and the network
				// check runs only when the name is free; the trimmed text is sent on, so "  a "
				// becomes "a".
				if (!model.checkExist(gpName) && ZzyUtil.ToastForNetState(EditActivity.this, true)) {
					showDialog();
					model.comfirmEdit(gpName);
				}
				break;
			case R.id.deleteBtn:
				// This button is made visible only in contact-group mode, where model is a
				// RenameContactGroupModel, so the cast on the next step holds there.
				if (ZzyUtil.ToastForNetState(EditActivity.this, true)) {
					showDialog();
					((RenameContactGroupModel) model).deleteContactGroup();
				}
				break;

			default:
				break;
			}

		}

	}

	public class RenameHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Failures keep the screen open so the user can try again. A group that no longer
			// exists closes it with a toast, success closes it with no toast, and a successful
			// delete shows a toast first.
			switch (msg.what) {
			case GlobalConstant.WORK_GROUP_RENAME_GROUP_FAILURE:
			case GlobalConstant.CUSTOM_GROUP_RENAME_GROUP_FAILURE:
			case GlobalConstant.CONTACT_GROUP_RENAME_FAILURE:
				hideDialog();
				AndroidUtil.showShortToast_All(EditActivity.this, R.string.result_failure);
				break;
			case GlobalConstant.CUSTOM_GROUP_RENAME_GROUP_NOT_EXIST:
			case GlobalConstant.CONTACT_GROUP_RENAME_NOT_EXIST:
				hideDialog();
				AndroidUtil.showShortToast_All(EditActivity.this, R.string.custom_group_is_not_exist);
				finish();
				break;
			case GlobalConstant.WORK_GROUP_RENAME_GROUP_SUCCESS:
			case GlobalConstant.CUSTOM_GROUP_RENAME_GROUP_SUCCESS:
			case GlobalConstant.CONTACT_GROUP_RENAME_SUCCESS:
				hideDialog();
				finish();
				break;
			case GlobalConstant.CONTACT_GROUP_DELETE_SUCCESS:
				AndroidUtil.showShortToast_All(EditActivity.this, R.string.delete_success);
				hideDialog();
				finish();
				break;
			}
		}
	}

	private class RenameTextWatch implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Blank input disables confirm; for example "   " trims to length 0, so the button is
			// turned off, while " x" turns it on.
			if (s.toString().trim().length() > 0) {
				comfirmBtn.setEnabled(true);
			} else {
				comfirmBtn.setEnabled(false);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}
}
