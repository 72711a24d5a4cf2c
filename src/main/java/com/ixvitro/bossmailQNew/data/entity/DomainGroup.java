package com.ixvitro.bossmailQNew.data.entity;

import java.util.Date;

//域分组
public class DomainGroup {
	public long gId;//分组id
	public String name;//分组名称
	public String remark;//分组描述
	public Date updateTime;//时间戳
	
	/**
	 * Not created here, so it stays null until assigned.
	 */
	public Domain[] domains;
}
