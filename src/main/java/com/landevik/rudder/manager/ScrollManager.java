/*
 * Fetches the list of scrolling pictures for a school with one HTTP POST. The request carries the
 * caller's UUID and a school id, and the method returns the "data" string of the JSON reply. Null
 * is returned when the network state is 0, when the one-second socket timeout expires, or when the
 * reply cannot be parsed.
 */
package com.landevik.rudder.manager;

import com.landevik.rudder.app.RudderApp;
import com.landevik.util.LogUtil;
import com.landevik.util.NetUtil;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONObject;

public class ScrollManager {
    private static String host = System.getProperty("rudder.host", "203.0.113.10");
    /**
     * Built once at class load from the rudder.host property, with a trailing slash before the
     * endpoint path.
     */
    private static String Url = "http://" + host + ":8080/rudder/";


    public static String getScrollPicList(String selfUUID, int schoolId) {
        String data = null;
        int netType = NetUtil.getNetworkState(RudderApp.getAppContext());
        if (netType != 0) {
            HttpClient httpClient = new HttpClient();
            // Sets a 1000 ms socket timeout, so a server that stalls longer makes executeMethod
            // throw and the method return null.
            httpClient.setTimeout(1000);
            httpClient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
            PostMethod postMethod = new PostMethod(Url + "scrollPic/getSrollPics.action");
            // This endpoint takes the school as "school_id", not the "schoolId" key used by the
            // other managers, so the key must match what the server expects.
            NameValuePair[] body = {new NameValuePair("UUID", selfUUID), new NameValuePair("school_id", schoolId + "")};
            postMethod.setRequestBody(body);
            try {
                httpClient.executeMethod(postMethod);
                String dataStr = postMethod.getResponseBodyAsString();
                JSONObject jsonObject = new JSONObject(dataStr);
                // A missing "data" key throws and data stays null.
                data = jsonObject.getString("data");
            } catch (Exception e) {
                LogUtil.e(CircleManager.class, "fail to getSrollPics:" + e.toString());
            } finally {
                // Run in finally so the connection is released on every path after the POST object
                // is created.
                postMethod.releaseConnection();
            }
        }
        return data;
    }
}
