package com.landevik.rudder.entity;

import android.text.TextUtils;

/**
 * 登录用户的资料（UserInfo.user），由登录返回的JSON解析。
 */
public class RudderUser {
	private Integer id;
	private String username;
	private String nickname;
	private String portrait;
	private String address;
	private String phone;
	private String mail;
	private String sign;//个性签名
	private String signature;//手写签名图片地址
	private String labels;//逗号分隔
	private String loginname;
	private String encryptedpassword;
	private String spaceportrait;//空间封面
	private Byte gender;
	private String birthday;
	private String available;

	public Integer getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getLabels() {
		return labels;
	}

	public void setLabels(String labels) {
		this.labels = labels;
	}

	public String getLoginname() {
		return loginname;
	}

	public String getEncryptedpassword() {
		return encryptedpassword;
	}

	public void setEncryptedpassword(String encryptedpassword) {
		this.encryptedpassword = encryptedpassword;
	}

	public String getSpacePortrait() {
		return spaceportrait;
	}

	public void setSpacePortrait(String spaceportrait) {
		this.spaceportrait = spaceportrait;
	}

	public Byte getGender() {
		return gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getAvailable() {
		return available;
	}

	/**
	 * 显示名：有昵称用昵称，否则用用户名
	 */
	public String getUserShowName() {
		return !TextUtils.isEmpty(nickname) ? nickname : username;
	}

	/**
	 * 转成联系人信息；id由调用者设置
	 */
	public ContactInformation getContactInformation() {
		ContactInformation c = new ContactInformation();
		c.setUsername(username);
		c.setNickname(nickname);
		c.setPortrait(portrait);
		c.setAddress(address);
		c.setSign(sign);
		c.setSpaceportrait(spaceportrait);
		c.setGender(gender == null ? null : String.valueOf(gender));
		return c;
	}
}
