/*
 * Carries the edited profile fields through a send and applies them to the cache only on success.
 * On success, PersonCache.updatePersonByPersonInfo receives the captured values and then message
 * 150 is posted. On failure only 151 is posted, and the cache keeps its old values.
 */
package com.ixvitro.bossmailQNew.activity.perInfo;

import android.os.Handler;

import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.comm.thread.data.IMessageCallBack;

public class MyInfoMessageCallback implements IMessageCallBack {

	private PersonInfo personInfo;
	private String name;
	private String remark;
	private String headPic;
	private short sex;
	private String post;
	private String email;
	private String mobile;
	private String tel;
	private Handler handler;
	
	public MyInfoMessageCallback(PersonInfo personInfo, String name, String remark, String headPic, short sex, String post, String email, String mobile, String tel, Handler handler) {
		this.personInfo = personInfo;
		this.name = name;
		this.remark = remark;
		this.headPic = headPic;
		this.sex = sex;
		this.post = post;
		this.email = email;
		this.mobile = mobile;
		this.tel = tel;
		this.handler = handler;
	}
	
	@Override
	public void doSendSuccess(byte[] result) {
		// The cache is updated before the message is sent, so the handler already sees the new
		// values when it reacts to 150.
		PersonCache.updatePersonByPersonInfo(personInfo,name,remark,headPic,sex,post,email,mobile,tel);
		handler.sendEmptyMessage(150);
	}

	@Override
	public void doSendFailure() {
		handler.sendEmptyMessage(151);
	}

	@Override
	public void handleResult(byte[] result) {
		
	}

}
