/*
 * Holds a contact's profile fields and works out the name to show for that contact. Both name
 * methods ask AddressBookManager whether the id belongs to a friend. If it does, they overwrite
 * the stored remark with the manager's remark before choosing between remark, nickname and
 * username. getShowname always recomputes the name and never reads the showname field that
 * setShowname writes.
 */
package com.landevik.rudder.entity;

import android.text.TextUtils;

import com.landevik.rudder.manager.AddressBookManager;

import java.io.Serializable;

public class ContactInformation implements Serializable{

	private String nickname;//用户昵称
	private Integer contactGroupId;//用户组ID
	private String username;
	private String portrait;
	private String remark;
	private String contactGroupName;
	private String gender;
	private String address;
	private String sign; //个性签名
	private String spaceportrait;//空间的照片
	private String sortLetters;//显示数据拼音的首字母
	private boolean isSelsected;
	private int contactId;

	private Integer id;//用户ID

	private String showname; //显示的名称

	/**
	 * A null id skips the friend lookup and returns username even when a remark or nickname is
	 * set. Otherwise the first non-empty value of remark, nickname and username wins; for example,
	 * an empty remark and nickname "abc" give "abc".
	 */
	public String getShowname() {
		String showname;
		if (id == null){
			showname = username;
		}else {
			// This stores the manager's remark in the field, so the change outlasts the call and
			// getRemark returns it afterwards.
			if(AddressBookManager.getInstance().isFriend(this.id)){
				remark = AddressBookManager.getInstance().getRemark(this.id);
			}
			if (!TextUtils.isEmpty(remark)){
				showname = remark;
			}else if (!TextUtils.isEmpty(nickname)){
				showname = nickname;
			}else {
				showname = username;
			}
		}
		return showname;
	}

	/**
	 * Unlike getShowname, this has no null-id branch, so the id is passed to isFriend as it is.
	 */
	public String getPersonalShowname(){
		String personShow = "";
		if(AddressBookManager.getInstance().isFriend(this.id)){
			remark = AddressBookManager.getInstance().getRemark(this.id);
		}
		if(!TextUtils.isEmpty(remark)){
			// With a remark the result is remark(昵称：nickname); without a nickname it is the
			// remark alone.
			personShow = TextUtils.isEmpty(nickname) ? remark : remark + "(昵称：" + nickname +")";
		}else {
			// With no remark, a non-empty nickname is used; otherwise the username is returned.
			if (!TextUtils.isEmpty(nickname)){
				personShow = nickname;
			}else {
				personShow = username;
			}
		}
		return personShow;
	}

	public void setShowname(String showname) {
		this.showname = showname;
	}

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public String getSpaceportrait() {
		return spaceportrait;
	}

	public void setSpaceportrait(String spaceportrait) {
		this.spaceportrait = spaceportrait;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public boolean isSelsected() {
		return isSelsected;
	}

	public void setSelsected(boolean selsected) {
		this.isSelsected = selsected;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getContactGroupId() {
		return contactGroupId;
	}

	public void setContactGroupId(Integer contactGroupId) {
		this.contactGroupId = contactGroupId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getContactGroupName() {
		return contactGroupName;
	}

	public void setContactGroupName(String contactGroupName) {
		this.contactGroupName = contactGroupName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

}
