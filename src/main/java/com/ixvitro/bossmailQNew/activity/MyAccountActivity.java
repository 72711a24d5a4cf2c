/*
 * Shows the account's organization alias, bound mobile number and bound email. Each row opens
 * BindTelOrEmailActivity with a bind_type code chosen from the current binding state. The TYPE
 * extra tells it which screen it returned from, and initData applies that result to the shown
 * text; for a phone bind or unbind it also writes the current person record to PersonDB. initData
 * runs in doOnCreate and again on each onResume.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.database.PersonDB;

public class MyAccountActivity extends CoreActivity {

	public static final String TYPE = "type";

	public static final String VALUE = "value";

	private Button gobackBtn;

	private RelativeLayout titleLayout;

	private Button rightBtn;

	private TextView titleTv;

	private RelativeLayout telephoneLayout;

	private RelativeLayout emailLayout;

	private TextView emailTv;

	private LinearLayout organAccountLLayout;

	private RelativeLayout organAccountRLayout;

	private TextView organAccountTv;

	private TextView telephoneTv;

	/**
	 * Set once from the TYPE extra, defaulting to NORMAL; values other than the three return
	 * constants pass through the switch in initData with no effect.
	 */
	private int type = NORMAL;

	public static final int NORMAL = 0;// 普通状态

	public static final int UNBIND_TEL_RETURN = 1;// 解除电话绑定后返回

	public static final int UNBIND_EMAIL_RETURN = 2;// 解除邮箱绑定后返回

	public static final int BIND_TEL_RETURN = 3;// 绑定手机返回
	
	private String curBindTel;
	
	private String curBindEmail;
	
	private String value;
	
	private PersonDB personDB = new PersonDB();

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_account);
		if (getIntent() != null) {
			type = getIntent().getIntExtra(TYPE, NORMAL);
		}
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}
	
	/**
	 * 初始化，当前绑定的邮箱和电话号码
	 */
	private void initData(){
		String alias = GlobalData.currentAccount.person.alias;
		curBindEmail = GlobalData.currentAccount.person.bindEmail;
		curBindTel = GlobalData.currentAccount.person.bindMobile;
		// A null or blank alias hides the whole organization row; nothing in this class shows it
		// again.
		if(alias==null||alias.trim().equals("")){
			organAccountLLayout.setVisibility(View.GONE);
		}else{
			organAccountTv.setText(alias);
		}
		if(curBindEmail != null && !curBindEmail.trim().equals("")){
			emailTv.setText(curBindEmail);
		}
		if(curBindTel != null && !curBindTel.trim().equals("")){
			telephoneTv.setText(curBindTel);
		}
		// Applied on every call, so a BIND_TEL_RETURN screen writes the VALUE extra to the person
		// and the database again each time it resumes. UNBIND_EMAIL_RETURN only changes the label.
		switch(type){
		case BIND_TEL_RETURN:
			value = getIntent().getStringExtra(VALUE);
			GlobalData.currentAccount.person.bindMobile = value;
			personDB.updatePersonById(GlobalData.currentAccount.person);
			telephoneTv.setText(value);
			break;
		case UNBIND_EMAIL_RETURN:
			emailTv.setText(R.string.email_not_setting);
			break;
		case UNBIND_TEL_RETURN:
			telephoneTv.setText(R.string.telephone_not_setting);
			// Cleared to an empty string, not null; the binding checks in this class treat both as
			// unbound.
			GlobalData.currentAccount.person.bindMobile = "";
			personDB.updatePersonById(GlobalData.currentAccount.person);
			break;
		}
	}

	private void initView() {
		gobackBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		organAccountLLayout = (LinearLayout) findViewById(R.id.organAccountLLayout);
		organAccountRLayout = (RelativeLayout) findViewById(R.id.organAccountRLayout);
		organAccountTv = (TextView) findViewById(R.id.organAccountTv);
		telephoneLayout = (RelativeLayout) findViewById(R.id.telephoneLayout);
		telephoneTv = (TextView) findViewById(R.id.telephoneTv);
		emailLayout = (RelativeLayout) findViewById(R.id.emailAccountLayout);
		emailTv = (TextView) findViewById(R.id.emailAccountTv);
		gobackBtn.setText(R.string.goback);
		rightBtn.setVisibility(View.INVISIBLE);
		titleTv.setText(R.string.my_account);
		initSkin();
		initListener();
	}

	private void initListener() {
		BtnOnClickListener listener = new BtnOnClickListener();
		gobackBtn.setOnClickListener(listener);
		organAccountRLayout.setOnClickListener(listener);
		telephoneLayout.setOnClickListener(listener);
		emailLayout.setOnClickListener(listener);
	}

	private void initSkin() {
		titleLayout.setBackgroundResource(skinManager.getiSkin()
				.getTitleBarBg());
	}

	private class BtnOnClickListener implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent it = new Intent(MyAccountActivity.this,
					BindTelOrEmailActivity.class);
			switch (v.getId()) {
			case R.id.common_titlebar_leftBtn:
				finish();
				break;
			case R.id.telephoneLayout:
				//如果已经绑定
				if(curBindTel != null && !curBindTel.trim().equals("")){
					it.putExtra("bind_type", 2);
					startActivity(it);
				}else{
					it.putExtra("bind_type", 0);
					startActivity(it);
				}
				// This screen closes after starting the bind screen, so it is not left on the back
				// stack behind it.
				finish();
				break;
			case R.id.emailAccountLayout:
				// Email codes: 5 when an email is bound, 4 when none is bound but an earlier
				// entered one was saved, 3 when neither; e.g. an empty bindEmail plus a saved last
				// email gives 4.
				String lastEmail = SystemSetting.getInstance().getLastEmailToBind();
				//如果已经绑定邮箱
				if(curBindEmail != null && !curBindEmail.trim().equals("")){
					it.putExtra("bind_type", 5);
					startActivity(it);
				}else{
					//未绑定邮箱，但存过上次填写的邮箱
					if(lastEmail != null && !lastEmail.equals("")){
						it.putExtra("bind_type", 4);
						startActivity(it);
					}else{
						//未绑定邮箱，也没有上次填写的邮箱
						it.putExtra("bind_type", 3);
						startActivity(it);
					}
				}
				finish();
				break;
			}
		}

	}

}
