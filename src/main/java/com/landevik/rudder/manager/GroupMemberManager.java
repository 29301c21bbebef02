/*
 * Keeps the currently selected group and fetches that group's member list from the server, and
 * separately posts edits to a group. A caller first stores a GroupInfo with setGroupInfo, which
 * also drops any list fetched earlier. getGroupMemberList then posts the session token and that
 * group's id, parses the data field of the JSON reply into a LinkedList of ContactInformation, and
 * caches it. Both fields are static, so the singleton and every caller share one current group and
 * one list; updateCircle is static and never reads or writes them.
 */
package com.landevik.rudder.manager;

import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.app.RudderApp;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.GroupInfo;
import com.landevik.rudder.entity.RudderGroup;
import com.landevik.util.LogUtil;
import com.landevik.util.NetUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.json.JSONObject;

public class GroupMemberManager {
/**
 * Last member list parsed for thisGroup; setGroupInfo resets it to null so a list is not kept
 * across a group change.
 */
private static List<ContactInformation> groupMemberList;
	
	private static GroupInfo thisGroup;
	
	/**
	 * Server host is read once at class load from the rudder.host system property, with a fixed
	 * fallback when the property is unset.
	 */
	private static String host = System.getProperty("rudder.host", "203.0.113.10");
	
	private static GroupMemberManager instance = new GroupMemberManager();
	
	private GroupMemberManager() {
	
	}
	
	public static GroupMemberManager getInstance(){
		return instance;
	}
	
	public GroupInfo getGroupInfo(){
		return thisGroup;
	}
	
	public void setGroupInfo(GroupInfo group){
		thisGroup = group;
		groupMemberList = null;
	}
	
	public List<ContactInformation> getGroupMemberList(){
		// Without a selected group there is no id to send, so null is returned before any network
		// work.
		if(thisGroup == null)
			return null;
		
		// A network state of 0 is treated as offline, and control falls through to the final null.
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			
			 HttpClient httpClient = new HttpClient();
			 httpClient.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			 String Url = "http://"+host+":8080/rudder/groupmember/getUsers.action";
			 PostMethod postMethod = new PostMethod(Url);
			 // The group id is sent as decimal text, e.g. id 42 becomes "42".
			 NameValuePair[]data={
					 new NameValuePair("UUID",Preferences.getToken()),
					 new NameValuePair("groupId",thisGroup.getId()+"")
					 };			 
			 postMethod.setRequestBody(data);		
			 try {
				httpClient.executeMethod(postMethod);
				String UserMessage = postMethod.getResponseBodyAsString();					
				JSONObject result = new JSONObject(UserMessage);
				// Date fields in the member records are parsed with the pattern yyyy-MM-dd
				// HH:mm:ss.
				Gson gson = new GsonBuilder()
						.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				// The anonymous TypeToken subclass keeps the generic
				// LinkedList<ContactInformation> type, so Gson builds typed elements rather than
				// generic maps.
				Type type = new TypeToken<LinkedList<ContactInformation>>() {
				}.getType();
				
				// The data field is read as a string and handed to Gson, so it must hold the
				// member array as JSON text; a missing data key throws and lands in the catch.
				groupMemberList= gson.fromJson(result.getString("data"), type);
				
				return groupMemberList;
			 } catch (Exception e) {
					LogUtil.e(LeaveManager.class,
							"fail to get safe messages:" + e.toString());
				}
		}
		// Null covers being offline, having no selected group and any request or parse failure,
		// and callers cannot tell these cases apart.
		return null;
	}
	
	/**
	 * Posts the name, description, portrait and labels from group for the group with id circleId.
	 * Returns the code field of the reply, or null when offline, when the reply has no code, or on
	 * any exception.
	 */
	public static String updateCircle(String token,int circleId,RudderGroup group){
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			 HttpClient httpClient = new HttpClient();
			 httpClient.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			 String Url = "http://"+host+":8080/rudder/groupmanagement/updateGroup.action";
			 PostMethod postMethod = new PostMethod(Url);
			 NameValuePair[]data={
					 new NameValuePair("UUID",token),
					 new NameValuePair("groupId",String.valueOf(circleId)),
					 new NameValuePair("groupname",group.getGroupname()),
					 new NameValuePair("description",group.getDescription()),
					 new NameValuePair("portrait",group.getPortrait()),
					 new NameValuePair("labels",group.getLabels())
					 };			 
			 postMethod.setRequestBody(data);		
			 try {
				httpClient.executeMethod(postMethod);
				String result = postMethod.getResponseBodyAsString();					
				JSONObject json = new JSONObject(result);
				// A reply without a code key is not treated as an error; it simply ends in null.
				if(json.has("code"))
					return json.getString("code");
			 } catch (Exception e) {
					LogUtil.e(GroupMemberManager.class,
							"fail to update groupInfo:" + e.toString());
				}
		}
		return null;
	}
	
}
