/*
 * Shows the text decoded from a QR code, read from the launching Intent's "resultStr" extra, and
 * offers an action that fits it. doOnCreate binds the views, wires one shared click listener, then
 * passes the text to parseResult, which picks resultType from the prefix (web link, SMS, Wi-Fi,
 * mail or one of three card formats), shows either the plain text view or the card layout, and
 * sets the bottom button's label. The card parsers fill the card string fields, which loadCard
 * displays and toSaveContactInfo writes to the contacts provider on a worker thread, reporting
 * back through SaveHandler on the main looper. The bottom button builds an SMS or mail Intent or
 * starts the contact save, depending on resultType, while share, SMS share and copy all send
 * qrcodeResultStr.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.Zxing.view.QRResultShareBottomPopwin;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

public class QRCodeResultActivity extends CoreActivity{

	private Button gobackBtn;			//返回按钮
	private ImageView shareBtn;		//分享按钮
	private TextView titleTv;			//标题内容
	/**
	 * Holds the raw scanned text taken from the Intent. The Wi-Fi branch of parseResult replaces
	 * it with a readable summary, so share, SMS share and copy send that summary for Wi-Fi codes.
	 * If the extra is missing it stays null and resultType stays 0.
	 */
	private String qrcodeResultStr;	//扫描二维码得到的信息
	private TextView resultTv;			//结果信息
	private Button bottomBtn;			//底部按钮
	private RelativeLayout titleLayout;	//标题栏
	//--界面成员--start--
	private LinearLayout cardLayout;	//名片布局
	private TextView card_name;		//姓名
	private TextView card_tel;			//手机号码
	private TextView card_mail;		//邮箱
	private TextView card_web;			//公司网址
	private TextView card_company_name;//公司名称
	private TextView card_position;	//职位
	private TextView card_company_addr;	//公司地址
	private TextView card_mark;		//备注
	
	/**
	 * Each card field starts as an empty string. A parser only overwrites a field when it finds
	 * its tag, so loadCard and toSaveContactInfo see "" for any field the card lacks.
	 */
	private String cardnameStr = "";
	private String cardtelStr = "";
	private String cardmailStr = "";
	private String cardwebStr = "";
	private String cardcompanyStr = "";
	private String cardpositionStr = "";
	private String cardaddrStr = "";
	private String cardmarkStr = "";
	//--界面成员--end--
	
	private int resultType = 0;	//0 无 1 url 3 sms 4 mail 5 card 6 wifi
	
	/**
	 * A new popup is created on each tap of the share button and stored here.
	 */
	private QRResultShareBottomPopwin sharePopwin;
	
	private View mainView;
	/**
	 * Created on first use and then reused, so repeated saves show the same dialog.
	 */
	private Dialog saveDialog;	//保存进度框
	/**
	 * Set in initContent before any click can happen. The save thread posts to it, so it must
	 * exist before a card save starts.
	 */
	private Handler handler;
	/**
	 * The only message SaveHandler acts on. The worker thread sends it once toSaveContactInfo
	 * returns.
	 */
	private static final int SAVE_SUCCESS = 1;	//保存成功
	
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// The order matters: initView must bind every view before the listeners are attached, and
		// before initContent lets parseResult change visibility and text.
		setContentView(R.layout.qrcode_result_layout);
		initView();
		initListener();
		initContent();
	}

	private void initView(){
		gobackBtn = (Button) findViewById(R.id.qrcode_result_titlebar_leftBtn);
		shareBtn = (ImageView) findViewById(R.id.qrcode_result_titlebar_rightBtn);
		titleTv = (TextView) findViewById(R.id.qrcode_result_titlebar_titleName);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		resultTv = (TextView) findViewById(R.id.qrcode_result_tv);
		bottomBtn = (Button) findViewById(R.id.qrcode_result_bottom_btn);
		cardLayout = (LinearLayout) findViewById(R.id.qrcode_person_card);
		card_name = (TextView) findViewById(R.id.card_name);
		card_tel = (TextView) findViewById(R.id.card_phone);
		card_mail = (TextView) findViewById(R.id.card_mail);
		card_web = (TextView) findViewById(R.id.card_web);
		card_company_name = (TextView) findViewById(R.id.card_company_name);
		card_position = (TextView) findViewById(R.id.card_position);
		card_company_addr = (TextView) findViewById(R.id.card_company_address);
		card_mark = (TextView) findViewById(R.id.card_mark);
		mainView = findViewById(R.id.qrcode_result_main);
		
		gobackBtn.setText(R.string.goback);
		titleTv.setText(R.string.qrcode_result_title);
		// Runs after the lookups above because it sets backgrounds on titleLayout and shareBtn.
		initSkin();
	}
	
	private void initSkin(){
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
		shareBtn.setBackgroundResource(skinManager.getiSkin().getQRCodeResultShareBtnBg());
	}
	
	/**
	 * A single listener instance serves all three buttons and tells them apart by view id in
	 * onClick.
	 */
	private void initListener(){
		QRCodeResultBtnClickListener listener = new QRCodeResultBtnClickListener();
		gobackBtn.setOnClickListener(listener);
		shareBtn.setOnClickListener(listener);
		bottomBtn.setOnClickListener(listener);
	}
	
	private void initContent(){
		// Created before the null check, so the handler exists even when no text was passed.
		handler = new SaveHandler(getMainLooper());
		qrcodeResultStr = getIntent().getStringExtra("resultStr");
		// With no text, parseResult is skipped. The views keep their layout defaults and
		// resultType stays 0, so the bottom button does nothing.
		if(qrcodeResultStr == null){
			return;
		}
		parseResult(qrcodeResultStr);
	}
	
	/**
	 * Checks prefixes in a fixed order. Each prefix is accepted only in all-lowercase or
	 * all-uppercase form, so "Smsto:" falls through to the unrecognised branch. Each typed branch
	 * also needs a minimum length; shorter text is shown as plain text with resultType 0 and no
	 * bottom button.
	 */
	private void parseResult(String resultStr){
		// Web links only show the text. onClick has no case for resultType 1, so no bottom button
		// is offered.
		if(resultStr.startsWith("http://") || resultStr.startsWith("https://")){	//网址
			resultType = 1;
			resultTv.setVisibility(View.VISIBLE);
			cardLayout.setVisibility(View.GONE);
			bottomBtn.setVisibility(View.GONE);
			
			resultTv.setText(resultStr);
		}else if(resultStr.startsWith("smsto:") || resultStr.startsWith("SMSTO:")){
			// "smsto:" is 6 characters, so more than 7 means at least two characters after the
			// prefix. For example, "smsto:1" (length 7) is treated as plain text.
			if(resultStr.length() > 7){
				resultType = 3;
				resultTv.setVisibility(View.VISIBLE);
				cardLayout.setVisibility(View.GONE);
				bottomBtn.setVisibility(View.VISIBLE);
				bottomBtn.setText(R.string.qrcode_result_to_send_sms);
				
				resultTv.setText(resultStr);
			}else{
				resultType = 0;
				resultTv.setVisibility(View.VISIBLE);
				cardLayout.setVisibility(View.GONE);
				bottomBtn.setVisibility(View.GONE);
				
				resultTv.setText(resultStr);
			}
		}else if(resultStr.startsWith("wifi:") || resultStr.startsWith("WIFI:")){	//WIFI
			// "wifi:" is 5 characters, so any text after the prefix selects the Wi-Fi branch.
			if(resultStr.length() > 5){
				resultType = 6;
				resultTv.setVisibility(View.VISIBLE);
				cardLayout.setVisibility(View.GONE);
				bottomBtn.setVisibility(View.GONE);

				String str = resultStr;
				String wifiType = "";
				String wifiName = "";
				String wifiPassword = "";
				// Each Wi-Fi field is found by the first occurrence of its tag anywhere in the
				// text, and its value runs up to the next ";". For "WIFI:T:WPA;S:home;P:pw;;",
				// "T:" is at 5, the rest is "WPA;S:home;P:pw;;", the first ";" is at 3, and the
				// type becomes "WPA". The same steps give name "home" and password "pw".
				int index = str.indexOf("T:");
				// index + 3 < length requires at least two characters after the two-character tag.
				// A tag followed by one character, or by nothing, leaves the field empty.
				if(index >= 0 && index + 3 < str.length()){
					str = str.substring(index + 2);
					int end = str.indexOf(";");
					// end > 0 takes a non-empty value ending at a ";". If ";" follows the tag at
					// once (end 0), the field stays empty.
					if(index >= 0 && end > 0){
						str = str.substring(0, end);
						wifiType = str;
						// An open network's "nopass" type is shown as a localised string instead
						// of the raw keyword.
						if(wifiType.equals("nopass")){
							wifiType = getResources().getString(R.string.qrcode_result_wifi_nopass);
						}
					}else if(index >= 0 && end < 0){
						wifiType = str;
					}
				}
				str = resultStr;
				index = str.indexOf("S:");
				if(index >= 0 && index + 3 < str.length()){
					str = str.substring(index + 2);
					int end = str.indexOf(";");
					if(index >= 0 && end > 0){
						str = str.substring(0, end);
						wifiName = str;
					}else if(index > 0 && end < 0){
						wifiName = str;
					}
				}
				str = resultStr;
				index = str.indexOf("P:");
				if(index >= 0 && index + 3 < str.length()){
					str = str.substring(index + 2);
					int end = str.indexOf(";");
					if(index >= 0 && end > 0){
						str = str.substring(0, end);
						wifiPassword = str;
					}else if(index > 0 && end < 0){
						wifiPassword = str;
					}
				}
				
				// Builds the three-line summary (name, password, type) separated by CRLF. It
				// replaces the field, so share and copy use this summary rather than the scanned
				// text.
				qrcodeResultStr = getResources().getString(R.string.qrcode_result_wifi_name) + wifiName + "\r\n"
						+ getResources().getString(R.string.qrcode_result_wifi_password) + wifiPassword + "\r\n"
						+ getResources().getString(R.string.qrcode_result_wifi_type) + wifiType;
				 
				resultTv.setText(qrcodeResultStr);
			}else{
				resultType = 0;
				resultTv.setVisibility(View.VISIBLE);
				cardLayout.setVisibility(View.GONE);
				bottomBtn.setVisibility(View.GONE);
				
				resultTv.setText(resultStr);
			}
		}else if(resultStr.startsWith("MATMSG:") || resultStr.startsWith("matmsg:")){	//邮件
			// Text after "MATMSG:" must bring the total to more than 19 characters for the mail
			// branch. Anything shorter is shown as plain text.
			if(resultStr.length() > 19){
				resultType = 4;
				resultTv.setVisibility(View.VISIBLE);
				cardLayout.setVisibility(View.GONE);
				bottomBtn.setVisibility(View.VISIBLE);
				bottomBtn.setText(R.string.qrcode_result_to_send_mail);
				
				resultTv.setText(resultStr);
			}else{
				resultType = 0;
				resultTv.setVisibility(View.VISIBLE);
				cardLayout.setVisibility(View.GONE);
				bottomBtn.setVisibility(View.GONE);
				
				resultTv.setText(resultStr);
			}
		}else if(resultStr.startsWith("MECARD:") || resultStr.startsWith("mecard:")){	//名片
			// "MECARD:" is 7 characters, so at least two characters must follow it.
			if(resultStr.length() > 8){
				resultType = 5;
				resultTv.setVisibility(View.GONE);
				cardLayout.setVisibility(View.VISIBLE);
				bottomBtn.setVisibility(View.VISIBLE);
				bottomBtn.setText(R.string.qrcode_result_to_save_persom);
				
				// The parser must fill the card fields before loadCard copies them into the views.
				parseMecard(resultStr);
				
				loadCard();
			}else{
				resultType = 0;
				resultTv.setVisibility(View.VISIBLE);
				cardLayout.setVisibility(View.GONE);
				bottomBtn.setVisibility(View.GONE);
				
				resultTv.setText(resultStr);
			}
		}else if(resultStr.startsWith("BIZCARD:") || resultStr.startsWith("bizcard:")){
			// "BIZCARD:" is 8 characters, so any text after the prefix is parsed as a card.
			if(resultStr.length() > 8){
				resultType = 5;
				resultTv.setVisibility(View.GONE);
				cardLayout.setVisibility(View.VISIBLE);
				bottomBtn.setVisibility(View.VISIBLE);
				bottomBtn.setText(R.string.qrcode_result_to_save_persom);
				
				parseBizcard(resultStr);
				
				loadCard();
			}else{
				resultType = 0;
				resultTv.setVisibility(View.VISIBLE);
				cardLayout.setVisibility(View.GONE);
				bottomBtn.setVisibility(View.GONE);
				
				resultTv.setText(resultStr);
			}
		}else if(resultStr.startsWith("BEGIN:VCARD") || resultStr.startsWith("begin:vcard")){
			// "BEGIN:VCARD" is 11 characters. Only text longer than 21 characters is parsed as a
			// card.
			if(resultStr.length() > 21){
				resultType = 5;
				resultTv.setVisibility(View.GONE);
				cardLayout.setVisibility(View.VISIBLE);
				bottomBtn.setVisibility(View.VISIBLE);
				bottomBtn.setText(R.string.qrcode_result_to_save_persom);
				
				parseVcard(resultStr);
				
				loadCard();
			}else{
				resultType = 0;
				resultTv.setVisibility(View.VISIBLE);
				cardLayout.setVisibility(View.GONE);
				bottomBtn.setVisibility(View.GONE);
				
				resultTv.setText(resultStr);
			}
		}else{	//未识别
			resultType = 0;
			resultTv.setVisibility(View.VISIBLE);
			cardLayout.setVisibility(View.GONE);
			bottomBtn.setVisibility(View.GONE);
			
			resultTv.setText(resultStr);
		}
	}
	//加载名片信息
	private void loadCard(){
		card_name.setText(cardnameStr);
		card_tel.setText(cardtelStr);
		card_mail.setText(cardmailStr);
		card_web.setText(cardwebStr);
		card_company_name.setText(cardcompanyStr);
		card_position.setText(cardpositionStr);
		card_company_addr.setText(cardaddrStr);
		card_mark.setText(cardmarkStr);
	}
	//解析mecard信息
	private void parseMecard(String resultStr){
		String str = resultStr;
		int index = str.indexOf("N:");
		if(index >= 0 && index + 3 < str.length()){
			str = str.substring(index + 2);
			int end = str.indexOf(";");
			if(index >= 0 && end > 0){
				str = str.substring(0, end);
				cardnameStr = str;
			}else if(index >= 0 && end < 0){
				cardnameStr = str;
			}
		}
		str = resultStr;
		index = str.indexOf("ADR:");
		if(index >= 0 && index + 5 < str.length()){
			str = str.substring(index + 4);
			int end = str.indexOf(";");
			if(index >= 0 && end > 0){
				str = str.substring(0, end);
				cardaddrStr = str;
			}else if(index > 0 && end < 0){
				cardaddrStr = str;
			}
		}
		str = resultStr;
		index = str.indexOf("TIL:");
		if(index >= 0 && index + 5 < str.length()){
			str = str.substring(index + 4);
			int end = str.indexOf(";");
			if(index >= 0 && end > 0){
				str = str.substring(0, end);
				cardpositionStr = str;
			}else if(index > 0 && end < 0){
				cardpositionStr = str;
			}
		}
		// This runs after the "TIL:" lookup, so when both tags occur the "TITLE:" value is the
		// position that is kept.
		str = resultStr;
		index = str.indexOf("TITLE:");
		if(index >= 0 && index + 7 < str.length()){
			str = str.substring(index + 6);
			int end = str.indexOf(";");
			if(index >= 0 && end > 0){
				str = str.substring(0, end);
				cardpositionStr = str;
			}else if(index > 0 && end < 0){
				cardpositionStr = str;
			}
		}
		str = resultStr;
		index = str.indexOf("ORG:");
		if(index >= 0 && index + 5 < str.length()){
			str = str.substring(index + 4);
			int end = str.indexOf(";");
			if(index >= 0 && end > 0){
				str = str.substring(0, end);
				cardcompanyStr = str;
			}else if(index > 0 && end < 0){
				cardcompanyStr = str;
			}
		}
		str = resultStr;
		index = str.indexOf("TEL:");
		if(index >= 0 && index + 5 < str.length()){
			str = str.substring(index + 4);
			int end = str.indexOf(";");
			if(index >= 0 && end > 0){
				str = str.substring(0, end);
				cardtelStr = str;
			}else if(index > 0 && end < 0){
				cardtelStr = str;
			}
		}
		str = resultStr;
		index = str.indexOf("EMAIL:");
		if(index >= 0 && index + 7 < str.length()){
			str = str.substring(index + 6);
			int end = str.indexOf(";");
			if(index >= 0 && end > 0){
				str = str.substring(0, end);
				cardmailStr = str;
			}else if(index > 0 && end < 0){
				cardmailStr = str;
			}
		}
		str = resultStr;
		index = str.indexOf("URL:");
		if(index >= 0 && index + 5 < str.length()){
			str = str.substring(index + 4);
			int end = str.indexOf(";");
			if(index >= 0 && end > 0){
				str = str.substring(0, end);
				cardwebStr = str;
			}else if(index > 0 && end < 0){
				cardwebStr = str;
			}
		}
		str = resultStr;
		index = str.indexOf("NOTE:");
		if(index >= 0 && index + 6 < str.length()){
			str = str.substring(index + 5);
			int end = str.indexOf(";");
			if(index >= 0 && end > 0){
				str = str.substring(0, end);
				cardmarkStr = str;
			}else if(index > 0 && end < 0){
				cardmarkStr = str;
			}
		}
	}
	//解析bizcard信息
	private void parseBizcard(String resultStr){
		String str = resultStr;
		int index = str.indexOf("N:");
		if(index >= 0 && index + 3 < str.length()){
			str = str.substring(index + 2);
			int end = str.indexOf(";");
			if(index >= 0 && end > 0){
				str = str.substring(0, end);
				cardnameStr = str;
			}else if(index >= 0 && end < 0){
				cardnameStr = str;
			}
		}
		str = resultStr;
		index = str.indexOf("T:");
		if(index >= 0 && index + 3 < str.length()){
			str = str.substring(index + 2);
			int end = str.indexOf(";");
			if(index >= 0 && end > 0){
				str = str.substring(0, end);
				cardpositionStr = str;
			}else if(index > 0 && end < 0){
				cardpositionStr = str;
			}
		}
		str = resultStr;
		index = str.indexOf("C:");
		if(index >= 0 && index + 3 < str.length()){
			str = str.substring(index + 2);
			int end = str.indexOf(";");
			if(index >= 0 && end > 0){
				str = str.substring(0, end);
				cardcompanyStr = str;
			}else if(index > 0 && end < 0){
				cardcompanyStr = str;
			}
		}
		str = resultStr;
		index = str.indexOf("A:");
		if(index >= 0 && index + 3 < str.length()){
			str = str.substring(index + 2);
			int end = str.indexOf(";");
			if(index >= 0 && end > 0){
				str = str.substring(0, end);
				cardaddrStr = str;
			}else if(index > 0 && end < 0){
				cardaddrStr = str;
			}
		}
		str = resultStr;
		index = str.indexOf("B:");
		if(index >= 0 && index + 3 < str.length()){
			str = str.substring(index + 2);
			int end = str.indexOf(";");
			if(index >= 0 && end > 0){
				str = str.substring(0, end);
				cardtelStr = str;
			}else if(index > 0 && end < 0){
				cardtelStr = str;
			}
		}
		str = resultStr;
		index = str.indexOf("E:");
		if(index >= 0 && index + 3 < str.length()){
			str = str.substring(index + 2);
			int end = str.indexOf(";");
			if(index >= 0 && end > 0){
				str = str.substring(0, end);
				cardmailStr = str;
			}else if(index > 0 && end < 0){
				cardmailStr = str;
			}
		}
	}
	//解析vcard信息
	private void parseVcard(String resultStr){
		// A one-character string holding a newline, used as the line separator below.
		String char10 = new String(new byte[]{'\n'});
		// A carriage return ends a line as a newline does. Each value then ends at its line end,
		// so a value that contains spaces is kept whole.
		resultStr = resultStr.replace('\r', '\n');
		String str = resultStr;
		// The leading newline matches "N:" only at the start of a line. Without it, "N:" would
		// also match inside "FN:".
		int index = str.indexOf(char10 + "N:");
		if(index >= 0 && index + 4 < str.length()){
			str = str.substring(index + 3);
			int end = str.indexOf(char10);
			if(index >= 0 && end > 0){
				str = str.substring(0, end);
				cardnameStr = str;
			}else if(index >= 0 && end < 0){
				cardnameStr = str;
			}
		}
		str = resultStr;
		index = str.indexOf("ADR:");
		if(index >= 0 && index + 5 < str.length()){
			str = str.substring(index + 4);
			int end = str.indexOf(char10);
			if(index >= 0 && end > 0){
				str = str.substring(0, end);
				cardaddrStr = str;
			}else if(index > 0 && end < 0){
				cardaddrStr = str;
			}
		}
		str = resultStr;
		index = str.indexOf("TIL:");
		if(index >= 0 && index + 5 < str.length()){
			str = str.substring(index + 4);
			int end = str.indexOf(char10);
			if(index >= 0 && end > 0){
				str = str.substring(0, end);
				cardpositionStr = str;
			}else if(index > 0 && end < 0){
				cardpositionStr = str;
			}
		}
		// As in parseMecard, "TITLE:" is read after "TIL:" and overwrites the position when both
		// are present.
		str = resultStr;
		index = str.indexOf("TITLE:");
		if(index >= 0 && index + 7 < str.length()){
			str = str.substring(index + 6);
			int end = str.indexOf(char10);
			if(index >= 0 && end > 0){
				str = str.substring(0, end);
				cardpositionStr = str;
			}else if(index > 0 && end < 0){
				cardpositionStr = str;
			}
		}
		str = resultStr;
		index = str.indexOf("ORG:");
		if(index >= 0 && index + 5 < str.length()){
			str = str.substring(index + 4);
			int end = str.indexOf(char10);
			if(index >= 0 && end > 0){
				str = str.substring(0, end);
				cardcompanyStr = str;
			}else if(index > 0 && end < 0){
				cardcompanyStr = str;
			}
		}
		str = resultStr;
		index = str.indexOf("TEL:");
		if(index >= 0 && index + 5 < str.length()){
			str = str.substring(index + 4);
			int end = str.indexOf(char10);
			if(index >= 0 && end > 0){
				str = str.substring(0, end);
				cardtelStr = str;
			}else if(index > 0 && end < 0){
				cardtelStr = str;
			}
		}
		str = resultStr;
		index = str.indexOf("EMAIL:");
		if(index >= 0 && index + 7 < str.length()){
			str = str.substring(index + 6);
			int end = str.indexOf(char10);
			if(index >= 0 && end > 0){
				str = str.substring(0, end);
				cardmailStr = str;
			}else if(index > 0 && end < 0){
				cardmailStr = str;
			}
		}
		str = resultStr;
		index = str.indexOf("URL:");
		if(index >= 0 && index + 5 < str.length()){
			str = str.substring(index + 4);
			int end = str.indexOf(char10);
			if(index >= 0 && end > 0){
				str = str.substring(0, end);
				cardwebStr = str;
			}else if(index > 0 && end < 0){
				cardwebStr = str;
			}
		}
		str = resultStr;
		index = str.indexOf("NOTE:");
		if(index >= 0 && index + 6 < str.length()){
			str = str.substring(index + 5);
			int end = str.indexOf(char10);
			if(index >= 0 && end > 0){
				str = str.substring(0, end);
				cardmarkStr = str;
			}else if(index > 0 && end < 0){
				cardmarkStr = str;
			}
		}
	}
	
	//联系人添加
	private void toSaveContactInfo(){
		ContentValues values = new ContentValues();
		Uri rawContactUri = this.getContentResolver().insert(RawContacts.CONTENT_URI, values);
		// Every Data row below carries this id, which links the rows to the new raw contact.
		long rawContactId = ContentUris.parseId(rawContactUri);
		//联系人名称
		if(ifEmpty(cardnameStr) == false){
			// The ContentValues object is reused, so it is cleared before each row. This keeps
			// columns from the previous row out of the next insert.
			values.clear();
			values.put(StructuredName.RAW_CONTACT_ID, rawContactId); 
			values.put(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE); 
			// The whole card name goes into the given-name column; nothing splits it into parts.
			values.put(StructuredName.GIVEN_NAME, cardnameStr); 
			this.getContentResolver().insert(Data.CONTENT_URI, values);
		}
		//备注信息
		if(ifEmpty(cardmarkStr) == false){
			values.clear();
			values.put(Note.RAW_CONTACT_ID, rawContactId); 
			values.put(Note.MIMETYPE, Note.CONTENT_ITEM_TYPE); 
			values.put(Note.NOTE, cardmarkStr); 
			this.getContentResolver().insert(Data.CONTENT_URI, values);
		}
		//公司职位
		if(ifEmpty(cardpositionStr) == false || ifEmpty(cardcompanyStr) == false){
			values.clear();
			values.put(Organization.RAW_CONTACT_ID, rawContactId); 
			values.put(Organization.MIMETYPE, Organization.CONTENT_ITEM_TYPE); 
			if(ifEmpty(cardpositionStr) == false){
				values.put(Organization.TITLE, cardpositionStr); 
			}
			if(ifEmpty(cardcompanyStr) == false){
				values.put(Organization.COMPANY, cardcompanyStr); 
			}
			values.put(Organization.TYPE, Organization.TYPE_WORK); 
			this.getContentResolver().insert(Data.CONTENT_URI, values); 
		}
		//邮件
		if(ifEmpty(cardmailStr) == false){
			values.clear();
			values.put(Email.RAW_CONTACT_ID, rawContactId); 
			values.put(Email.MIMETYPE, Email.CONTENT_ITEM_TYPE); 
			values.put(Email.DATA1, cardmailStr);
			values.put(Email.TYPE, Email.TYPE_WORK); 
			this.getContentResolver().insert(Data.CONTENT_URI, values);
		}
		//电话号码
		if(ifEmpty(cardtelStr) == false){
			values.clear();
			values.put(Phone.RAW_CONTACT_ID, rawContactId); 
			values.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE); 
			values.put(Phone.NUMBER, cardtelStr);
			// The number is stored as a work mobile type, matching the work types used for the
			// other rows.
			values.put(Phone.TYPE, Phone.TYPE_WORK_MOBILE); 
			this.getContentResolver().insert(Data.CONTENT_URI, values);
		}
		//地址
		if(ifEmpty(cardaddrStr) == false){
			values.clear();
			values.put(StructuredPostal.RAW_CONTACT_ID, rawContactId);
			values.put(StructuredPostal.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
			values.put(StructuredPostal.FORMATTED_ADDRESS, cardaddrStr);
			values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK); 
			this.getContentResolver().insert(Data.CONTENT_URI, values);
		}
		//网址
		if(ifEmpty(cardwebStr) == false){
			values.clear();
			values.put(Website.RAW_CONTACT_ID, rawContactId); 
			values.put(Website.MIMETYPE, Website.CONTENT_ITEM_TYPE); 
			values.put(Website.URL, cardwebStr);
			values.put(Website.TYPE, Website.TYPE_WORK); 
			this.getContentResolver().insert(Data.CONTENT_URI, values);
		}
	}
	//判空
	private boolean ifEmpty(String str){
		if(str == null || str.length() == 0 || "".equals(str)){
			return true;
		}
		if("".equals(str.trim())){
			return true;
		}
		return false;
	}
	
	private String trimSemicolons(String str){
		while(str.endsWith(";")){
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}
	
	//点击按钮监听器
	private class QRCodeResultBtnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Dispatches on the id of the tapped view. Any other id is ignored.
			switch (v.getId()) {
			case R.id.qrcode_result_titlebar_leftBtn:	//返回键
				finish();
				break;

			case R.id.qrcode_result_titlebar_rightBtn:	//分享按钮
				showSharePopwin();
				break;
				
			case R.id.qrcode_result_bottom_btn:	//点击底部按钮
				if(resultType == 3){	//发送短信
					Intent intent=new Intent(Intent.ACTION_SENDTO);
					// Both "smsto:" and "SMSTO:" are 6 characters, so this strips either prefix.
					// For "smsto:10086:hi" the rest is "10086:hi": the recipient is "10086" and
					// the body is "hi". The field keeps the prefix, so a later share, copy or tap
					// uses the original text.
					String qrcodeResultStr = QRCodeResultActivity.this.qrcodeResultStr.substring(6);
					int index = qrcodeResultStr.indexOf(":");
					if(index > 0){
						intent.setData(Uri.parse("smsto:" + qrcodeResultStr.substring(0, index)));
						// The body is attached only when at least one character follows the colon.
						// For "10086:a" (length 7, colon at 5), 5 + 1 < 7 holds, so the body is
						// added.
						if(index + 1 < qrcodeResultStr.length()){
							intent.putExtra("sms_body", qrcodeResultStr.substring(index + 1));
						}
					}else if(index == 0){
						// The colon comes first, so there is no recipient and everything after the
						// colon becomes the message body.
						intent.setData(Uri.parse("smsto:"));
						intent.putExtra("sms_body", qrcodeResultStr.substring(1));
					}else{
						// With no colon, the whole text after the prefix is used as the recipient
						// and no body is set.
						intent.setData(Uri.parse("smsto:" + qrcodeResultStr));
					}
					// If no app handles the Intent, the exception is printed and the screen stays
					// as it is.
					try {
						startActivityForResult(intent, 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(resultType == 4){	//发送邮件	
					Intent intent=new Intent(Intent.ACTION_SENDTO);
					
					
					String str = qrcodeResultStr;
					String mail = "";
					String subject = "";
					String body = "";
					int index = str.indexOf("TO:");
					// The address needs at least two characters after "TO:". Without them the
					// Intent gets a bare "mailto:" with no recipient.
					if(index >= 0 && index + 4 < str.length()){
						str = str.substring(index + 3);
						int end = str.indexOf("SUB:");
						// If "SUB:" follows "TO:" at once (end 0), the address is empty and a bare
						// "mailto:" is used.
						if(index >= 0 && end > 0){
							str = str.substring(0, end);
							mail = trimSemicolons(str);
							intent.setData(Uri.parse("mailto:" + mail));
						}else if(index >= 0 && end < 0){
							mail = trimSemicolons(str);
							intent.setData(Uri.parse("mailto:" + mail));
						}else{
							intent.setData(Uri.parse("mailto:"));
						}
					}else{
						intent.setData(Uri.parse("mailto:"));
					}
					str = qrcodeResultStr;
					index = str.indexOf("SUB:");
					// The subject is read up to "BODY:" when that tag follows it, or to the end of
					// the text otherwise. Trailing semicolons are trimmed either way.
					if(index >= 0 && index + 5 < str.length()){
						str = str.substring(index + 4);
						int end = str.indexOf("BODY:");
						if(index >= 0 && end > 0){
							str = str.substring(0, end);
							subject = trimSemicolons(str);
							intent.putExtra(Intent.EXTRA_SUBJECT,subject);
						}else if(index > 0 && end < 0){
							subject = trimSemicolons(str);
							intent.putExtra(Intent.EXTRA_SUBJECT,subject);
						}
					}
					str = qrcodeResultStr;
					index = str.indexOf("BODY:");
					// The body is everything after "BODY:" without trailing semicolons, provided
					// at least one character follows it.
					if(index >= 0 && index + 6 <= str.length()){
						str = str.substring(index + 5);
						body = trimSemicolons(str);
						intent.putExtra(Intent.EXTRA_TEXT,body); 
					}
					try {
						// Like the SMS case, a failure to start the mail app is printed and
						// otherwise ignored.
						startActivityForResult(intent, 2);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(resultType == 5){	//添加名片
					//保存联系人数据到数据库
					//建立Dialog 显示提示
					showSaveDialog();
					// The provider inserts run off the main thread so they do not block the UI.
					// The result comes back through handler, whose messages run on the main
					// looper. Each tap starts a new thread and inserts another contact; nothing
					// checks for an existing one.
					Thread thread = new Thread(new Runnable() {
						
						@Override
						public void run() {
							toSaveContactInfo();
							handler.sendEmptyMessage(SAVE_SUCCESS);
						}
					});
					thread.start();
				}

				
				break;
			default:
				break;
			}
			
		}
		
	}
	
	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread, where it can dismiss the
	 * dialog and show a toast.
	 */
	private class SaveHandler extends Handler{
		public SaveHandler(Looper mainLooper){
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SAVE_SUCCESS:
				// Dismisses the progress dialog opened by showSaveDialog before the success toast
				// is shown.
				hideSaveDialog();
				AndroidUtil.showShortToast_All(QRCodeResultActivity.this, R.string.qrcode_result_save_success);
				break;

			default:
				break;
			}
			
		}
		
	}
	
	/**
	 * Anchored to the bottom centre of the root view with zero offsets.
	 */
	private void showSharePopwin(){
		sharePopwin = new QRResultShareBottomPopwin(this);
		sharePopwin.showAtLocation(mainView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	//转发扫描结果
	public void shareResult(){
		GlobalData.IS_NEED_GROUP_CHECK = false;
		Intent intent=new Intent();
		intent.setClass(this,AddChatRepostMemberActivity.class);
		intent.putExtra("type", 2);
		intent.putExtra("content", qrcodeResultStr);	
		intent.putExtra("style", 0);
		this.startActivity(intent);
	}
	//发送短信
	public void shareResultBySms(){
		Intent intent=new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("smsto:"));
		intent.putExtra("sms_body", qrcodeResultStr);
		startActivity(intent);
	}

	//复制
	@SuppressWarnings("deprecation")
	public void copyResult(){
		ClipboardManager clipboard =  (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(qrcodeResultStr);
		AndroidUtil.showShortToast_All(this, R.string.qrcode_result_had_be_copy);
	}
	//显示保存dialog
	private void showSaveDialog(){
		if(saveDialog == null){
			saveDialog = new Dialog(this, R.style.myDialogTheme);
			View view=this.getLayoutInflater().inflate(R.layout.menu_refresh_popwin, null);
			
			TextView savePopwinMesTv = (TextView)view.findViewById(R.id.menuRefreshMesTv);
			savePopwinMesTv.setText(R.string.image_in_saving);
			saveDialog.setContentView(view);
			saveDialog.setCancelable(true);
		}
		saveDialog.show();
	}
	//隐藏保存dialog
	private void hideSaveDialog(){
		// Only a dialog that exists and is showing is cancelled, so a message that arrives after
		// the user dismissed it does nothing here.
		if(saveDialog != null && saveDialog.isShowing()){
			saveDialog.cancel();
		}
	}
	

	/**
	 * Adds no cleanup of its own beyond the superclass call.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
	


}
