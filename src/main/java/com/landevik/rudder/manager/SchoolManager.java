/*
 * Loads a school's brief and its news list from the server over HTTP POST. Each method builds its
 * URL from the host read from the rudder.host system property. Each sends the caller's UUID and a
 * school id as form fields and returns the raw "data" string from the JSON reply. When the network
 * state is 0, or when the call or JSON parsing fails, the method returns null and logs the
 * exception.
 */
package com.landevik.rudder.manager;

import com.landevik.rudder.app.RudderApp;
import com.landevik.util.LogUtil;
import com.landevik.util.NetUtil;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONObject;

public class SchoolManager {
    /**
     * Read once at class load; each method then assembles its full URL from this host on every
     * call.
     */
    private static String host = System.getProperty("rudder.host", "203.0.113.10");

    public static String getSchoolBrief(String uuid, int schoolId) {
        String data = null;
        int netType = NetUtil.getNetworkState(RudderApp.getAppContext());
        // With a network state of 0 no request is built and null is returned.
        if (netType != 0) {
            HttpClient httpClient = new HttpClient();
            httpClient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
            String url = "http://" + host + ":8080/rudder/brief/getBriefM.action";
            PostMethod postMethod = new PostMethod(url);
            // String.valueOf turns the int id into text, so schoolId 7 is posted as "7".
            NameValuePair[] body = {new NameValuePair("UUID", uuid), new NameValuePair("schoolId", String.valueOf(schoolId))};
            postMethod.setRequestBody(body);
            try {
                // The returned status code is not inspected; an error page that is not JSON fails
                // in the JSONObject constructor and ends in the catch.
                httpClient.executeMethod(postMethod);
                String dataStr = postMethod.getResponseBodyAsString();
                JSONObject jsonObject = new JSONObject(dataStr);
                // Only the "data" member is kept; if the key is missing, getString throws and data
                // remains null.
                data = jsonObject.getString("data");
            } catch (Exception e) {
                LogUtil.e(SchoolManager.class, "fail to get safe messages:" + e.toString());
            } finally {
                // Placed in finally so the pooled connection is released whether parsing succeeded
                // or not.
                postMethod.releaseConnection();
            }
        }
        return data;
    }

    /**
     * Same steps as getSchoolBrief but posts to news/getNewsM.action, the endpoint and field set
     * also used by SchoolNewsManager.getNews.
     */
    public static String getSchoolNews(String uuid, int schoolId) {
        String data = null;
        int netType = NetUtil.getNetworkState(RudderApp.getAppContext());
        if (netType != 0) {
            HttpClient httpClient = new HttpClient();
            httpClient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
            String url = "http://" + host + ":8080/rudder/news/getNewsM.action";
            PostMethod postMethod = new PostMethod(url);
            NameValuePair[] body = {new NameValuePair("UUID", uuid), new NameValuePair("schoolId", String.valueOf(schoolId))};
            postMethod.setRequestBody(body);
            try {
                httpClient.executeMethod(postMethod);
                String dataStr = postMethod.getResponseBodyAsString();
                JSONObject jsonObject = new JSONObject(dataStr);
                data = jsonObject.getString("data");
            } catch (Exception e) {
                LogUtil.e(SchoolManager.class, "fail to get safe messages:" + e.toString());
            } finally {
                postMethod.releaseConnection();
            }
        }
        return data;
    }
}
