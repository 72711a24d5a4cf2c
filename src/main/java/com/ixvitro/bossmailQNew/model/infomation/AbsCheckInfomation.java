/*
 * Base for a verification request: it keeps the request record and the applying person, and each
 * subclass decides what reject, apply and agree do. The no-argument constructor leaves both fields
 * null, so getApplier returns null until they are assigned.
 */
package com.ixvitro.bossmailQNew.model.infomation;

import com.ixvitro.bossmailQNew.data.entity.Information;
import com.ixvitro.bossmailQNew.data.entity.Person;

/*
 * 验证信息
 * 
 **/
public abstract class AbsCheckInfomation {
	protected Information infomation;
	protected Person applier; //申请人

  	public AbsCheckInfomation(Information infomation, Person applier) {
		this.infomation = infomation;
		this.applier = applier;
	}

  	public AbsCheckInfomation() {
  		
  	}
  	
	public abstract void reject();
	public abstract void apply(String applyMsg);
	public abstract void agree();
	
	/**
	 * 申请人（对方）
	 * @return
	 */
	public Person getApplier() {
		return applier;
	}


}
