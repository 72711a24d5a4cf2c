/*
 * Shows and edits the signed-in account's own profile card: head picture, name, account, sex,
 * position, remark, mobile, phone and e-mail. Each onResume rebuilds personInfo from the local
 * person and contact tables, with placeholder objects when rows are missing, and paints it through
 * initContent. Unless the screen is returning from the name editor, it also asks
 * ContactSingleManager to fetch the person again when person.type is false. Field edits go through
 * MyMsgEditActivity and come back in onActivityResult, which patches personInfo and repaints. Sex
 * changes are uploaded directly with the handler as callback, and PersonCache pushes later changes
 * through the IPersonChange methods, which replace personInfo and post INIT_UI so repainting runs
 * on the main looper.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.iupdate.IPersonChange;
import com.ixvitro.bossmailQNew.activity.perInfo.HeadPicChooseBottomPopwin;
import com.ixvitro.bossmailQNew.activity.perInfo.PersonInfo;
import com.ixvitro.bossmailQNew.activity.perInfo.SexChooseBottomPopwin;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.ContactInfo;
import com.ixvitro.bossmailQNew.data.entity.EmptyPerson;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.database.ContactInfoDB;
import com.ixvitro.bossmailQNew.database.PersonDB;
import com.ixvitro.bossmailQNew.manage.AuthorityManager;
import com.ixvitro.bossmailQNew.manage.ContactSingleManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.bossmailQNew.util.FileTypeUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.qroute.ServiceMode;

import java.io.File;
import java.io.IOException;

/**
 * 个人信息主界面
 */
public class MyMsgCardActivity extends CoreActivity implements IPersonChange {
	/** 跳转到职位设置 */
	public final static int TO_SET_POSITION = 1;
	/** 跳转到备注设置 */
	public final static int TO_SET_REMARK = 2;
	/** 跳转到手机设置 */
	public final static int TO_SET_MOBILE = 3;
	/** 跳转到固话设置 */
	public final static int TO_SET_TEL = 4;
	/** 跳转到邮箱设置 */
	public final static int TO_SET_EMAIL = 5;
	/** 跳转到拍照 */
	public final static int TO_TAKE_PIC = 6;
	/** 跳转到选择图片 */
	public final static int TO_CHOOSE_PIC = 7;
	/** 跳转到姓名设置 */
	public final static int TO_SET_NAME = 8;

	// 标题栏
	private RelativeLayout titleLayout;
	private TextView titleTv;
	private Button gobackBtn;
	private Button rightBtn;
	// 头像
	private ImageView headIv;
	// 用户所有信息
	private PersonInfo personInfo;
	// view
	private View mainView;
	// 姓名和帐号的箭头
	private ImageView nameIv;
	private ImageView accountIv;
	
	// 头布局
	private LinearLayout headLayout;
	// 姓名
	private LinearLayout nameLayout;
	private TextView nameTv;
	// 帐号
	private LinearLayout accountLayout;
	private TextView accountTv;
	// 二维码
	private LinearLayout qrcodeLayout;
	// 性别
	private LinearLayout sexLayout;
	private TextView sexTv;
	private ImageView sexIv;
	// 职位
	private LinearLayout positionLayout;
	private TextView positionTv;
	private ImageView positioinIv;
	// 备注
	private LinearLayout markLayout;
	private TextView markTv;
	// 手机
	private LinearLayout mobileLayout;
	private TextView mobileTv;
	private ImageView mobileIv;
	// 固话
	private LinearLayout telLayout;
	private TextView telTv;
	private ImageView telIv;
	// 邮箱
	private LinearLayout mailLayout;
	private TextView mailTv;
	// 更多
	private LinearLayout moreLayout;

	// handler
	private Handler handler;
	/**
	 * Message code the IPersonChange callbacks post so that repainting always happens on the
	 * looper this handler was built with, the main looper.
	 */
	private final static int INIT_UI = 300;
	/**
	 * Failure code handled by MyInfoHandler: it hides the wait dialog and shows a failure toast.
	 * Success is handled under the bare number 150.
	 */
	private final static int REQURST_CONTACT_FAILURE = 151;

	// 性别popwin
	private SexChooseBottomPopwin sexPopwin;
	// 头像添加popwin
	private HeadPicChooseBottomPopwin headPopwin;
	// 等待对话框
	private Dialog pd;
	// 是否从姓名编辑界面返回
	private boolean isComeBackFromName = false;

	/**
	 * 初始化
	 */
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_msg_card_layout);
		// The handler is created before any request or callback can use it and is bound to the
		// main looper, so handleMessage may touch views.
		handler = new MyInfoHandler(getMainLooper());
		initView();
		initListener();
		// 注册监听
		PersonCache.registerIPersonChange(this);
	}

	/**
	 * 初始化人物数据
	 */
	private void initPerson() {
		// 数据库操作
		ContactInfoDB db = new ContactInfoDB();
		// This local pd shadows the dialog field pd only inside this method.
		PersonDB pd = new PersonDB();
		// 构造数据，从数据库读取
		personInfo = new PersonInfo(this);
		// Looks up the person row by the current account's id. A missing row is replaced by an
		// EmptyPerson built from the account, so personInfo.person is not null after this method.
		personInfo.person = pd
				.findPersonById(GlobalData.currentAccount.person.personId);
		if (personInfo.person == null) {
			personInfo.person = new EmptyPerson(GlobalData.currentAccount);
		}
		// A missing contact row becomes a ContactInfo carrying only the person id, so later writes
		// such as contact.post or contact.email do not hit null.
		personInfo.contact = db
				.findContackInfoByPersonId(GlobalData.currentAccount.person.personId);
		if (personInfo.contact == null) {
			personInfo.contact = new ContactInfo(
					GlobalData.currentAccount.person.personId);
		}
	}

	/**
	 * 请求完成刷新
	 */
	protected void onResume() {
		// Runs on first show and after returning from any editor, picker or camera, rebuilding
		// personInfo from the database each time.
		super.onResume();
		// 初始化数据
		initPerson();

		// With person data every field is painted from personInfo; otherwise a default head
		// picture and the domain name are shown and the right title button is hidden.
		if (personInfo.person != null) {
			initContent();
		} else {
			// 无人物数据时显示默认内容
			headIv.setImageBitmap(BitmapUtil.getSysHead());
			nameTv.setText(GlobalData.domainName + "");
			rightBtn.setVisibility(View.GONE);
		}

		// 不是从姓名编辑返回时从网络刷新
		if (!isComeBackFromName) {
			// Only a person whose type flag is false is refetched. The result is not awaited here,
			// and an IOException while sending is only printed.
			if (!personInfo.person.type) {
				ContactSingleManager css = new ContactSingleManager();
				try {
					// 拉取人物
					css.sendRequest(GlobalData.currentAccount.person.personId);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Cleared on every resume, so only the single resume that follows a successful name edit
		// skips the network refetch.
		isComeBackFromName = false;
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		mainView = findViewById(R.id.my_msg_total);
		gobackBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);

		headIv = (ImageView) findViewById(R.id.my_card_head_iv);
		headLayout = (LinearLayout) findViewById(R.id.my_card_head);

		nameTv = (TextView) findViewById(R.id.my_msg_name);
		nameIv = (ImageView) findViewById(R.id.my_msg_name_arrow);
		nameLayout = (LinearLayout) findViewById(R.id.my_card_name);

		accountTv = (TextView) findViewById(R.id.my_card_account);
		accountIv = (ImageView) findViewById(R.id.account_iv_arrow);
		accountLayout = (LinearLayout) findViewById(R.id.my_card_accountlayout);

		qrcodeLayout = (LinearLayout) findViewById(R.id.my_card_qrcode);

		sexLayout = (LinearLayout) findViewById(R.id.my_card_sex);
		sexTv = (TextView) findViewById(R.id.my_msg_sex);
		sexIv = (ImageView) findViewById(R.id.my_msg_sex_arrow);

		positionLayout = (LinearLayout) findViewById(R.id.my_card_position);
		positionTv = (TextView) findViewById(R.id.my_msg_position);
		positioinIv = (ImageView) findViewById(R.id.my_msg_position_arrow);

		markLayout = (LinearLayout) findViewById(R.id.my_card_mark);
		markTv = (TextView) findViewById(R.id.my_msg_mark);

		mobileLayout = (LinearLayout) findViewById(R.id.my_card_mobile);
		mobileTv = (TextView) findViewById(R.id.my_msg_mobile);
		mobileIv = (ImageView) findViewById(R.id.my_msg_mobile_arrow);

		telLayout = (LinearLayout) findViewById(R.id.my_card_tel);
		telTv = (TextView) findViewById(R.id.my_msg_tel);
		telIv = (ImageView) findViewById(R.id.my_msg_tel_arrow);

		mailLayout = (LinearLayout) findViewById(R.id.my_card_mail);
		mailTv = (TextView) findViewById(R.id.my_msg_mail);

		moreLayout = (LinearLayout) findViewById(R.id.my_card_more);

		// 设置标题
		gobackBtn.setText(R.string.goback);
		// The right title button stays invisible but still takes its space in the title bar.
		rightBtn.setVisibility(View.INVISIBLE);
		titleTv.setText(R.string.my_info);
		
		// 根据模式和权限设置可编辑状态及箭头
		if(!ServiceMode.getInstance().IS_MODE_AUTO_REGISTER()){
			// Name and account rows are clickable with visible arrows only in auto-register mode;
			// in any other mode they are disabled and their arrows hidden.
			accountLayout.setEnabled(false);
			nameLayout.setEnabled(false);
			nameIv.setVisibility(View.INVISIBLE);
			accountIv.setVisibility(View.INVISIBLE);
		}else {
			accountLayout.setEnabled(true);
			nameLayout.setEnabled(true);
			nameIv.setVisibility(View.VISIBLE);
			accountIv.setVisibility(View.VISIBLE);
		}
		
		// Without modify-info authority the sex, position, mobile and phone rows are disabled and
		// lose their arrows. Remark, mail and more rows are not affected by this check.
		if(!AuthorityManager.getAuthModifyInfo()){
			sexLayout.setEnabled(false);
			positionLayout.setEnabled(false);
			mobileLayout.setEnabled(false);
			telLayout.setEnabled(false);
			sexIv.setVisibility(View.INVISIBLE);
			positioinIv.setVisibility(View.INVISIBLE);
			mobileIv.setVisibility(View.INVISIBLE);
			telIv.setVisibility(View.INVISIBLE);
		}else {
			sexLayout.setEnabled(true);
			positionLayout.setEnabled(true);
			mobileLayout.setEnabled(true);
			telLayout.setEnabled(true);
			sexIv.setVisibility(View.VISIBLE);
			positioinIv.setVisibility(View.VISIBLE);
			mobileIv.setVisibility(View.VISIBLE);
			telIv.setVisibility(View.VISIBLE);
		}

		// 初始化皮肤
		initSkin();
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {

		// One listener instance serves every row and dispatches on the clicked view's id.
		BtnOnClickListener listener = new BtnOnClickListener();

		gobackBtn.setOnClickListener(listener);
		headIv.setOnClickListener(listener);

		headLayout.setOnClickListener(listener);
		nameLayout.setOnClickListener(listener);
		accountLayout.setOnClickListener(listener);
		qrcodeLayout.setOnClickListener(listener);
		// The four authority-guarded rows receive the listener only when the user may modify info,
		// and their enabled state is set to match the same check made in initView.
		if(AuthorityManager.getAuthModifyInfo()){
			sexLayout.setEnabled(true);
			positionLayout.setEnabled(true);
			mobileLayout.setEnabled(true);
			telLayout.setEnabled(true);
			sexLayout.setOnClickListener(listener);
			positionLayout.setOnClickListener(listener);
			mobileLayout.setOnClickListener(listener);
			telLayout.setOnClickListener(listener);
		}else {
			sexLayout.setEnabled(false);
			positionLayout.setEnabled(false);
			mobileLayout.setEnabled(false);
			telLayout.setEnabled(false);
		}
		markLayout.setOnClickListener(listener);
		mailLayout.setOnClickListener(listener);
		moreLayout.setOnClickListener(listener);
	}

	/**
	 * 显示内容
	 */
	private void initContent() {
		// Repaints every field from personInfo. The account line is the only one taken from the
		// logged-in account instead of personInfo.
		headIv.setImageBitmap(personInfo.getPhoto());

		nameTv.setText(personInfo.getName());
		accountTv.setText(GlobalData.currentAccount.loginName);
		sexTv.setText(personInfo.getSex());
		positionTv.setText(personInfo.getPosition());
		markTv.setText(personInfo.getRemark());
		mobileTv.setText(personInfo.getMobile());
		telTv.setText(personInfo.getTel());
		mailTv.setText(personInfo.getMail());
	}

	/**
	 * 初始化皮肤
	 */
	private void initSkin() {
		// The title bar background follows the current skin from skinManager, a field inherited
		// from CoreActivity.
		titleLayout.setBackgroundResource(skinManager.getiSkin()
				.getTitleBarBg());
	}

	/**
	 * 跳转到编辑界面
	 * 
	 * @param type
	 * @param content
	 * @param requstCode
	 */
	private void goEdit(int type, String content, int requstCode) {
		// The intent carries the editor type under "type". The editor answers with RESULT_OK and a
		// "content" extra, matched back by requstCode in onActivityResult.
		Intent intent = new Intent();
		intent.setClass(this, MyMsgEditActivity.class);
		intent.putExtra("type", type);
		this.startActivityForResult(intent, requstCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each edit branch needs RESULT_OK and non-null data, writes the returned "content" into
		// one field and repaints. Position and e-mail are stored on contact; remark, mobile, tel
		// and name are stored on person.
		if (requestCode == TO_SET_POSITION && resultCode == RESULT_OK) {
			// 职位设置
			if (data == null) {
				return;
			}
			personInfo.contact.post = data.getStringExtra("content");
			this.initContent();
		} else if (requestCode == TO_SET_REMARK && resultCode == RESULT_OK) {
			// 备注
			if (data == null) {
				return;
			}
			personInfo.person.remark = data.getStringExtra("content");
			this.initContent();
		} else if (requestCode == TO_SET_MOBILE && resultCode == RESULT_OK) {
			// 手机
			if (data == null) {
				return;
			}
			personInfo.person.mobile = data.getStringExtra("content");
			this.initContent();
		} else if (requestCode == TO_SET_TEL && resultCode == RESULT_OK) {
			// 电话
			if (data == null) {
				return;
			}
			personInfo.person.tel = data.getStringExtra("content");
			this.initContent();
		} else if (requestCode == TO_SET_EMAIL && resultCode == RESULT_OK) {
			// 邮箱
			if (data == null) {
				return;
			}
			personInfo.contact.email = data.getStringExtra("content");
			this.initContent();
		} else if (requestCode == TO_SET_NAME && resultCode == RESULT_OK) {
			// 姓名
			if (data == null) {
				return;
			}
			// onActivityResult runs before onResume when the editor closes, so setting the flag
			// here makes that next onResume skip the network refetch.
			isComeBackFromName = true;
			personInfo.person.name = data.getStringExtra("content");
			this.initContent();
		} else if (requestCode == TO_TAKE_PIC && resultCode == RESULT_OK) {
			// 照相
			String path = GlobalData.photoImgPath;
			Intent intent = new Intent();
			intent.setClass(MyMsgCardActivity.this, ChooseHeadPicActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("path", path);
			startActivity(intent);
		} else if (requestCode == TO_CHOOSE_PIC && resultCode == RESULT_OK) {
			// 选择图片
			try {
				// Resolves the picked content Uri to a file path through the MediaStore DATA
				// column. A null data intent, an empty cursor or a null path throws and ends in
				// the image-load-failure toast.
				Uri selectedImageUri = data.getData();
				String selectedImagePath = null;
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(selectedImageUri, filePathColumn,
						null, null, null);
				if (cursor == null)
					return;
				int columnIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				selectedImagePath = cursor.getString(columnIndex);
				// A cursor from managedQuery is tied to the activity lifecycle, and it is closed
				// by hand only below API level 14.
				if (Build.VERSION.SDK_INT < 14) {
					cursor.close();
				}
				Boolean isValidPic = false;
				// The path is lower-cased before suffix matching, so the static picture check
				// ignores case. A path with no matching suffix shows a toast and opens nothing.
				for (String s : FileTypeUtil.STATIC_PIC_SUFFIX) {
					if (selectedImagePath.toLowerCase().endsWith(s)) {
						isValidPic = true;
						break;
					}
				}
				if (!isValidPic) {
					AndroidUtil.showShortToast_All(this,
							R.string.please_choose_static_pic);
					return;
				}

				Intent intent = new Intent();
				intent.setClass(MyMsgCardActivity.this,
						ChooseHeadPicActivity.class);
				intent.putExtra("path", selectedImagePath);
				intent.putExtra("type", 1);
				startActivity(intent);
			} catch (Exception e) {
				AndroidUtil.showShortToast_All(this,
						R.string.image_load_failure);
				e.printStackTrace();
			}

		}
	}

	/**
	 * 点击事件
	 */
	private class BtnOnClickListener implements View.OnClickListener {

		/**
		 * Each branch handles one row; ids not listed here do nothing.
		 */
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.common_titlebar_leftBtn:
				MyMsgCardActivity.this.finish();
				break;
			case R.id.my_card_head:
			case R.id.my_card_head_iv:
				MyMsgCardActivity.this.showHeadPopwin();
				break;
			case R.id.my_card_name:
				// The name editor opens only in auto-register mode, the same condition that
				// enables the name row in initView.
				if(ServiceMode.getInstance().IS_MODE_AUTO_REGISTER()){
					goEdit(5, personInfo.getName(),
							TO_SET_NAME);
				}
				break;
			case R.id.my_card_accountlayout:
				intent = new Intent(MyMsgCardActivity.this, MyAccountActivity.class);
				startActivity(intent);
				break;
			case R.id.my_card_qrcode:
				intent = new Intent(MyMsgCardActivity.this,
						QRCodeCardActivity.class);
				startActivity(intent);
				break;
			case R.id.my_card_sex:
				MyMsgCardActivity.this.showSexPopwin();
				break;
			case R.id.my_card_position:
				// Editor type codes used by goEdit: 0 position, 1 remark, 2 mobile, 3 tel, 4 mail,
				// 5 name. Each one is paired with its own request code.
				goEdit(0,
						personInfo.getPosition(), TO_SET_POSITION);
				break;
			case R.id.my_card_mark:
				goEdit(1, personInfo.getRemark(),
						TO_SET_REMARK);
				break;
			case R.id.my_card_mobile:
				goEdit(2, personInfo.getMobile(),
						TO_SET_MOBILE);
				break;
			case R.id.my_card_tel:
				goEdit(3, personInfo.getTel(),
						TO_SET_TEL);
				break;
			case R.id.my_card_mail:
				goEdit(4, personInfo.getMail(),
						TO_SET_EMAIL);
				break;
			case R.id.my_card_more:
				intent = new Intent();
				intent.setClass(MyMsgCardActivity.this, MyMsgMoreActivity.class);
				// MyMsgMoreActivity receives the own person id and intent_info_type 1.
				intent.putExtra("personId",
						GlobalData.currentAccount.person.personId);
				intent.putExtra("intent_info_type", 1);
				startActivity(intent);
				break;
			}
		}

	}

	/**
	 * 显示性别选择
	 */
	private void showSexPopwin() {
		// A new popup is built on every tap and anchored to the bottom centre of the root view.
		sexPopwin = new SexChooseBottomPopwin(this);
		sexPopwin.showAtLocation(mainView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 选择男
	 */
	public void chooseSexMan() {
		// 上传数据至网络
		if (ZzyUtil.ToastForNetState(this, true)) {
			// Only when ZzyUtil reports a usable network does it show the wait dialog and resend
			// the whole profile with sex value 1. Every other field is taken unchanged from
			// personInfo, and the handler is passed so the reply can be posted to MyInfoHandler.
			showDialog();
			ContactSingleManager.sendRequrst(personInfo,
					personInfo.getName(),personInfo.getRemark(),
					personInfo.person.headPic, (short) 1,
					personInfo.getPosition(), personInfo.getMail(),
					personInfo.getMobile(), personInfo.getTel(), handler);
		}
	}

	/**
	 * 选择女
	 */
	public void chooseSexWoman() {
		// 上传数据至网络
		if (ZzyUtil.ToastForNetState(this, true)) {
			// Same upload as chooseSexMan, but with sex value 2.
			showDialog();
			ContactSingleManager.sendRequrst(personInfo, personInfo.getName(),personInfo.getRemark(),
					personInfo.person.headPic, (short) 2,
					personInfo.getPosition(), personInfo.getMail(),
					personInfo.getMobile(), personInfo.getTel(), handler);
		}
	}

	/**
	 * 消息处理
	 */
	public class MyInfoHandler extends Handler {
		public MyInfoHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 150 is treated as success: the view is repainted and the wait dialog closed. Only
			// 150 and REQURST_CONTACT_FAILURE close the dialog; INIT_UI only repaints.
			case 150:
				// 请求成功，刷新界面
				MyMsgCardActivity.this.initContent();
				hideDialog();
				break;
			case REQURST_CONTACT_FAILURE:
				hideDialog();
				AndroidUtil.showShortToast(MyMsgCardActivity.this,
						R.string.result_failure);
				break;
			case INIT_UI:
				initContent();
				break;
			}
		}

	}

	/**
	 * 显示上传头像视图
	 */
	private void showHeadPopwin() {
		// A new head picture popup is built on every tap, anchored like the sex popup.
		headPopwin = new HeadPicChooseBottomPopwin(MyMsgCardActivity.this);
		headPopwin.showAtLocation(mainView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 跳转到拍照界面
	 */
	public void toTakePic() {
		// Requires mounted external storage and, through ZzyUtil, enough free space before
		// launching the camera. Otherwise it returns, or shows the unmounted toast.
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			if (!ZzyUtil.ToastForSdcardSpaceEnough(true)) {
				return;
			}
			doTakePhoto();// 用户点击了从相机获取
		} else {
			AndroidUtil.showShortToast(MyMsgCardActivity.this,
					R.string.sdcard_is_unmount);
		}
	}

	/**
	 * 跳转到选择照片
	 */
	public void toChoosePic() {
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			try {
				// Picks from the external images collection, and the choice returns to
				// onActivityResult under TO_CHOOSE_PIC. A failure to start the picker is caught
				// and shown as a toast.
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, TO_CHOOSE_PIC);
			} catch (Exception e) {
				e.printStackTrace();
				AndroidUtil.showShortToast(MyMsgCardActivity.this,
						R.string.chat_cannot_select_pic);
			}
		} else {
			AndroidUtil.showShortToast(MyMsgCardActivity.this,
					R.string.sdcard_is_unmount);
		}
	}

	/**
	 * 用户点击从相机获取
	 */
	private void doTakePhoto() {
		// The file name is "head_" followed by the current time in milliseconds, placed in the
		// image directory that DataUtil.mkDirs returns.
		String fileNameUuid = "head_" + System.currentTimeMillis();
		File file = new File(DataUtil.mkDirs("image"), fileNameUuid);
		// The path is kept in GlobalData.photoImgPath because the TO_TAKE_PIC branch of
		// onActivityResult reads it back from there, not from the result intent.
		GlobalData.photoImgPath = DataUtil.mkDirs("image") + "/"
				+ fileNameUuid;
		// 用户点击了从照相机获取
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, MyMsgCardActivity.TO_TAKE_PIC);
		} catch (Exception e) {
			e.printStackTrace();
			AndroidUtil.showShortToast(MyMsgCardActivity.this,
					R.string.chat_cannot_select_pic);
		}
	}

	/**
	 * 显示对话框
	 */
	private void showDialog() {
		// The dialog is created on first use and reused for later requests.
		if (pd == null) {
			pd = AndroidUtil.createCustomeDialog(this, getResources()
					.getString(R.string.please_wait));
		}
		pd.show();
	}

	/**
	 * 隐藏对话框
	 */
	private void hideDialog() {
		// Does nothing when the dialog was never created or is already hidden.
		if (pd != null) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters from PersonCache, pairing the registration in doOnCreate, so no later change
		// calls back into this destroyed activity.
		super.onDestroy();
		// 取消监听
		PersonCache.removeIPersonChange(this);
	}

	@Override
	public void update(Person person, boolean isRefreshHead) {
		// Ignores changes to other people. For the own person, the given object replaces
		// personInfo.person, contact is reloaded from the database with an empty fallback, and
		// repainting is posted as INIT_UI.
		if (GlobalData.currentAccount.person.personId == person.personId) {
			// 数据库操作
			ContactInfoDB db = new ContactInfoDB();
			personInfo.person = person;
			personInfo.contact = db
					.findContackInfoByPersonId(GlobalData.currentAccount.person.personId);
			if (personInfo.contact == null) {
				personInfo.contact = new ContactInfo(
						GlobalData.currentAccount.person.personId);
			}
			handler.sendEmptyMessage(INIT_UI);
		}
	}

	@Override
	public void allUpdate() {
		// 数据库操作
		ContactInfoDB db = new ContactInfoDB();
		// Reloads the own person from PersonCache and the contact from the database, then posts
		// INIT_UI like the other callbacks.
		personInfo.person = PersonCache
				.getPersonById(GlobalData.currentAccount.person.personId);
		personInfo.contact = db
				.findContackInfoByPersonId(GlobalData.currentAccount.person.personId);
		if (personInfo.contact == null) {
			personInfo.contact = new ContactInfo(
					GlobalData.currentAccount.person.personId);
		}
		handler.sendEmptyMessage(INIT_UI);
	}

	@Override
	public void update(Person person, ContactInfo contactInfo) {
		// Takes both objects as given, using an empty ContactInfo only when contactInfo is null.
		if (GlobalData.currentAccount.person.personId == person.personId) {
			personInfo.person = person;
			personInfo.contact = contactInfo;
			if (personInfo.contact == null) {
				personInfo.contact = new ContactInfo(
						GlobalData.currentAccount.person.personId);
			}
			handler.sendEmptyMessage(INIT_UI);
		}
	}
}
