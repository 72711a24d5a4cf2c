/*
 * Lets the signed-in user edit one field of their own profile, picked by the integer "type" intent
 * extra: 0 position, 1 personal remark, 2 mobile, 3 tel, 4 email, 5 name. doOnCreate loads the
 * person and contact records for the current account. initView then shows only the matching
 * EditText, and initListener wires the buttons, the remark counter and a main-thread EditHandler.
 * On confirm, types 0 to 4 call ContactSingleManager.sendRequrst with the handler; type 5 posts to
 * a rename service on a worker thread and updates PersonCache on success. EditHandler turns result
 * codes 150, 151 and NAME_IS_NOT_NOMAL into closing the screen or showing a toast.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.bind.BindResponse;
import com.ixvitro.bossmailQNew.activity.perInfo.PersonInfo;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.ContactInfo;
import com.ixvitro.bossmailQNew.database.ContactInfoDB;
import com.ixvitro.bossmailQNew.database.PersonDB;
import com.ixvitro.bossmailQNew.manage.ContactSingleManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.MD5;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMsgEditActivity extends CoreActivity
{
	private Button gobackBtn;
	private Button confirmBtn;
	private TextView titleTv;
	private RelativeLayout titleLayout;
	private EditText nameEt;
	private EditText positionEt;
	private EditText telEt;
	private EditText mobileEt;
	private EditText mailEt;
	private EditText markEt;
	private TextView countTv;
	/**
	 * Read once in doOnCreate; initView and the click listener both branch on it, so the field
	 * shown and the field submitted stay the same.
	 */
	private int type;
	private PersonInfo personInfo;
	private Handler handler;
	private Dialog pd;
	/**
	 * Holds the submitted text. It is set on confirm and read later by the rename thread, the
	 * PersonCache update and EditHandler when it returns the result.
	 */
	private String content = "";
	/**
	 * A message code for server ret 2013, handled by EditHandler next to 150 and 151; its value 5
	 * has no link to type 5.
	 */
	private static final int NAME_IS_NOT_NOMAL = 5;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.my_msg_edit_layout);
		
		// With no extra, the default 0 opens the position editor.
		type = getIntent().getIntExtra("type", 0);
		ContactInfoDB cDB = new ContactInfoDB();
		PersonDB personDB = new PersonDB();
		
		personInfo = new PersonInfo(this);
		personInfo.person = personDB.findPersonById(GlobalData.currentAccount.person.personId);
		// A contact row may be missing for this person; a fresh ContactInfo is built so later
		// reads of contact.post, email and sex have an object to use.
		personInfo.contact = cDB.findContackInfoByPersonId(GlobalData.currentAccount.person.personId);
		if (personInfo.contact == null)
		{
			personInfo.contact = new ContactInfo(GlobalData.currentAccount.person.personId);
		}
		
		// The person record is required, because every branch of initView and the confirm handler
		// reads person fields. Without it the screen toasts and closes before any views are wired.
		if (personInfo.person == null)
		{
			AndroidUtil.showShortToast(this, R.string.my_msg_get_failure);
			finish();
			return;
		}
		
		initView();
		initListener();
	}
	
	private void initView()
	{
		gobackBtn = (Button)findViewById(R.id.common_titlebar_leftBtn);
		confirmBtn = (Button)findViewById(R.id.common_titlebar_rightBtn);
		titleTv = (TextView)findViewById(R.id.common_titlebar_titleName);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		
		positionEt = (EditText)findViewById(R.id.change_position_et);
		nameEt = (EditText)findViewById(R.id.change_name_et);
		telEt = (EditText) findViewById(R.id.change_tel_et);
		mobileEt = (EditText) findViewById(R.id.change_mobile_et);
		mailEt = (EditText)findViewById(R.id.change_mail_et);
		markEt = (EditText)findViewById(R.id.change_mark_et);
		countTv = (TextView) findViewById(R.id.mark_count);
		
		gobackBtn.setText(R.string.goback);
		confirmBtn.setText(R.string.loginout_dialog_confirm);
		// 职位
		if(type == 0)
		{
			titleTv.setText(R.string.position);
			positionEt.setVisibility(View.VISIBLE);
			nameEt.setVisibility(View.GONE);
			telEt.setVisibility(View.GONE);
			mobileEt.setVisibility(View.GONE);
			mailEt.setVisibility(View.GONE);
			markEt.setVisibility(View.GONE);
			countTv.setVisibility(View.GONE);
			positionEt.setText(personInfo.contact.post);	
			positionEt.requestFocus();
			positionEt.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					// Enter key events are consumed, which keeps the single-line field from taking
					// the default action. Editor actions that arrive with a null event return
					// false and keep their default handling.
					if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						return true;
					else
						return false;
				}
			});
			// Puts the cursor after the loaded text; this needs contact.post to be non-null.
			positionEt.setSelection(personInfo.contact.post.length());
			
		}
		// 个性签名
		else if(type == 1)
		{
			titleTv.setText(R.string.my_msg_mark);
			positionEt.setVisibility(View.GONE);
			telEt.setVisibility(View.GONE);
			nameEt.setVisibility(View.GONE);
			mobileEt.setVisibility(View.GONE);
			mailEt.setVisibility(View.GONE);
			markEt.setVisibility(View.VISIBLE);
			countTv.setVisibility(View.VISIBLE);
			markEt.setText(personInfo.person.remark);		
			markEt.requestFocus();
			// Puts the cursor at the end of the loaded remark, so remark must be non-null.
			markEt.setSelection(personInfo.person.remark.length());
			markEt.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						return true;
					else
						return false;
				}
			});
			// The counter is set here because markEditTextWatcher is only attached later in
			// initListener, after the setText above has already run; for example, a 12-character
			// remark shows "12/60".
			countTv.setText(markEt.getText().length() + "/60");
		}
		// 手机号码
		else if(type == 2)
		{
			titleTv.setText(R.string.mobile);
			positionEt.setVisibility(View.GONE);
			nameEt.setVisibility(View.GONE);
			telEt.setVisibility(View.GONE);
			mobileEt.setVisibility(View.VISIBLE);
			mailEt.setVisibility(View.GONE);
			markEt.setVisibility(View.GONE);
			countTv.setVisibility(View.GONE);
			mobileEt.setText(personInfo.person.mobile);
			// Mobile and tel editors switch to a numeric keyboard.
			mobileEt.setInputType(InputType.TYPE_CLASS_NUMBER);
			mobileEt.requestFocus();
			mobileEt.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						return true;
					else
						return false;
				}
			});
			mobileEt.setSelection(personInfo.person.mobile.length());
		}
		else if(type == 3)
		{
			titleTv.setText(R.string.tel);
			positionEt.setVisibility(View.GONE);
			nameEt.setVisibility(View.GONE);
			telEt.setVisibility(View.VISIBLE);
			mobileEt.setVisibility(View.GONE);
			mailEt.setVisibility(View.GONE);
			markEt.setVisibility(View.GONE);
			countTv.setVisibility(View.GONE);
			telEt.setText(personInfo.person.tel);
			telEt.setInputType(InputType.TYPE_CLASS_NUMBER);
			telEt.requestFocus();
			telEt.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						return true;
					else
						return false;
				}
			});
			telEt.setSelection(personInfo.person.tel.length());
		}
		// 邮箱
		else if(type == 4)
		{
			titleTv.setText(R.string.e_mail_address);
			positionEt.setVisibility(View.GONE);
			nameEt.setVisibility(View.GONE);
			telEt.setVisibility(View.GONE);
			mobileEt.setVisibility(View.GONE);
			mailEt.setVisibility(View.VISIBLE);
			markEt.setVisibility(View.GONE);
			countTv.setVisibility(View.GONE);
			mailEt.setText(personInfo.contact.email);	
			mailEt.requestFocus();
			mailEt.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						return true;
					else
						return false;
				}
			});
			// Cursor goes to the end of the loaded email; this needs contact.email to be non-null.
			mailEt.setSelection(personInfo.contact.email.length());
		}
		// 昵称
		else if(type == 5)
		{
			titleTv.setText(R.string.my_name);
			positionEt.setVisibility(View.GONE);
			telEt.setVisibility(View.GONE);
			mobileEt.setVisibility(View.GONE);
			nameEt.setVisibility(View.VISIBLE);
			mailEt.setVisibility(View.GONE);
			markEt.setVisibility(View.GONE);
			countTv.setVisibility(View.GONE);
			nameEt.setText(personInfo.person.name);
			nameEt.requestFocus();
			
			// The watcher is added after setText, so the check below sets the starting state of
			// confirm. Whitespace-only names such as "  " trim to length 0 and leave confirm
			// disabled.
			nameEt.addTextChangedListener(new NameTextWatcher());
			if(nameEt.getText().toString().trim().length() > 0)
			{
				confirmBtn.setEnabled(true);
			}
			else
			{
				confirmBtn.setEnabled(false);
			}
			nameEt.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						return true;
					else
						return false;
				}
			});
			nameEt.setSelection(personInfo.person.name.length());
		}
		initSkin();
	}
	
	
	// 皮肤的设置
	private void initSkin()
	{
		// The title bar background comes from whatever skin skinManager currently holds.
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}
	
	private void initListener()
	{
		BtnOnClickListener btnOnclickListener = new BtnOnClickListener();
		
		gobackBtn.setOnClickListener(btnOnclickListener);
		confirmBtn.setOnClickListener(btnOnclickListener);
		
		// 编辑框的监听(仅用于备注(个性签名)的字数显示)
		markEditTextWatcher editTextWatcher = new markEditTextWatcher();
		// Attached for every type, but markEt is only visible when type is 1.
		markEt.addTextChangedListener(editTextWatcher);
		// Bound to the main looper, so messages sent from the rename worker thread run their UI
		// work on the main thread; it exists before any click can happen.
		handler = new EditHandler(this.getMainLooper());
		
	}
	
	/**
	 * Sends the six form fields id, name, ochecksum, org_id, pcode and user_id as UTF-8 form data,
	 * then copies ret and msg from the JSON reply into a BindResponse. On a non-200 status the
	 * BindResponse stays at its defaults. On a JSON error it keeps whatever was set before the
	 * failure. Network errors put the exception message into msg.
	 */
	public BindResponse requestWithPost(String url,HashMap<String, String> map)
	{
		BindResponse result = new BindResponse();
		String json = "";
		HttpPost request = new HttpPost(url);
		List <NameValuePair> params = new ArrayList<NameValuePair>();
		//封装请求参数
		params.add(new BasicNameValuePair("id", map.get("id")));
		params.add(new BasicNameValuePair("name", map.get("name")));
		params.add(new BasicNameValuePair("ochecksum", map.get("ochecksum")));
		params.add(new BasicNameValuePair("org_id", map.get("org_id")));
		params.add(new BasicNameValuePair("pcode", map.get("pcode")));
		params.add(new BasicNameValuePair("user_id", map.get("user_id")));
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			request.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
			//发送请求
			HttpResponse response = client.execute(request);
			//得到应答的字符串，这也是一个JSON格式保存的数据
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				json = EntityUtils.toString(response.getEntity());
				//创建代表请求应答的对象
				try {
					JSONObject jsonResult = new JSONObject(json);
					// getInt throws when "ret" is missing, so msg is then left unset as well.
					result.setRet(jsonResult.getInt("ret"));
					result.setMsg(jsonResult.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (ClientProtocolException e) {
			result.setMsg(e.getMessage());
		} catch (IOException e) {
			result.setMsg(e.getMessage());
		} finally {
			// Runs on success and on failure, so each call's one-off client always releases its
			// connections.
			client.getConnectionManager().shutdown();
		}
		return result;
	}
	
	//昵称修改参数处理
	public HashMap<String, String> parseToGetTelAuthCodeParam(){
		HashMap<String, String> params = new HashMap<String, String>();
		String org_id = getOrgId();
		String user_id = getUserId_2();
		String pName = content;
		String pcode = MD5.md5(MD5.md5(user_id) + GlobalData.currentAccount.getMD5Password());
		params.put("id", "zim");
		params.put("org_id", org_id);
		// The checksum covers a fixed prefix and then every other parameter as key=value joined by
		// "&", in alphabetical key order: id, name, org_id, pcode, user_id. The name goes in
		// without URL encoding.
		params.put("ochecksum", MD5.md5("YOUR_CHECKSUM_SALT&id=zim&name="+pName+"&org_id="+org_id+"&pcode="+pcode+"&user_id="+ user_id));
		params.put("pcode", pcode);
		params.put("user_id", user_id);
		params.put("name", pName);
		return params;
	}
	
	//获得用户名中@之后的组织ID
	private String getOrgId() {
		String userName = GlobalData.currentAccount.singleName;
		// If there is no "@", indexOf returns -1, so substring(0) returns the whole name.
		int i = userName.indexOf("@");
		return userName.substring(i+1);
	}
	
	//获得用户名前缀
	private String getUserId_2() {
		String userName = GlobalData.currentAccount.singleName;
		// If there is no "@", substring(0, -1) throws StringIndexOutOfBoundsException.
		int i = userName.indexOf("@");
		return userName.substring(0, i);
	}
	
	private void showDialog()
	{
		// The dialog is created on first use and reused for every later confirm.
		if(pd == null)
			pd = AndroidUtil.createCustomeDialog(this, getResources().getString(R.string.please_wait));
		pd.show();
	}
	
	private void hideDialog()
	{
		// This guard makes hideDialog a no-op when the dialog was never created or is already
		// closed.
		if(pd != null && pd.isShowing())
			pd.dismiss();
	}
	private class BtnOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.common_titlebar_leftBtn:
					finish();
					break;
				case R.id.common_titlebar_rightBtn:
					// Nothing is sent, and no dialog is shown, unless ZzyUtil.ToastForNetState
					// returns true.
					if(ZzyUtil.ToastForNetState(MyMsgEditActivity.this, true))
					{
						showDialog();
						if(type == 0)
						{
							content = positionEt.getText().toString();
							// Every sendRequrst branch passes the current values in the order
							// name, remark, headPic, sex, position, mail, mobile, tel. Only the
							// slot of the edited field is replaced by content; here position is
							// the sixth.
							ContactSingleManager.sendRequrst(personInfo,
									personInfo.getName(),
									personInfo.getRemark(),
									personInfo.person.headPic,
									personInfo.contact.sex,
									content,
									personInfo.getMail(),
									personInfo.getMobile(),
									personInfo.getTel(), 
									handler);
						}
						else if(type == 1)
						{
							content = markEt.getText().toString();
							ContactSingleManager.sendRequrst(personInfo,
									personInfo.getName(),
									content, 
									personInfo.person.headPic, 
									personInfo.contact.sex,
									personInfo.getPosition(),
									personInfo.getMail(),
									personInfo.getMobile(),
									personInfo.getTel(), 
									handler);
						}
						else if(type == 2)
						{
							content = mobileEt.getText().toString();
							ContactSingleManager.sendRequrst(personInfo,
									personInfo.getName(),
									personInfo.getRemark(),
									personInfo.person.headPic,
									personInfo.contact.sex,
									personInfo.getPosition(),
									personInfo.getMail(),
									content,
									personInfo.getTel(),
									handler);
						}
						else if(type == 3)
						{
							content = telEt.getText().toString();
							ContactSingleManager.sendRequrst(personInfo, 
									personInfo.getName(), 
									personInfo.getRemark(),
									personInfo.person.headPic, 
									personInfo.contact.sex,
									personInfo.getPosition(), 
									personInfo.getMail(),
									personInfo.getMobile(), 
									content, 
									handler);
						}
						else if(type == 4)
						{
							content = mailEt.getText().toString();
							ContactSingleManager.sendRequrst(personInfo,
									personInfo.getName(),
									personInfo.getRemark(),
									personInfo.person.headPic,
									personInfo.contact.sex,
									personInfo.getPosition(),
									content,
									personInfo.getMobile(),
									personInfo.getTel(), 
									handler);
						}
						else if(type == 5)
						{
							content = nameEt.getText().toString();
							// The HTTP call runs on its own thread, and results go back only
							// through handler messages.
							new Thread(new Runnable() {
								@Override
								public void run() {
									
									String url = "http://service.example/api/index.php?r=account/changeName";
									
									HashMap<String, String> params = parseToGetTelAuthCodeParam();
									
									BindResponse r = requestWithPost(url, params);
									int ret = r.getRet();
									// A ret of 0 means success: the cache is updated with the new
									// name, then 150 is sent. A ret of 2013 means the name was
									// rejected. Any other ret, including one from a failed
									// request, sends 151.
									if(ret == 0) {
										
										PersonCache.updatePersonByPersonInfo(
												personInfo, 
												content, 
												personInfo.getRemark(), 
												personInfo.person.headPic, 
												personInfo.contact.sex, 
												personInfo.getPosition(), 
												personInfo.getMail(), 
												personInfo.getMobile(), 
												personInfo.getTel());
										// Sent after the cache update, so EditHandler closes the
										// screen only once PersonCache already holds the new name.
										handler.sendEmptyMessage(150);
										
									} else if(ret == 2013) {//昵称不合法
										handler.sendEmptyMessage(NAME_IS_NOT_NOMAL);
									} else {
										handler.sendEmptyMessage(151);
									}
								}
							}).start();
							
						}
					}
					break;
			}
		}
	}
	
	private class NameTextWatcher implements TextWatcher
	{

		@Override
		public void afterTextChanged(Editable s)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			// Reads the field itself rather than s, trims it, and keeps confirm disabled while the
			// name is empty.
			if(nameEt.getText().toString().trim().length() > 0)
			{
				confirmBtn.setEnabled(true);
			}
			else
			{
				confirmBtn.setEnabled(false);
			}
		}
	}
	
	//编辑框监听(仅用于个性签名编辑框的字数显示)
	private class markEditTextWatcher implements TextWatcher
	{

		@Override
		public void afterTextChanged(Editable s)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			// Only shows the count, for example "61/60" once past the mark; no length limit is
			// applied here.
			countTv.setText(markEt.getText().length() + "/60");
		}
	}
	
	/**
	 * Each handled code first dismisses the wait dialog; codes that are not handled leave it
	 * showing.
	 */
	public class EditHandler extends Handler 
	{
		
		public EditHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				case 150:
					hideDialog();
					Intent data = new Intent();
					data.putExtra("return_select_person", true);
					data.putExtra("content", content);
					// -1 equals Activity.RESULT_OK. The caller receives return_select_person=true
					// and the submitted content.
					setResult(-1, data);
					finish();
					break;
				case NAME_IS_NOT_NOMAL:
					hideDialog();
					AndroidUtil.showShortToast(MyMsgEditActivity.this, R.string.name_is_not_nomal);
					break;
				case 151:
					hideDialog();
					AndroidUtil.showShortToast(MyMsgEditActivity.this, R.string.result_failure);
					break;
			}
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
