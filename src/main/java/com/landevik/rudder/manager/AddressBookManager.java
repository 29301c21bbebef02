/*
 * Holds an in-memory address book of contact groups, contacts, contacts bucketed per contact
 * group, chat groups with their member lists, and institutions, all parsed with Gson from JSON
 * strings kept in Preferences. The single instance parses the cached JSON in its constructor, so
 * lookups work before any network call. updateAddressBook posts the stored token to the server for
 * each list, writes each non-empty "data" string back to Preferences and re-parses it, so
 * Preferences holds the source and the fields are views derived from it. The other methods are
 * lookups over these lists, or blocking form POSTs that report the server's "code" and leave the
 * local lists unchanged until the next update.
 */
package com.landevik.rudder.manager;

import android.text.TextUtils;

import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.app.RudderApp;
import com.landevik.rudder.entity.CollectionInstitution;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.ContactsGroupInfo;
import com.landevik.rudder.entity.GroupInfo;
import com.landevik.util.LogUtil;
import com.landevik.util.NetUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONObject;

/**
 * 通讯录工具类，本地数据管理，网络数据交换
 */
public class AddressBookManager {
	
	/**
	 * Read once when the class loads: the "rudder.host" system property, with the given fallback,
	 * and every request address below is built from it.
	 */
	private static String host=System.getProperty("rudder.host", "203.0.113.14");
	
	/**
	 * Base address assembled from host at class load; the request methods below build their own
	 * full addresses.
	 */
	private static String Url = "http://"+host+":8080/rudder/";
	
	/**
	 * Parsed contact groups; null whenever the cached JSON is empty.
	 */
	private List<ContactsGroupInfo> contactsGroupInfos;
	
	/**
	 * Flat list of every contact; null whenever the cached contact JSON is empty.
	 */
	private List<ContactInformation> contactsList;
	
	/**
	 * Contacts split by contact group, where bucket i holds the contacts whose contact group id
	 * equals contactsGroupInfos.get(i).getId(); null when either contacts or groups are missing.
	 */
	private List<List<ContactInformation>> contactInformationLists;
	
	/**
	 * Parsed chat groups; index i here lines up with index i of groupMemberLists.
	 */
	private List<GroupInfo> groupInfos;
	
	/**
	 * Member list per chat group, aligned by position with groupInfos because
	 * updateGroupMemberList writes one inner array per group in the same order.
	 */
	private List<List<ContactInformation>> groupMemberLists;
	
	private List<CollectionInstitution> institutions;
	
	/**
	 * Created eagerly, so the constructor reads Preferences the first time the class is touched.
	 */
	private static AddressBookManager instance = new AddressBookManager();
	
	/**
	 * The order matters: initContactLists buckets contacts against contactsGroupInfos, so the
	 * contact groups must be parsed first; initGroupList in turn parses the member lists.
	 */
	private AddressBookManager(){
		initContactGroupList();
		initContactLists();
		initGroupList();
		initInstitutionList();
	}
	//获取AdderssBookManager实例
	public static AddressBookManager getInstance(){
		return instance;
	}
	
	
	
	/**
	 * Each step catches its own failures, so one failed list does not stop the rest; the contact
	 * groups refresh before the contacts so that bucketing uses the new groups, and if that
	 * refresh fails the contacts are bucketed against the older cached groups.
	 */
	public void updateAddressBook(){
		updateContactGroupList(Preferences.getToken());
		updateContactList(Preferences.getToken());
		updateGroupList(Preferences.getToken());
		updateIntitutionList(Preferences.getToken());	
	}
	
	public List<ContactsGroupInfo> getContactGroupList(){
		
		return this.contactsGroupInfos;
		
	}
	
	public List<List<ContactInformation>> getContactLists(){
		
		return contactInformationLists;
	}
	
	
	public List<ContactInformation> getContactList(){
		
		return contactsList;
	}
	
	/**
	 * 根据关键字搜索联系人（用户名、昵称、备注、显示名）
	 * @param number 搜索关键字
	 * @return search 返回联系人数据
	 */
	public List<ContactInformation> getContactList(String number){
		
		// Always returns a list, empty rather than null, when the keyword is empty or no contacts
		// are loaded.
		List<ContactInformation> search = new ArrayList<ContactInformation>();
		
		if(!TextUtils.isEmpty(number) && contactsList != null){
			// The else-if chain stops at the first field that matches, so each contact is added at
			// most once; matching is a case-sensitive substring test, so keyword "13" matches
			// username "lee13" but "LEE" does not match "lee".
			for(ContactInformation contactInformation:contactsList){
				if(!TextUtils.isEmpty(contactInformation.getUsername())&&contactInformation.getUsername().contains(number)){
					search.add(contactInformation);
				}else if(!TextUtils.isEmpty(contactInformation.getUsername())&&contactInformation.getUsername().contains(number)){
					search.add(contactInformation);
				}else if(!TextUtils.isEmpty(contactInformation.getNickname())&&contactInformation.getNickname().contains(number)){
					search.add(contactInformation);
				}else if(!TextUtils.isEmpty(contactInformation.getRemark())&&contactInformation.getRemark().contains(number)){
					search.add(contactInformation);
				}else if(!TextUtils.isEmpty(contactInformation.getShowname())&&contactInformation.getShowname().contains(number)){
					search.add(contactInformation);
				}
			}
		}
		return search;
	}
	
	public List<GroupInfo> getGroupList(){
		
		return groupInfos;
	}
	
	public List<List<ContactInformation>> getGroupMemberLists(){
		
		return groupMemberLists;
	}
	
	
	
	/**
	 * 根据群组ID获得该群组的成员列表
	 * @param groupId 群组id
	 * @return
	 */
	public List<ContactInformation> getGroupMemberListById(int groupId){
		// Stays null when the lists are not loaded, the id is unknown, or the group's index is
		// past the end of groupMemberLists.
		List<ContactInformation> groupMemberList = null;
		if (groupInfos!=null&&groupMemberLists!=null) {
			for (int i = 0; i < groupInfos.size(); i++) {
				// There is no break, so if two groups share an id the later one's members win; the
				// size check keeps a short member list from throwing IndexOutOfBoundsException.
				if (groupInfos.get(i).getId() == groupId && i < groupMemberLists.size()) {
					groupMemberList = groupMemberLists.get(i);
				}
			}
		}
		return groupMemberList;
	}
	
	
	/**
	 * 根据群组的id获得群组里所有成员的头像列表
	 * @param groupId
	 * @return
	 */

	public List<String> getGroupMemberPortraitListById(int groupId){
		// Null, not empty, when getGroupMemberListById finds nothing; otherwise one entry per
		// member in member order, including any empty portrait value.
		List<String> portraitUrls = null;
		List<ContactInformation> groupMemberList = getGroupMemberListById(groupId);
		if (groupMemberList!=null) {
			portraitUrls = new ArrayList<String>();
			for (int i = 0; i < groupMemberList.size(); i++) {
				portraitUrls.add(groupMemberList.get(i).getPortrait());
			}
		}
		
		return portraitUrls;
	}
	
	public List<CollectionInstitution> getInstituionList(){
		
		return institutions;
	}
	
	
	/**
	 * 根据群组ID，返回群组信息
	 * @param groupId 群组id
	 * @return GroupInfo 返回群组信息，为空则查无此人
	 */
	public GroupInfo getGroupInfo(int groupId){
		// Linear scan returning the first group with this id; null when the list is not loaded or
		// nothing matches.
		if (groupInfos!=null) {
			for (int i = 0; i < groupInfos.size(); i++) {
				if (groupId == groupInfos.get(i).getId()) {
					return groupInfos.get(i);
				}
			}
		}else{
			
			return null;
			
		}
		
		return null;
		
	}

	
	/**
	 * 根据用户id，获得该用户的联系人信息
	 * @param userId 联系人id
	 * @return ContactInformation 返回该联系人信息
	 */
	public ContactInformation getContactInformation(int userId){
		// Linear scan by id over the flat contact list; the first match wins, and null means not
		// loaded or not a contact.
		if (contactsList!=null) {
			for (int i = 0; i < contactsList.size(); i++) {
				if (userId == contactsList.get(i).getId() ) {
					return contactsList.get(i);
				}
			}
		}else{
			
			return null;
			
		}
		
		return null;
	}
	/**
	 * 根据用户ID，获得备注信息
	 * @param userId 用户ID
	 * @return remark 返回备注
	 */
	public String getRemark(int userId){
		if (contactsList!=null) {
			for (int i = 0; i < contactsList.size(); i++) {
				if (userId == contactsList.get(i).getId() ) {
					String remark = contactsList.get(i).getRemark();
					return remark;
				}
			}
		}else{
			
			return null;
			
		}
		
		return null;
		
	}
	/**
	 * 根据用户ID，获得用户的头像和联系人名字
	 * @param userId 用户ID
	 * @return user:Map数据结构，包含头像和用户名字
	 */
	public Map<String, String> getNameAndPortrait(int userId){
		// Display name prefers the remark and falls back to the nickname: a remark of "" with
		// nickname "Lee" gives userName "Lee". The map uses the keys "userName" and "portrait";
		// null means not loaded or not found.
		if(contactsList != null){
			Map<String,String> user = new HashMap<String,String>();
			for (int i = 0; i < contactsList.size(); i++) {
				if (userId == contactsList.get(i).getId() ) {
					String userName;
					if(!TextUtils.isEmpty(contactsList.get(i).getRemark())){
						userName = contactsList.get(i).getRemark();
					}else{
						userName = contactsList.get(i).getNickname();
					}
					user.put("userName", userName);
					user.put("portrait", contactsList.get(i).getPortrait());
					return user;
				}
			}
		}else{
			return null;
		}
		return null;
		
	}
	
	
	/**
	 * 根据一组用户id获得该用户组的联系人信息
	 * @param contactIdList 联系人id列表
	 * @return List<ContactInformation> 返回该联系人信息列表
	 */
	public List<ContactInformation> getContactsListByIds(ArrayList<Integer> contactIdList){
		// Returns null rather than an empty list when contacts are not loaded or the id list is
		// null; ids with no matching contact are skipped, and the result follows the order of
		// contactIdList.
		List<ContactInformation> mContactInformations = new ArrayList<ContactInformation>();
		if (contactsList != null && contactIdList != null) {
			for (int i = 0; i < contactIdList.size(); i++) {
				// Each id costs a full scan of contactsList, so the work grows with ids times
				// contacts.
				ContactInformation contactInformation = getContactInformation(contactIdList.get(i));
				if (contactInformation!=null) {
					mContactInformations.add(contactInformation);
				}
			}
		}else{
			mContactInformations = null;
		}
		return mContactInformations;
	}
	

	/**
	 * 根据用户ID判断该用户是否为本人的好友
	 * @param userId 放松消息的用户ID
	 * @return true/false 用户是否为本人的好友
	 */
	public boolean isFriend(int userId){
		// Friendship here means only that the id is present in the locally cached contact list, so
		// it reflects the last successful update.
		if (contactsList!=null) {
			for (int i = 0; i < contactsList.size(); i++) {
				if (userId == contactsList.get(i).getId() ) {
					return true;
				}
			}
		}else{
			
			return false;
			
		}
		return false;
	}
	
	/**
	 * Same request pattern as the other server calls: a form POST carrying the token as "UUID",
	 * true only when the JSON "code" is "200". Any exception, including a non-JSON body or a
	 * missing "code", yields false.
	 */
	public boolean addContactGroup(String token,String name){
		
		HttpClient client = new HttpClient();  
		// Encodes the form body as UTF-8 so names outside ASCII reach the server intact.
		client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
		String Url = "http://"+host+":8080/rudder//contact/addContactGroup.action";
		PostMethod method = new PostMethod(Url);
		NameValuePair[] data ={new NameValuePair("UUID",token),new NameValuePair("name",name)};
		method.setRequestBody(data);
		boolean result;
		try {
			client.executeMethod(method);
			String jsonString = method.getResponseBodyAsString();
			JSONObject jsonObject = new JSONObject(jsonString);
			String msg = jsonObject.getString("code");
			if (msg.equals("200")) {
				result=true;
			}else{
				result = false;
			}

		} catch (Exception e) {
			result = false;
			
		} finally {
			// Runs on success and failure alike so that the connection is handed back.
			method.releaseConnection();
		}
		
		return result;
	}
	
	/**
	 * Sends the id as "contactGroupId"; on success the local lists keep the group until the next
	 * updateAddressBook.
	 */
	public boolean deleteContactGroup(String token,int groupId){
		
		HttpClient client = new HttpClient();  
		client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
		String Url = "http://"+host+":8080/rudder//contact/deleteContactGroup.action";
		PostMethod method = new PostMethod(Url);
		NameValuePair[] data ={new NameValuePair("UUID",token),new NameValuePair("contactGroupId",String.valueOf(groupId))};
		method.setRequestBody(data);
		boolean result;
		try {
			client.executeMethod(method);
			String jsonString = method.getResponseBodyAsString();
			JSONObject jsonObject = new JSONObject(jsonString);
			String msg = jsonObject.getString("code");
			if (msg.equals("200")) {
				result=true;
			}else{
				result = false;
			}

		} catch (Exception e) {
			result = false;
			
		} finally {
			method.releaseConnection();
		}
		
		return result;
	}
	
	/**
	 * Sends "contactGroupId" and "newName"; the local group name stays old until the next refresh.
	 */
	public boolean changeContactGroupName(String token,int contactGroupId,String newName){
		boolean result;
		HttpClient client = new HttpClient();
		client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
		String Url = "http://"+host+":8080/rudder//contact/updateContactGroup.action";
		PostMethod method = new PostMethod(Url);
		
		NameValuePair[] data ={new NameValuePair("UUID",token),new NameValuePair("contactGroupId",contactGroupId+""),new NameValuePair("newName",newName)};
		method.setRequestBody(data);
		
		try {
			client.executeMethod(method);
			String jsonString = method.getResponseBodyAsString();
			JSONObject jsonObject = new JSONObject(jsonString);
			String msg = jsonObject.getString("code");
			if (msg.equals("200")) {
				result=true;
			}else{
				result = false;
			}
			
		} catch (Exception e) {
			result = false;
			
			
		} finally {
			method.releaseConnection();
		}

		return result;
		
		
	}
	
	/**
	 * 根据用户的用户名或者手机号查找一个用户身份
	 */
	public String getContact(String token,String userName,String phone){
		
		// Returns the server's raw "data" string for the caller to parse; null when the network
		// state is 0, which skips the request, or when the request or parse fails.
		String msg = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {  
			HttpClient client = new HttpClient();  
			client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			String Url = "http://"+host+":8080/rudder/friend/getUserBySearch.action";
			PostMethod method = new PostMethod(Url);
			NameValuePair[] data ={new NameValuePair("UUID",token),new NameValuePair("username",userName),new NameValuePair("phone",phone)};
			method.setRequestBody(data);
			try {
				client.executeMethod(method);
				String jsonString = method.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(jsonString);
				msg = jsonObject.getString("data");
			} catch (Exception e) {
				LogUtil.e(AddressBookManager.class, "fail to get safe messages:"+e.toString());
			} finally {
				method.releaseConnection();
			}
			
		}
		return msg;
	}
	
	/**
	 * 删除好友
	 * @param userId 删除好友的ID
	 * @param token 相应的token
	 * @return true 删除成功 false 删除失败
	 */
	public boolean deleteContact(String token,int userId){
		// Starts false, so with a network state of 0 no request is made and false is returned.
		boolean result = false;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {  
			HttpClient client = new HttpClient();  
			client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			String Url = "http://"+host+":8080/rudder/friend/deleteFriend.action";
			PostMethod method = new PostMethod(Url);
			NameValuePair[] data ={new NameValuePair("UUID",token),new NameValuePair("deleteId",String.valueOf(userId))};
			method.setRequestBody(data);
			try {
				client.executeMethod(method);
				String jsonString = method.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(jsonString);
				String msg = jsonObject.getString("code");
				// On success the contact stays in contactsList, and isFriend keeps returning true,
				// until the next updateAddressBook.
				if (msg.equals("200")) {
					result=true;
				}else{
					result = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result=false;
			} finally {
				method.releaseConnection();
			}
		}
		return result;
	}
	
	
	
	/**
	 * No network-state check here, so an offline device surfaces as an exception caught below and
	 * reported as false.
	 */
	public boolean moveContactGroup(String token,int contactId,int newGroupId){
		boolean result;
		HttpClient client = new HttpClient();
		client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
		String Url = "http://"+host+":8080/rudder/contact/moveContact.action";
		PostMethod method = new PostMethod(Url);
		NameValuePair[] data ={new NameValuePair("UUID",token),new NameValuePair("contactId",contactId+""),new NameValuePair("newGroupId",newGroupId+"")};
		method.setRequestBody(data);
		
		try {
			client.executeMethod(method);
			String jsonString = method.getResponseBodyAsString();
			JSONObject jsonObject = new JSONObject(jsonString);
			String msg = jsonObject.getString("code");
			if (msg.equals("200")) {
				result=true;
			}else{
				result = false;
			}
			
		} catch (Exception e) {
			result = false;
					
		} finally {
			method.releaseConnection();
		}
		return result;
	}
	

	/**
	 * 对用户设置备注
	 * @param userId 要设置备注的用户的id
	 * @param name 要设置的备注名字
	 * @return code 返回的code，如果返回200则成功更新该用户备注
	 */
	public String setRemark(String token,String userId,String name){
		// Returns the server's "code" as text rather than a boolean; callers compare it with
		// "200". Null means offline or failure.
		String msg = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {  
			HttpClient client = new HttpClient();  
			client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			String Url = "http://"+host+":8080/rudder//contact/setRemark.action";
			PostMethod method = new PostMethod(Url);
			NameValuePair[] data ={new NameValuePair("UUID",token),new NameValuePair("userId",userId),new NameValuePair("name",name)};
			method.setRequestBody(data);
			try {
				client.executeMethod(method);
				String jsonString = method.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(jsonString);
				msg = jsonObject.getString("code");
			} catch (Exception e) {
				LogUtil.e(AddressBookManager.class, "设置备注失败");
			} finally {
				method.releaseConnection();
			}
			
		}
		return msg;
	}
	
	/**
	 * The name is sent as "groupname" and des as "description".
	 */
	public boolean creatGroup(String token,String name,String des){
		boolean result;
		HttpClient client = new HttpClient();
		client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
		String Url = "http://"+host+":8080/rudder/groupmanagement/saveGroup.action";
		PostMethod method = new PostMethod(Url);
		NameValuePair[] data ={new NameValuePair("UUID",token),new NameValuePair("description",des),new NameValuePair("groupname",name)};
		method.setRequestBody(data);
		
		try {
			client.executeMethod(method);
			String jsonString = method.getResponseBodyAsString();
			JSONObject jsonObject = new JSONObject(jsonString);
			String msg = jsonObject.getString("code");
			if (msg.equals("200")) {
				result=true;
			}else{
				result = false;
			}
			
		} catch (Exception e) {
			result = false;
					
		} finally {
			method.releaseConnection();
		}
		return result;
	}
	
	/**
	 * Overloads the local getGroupInfo(int) with a server query that returns the raw "data"
	 * string, or null on any failure.
	 */
	public String getGroupInfo(String token,int groupId){
		HttpClient client = new HttpClient();
		client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
		String Url = "http://"+host+":8080/rudder/groupmanagement/selectGroup.action";
		PostMethod method = new PostMethod(Url);
		NameValuePair[] data ={new NameValuePair("UUID",token),new NameValuePair("groupId",String.valueOf(groupId))};
		method.setRequestBody(data);
		String msg = null;
		
		try {
			client.executeMethod(method);
			String jsonString = method.getResponseBodyAsString();
			JSONObject jsonObject = new JSONObject(jsonString);
			msg = jsonObject.getString("data");
		} catch (Exception e) {
			LogUtil.e(AddressBookManager.class, "fail to get group info:"+e.toString());
			
					
		} finally {
			method.releaseConnection();
		}
		return msg;
		
	}
	
	/**
	 * Deletes on the server only; groupInfos and groupMemberLists keep the group until
	 * updateGroupList runs.
	 */
	public boolean deleteGroup(String token,int groupId){
		boolean result;
		HttpClient client = new HttpClient();  
		client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
		String Url = "http://"+host+":8080/rudder/groupmanagement/deleteGroup.action";
		PostMethod method = new PostMethod(Url);
		NameValuePair[] data ={new NameValuePair("UUID",token),new NameValuePair("groupId",String.valueOf(groupId))};
		method.setRequestBody(data);
		
		try {
			client.executeMethod(method);
			String jsonString = method.getResponseBodyAsString();
			JSONObject jsonObject = new JSONObject(jsonString);
			String msg = jsonObject.getString("code");
			if (msg.equals("200")) {
				result=true;
			}else{
				result = false;
			}
			
		} catch (Exception e) {
			result = false;
					
		} finally {
			method.releaseConnection();
		}
		
		return result;
		
	}
	
	/**
	 * userIds is passed unchanged as the single "userId" field, so its format is whatever the
	 * caller and server agree on.
	 */
	public boolean deleteGroupMember(String token,int groupId,String userIds){
		boolean result;
		HttpClient client = new HttpClient();  
		client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
		String Url = "http://"+host+":8080/rudder/groupmember/deleteMember.action";
		PostMethod method = new PostMethod(Url);
		NameValuePair[] data ={new NameValuePair("UUID",token),new NameValuePair("groupId",String.valueOf(groupId)),new NameValuePair("userId",userIds)};
		method.setRequestBody(data);
		
		try {
			client.executeMethod(method);
			String jsonString = method.getResponseBodyAsString();
			JSONObject jsonObject = new JSONObject(jsonString);
			String msg = jsonObject.getString("code");
			if (msg.equals("200")) {
				result=true;
			}else{
				result = false;
			}
			
		} catch (Exception e) {
			result = false;
					
		} finally {
			method.releaseConnection();
		}
		
		return result;
	}
	
/**
 * Mirrors deleteGroupMember against the save endpoint, sending the same three fields.
 */
public boolean addGroupMember(String token,int groupId,String userIds){
		
		boolean result;
		HttpClient client = new HttpClient();  
		client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
		String Url = "http://"+host+":8080/rudder/groupmember/saveMember.action";
		PostMethod method = new PostMethod(Url);
		NameValuePair[] data ={new NameValuePair("UUID",token),new NameValuePair("groupId",String.valueOf(groupId)),new NameValuePair("userId",userIds)};
		method.setRequestBody(data);
		
		try {
			client.executeMethod(method);
			String jsonString = method.getResponseBodyAsString();
			JSONObject jsonObject = new JSONObject(jsonString);
			String msg = jsonObject.getString("code");
			if (msg.equals("200")) {
				result=true;
			}else{
				result = false;
			}
			
		} catch (Exception e) {
			
			result=false;
			
					
		} finally {
			method.releaseConnection();
		}
		
		
		return result;
	}
	
	
	//更新通信录群组列表
	private void updateContactGroupList(String token){
		
		// A network state of 0 skips the refresh and keeps the cached lists.
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {  
			HttpClient client = new HttpClient();  
			client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			String Url = "http://"+host+":8080/rudder/contact/getContactGroupList.action";
			PostMethod method = new PostMethod(Url);
			NameValuePair[] data ={new NameValuePair("UUID",token)};
			method.setRequestBody(data);
			try {
				client.executeMethod(method);
				String jsonString = method.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(jsonString);
				String msg = jsonObject.getString("code");
				if (msg.equals("200")) {
					String json = jsonObject.getString("data");
					if(!TextUtils.isEmpty(json)){
						// The JSON is saved before re-parsing, so the new list survives a restart;
						// an empty "data" leaves the old cache in place. This does not rebuild
						// contactInformationLists, which happens when updateContactList re-runs
						// initContactLists.
						Preferences.setContactGroupList(json);
						initContactGroupList();
					}
				}
				
			} catch (Exception e) {
				LogUtil.e(AddressBookManager.class, "更新通讯录分组失败");
			} finally {
				method.releaseConnection();
			}
			
		}
	}
	
	//更新通信录列表
	private void updateContactList(String token){
		
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {  
			HttpClient client = new HttpClient();  
			client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			String Url = "http://"+host+":8080/rudder/contact/getAllContactList.action";
			PostMethod method = new PostMethod(Url);
			NameValuePair[] data ={new NameValuePair("UUID",token)};
			method.setRequestBody(data);
			try {
				client.executeMethod(method);
				String jsonString = method.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(jsonString);
				String msg = jsonObject.getString("code");
				if (msg.equals("200")) {
					String json = jsonObject.getString("data");
					if(!TextUtils.isEmpty(json)){
						Preferences.setContactList(json);
						// Re-parsing also rebuilds the per-group buckets against the current
						// contactsGroupInfos.
						initContactLists();
					}
				}
			
			} catch (Exception e) {
				LogUtil.e(AddressBookManager.class, "更新通讯录列表失败");
			} finally {
				method.releaseConnection();
			}
			
		}
	}
	
	//更新群组列表
	private void updateGroupList(String token){
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {  
			HttpClient client = new HttpClient();  
			client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			String Url = "http://"+host+":8080/rudder/contact/getGroupList.action";
			PostMethod method = new PostMethod(Url);
			NameValuePair[] data ={new NameValuePair("UUID",token)};
			method.setRequestBody(data);
			try {
				client.executeMethod(method);
				String jsonString = method.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(jsonString);
				String msg = jsonObject.getString("code");
				if (msg.equals("200")) {
					String json = jsonObject.getString("data");
					if(!TextUtils.isEmpty(json)){
						Preferences.setGroupList(json);
						initGroupList();
						// Runs only after initGroupList, because the member fetch iterates the
						// freshly parsed groupInfos to decide which groups to request.
						updateGroupMemberList(token);
					}
				}
			
			} catch (Exception e) {
				LogUtil.e(AddressBookManager.class, "更新通讯录列表失败");
			} finally {
				method.releaseConnection();
			}
			
		}
	}
	
	//更新群组成员列表
	public boolean updateGroupMemberList(String token){
		// One POST per group, made one after another, whose "data" arrays are joined into one
		// outer JSON array: groups with data "[a]" and "[b]" give "[[a],[b]]", so position i
		// matches groupInfos index i.
		try {
			if (groupInfos!=null) {
				String jsonStr = "[";
				for (int i = 0; i < groupInfos.size(); i++) {
					HttpClient client = new HttpClient();  
					client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
					String Url = "http://"+host+":8080/rudder/groupmember/getUsers.action";
					PostMethod method = new PostMethod(Url);
					NameValuePair[] data ={new NameValuePair("UUID",token),new NameValuePair("groupId",groupInfos.get(i).getId()+"")};
					method.setRequestBody(data);
					String jsonString;
					// No catch here: the connection is released, then any error falls to the outer
					// catch and the method returns false without saving.
					try {
						client.executeMethod(method);
						jsonString = method.getResponseBodyAsString();
					} finally {
						method.releaseConnection();
					}
					JSONObject jsonObject = new JSONObject(jsonString);
					String msg = jsonObject.getString("code");
					if (msg.equals("200")) {
						String json = jsonObject.getString("data");
						if(!TextUtils.isEmpty(json)){
							jsonStr = jsonStr + json;
						}
					}else{
						// A single non-200 answer aborts the whole refresh, leaving the previously
						// cached member lists untouched.
						return false;
					}
					
					// A comma separates the groups and a closing bracket follows the last one.
					if(i< (groupInfos.size()-1))
						jsonStr = jsonStr + ",";
					else
						jsonStr = jsonStr + "]";
				}
				
				// Saved first and then re-parsed, matching the other update methods.
				Preferences.setGroupMemberList(jsonStr);
				
				initGroupMemberList();
			}
		} catch (Exception e) {
			LogUtil.e(AddressBookManager.class, "更新群成员列表失败");
			return false;
		}
		return true;
	}
	
	private void initGroupMemberList(){
		String json = Preferences.getGroupMemberList();
		// Empty cache gives null, so getGroupMemberListById returns null for every group.
		if (TextUtils.isEmpty(json)) {

			groupMemberLists = null;

		}else{

			// TypeToken keeps the nested generic type, so Gson builds a List of Lists of
			// ContactInformation rather than untyped maps.
			Type listType = new TypeToken<List<List<ContactInformation>>>() {}.getType();
			Gson gson = new Gson();
			groupMemberLists = gson.fromJson(json, listType);
			
		}
	}
	
	//更新教育机构列表
	private void updateIntitutionList(String token){
		
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {  
			HttpClient client = new HttpClient();  
			client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			String Url = "http://"+host+":8080/rudder/contact/getInstitutionList.action";
			PostMethod method = new PostMethod(Url);
			NameValuePair[] data ={new NameValuePair("UUID",token)};
			method.setRequestBody(data);
			try {
				client.executeMethod(method);
				String jsonString = method.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(jsonString);
				String msg = jsonObject.getString("code");
				if (msg.equals("200")) {
					String json = jsonObject.getString("data");
					if(!TextUtils.isEmpty(json)){
						Preferences.setInstitutionList(json); 
						initInstitutionList();
					}
				}
			} catch (Exception e) {
				LogUtil.e(AddressBookManager.class, "更新教育机构列表失败");
			} finally {
				method.releaseConnection();
			}
			
		}
	}
	
	private void initContactGroupList(){
		
		String json = Preferences.getContactGroupList();
		
		if (TextUtils.isEmpty(json)) {
			// Empty cache gives null, and initContactLists then skips bucketing.
			contactsGroupInfos = null;
		}else{
			Type listType = new TypeToken<ArrayList<ContactsGroupInfo>>() {}.getType();
			Gson gson = new Gson();
			contactsGroupInfos = gson.fromJson(json, listType);
			
			
		}
	}
	private void initContactLists(){
		String json = Preferences.getContactList();
		// Cleared first, so buckets from an earlier parse never survive when the groups or
		// contacts are now missing.
		contactInformationLists = null;

		if (TextUtils.isEmpty(json)) {
			contactsList = null;
		}else{
			
			Type listType = new TypeToken<ArrayList<ContactInformation>>() {}.getType();
			Gson gson = new Gson();
			contactsList = gson.fromJson(json, listType);
			
			// Bucketing happens only when at least one contact group exists; otherwise only the
			// flat list is filled.
			if(contactsGroupInfos != null && contactsGroupInfos.size()>0){
				
				// One empty bucket per group is made up front, so bucket i exists even for a group
				// with no contacts.
				contactInformationLists = new ArrayList<List<ContactInformation>>(contactsGroupInfos.size());
				
				for(int i = 0;i < contactsGroupInfos.size();i++){
					contactInformationLists.add(new ArrayList<ContactInformation>());
				}
				
				// Each contact goes into the first group whose id equals its contact group id:
				// with group ids [5, 9], a contact in group 9 lands in bucket 1. A contact that
				// matches no group stays only in contactsList.
				for(ContactInformation contactInformation:contactsList){
					
					for(int i = 0;i < contactsGroupInfos.size();i++){
						if (contactsGroupInfos.get(i).getId() == contactInformation.getContactGroupId()) {
							contactInformationLists.get(i).add(contactInformation);
							break;
						}
					}
				}
			}
			
		}
	}
	
	private void initGroupList(){
		String json = Preferences.getGroupList();
		// Here groupMemberLists is not reset, so it keeps whatever it held before.
		if (TextUtils.isEmpty(json)) {
			groupInfos = null;
			
		}else{
			Type listType = new TypeToken<ArrayList<GroupInfo>>() {}.getType();
			Gson gson = new Gson();
			groupInfos = gson.fromJson(json, listType);
			
			// Member lists are parsed right after their groups so the two lists line up by index.
			initGroupMemberList();
		}
	}
	
	private void initInstitutionList(){
		String json = Preferences.getInstitutionList();
		// Empty cache gives null, which getInstituionList passes straight to the caller.
		if (TextUtils.isEmpty(json)) {
			institutions = null;
			
		}else{
			Type listType = new TypeToken<ArrayList<CollectionInstitution>>() {}.getType();
			Gson gson = new Gson();
			institutions = gson.fromJson(json, listType);
		}
	}
}
