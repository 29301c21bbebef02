package com.landevik.rudder.manager;

import com.landevik.rudder.app.RudderApp;
import com.landevik.rudder.entity.RudderUser;
import com.landevik.util.LogUtil;
import com.landevik.util.NetUtil;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONObject;

public class UserManager {
	
	/**
	 * Resolved once from the rudder.host system property at class load, falling back to the
	 * literal; every URL below is built from it.
	 */
	private static  String host = System.getProperty("rudder.host", "203.0.113.14");
	

	
	public static String getUserInfo(String uuid) {
		String userInfo = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			// setTimeout sets a 1000 ms socket timeout, so a reply slower than that throws into
			// the catch and the method returns null.
			client.setTimeout(1000);
			String Url = "http://" + host + ":8080/rudder/user/getUserInfoM.action";
			PostMethod method = new PostMethod(Url);
			NameValuePair[] data = { new NameValuePair("UUID", uuid) };
			method.setRequestBody(data);
			try {
				client.executeMethod(method);
				String temp = method.getResponseBodyAsString();
				JSONObject obj = new JSONObject(temp);
				// Returns the "data" value only; a body without that key throws and also ends as
				// null.
				userInfo = obj.getString("data");
			} catch (Exception e) {
				LogUtil.e(UserManager.class, "fail to get UserInfo:" + e.toString());
			} finally {
				// Runs on success and failure alike, so the connection is released even when JSON
				// parsing throws.
				method.releaseConnection();
			}
		}

		return userInfo;
	}

	public static int getUserCount() {
		int usercount = 0;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter("http.protocol.content-charset", "UTF-8");

			String Url = "http://" + host + ":8080/rudder/user/getUserCountM.action";
			// No form body is set, so the POST carries only the URL.
			PostMethod method = new PostMethod(Url);

			try {
				client.executeMethod(method);
				String temp = method.getResponseBodyAsString();
				JSONObject obj = new JSONObject(temp);
				// The count is parsed from the "data" string, so "42" becomes 42. A missing key or
				// non-numeric text such as "n/a" throws into the catch and leaves 0, which the
				// caller cannot tell apart from a real count of zero.
				usercount=Integer.valueOf(obj.getString("data"));
			} catch (Exception e) {
				LogUtil.e(UserManager.class, "fail to get UserInfo:" + e.toString());
			} finally {
				method.releaseConnection();
			}
		}

		return usercount;
	}

	
	public static String getUserBasicInfo(String uuid, String userId) {		
		String userBasicInfo = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			
			String Url = "http://" + host + ":8080/rudder/friend/getUserBasicDetail.action";
			PostMethod method = new PostMethod(Url);
			// Posts the caller's UUID together with the target userId, and sets no timeout of its
			// own, unlike getUserInfo.
			NameValuePair[] data = { 
					new NameValuePair("UUID", uuid),
					new NameValuePair("userId", userId)
			};
			method.setRequestBody(data);
			try {
				client.executeMethod(method);
				String temp = method.getResponseBodyAsString();
				JSONObject obj = new JSONObject(temp);
				userBasicInfo = obj.getString("data");
			} catch (Exception e) {
				LogUtil.e(UserManager.class, "fail to get UserBasicInfo:" + e.toString());
			} finally {
				method.releaseConnection();
			}
		}

		return userBasicInfo;
	}

	/**
	 * 获得孩子信息
	 */
	public static String getUserChildrenInfo(String uuid, String userId) {
		String userInfo = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			client.setTimeout(1000);
			String Url = "http://" + host + ":8080/rudder/user/getParentChildM.action";
			PostMethod method = new PostMethod(Url);
			// The userId argument is posted under the field name parentId, not userId as in
			// getUserBasicInfo.
			NameValuePair[] data = { new NameValuePair("UUID", uuid),
					                 new NameValuePair("parentId",userId)
			};
			method.setRequestBody(data);
			try {
				client.executeMethod(method);
				String temp = method.getResponseBodyAsString();
				JSONObject obj = new JSONObject(temp);
				userInfo = obj.getString("data");
			} catch (Exception e) {
				LogUtil.e(UserManager.class, "Fail to get UserChildrenInfo:" + e.toString());
			} finally {
				method.releaseConnection();
			}
		}
		return userInfo;
	}

	/**
	 * 获得联系人分组信息
	 */
	public static String getCircleList(String uuid) {
		String userInfo = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			// Same 1000 ms socket timeout as getUserInfo; only the UUID is posted.
			client.setTimeout(1000);
			String Url = "http://" + host + ":8080/rudder/contact/getCircleList.action";
			PostMethod method = new PostMethod(Url);
			NameValuePair[] data = { new NameValuePair("UUID", uuid)               

			};
			method.setRequestBody(data);
			try {
				client.executeMethod(method);
				String temp = method.getResponseBodyAsString();
				JSONObject obj = new JSONObject(temp);
				userInfo = obj.getString("data");
			} catch (Exception e) {
				LogUtil.e(UserManager.class, "fail to get UserInfo:" + e.toString());
			} finally {
				method.releaseConnection();
			}
		}
		return userInfo;
	}
	
	
	/**
	 * Posts every editable field of the RudderUser in one request and returns the response's
	 * "code" rather than "data". user must be non-null, because its getters run before the try
	 * block and an exception there reaches the caller.
	 */
	public static String saveUserInfo(String UUID,RudderUser user){
		String code = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			
			String Url = "http://" + host + ":8080/rudder/user/saveUserInfo.action";
			PostMethod method = new PostMethod(Url);
			String birthday = null;
			// Converted only when present, because String.valueOf on a null reference would post
			// the text "null" instead of a missing value; available is handled the same way below.
			if(user.getBirthday()!=null){
				birthday = String.valueOf(user.getBirthday());
			}
			String available = null;
			if(user.getAvailable()!=null){
				available = String.valueOf(user.getAvailable());
			}
			NameValuePair[] data = { 
					new NameValuePair("UUID", UUID),
					new NameValuePair("nickname", user.getNickname()),
					new NameValuePair("address", user.getAddress()),
					new NameValuePair("phone", user.getPhone()),
					new NameValuePair("mail", user.getMail()),
					new NameValuePair("portrait", user.getPortrait()),
					new NameValuePair("sign", user.getSign()),
					new NameValuePair("signature", user.getSignature()),
					new NameValuePair("password", user.getEncryptedpassword()),
					new NameValuePair("birthday", birthday),
					new NameValuePair("gender", String.valueOf(user.getGender())),
					new NameValuePair("spaceportrait", user.getSpacePortrait()),
					new NameValuePair("labels",user.getLabels()),
					new NameValuePair("available",available),
					new NameValuePair("loginname", user.getLoginname())
			};
			method.setRequestBody(data);
			try {
				client.executeMethod(method);
				String temp = method.getResponseBodyAsString();
				JSONObject obj = new JSONObject(temp);
				code = obj.getString("code");
			} catch (Exception e) {
				LogUtil.e(UserManager.class, "fail to save UserInfo:" + e.toString());
			} finally {
				method.releaseConnection();
			}
		}
		return code;
	}
	
	
	/**
	 * Posts the UUID with the old and new passwords and returns only the "code" field; null covers
	 * both a zero network state and any failure.
	 */
	public static String changePassword(String uuid,String oldPwd,String newPwd){
		String code = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			
			String Url = "http://" + host + ":8080/rudder/user/modifyPwdM.action";
			PostMethod method = new PostMethod(Url);
			NameValuePair[] data = { 
					new NameValuePair("UUID", uuid),
					new NameValuePair("oldPwd", oldPwd),
					new NameValuePair("newPwd", newPwd)
			};
			method.setRequestBody(data);
			try {
				client.executeMethod(method);
				String temp = method.getResponseBodyAsString();
				JSONObject obj = new JSONObject(temp);
				code = obj.getString("code");
			} catch (Exception e) {
				LogUtil.e(UserManager.class, "fail to save UserInfo:" + e.toString());
			} finally {
				method.releaseConnection();
			}
		}
		return code;
	}
	
	
	/**
	 * Returns the response body unparsed, so the caller must decode it; loginname is posted as
	 * "username" and versionname as "identity".
	 */
	public static String verification(String loginname, String versionname){
		String result = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			
			String Url = "http://" + host + ":8080/rudder/register/verificationM.action";
			PostMethod method = new PostMethod(Url);
			NameValuePair[] data = { new NameValuePair("username", loginname) , 
					new NameValuePair("identity", versionname)
			};
			method.setRequestBody(data);
			try {
				client.executeMethod(method);
				// executeMethod returns normally on an HTTP error status, so the body of an error
				// response also comes back here; only transport or protocol failures reach the
				// catch.
				result = method.getResponseBodyAsString();
			} catch (Exception e) {
				LogUtil.e(UserManager.class, "fail to save UserInfo:" + e.toString());
			} finally {
				method.releaseConnection();
			}
		}
		return result;
	}
	    
	
    /**
     * Posts userId and phone and returns the raw body, or null.
     */
    public static String register(String userid, String phonenumber){
		
		String result = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			
			String Url = "http://" + host + ":8080/rudder/register/registerM.action";
			PostMethod method = new PostMethod(Url);
			NameValuePair[] data = { new NameValuePair("userId", userid) , 
					new NameValuePair("phone", phonenumber)
				};
			method.setRequestBody(data);
			try {
				client.executeMethod(method);
				result = method.getResponseBodyAsString();
			} catch (Exception e) {
				LogUtil.e(UserManager.class, "fail to save UserInfo:" + e.toString());
			} finally {
				method.releaseConnection();
			}
		}
		return result;
	}
	  
	
	public static  String doRegister(String userid, String securitycode){
	
		String result = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			
			String Url = "http://" + host + ":8080/rudder/register/doRegisterM.action";
			PostMethod method = new PostMethod(Url);
			// The security code is posted under the field name register_code along with the
			// userId.
			NameValuePair[] data = { new NameValuePair("userId", userid) , 
					new NameValuePair("register_code", securitycode)
			};
			method.setRequestBody(data);
			try {
				client.executeMethod(method);
				result = method.getResponseBodyAsString();
			} catch (Exception e) {
				LogUtil.e(UserManager.class, "fail to save UserInfo:" + e.toString());
			} finally {
				method.releaseConnection();
			}
		}
		return result;
	}
	 
	
	/**
	 * Posts userId, loginname and password exactly as passed in and returns the raw body.
	 */
	public static  String saveRegister(String userid, String loginname, String password){
	
		String result = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			
			String Url = "http://" + host + ":8080/rudder/register/saveRegister.action";
			PostMethod method = new PostMethod(Url);
			NameValuePair[] data = { new NameValuePair("userId", userid) , 
					new NameValuePair("loginname", loginname),
					new NameValuePair("password", password)
			};
			method.setRequestBody(data);
			try {
				client.executeMethod(method);
				result = method.getResponseBodyAsString();
			} catch (Exception e) {
				LogUtil.e(UserManager.class, "fail to save UserInfo:" + e.toString());
			} finally {
				method.releaseConnection();
			}
		}
		return result;
	}
	    
	
	 /**
	  * Posts the same username and identity fields as verification, but to the resetPassworM
	  * endpoint.
	  */
	 public static String findPassword(String loginname, String versionname){
		 
			String result = null;
			if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
				HttpClient client = new HttpClient();
				client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
				
				String Url = "http://" + host + ":8080/rudder/register/resetPassworM.action";
				PostMethod method = new PostMethod(Url);
				NameValuePair[] data = { new NameValuePair("username", loginname) , 
						new NameValuePair("identity", versionname)
				};
				method.setRequestBody(data);
				try {
					client.executeMethod(method);
					result = method.getResponseBodyAsString();
				} catch (Exception e) {
					LogUtil.e(UserManager.class, "fail to save UserInfo:" + e.toString());
				} finally {
					method.releaseConnection();
				}
			}
			return result;
	 }

	 
	 public static String versionUpdate(String UUID, String version, String systemType){
		
		 String result = null;
			if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
				HttpClient client = new HttpClient();
				client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
				
				String Url = "http://" + host + ":8080/rudder/version/checkUpdateM.action";
				
				
				PostMethod method = new PostMethod(Url);
				// Posts UUID, version and the system type under the field name type; the raw body
				// is left for the caller to parse.
				NameValuePair[] data = { new NameValuePair("UUID", UUID) ,
						                 new NameValuePair("version", version),
						                 new NameValuePair("type", systemType)
				};
				method.setRequestBody(data);
				try {
					client.executeMethod(method);
					result = method.getResponseBodyAsString();
				} catch (Exception e) {
					LogUtil.e(UserManager.class, "fail to save UserInfo:" + e.toString());
				} finally {
					method.releaseConnection();
				}
			}
			return result; 
				 
		 
	 }
	    
	 /**
	  * Takes the phone first and the userId second, the reverse of register; both are Strings, so
	  * swapping them at a call site would still compile.
	  */
	 public static String sendSecutiryCode(String phonenumber, String userid){
		
         String result = null;
			
		 if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
				HttpClient client = new HttpClient();
				client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
				 
				String Url = "http://" + host + ":8080/rudder/register/sendSecurityCodeM.action";
				PostMethod method = new PostMethod(Url);
				NameValuePair[] data = { new NameValuePair("phone", phonenumber) ,
						                  new NameValuePair("userId", userid)
				};
				method.setRequestBody(data);
				try {
					client.executeMethod(method);
					result = method.getResponseBodyAsString();
				} catch (Exception e) {
					LogUtil.e(UserManager.class, "fail to save UserInfo:" + e.toString());
				} finally {
					method.releaseConnection();
				}
			}
		 return result; 
			
	 }
	 
	 public static String doCheckCode(String securitycode, String userid){
		 String result = null;
			
		 if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
				HttpClient client = new HttpClient();
				client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
				 
				String Url = "http://" + host + ":8080/rudder/register/doCheckCodeM.action";
				PostMethod method = new PostMethod(Url);
				// The code is posted as securityCode here, not register_code as in doRegister; the
				// argument order is code first, then userId.
				NameValuePair[] data = { new NameValuePair("securityCode", securitycode) ,
						                  new NameValuePair("userId", userid)
				};
				method.setRequestBody(data);
				try {
					client.executeMethod(method);
					result = method.getResponseBodyAsString();
				} catch (Exception e) {
					LogUtil.e(UserManager.class, "fail to save UserInfo:" + e.toString());
				} finally {
					method.releaseConnection();
				}
			}
		   return result; 
		 
	 }
	 
	 public static String doResetPassword(String newPawd, String userid){
		 String result = null;
			
		 if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
				HttpClient client = new HttpClient();
				client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
				 
				String Url = "http://" + host + ":8080/rudder/register/doResetPasswordM.action";
				PostMethod method = new PostMethod(Url);
				// Posts only newPassword and userId, with no UUID, and returns the raw body or
				// null.
				NameValuePair[] data = { new NameValuePair("newPassword", newPawd) ,
						                  new NameValuePair("userId", userid)
				};
				method.setRequestBody(data);
				try {
					client.executeMethod(method);
					result = method.getResponseBodyAsString();
				} catch (Exception e) {
					LogUtil.e(UserManager.class, "fail to save UserInfo:" + e.toString());
				} finally {
					method.releaseConnection();
				}
			}
		   return result;
		 
	 }
}
