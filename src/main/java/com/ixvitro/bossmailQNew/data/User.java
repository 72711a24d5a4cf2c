/*
 * Holds one contact record as plain strings, with a getter and setter for most fields, and turns
 * part of it into bytes. getBytes writes seventeen fields, id through description, into a
 * SendByteBulider in a fixed order. The old ids, update time, bound email and mobile, alias and
 * domain name are kept only locally and show up in toString. No field is checked or converted
 * before it is written, so the strings that were set are exactly what the builder receives.
 */
package com.ixvitro.bossmailQNew.data;

import com.ixvitro.comm.thread.data.tool.SendByteBulider;

import java.io.IOException;

/**
 * A contact record sent by the server (person or department).
 * All fields are kept as the strings the server sends. type "1" is a department, "2" a normal
 * person and "0" a deleted person.
 */
public class User {

	/**
	 * Id of this record and of its parent record; getBytes sends them as the first two nodes.
	 */
	private String id;
	private String parent_id;
	/**
	 * Earlier values of id and parent_id, filled only through their setters; no getter reads them
	 * and getBytes leaves them out.
	 */
	private String id_old;
	private String parent_id_old;
	private String type;
	private String account;
	private String name;
	private String remark;
	private String avatar;
	private String sex;
	private String post;
	private String email;
	private String address;
	private String mobile;
	private String tel;
	private String country;
	private String province;
	private String city;
	private String description;
	/**
	 * These five fields are stored and printed by toString but are not part of the bytes getBytes
	 * builds.
	 */
	private String update_time;
	private String bindEmail;
	private String bindMobile;
	private String alias;
	private String domain_name;

	/**
	 * The node order is the layout the server reads for a contact update (command 11).
	 */
	public byte[] getBytes() throws IOException {
		// Every field is a String, so each call adds one string node; the receiver must read them
		// back in exactly this order, and moving, adding or dropping a line changes the layout it
		// parses.
		SendByteBulider builder = new SendByteBulider();
		builder.addNode(id);
		builder.addNode(parent_id);
		builder.addNode(type);
		builder.addNode(account);
		builder.addNode(name);
		builder.addNode(remark);
		builder.addNode(avatar);
		builder.addNode(sex);
		builder.addNode(post);
		builder.addNode(email);
		builder.addNode(address);
		builder.addNode(mobile);
		builder.addNode(tel);
		builder.addNode(country);
		builder.addNode(province);
		builder.addNode(city);
		// description is the last node, so every field declared after it stays off the wire.
		builder.addNode(description);
		return builder.getBytes();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	/**
	 * id_old and parent_id_old have setters only, so toString is the only place their values come
	 * back out.
	 */
	public void setId_old(String id_old) {
		this.id_old = id_old;
	}

	public void setParent_id_old(String parent_id_old) {
		this.parent_id_old = parent_id_old;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getBindEmail() {
		return bindEmail;
	}

	public void setBindEmail(String bindEmail) {
		this.bindEmail = bindEmail;
	}

	public String getBindMobile() {
		return bindMobile;
	}

	public void setBindMobile(String bindMobile) {
		this.bindMobile = bindMobile;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDomain_name() {
		return domain_name;
	}

	public void setDomain_name(String domain_name) {
		this.domain_name = domain_name;
	}

	@Override
	public String toString() {
		// Prints all 24 fields, including the ones getBytes does not send, which makes it handy
		// for comparing a stored record with what was serialized.
		return "User [id=" + id + ", parent_id=" + parent_id + ", id_old=" + id_old + ", parent_id_old="
				+ parent_id_old + ", type=" + type + ", account=" + account + ", name=" + name + ", remark="
				+ remark + ", avatar=" + avatar + ", sex=" + sex + ", post=" + post + ", email=" + email
				+ ", address=" + address + ", mobile=" + mobile + ", tel=" + tel + ", country=" + country
				+ ", province=" + province + ", city=" + city + ", description=" + description
				+ ", update_time=" + update_time + ", bindEmail=" + bindEmail + ", bindMobile=" + bindMobile
				+ ", alias=" + alias + ", domain_name=" + domain_name + "]";
	}
}
