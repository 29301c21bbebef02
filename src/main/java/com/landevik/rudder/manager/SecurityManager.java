/*
 * Sends and fetches location-safety data over HTTP POST. This covers tracking settings, daily
 * traces, positions, warnings and position reports. Every method first checks the network state
 * and does nothing when it is 0. It then posts form fields with the caller's UUID to an endpoint
 * built from the rudder.host property and releases the connection in finally. Send methods report
 * success only when the JSON "code" equals "200". Fetch methods return the "data" string, a
 * Gson-parsed object or null. getTraceRecordTime routes through getTrace with a null date to reach
 * a different endpoint.
 */
package com.landevik.rudder.manager;

import com.landevik.rudder.app.RudderApp;
import com.landevik.rudder.entity.ReportRecord;
import com.landevik.rudder.entity.SafeSetting;
import com.landevik.util.LogUtil;
import com.landevik.util.NetUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONObject;

public class SecurityManager {
    /**
     * Read once when the class loads; each method builds its full endpoint URL from it per call.
     */
    private static String host = System.getProperty("rudder.host", "203.0.113.10");

    /**
     * 发送安服设置
     */
    public static boolean sendSafeSetting(String uuid, SafeSetting setting) {
        // Stays false unless a reply with code "200" arrives, so being offline, an exception or
        // any other code all return false.
        boolean success = false;
        int netType = NetUtil.getNetworkState(RudderApp.getAppContext());
        if (netType != 0) {
            HttpClient httpClient = new HttpClient();
            httpClient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
            String Url = "http://" + host + ":8080/rudder/positiontrace/setPositionTraceSetting.action";
            PostMethod postMethod = new PostMethod(Url);
            // Each SafeSetting getter is passed straight into a NameValuePair, so the setting must
            // be non-null, and its values travel as the ten form fields listed here.
            NameValuePair[] body = {
                    new NameValuePair("UUID", uuid),
                    new NameValuePair("userId", setting.getUserId()),
                    new NameValuePair("traceAvailable", setting.getTraceAvailable()),
                    new NameValuePair("traceWeekdays", setting.getTraceWeekdays()),
                    new NameValuePair("traceTimeRange", setting.getTraceTimeRange()),
                    new NameValuePair("geoAvailable", setting.getGeoAvailable()),
                    new NameValuePair("geoWeekdays", setting.getGeoWeekdays()),
                    new NameValuePair("geoTimeRange", setting.getGeoTimeRange()),
                    new NameValuePair("position", setting.getPosition()),
                    new NameValuePair("geoRadius", setting.getGeoRadius())
            };
            postMethod.setRequestBody(body);
            try {
                httpClient.executeMethod(postMethod);
                String jsonStr = postMethod.getResponseBodyAsString();
                JSONObject jsonObject = new JSONObject(jsonStr);
                String code = jsonObject.getString("code");
                // The code is compared as the string "200"; written this way the check is false
                // rather than throwing if code were null.
                if ("200".equals(code)) {
                    success = true;
                }
            } catch (Exception e) {
                LogUtil.e(SecurityManager.class, "fail to send trace messages:" + e.toString());
            } finally {
                postMethod.releaseConnection();
            }
        }
        return success;
    }

    /**
     * 获取安服设置
     */
    public static SafeSetting getSafeSetting(String uuid, String selUid) {
        // Remains null unless the server answers with code "200" and a parsable "data" member.
        SafeSetting setting = null;
        int netType = NetUtil.getNetworkState(RudderApp.getAppContext());
        if (netType != 0) {
            HttpClient httpClient = new HttpClient();
            httpClient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
            String Url = "http://" + host + ":8080/rudder/positiontrace/getPositionTraceSetting.action";
            PostMethod postMethod = new PostMethod(Url);
            NameValuePair[] body = {new NameValuePair("UUID", uuid), new NameValuePair("userId", selUid)};
            postMethod.setRequestBody(body);
            try {
                httpClient.executeMethod(postMethod);
                String jsonStr = postMethod.getResponseBodyAsString();
                JSONObject jsonObject = new JSONObject(jsonStr);
                String code = jsonObject.getString("code");
                if ("200".equals(code)) {
                    Gson gson = new Gson();
                    String dataStr = jsonObject.getString("data");
                    // Gson maps the JSON text in "data" onto SafeSetting by field name; any JSON
                    // error here is caught and the result stays null.
                    setting = gson.fromJson(dataStr, SafeSetting.class);
                }
            } catch (Exception e) {
                LogUtil.e(SecurityManager.class, "fail to send trace messages:" + e.toString());
            } finally {
                postMethod.releaseConnection();
            }
        }
        return setting;
    }

    /**
     * 发送轨迹
     */
    public static boolean sendTrace(String selfUUID, String data) {
        boolean success = false;
        int netType = NetUtil.getNetworkState(RudderApp.getAppContext());
        if (netType != 0) {
            // The trace is stamped with the device's current local date in yyyy-MM-dd form, not a
            // time of day, so every trace sent on one day carries the same "time" value.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = new Date();
            String date = sdf.format(curDate);
            HttpClient httpClient = new HttpClient();
            httpClient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
            String Url = "http://" + host + ":8080/rudder/positiontrace/setTrace.action";
            PostMethod postMethod = new PostMethod(Url);
            // The trace payload in data is posted unchanged as the "trace" field.
            NameValuePair[] body = {new NameValuePair("UUID", selfUUID),new NameValuePair("trace", data), new NameValuePair("time", date)};
            postMethod.setRequestBody(body);
            try {
                httpClient.executeMethod(postMethod);
                String dataStr = postMethod.getResponseBodyAsString();
                JSONObject jsonObject = new JSONObject(dataStr);
                String flag = jsonObject.getString("code");
                if ("200".equals(flag)) {
                    success = true;
                }
            } catch (Exception e) {
                LogUtil.e(SecurityManager.class, "fail to send trace messages:" + e.toString());
            } finally {
                postMethod.releaseConnection();
            }
        }
        return success;
    }

    /**
     * 发送位置信息
     */
    public static String sendPosition(String uuid, String position, String reportTime, String userId) {
        // Returns the server's raw code string instead of a boolean, so callers can tell result
        // codes apart; null means offline or a failed request.
        String code = null;
        int netType = NetUtil.getNetworkState(RudderApp.getAppContext());
        if (netType != 0) {
            HttpClient httpClient = new HttpClient();
            httpClient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
            String Url = "http://" + host + ":8080/rudder/position/setPosition.action";
            PostMethod postMethod = new PostMethod(Url);
            NameValuePair[] body = null;
            // A null userId leaves the field out of the request, giving three fields; otherwise a
            // fourth "userId" field is added.
            if (userId == null) {
                body = new NameValuePair[]{new NameValuePair("UUID", uuid), new NameValuePair("position", position), new NameValuePair("reportTime", reportTime)};
            } else {
                body = new NameValuePair[]{new NameValuePair("UUID", uuid), new NameValuePair("position", position), new NameValuePair("reportTime", reportTime), new NameValuePair("userId", userId)};
            }
            postMethod.setRequestBody(body);
            try {
                httpClient.executeMethod(postMethod);
                String data = postMethod.getResponseBodyAsString();
                JSONObject jsonObject = new JSONObject(data);
                // A reply without "code" throws here, and the method returns null.
                code = jsonObject.getString("code");
            } catch (Exception e) {
                LogUtil.e(SecurityManager.class, "fail to get safe messages:" + e.toString());
            } finally {
                postMethod.releaseConnection();
            }
        }
        return code;
    }

    /**
     * 获取位置信息
     */
    public static String getPosition(String selfUUID, int selUid) {
        String data = null;
        int netType = NetUtil.getNetworkState(RudderApp.getAppContext());
        if (netType != 0) {
            HttpClient httpClient = new HttpClient();
            httpClient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
            String Url = "http://" + host + ":8080/rudder/position/getPosition.action";
            PostMethod postMethod = new PostMethod(Url);
            // selUid is posted as decimal text; the "data" member returned holds the position for
            // that user.
            NameValuePair[] body = {new NameValuePair("UUID", selfUUID), new NameValuePair("userId", String.valueOf(selUid))};
            postMethod.setRequestBody(body);
            try {
                httpClient.executeMethod(postMethod);
                String dataStr = postMethod.getResponseBodyAsString();
                JSONObject jsonObject = new JSONObject(dataStr);
                data = jsonObject.getString("data");
            } catch (Exception e) {
                LogUtil.e(SecurityManager.class, "fail to get position messages:" + e.toString());
            } finally {
                postMethod.releaseConnection();
            }
        }
        return data;
    }

    /**
     * 得到轨迹记录日期
     */
    public static String getTraceRecordTime(String selfUUID, int selUid) {
        // Passing a null date makes getTrace switch to the record-time endpoint and omit the
        // "time" field.
        return getTrace(selfUUID, selUid, null);
    }

    /**
     * 得到轨迹
     */
    public static String getTrace(String selfUUID, int selUid, String date) {
        // Null on every failure path, including when the network state is 0.
        String data = null;
        int netType = NetUtil.getNetworkState(RudderApp.getAppContext());
        if (netType != 0) {
            HttpClient httpClient = new HttpClient();
            httpClient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
            String Url;
            NameValuePair[] body;
            // The date argument selects the endpoint. With a date, getTrace.action gets UUID,
            // userId and time. With null, getRecordTimeM.action gets only UUID and userId.
            if (date != null) {
                Url = "http://" + host + ":8080/rudder/positiontrace/getTrace.action";
                body = new NameValuePair[]{new NameValuePair("UUID", selfUUID), new NameValuePair("userId", String.valueOf(selUid)), new NameValuePair("time", date)};
            } else {
                Url = "http://" + host + ":8080/rudder/positiontrace/getRecordTimeM.action";
                body = new NameValuePair[]{new NameValuePair("UUID", selfUUID), new NameValuePair("userId", String.valueOf(selUid))};
            }
            // The POST object is created only after the branch above has chosen the URL.
            PostMethod postMethod = new PostMethod(Url);
            postMethod.setRequestBody(body);
            try {
                httpClient.executeMethod(postMethod);
                String dataStr = postMethod.getResponseBodyAsString();
                JSONObject jsonObject = new JSONObject(dataStr);
                // Both endpoints return their payload under "data", so a single parse path serves
                // either branch.
                data = jsonObject.getString("data");
            } catch (Exception e) {
                LogUtil.e(SecurityManager.class, "fail to get safe messages:" + e.toString());
            } finally {
                postMethod.releaseConnection();
            }
        }
        return data;
    }

    /**
     * 发送报警
     */
    public static boolean sendWarn(String uuid, String userId, String realPosition, String settingPosition, String settingRange) {
        // True only when the warning post is answered with code "200".
        boolean success = false;
        int netType = NetUtil.getNetworkState(RudderApp.getAppContext());
        if (netType != 0) {
            HttpClient httpClient = new HttpClient();
            httpClient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
            String Url = "http://" + host + ":8080/rudder/position/setWarn.action";
            PostMethod postMethod = new PostMethod(Url);
            // Five fields are posted: the real position, the configured position and range, the
            // user, and the caller's UUID, all as given strings.
            NameValuePair[] body = {new NameValuePair("UUID", uuid), new NameValuePair("userId", userId), new NameValuePair("realPosition", realPosition), new NameValuePair("settingPosition", settingPosition), new NameValuePair("settingRange", settingRange)};
            postMethod.setRequestBody(body);
            try {
                httpClient.executeMethod(postMethod);
                String jsonStr = postMethod.getResponseBodyAsString();
                JSONObject jsonObject = new JSONObject(jsonStr);
                String code = jsonObject.getString("code");
                if ("200".equals(code)) {
                    success = true;
                }
            } catch (Exception e) {
                LogUtil.e(SecurityManager.class, "fail to send warn:" + e.toString());
            } finally {
                postMethod.releaseConnection();
            }
        }
        return success;
    }

    /**
     * 发送位置报告
     */
    public static boolean sendReport(String uuid, String positionId, String content) {
        // Reports success only for a reply whose code is "200"; everything else yields false.
        boolean success = false;
        int netType = NetUtil.getNetworkState(RudderApp.getAppContext());
        if (netType != 0) {
            HttpClient httpClient = new HttpClient();
            httpClient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
            String Url = "http://" + host + ":8080/rudder/positionreport/setPositionReport.action";
            PostMethod postMethod = new PostMethod(Url);
            // The report is keyed by positionId, the same key that getReport uses to read reports
            // back.
            NameValuePair[] body = {new NameValuePair("UUID", uuid), new NameValuePair("positionId", positionId), new NameValuePair("content", content)};
            postMethod.setRequestBody(body);
            try {
                httpClient.executeMethod(postMethod);
                String jsonStr = postMethod.getResponseBodyAsString();
                JSONObject jsonObject = new JSONObject(jsonStr);
                String code = jsonObject.getString("code");
                if ("200".equals(code)) {
                    success = true;
                }
            } catch (Exception e) {
                LogUtil.e(SecurityManager.class, "fail to send report:" + e.toString());
            } finally {
                postMethod.releaseConnection();
            }
        }
        return success;
    }

    /**
     * 得到位置报告
     */
    public static List<ReportRecord> getReport(String uuid, String positionId) {
        // Null when offline, on failure or on a non-"200" code. Otherwise it holds the list Gson
        // builds from "data".
        List<ReportRecord> records = null;
        int netType = NetUtil.getNetworkState(RudderApp.getAppContext());
        if (netType != 0) {
            HttpClient httpClient = new HttpClient();
            httpClient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
            String Url = "http://" + host + ":8080/rudder/positionreport/getPositionReport.action";
            PostMethod postMethod = new PostMethod(Url);
            NameValuePair[] body = {new NameValuePair("UUID", uuid), new NameValuePair("positionId", positionId)};
            postMethod.setRequestBody(body);
            try {
                httpClient.executeMethod(postMethod);
                String jsonStr = postMethod.getResponseBodyAsString();
                JSONObject jsonObject = new JSONObject(jsonStr);
                String code = jsonObject.getString("code");
                if ("200".equals(code)) {
                    String dataStr = jsonObject.getString("data");
                    // The date format makes any Date fields in ReportRecord parse from strings
                    // shaped like yyyy-MM-dd HH:mm:ss; another shape fails the parse, and records
                    // stays null.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    // The anonymous TypeToken subclass keeps the generic ArrayList<ReportRecord>
                    // type that erasure would otherwise lose, so Gson builds ReportRecord
                    // elements.
                    Type type = new TypeToken< ArrayList< ReportRecord>>(){}.getType();
                    records = gson.fromJson(dataStr,type);
                }
            } catch (Exception e) {
                LogUtil.e(SecurityManager.class, "fail to get report:" + e.toString());
            } finally {
                postMethod.releaseConnection();
            }
        }
        return records;
    }

    /**
     * 处理报警
     */
    public static boolean dealWarn(String uuid, String reportId, String result) {
        // False unless the server confirms the handling with code "200".
        boolean success = false;
        int netType = NetUtil.getNetworkState(RudderApp.getAppContext());
        if (netType != 0) {
            HttpClient httpClient = new HttpClient();
            httpClient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
            String Url = "http://" + host + ":8080/rudder/position/dealWarn.action";
            PostMethod postMethod = new PostMethod(Url);
            // The reportId argument is sent under the form key "positionId", alongside the result
            // text.
            NameValuePair[] body = {new NameValuePair("UUID", uuid), new NameValuePair("positionId", reportId), new NameValuePair("result", result)};
            postMethod.setRequestBody(body);
            try {
                httpClient.executeMethod(postMethod);
                String jsonStr = postMethod.getResponseBodyAsString();
                JSONObject jsonObject = new JSONObject(jsonStr);
                String code = jsonObject.getString("code");
                if ("200".equals(code)) {
                    success = true;
                }
            } catch (Exception e) {
                LogUtil.e(SecurityManager.class, "fail to deal warn:" + e.toString());
            } finally {
                postMethod.releaseConnection();
            }
        }
        return success;
    }
}
