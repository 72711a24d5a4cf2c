/*
 * Builds a command-11 packet that updates a person's card: edited values come from the
 * constructor, while ids, account and the address fields are taken unchanged from the given
 * PersonInfo.
 */
package com.ixvitro.bossmailQNew.data;

import com.ixvitro.bossmailQNew.activity.perInfo.PersonInfo;
import com.ixvitro.comm.thread.data.SendPacket;
import com.ixvitro.comm.thread.data.tool.SendByteBulider;

import java.io.IOException;

/**
 *  <b>注意：</b>该类为修改名片信息
 */

public class sendEditMyCardMsg extends SendPacket {
	
	private PersonInfo personInfo;
	private String name;
	private String remark;
	private String headPic;
	private short sex;
	private String post;
	private String email;
	private String mobile;
	private String tel;
	/**
	 * personInfo and its person and contact must be non-null by the time getBytes runs.
	 */
	public sendEditMyCardMsg(PersonInfo personInfo,String name,String remark,String headPic,short sex
			,String post,String email,String mobile,String tel) {
		this.personInfo=personInfo;
		// mCmd is the inherited command field that marks this packet as a card edit.
		mCmd=11;
		this.name=name;
		this.remark=remark;
		this.headPic=headPic;
		this.sex=sex;
		this.post=post;
		this.email=email;
		this.mobile=mobile;
		this.tel=tel;
	}

	@Override
	public byte[] getBytes() throws IOException {
		// The addNode order fixes the field order of the packet; numbers are sent as decimal
		// strings, and moving one call shifts every field after it.
		SendByteBulider builder = new SendByteBulider();
		builder.addNode(String.valueOf(personInfo.person.personId));
		builder.addNode(String.valueOf(personInfo.person.deptId));
		builder.addNode(String.valueOf(personInfo.person.type));
		builder.addNode(personInfo.person.account);
		builder.addNode(name);
		builder.addNode(remark);
		builder.addNode(headPic);
		builder.addNode(String.valueOf(sex));
		builder.addNode(post);
		builder.addNode(email);
		builder.addNode(personInfo.contact.address);
		builder.addNode(mobile);
		builder.addNode(tel);
		builder.addNode(personInfo.contact.country);
		builder.addNode(personInfo.contact.provice);
		builder.addNode(personInfo.contact.city);
		builder.addNode(personInfo.contact.desp);
		return builder.getBytes();
	}

	public PersonInfo getPersonInfo() {
		return personInfo;
	}

	public void setPersonInfo(PersonInfo personInfo) {
		this.personInfo = personInfo;
	}

}
