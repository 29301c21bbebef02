/*
 * Requests score data for a user over HTTP POST. getScoreCategory sends the caller's UUID and a
 * user id. getScore adds a category id to fetch scores in one category. Both build URLs from the
 * rudder.host system property, return the raw "data" string of the JSON reply, and yield null when
 * the network state is 0 or the call or parsing fails.
 */
package com.landevik.rudder.manager;

import com.landevik.rudder.app.RudderApp;
import com.landevik.util.LogUtil;
import com.landevik.util.NetUtil;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONObject;

public class ScoreManager {
    /**
     * Read once at class load; each request URL is concatenated from this host.
     */
    private static String host = System.getProperty("rudder.host", "203.0.113.10");

    private static ScoreManager instance = null;

    public static String getScoreCategory(String uuid, int userId) {
        String data = null;
        int netType = NetUtil.getNetworkState(RudderApp.getAppContext());
        // The whole request is skipped when the network state is 0, leaving data null.
        if (netType != 0) {
            HttpClient httpClient = new HttpClient();
            httpClient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
            String url = "http://" + host + ":8080/rudder/score/getScoreCategoryM.action";
            PostMethod postMethod = new PostMethod(url);
            // userId is converted with String.valueOf, so 42 is posted as "42".
            NameValuePair[] body = {new NameValuePair("UUID", uuid), new NameValuePair("userId", String.valueOf(userId))};
            postMethod.setRequestBody(body);
            try {
                // The HTTP status is not checked; a body that is not JSON makes the next parse
                // throw into the catch.
                httpClient.executeMethod(postMethod);
                String dataStr = postMethod.getResponseBodyAsString();
                JSONObject jsonObject = new JSONObject(dataStr);
                // Only the "data" member is returned, as a string the caller must parse further.
                data = jsonObject.getString("data");
            } catch (Exception e) {
                LogUtil.e(ScoreManager.class, "fail to get scoreCategory:" + e.toString());
            } finally {
                postMethod.releaseConnection();
            }
        }
        return data;
    }
    /**
     * Same flow as getScoreCategory, adding categoryId as a third form field.
     */
    public static String getScore(String uuid, int userId, int categoryId) {
        String data = null;
        int netType = NetUtil.getNetworkState(RudderApp.getAppContext());
        if (netType != 0) {
            HttpClient httpClient = new HttpClient();
            httpClient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
            String url = "http://" + host + ":8080/rudder/score/getScoreM.action";
            PostMethod postMethod = new PostMethod(url);
            // The three fields are sent in the order UUID, userId, categoryId as form-encoded
            // parameters.
            NameValuePair[] body = {new NameValuePair("UUID", uuid), new NameValuePair("userId", String.valueOf(userId)), new NameValuePair("categoryId", String.valueOf(categoryId))};
            postMethod.setRequestBody(body);
            try {
                httpClient.executeMethod(postMethod);
                String dataStr = postMethod.getResponseBodyAsString();
                JSONObject jsonObject = new JSONObject(dataStr);
                data = jsonObject.getString("data");
            } catch (Exception e) {
                LogUtil.e(ScoreManager.class, "fail to get score:" + e.toString());
            } finally {
                postMethod.releaseConnection();
            }
        }
        return data;
    }
}
