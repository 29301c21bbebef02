/*
 * Keeps the app's session values, cached server strings and settings in Android SharedPreferences
 * through static getters and setters, most of which fetch their store from RudderApp's application
 * context on every call. Most values live in the PREFERENCE_NAME store. The SafeSetting fields,
 * batched by setSafeSettingInfo and read back by the geo and trace getters, live in the
 * SAFE_SETTING_PREFERENCE_NAME store, and each of the four Object-based get/set pairs uses a file
 * of its own. Setters call commit, which writes synchronously, so a getter called after a setter
 * returns sees the new value. Getters fall back to null, "", 0 or a caller-supplied default when a
 * key was never written.
 */
package com.landevik.rudder.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.landevik.rudder.entity.SafeSetting;
import com.landevik.util.MD5Util;

/**
 * Holds no instance state: every member is static, and all values live in the preference files, so
 * they outlive the process and are shared by every caller in the app.
 */
public class Preferences {

	/**
	 * Store name passed to getSharedPreferences by the session, cached-list, database-name and
	 * timestamp accessors below.
	 */
	public static final String PREFERENCE_NAME = "com.landevik.rudder.userinfo";
	/**
	 * Store for the SafeSetting values. setSafeSettingInfo writes its keys as string literals, not
	 * through the constants here, so a getter must use the same literal (for example
	 * "geoAvailable") to read a value back.
	 */
	public static final String SAFE_SETTING_PREFERENCE_NAME = "com.landevik.rudder.safesetting";

	private static final String PREFERENCE_DEBUG = "is_debug";

	private static final String PREFERENCE_TOKEN = "token";

	private static final String PREFERENCE_USER_ID = "user_id";

	private static final String PREFERENCE_PASSWORD = "password";

	private static final String PREFERENCE_CIRCLE_ID = "circle_id";

	private static final String PREFERENCE_POSITIN_RANGE= "position_range";

    private static final String PREFERENCE_POSITIN_TIMERANGE= "position_timerange";

    private static final String PREFERENCE_POSITION_AVAILABLE= "tposition_available";

    private static final String PREFERENCE_SCROLL_PIC= "scroll_pictures";

    private static final String PREFERENCE_CIRCLE_MESSAGE_IDS= "circle_message_ids";

    private static final String PREFERENCE_RUDDER_CIRCLE= "rudder_circle";

	private static final String PREFERENCE_CIRCLE_MESSAGE= "circle_message";

	private static final String PREFERENCE_RANDOM_PICTURE_NUMBER= "encode_random_picture_number";

	private static final String PREFERENCE_TRACE= "trace";

	private static final String PREFERENCE_TRACE_AVAILABLE= "trace_available";

	private static final String PREFERENCE_TRACE_range= "trace_range";

    private static final String PREFERENCE_CIRCLE_LIST= "circle_list";

    private static final String PREFERENCE_LONGITUDE= "longitude";

    private static final String PREFERENCE_LANTITUDE= "lantitude";

	private static final String PREFERENCE_CHILDREN = "children_info";

	private static final String PREFERENCE_USER = "user_info";

	private static final String PREFERENCE_CONTACT_GROUP_LIST = "contact_group_list";

	private static final String PREFERENCE_CONTACT_LIST = "contact_list";

	private static final String PREFERENCE_GROUP_LIST = "group_list";

	private static final String PREFERENCE_GROUP_MEMBER_LIST = "group_member_list";

	private static final String PREFERENCE_INSTITUION_LIST = "institution_list";

	private static final String PREFERENCE_CURRICULM = "curriculm";

	private static final String PREFERENCE_DATABASE_NAME = "database_name";

	private static final String LAST_MESSAGE_TIME = "last_message_time";

	private static final String PREFERENCE_USER_VERSION = "user_version";

	/**
	 * Key for the last notify time, kept in the PREFERENCE_NAME store next to LAST_MESSAGE_TIME;
	 * both accessors use it unqualified.
	 */
	private static String LAST_NOTIFY_TIME = "lastNotifyTime";

    /**
     * File used only by getCommonConfig and setCommonConfig. The other generic pairs use the three
     * files below, so the same key used in two different pairs never collides.
     */
    private static final String FILE_NAME_COMMON_CONFIG = "share_date_common_config";

	/**  -------------------------------------------------------------
	 *   imageview的状态
	 */
    private static final String FILE_NAME_IMAGEVIEW_STATE = "imageview_state";

	/**  -------------------------------------------------------------
	 *   校园新闻的ID
	 */
	private static final String FILE_NAME_SCHOOLNEWS_ID = "schoolnews_id";

	/**  -------------------------------------------------------------
	 *   彩虹圈点赞的点赞数
	 */
	private static final String FILE_NAME_CIRCLE_LIKE = "circle_like";

	/**
	 * Overwrites any earlier value; nothing here compares the old and new versions.
	 */
	public static void updateUserVersion(int userVersion) {
		SharedPreferences user_info = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		user_info.edit().putInt(Preferences.PREFERENCE_USER_VERSION, userVersion).commit();
	}

	/**
	 * Returns 0 until updateUserVersion has run once on this install.
	 */
	public static int getUserVersion() {
		SharedPreferences user_info = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		return user_info.getInt(Preferences.PREFERENCE_USER_VERSION, 0);
	}

	/**
	 * Returns true when the key has never been written, so a fresh install reads as debug until
	 * setDebug(false) is committed.
	 */
	public static boolean isDebug() {
		SharedPreferences user_info = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		return user_info.getBoolean(Preferences.PREFERENCE_DEBUG, true);
	}

	public static void setDebug(boolean isDebug) {
		SharedPreferences user_info = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		user_info.edit().putBoolean(Preferences.PREFERENCE_DEBUG, isDebug)
        .commit();
	}

	/**
	 * A null result means no token has been saved in this store.
	 */
	public static String getToken() {
		SharedPreferences user_info = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		return user_info.getString(Preferences.PREFERENCE_TOKEN, null);
	}

	/**
	 * Passing null to putString removes the key, so setToken(null) makes getToken return null
	 * again.
	 */
	public static void setToken(String token) {
		SharedPreferences user_info = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		user_info.edit().putString(Preferences.PREFERENCE_TOKEN, token)
				.commit();
	}

    /**
     * Returns null until setID has stored a value; setID(null) removes the key in the same way as
     * setToken(null).
     */
    public static String getID() {
        SharedPreferences user_info = RudderApp.getAppContext()
                .getSharedPreferences(Preferences.PREFERENCE_NAME,
                        Context.MODE_PRIVATE);
        return user_info.getString(Preferences.PREFERENCE_USER_ID, null);
    }

    public static void setID(String id) {
        SharedPreferences user_info = RudderApp.getAppContext()
                .getSharedPreferences(Preferences.PREFERENCE_NAME,
                        Context.MODE_PRIVATE);
        user_info.edit().putString(Preferences.PREFERENCE_USER_ID, id)
                .commit();
    }

	/**
	 * Returns the digest written by setPASSWORD, so any comparison must first hash the candidate
	 * with MD5Util.getMD5Str.
	 */
	public static String getPASSWORD() {
		SharedPreferences user_info = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		return user_info.getString(Preferences.PREFERENCE_PASSWORD, null);
	}

	/**
	 * Keeps the password's MD5, as the user info keeps encryptedpassword, never the password
	 * itself; getPASSWORD returns that MD5.
	 */
	public static void setPASSWORD(String password) {
		SharedPreferences user_info = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		user_info.edit().putString(Preferences.PREFERENCE_PASSWORD, MD5Util.getMD5Str(password))
				.commit();
	}

	/**
	 * Returns 0 when no circle id has been stored, so 0 stands for "no circle chosen" to callers
	 * of this getter.
	 */
	public static int getCircleId() {
		SharedPreferences user_info = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		return user_info.getInt(Preferences.PREFERENCE_CIRCLE_ID, 0);
	}

	public static void setCircleId(int circleId) {
		SharedPreferences user_info = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		user_info.edit().putInt(Preferences.PREFERENCE_CIRCLE_ID, circleId)
				.commit();
	}
	
	/**
	 * Stored as an int in the same store as the session values, and read back with getInt, which
	 * returns 0 if it was never set.
	 */
	public static void setPreferenceRandomPictureNumber(int number) {
		SharedPreferences user_info = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		user_info.edit().putInt(Preferences.PREFERENCE_RANDOM_PICTURE_NUMBER, number)
				.commit();
	}
	
	public static int getPreferenceRandomPictureNumber() {
		SharedPreferences user_info = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		return user_info.getInt(Preferences.PREFERENCE_RANDOM_PICTURE_NUMBER, 0);
	}

	/**
	 * The text is stored exactly as given; building and parsing it is the caller's job, and the
	 * same holds for the other string setters down to setCircleMessage.
	 */
	public static void setChildInfo(String childInfo) {
		SharedPreferences ChildInfo = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		ChildInfo.edit().putString(Preferences.PREFERENCE_CHILDREN, childInfo)
				.commit();
	}

	/**
	 * Returns null until setChildInfo has stored a value.
	 */
	public static String getChildInfo() {
		SharedPreferences ChildInfo = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		return ChildInfo.getString(Preferences.PREFERENCE_CHILDREN,
				null);
	}

	public static void setUserInfo(String userInfo) {
		SharedPreferences user_info = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		user_info.edit().putString(Preferences.PREFERENCE_USER, userInfo)
				.commit();
	}

	public static String getUserInfo() {
		SharedPreferences user_info = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		return user_info.getString(Preferences.PREFERENCE_USER,
				null);
	}

	/**
	 * The circle list and setRudderCircle use separate keys, so writing one leaves the other
	 * unchanged.
	 */
	public static void setCircleList(String circleInfo) {
		SharedPreferences user_info = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		user_info.edit().putString(Preferences.PREFERENCE_CIRCLE_LIST, circleInfo)
				.commit();
	}

	public static String getCircleList() {
		SharedPreferences user_info = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		return user_info.getString(Preferences.PREFERENCE_CIRCLE_LIST,
				null);
	}

	public static void setRudderCircle(String circleInfo) {
		SharedPreferences user_info = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		user_info.edit().putString(Preferences.PREFERENCE_RUDDER_CIRCLE, circleInfo)
				.commit();
	}

	public static String getRudderCircle() {
		SharedPreferences user_info = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		return user_info.getString(Preferences.PREFERENCE_RUDDER_CIRCLE,
				null);
	}

    /**
     * Stores the scroll-picture text under its own key; getScrollPic returns null until this has
     * run.
     */
    public static void setScrollPic(String jsonScrollPic) {
        SharedPreferences user_info = RudderApp.getAppContext()
                .getSharedPreferences(Preferences.PREFERENCE_NAME,
                        Context.MODE_PRIVATE);
        user_info.edit().putString(Preferences.PREFERENCE_SCROLL_PIC, jsonScrollPic)
                .commit();
    }

    public static String getScrollPic() {
        SharedPreferences user_info = RudderApp.getAppContext()
                .getSharedPreferences(Preferences.PREFERENCE_NAME,
                        Context.MODE_PRIVATE);
        return user_info.getString(Preferences.PREFERENCE_SCROLL_PIC,
                null);
    }

    /**
     * Message ids and message bodies are stored under separate keys and must be kept in step by
     * the caller.
     */
    public static void setCircleMessageIds(String circleMessageIds) {
        SharedPreferences user_info = RudderApp.getAppContext()
                .getSharedPreferences(Preferences.PREFERENCE_NAME,
                        Context.MODE_PRIVATE);
        user_info.edit().putString(Preferences.PREFERENCE_CIRCLE_MESSAGE_IDS, circleMessageIds)
                .commit();
    }

    public static String getCircleMessageIds() {
        SharedPreferences user_info = RudderApp.getAppContext()
                .getSharedPreferences(Preferences.PREFERENCE_NAME,
                        Context.MODE_PRIVATE);
        return user_info.getString(Preferences.PREFERENCE_CIRCLE_MESSAGE_IDS,
                null);
    }

	public static void setCircleMessage(String circleMessage) {
		SharedPreferences user_info = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		user_info.edit().putString(Preferences.PREFERENCE_CIRCLE_MESSAGE, circleMessage)
				.commit();
	}

	public static String getCircleMessage() {
		SharedPreferences user_info = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		return user_info.getString(Preferences.PREFERENCE_CIRCLE_MESSAGE,
				null);
	}

	/**
	 * Copies the SafeSetting fields into the setting store in one batch. Existing keys that the
	 * batch doesn't name, such as "trace", are left as they are.
	 */
	public static void setSafeSettingInfo(SafeSetting safeSetting) {
		SharedPreferences setting_info = RudderApp
				.getAppContext()
				.getSharedPreferences(Preferences.SAFE_SETTING_PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		// Uses one editor for the whole batch, so the fields become visible together at the single
		// commit below, not one by one.
		SharedPreferences.Editor editor = setting_info.edit();
		editor.putString("userId", safeSetting.getUserId());
		editor.putString("traceAvailable", safeSetting.getTraceAvailable());
		editor.putString("traceWeekdays", safeSetting.getTraceWeekdays());
		editor.putString("traceTimeRange", safeSetting.getTraceTimeRange());
		// Parses the frequency text into an int. Text that is not a number, or null, makes
		// Integer.valueOf throw NumberFormatException before commit, so none of this batch is
		// saved.
		editor.putInt("traceRecordFrequency",
				Integer.valueOf(safeSetting.getTraceRecordFrequency()));
		// Unlike the record frequency, the update frequency is stored as a string, so it must be
		// read back with getString.
		editor.putString("traceUpdateFrequency",
				safeSetting.getTraceUpdateFrequency());
		editor.putString("geoAvailable", safeSetting.getGeoAvailable());
		editor.putString("geoWeekdays", safeSetting.getGeoWeekdays());
		editor.putString("geoTimeRange", safeSetting.getGeoTimeRange());
		editor.putString("position", safeSetting.getPosition());
		editor.putString("geoRadius", safeSetting.getGeoRadius());
		// Same parsing as the record frequency: for example "30" is stored as the int 30, while a
		// value such as "" throws and discards the whole batch.
		editor.putInt("positionAllowDelay", Integer.valueOf(safeSetting.getPositionAllowDelay()));
		// The boolean result of commit is ignored, so a failed disk write is not reported to the
		// caller.
		editor.commit();
	}

	/**
	 * Returns the user id saved by the last setSafeSettingInfo, or null before the first save; it
	 * is a different key from getID's.
	 */
	public static String getSettingUserId() {
		SharedPreferences setting_info = RudderApp
				.getAppContext()
				.getSharedPreferences(Preferences.SAFE_SETTING_PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		return setting_info.getString("userId", null);
	}

	/**
	 * Maps the stored text to a boolean: "1" gives true, and any other value gives false,
	 * including a missing key (null) and "true".
	 */
	public static boolean getGeoAvailable() {
		SharedPreferences setting_info = RudderApp
				.getAppContext()
				.getSharedPreferences(Preferences.SAFE_SETTING_PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		String geoAvailable = setting_info.getString("geoAvailable", null);
		// Calling equals on the literal keeps a null stored value from throwing.
		if("1".equals(geoAvailable)){
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Reads the int written by setSafeSettingInfo, and returns the caller's defaultValue until
	 * that batch has been saved.
	 */
	public static int getPositionAllowDelay(int defaultValue) {
		SharedPreferences setting_info = RudderApp
				.getAppContext()
				.getSharedPreferences(Preferences.SAFE_SETTING_PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		return setting_info.getInt("positionAllowDelay", defaultValue);
	}

	/**
	 * Same rule as getGeoAvailable: only the exact string "1" counts as enabled.
	 */
	public static boolean getTraceAvailable() {
		SharedPreferences setting_info = RudderApp
				.getAppContext()
				.getSharedPreferences(Preferences.SAFE_SETTING_PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		String traceAvailable = setting_info.getString("traceAvailable", null);
		if("1".equals(traceAvailable)){
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Read with getString because the batch stores this key as a string; reading it with getInt
	 * would throw ClassCastException.
	 */
	public static String getTraceUpdateFrequency() {
		SharedPreferences setting_info = RudderApp
				.getAppContext()
				.getSharedPreferences(Preferences.SAFE_SETTING_PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		return setting_info.getString("traceUpdateFrequency", null);
	}

	/**
	 * Returns defaultValue until setSafeSettingInfo has run; after that it returns the parsed int,
	 * for example 30 for the text "30".
	 */
	public static int getTraceRecordFrequency(int defaultValue) {
		SharedPreferences setting_info = RudderApp
				.getAppContext()
				.getSharedPreferences(Preferences.SAFE_SETTING_PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		return setting_info.getInt("traceRecordFrequency", defaultValue);
	}

	/**
	 * Returns the time range text as stored, or null; this class does not check its format.
	 */
	public static String getTraceTimeRange() {
		SharedPreferences setting_info = RudderApp
				.getAppContext()
				.getSharedPreferences(Preferences.SAFE_SETTING_PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		return setting_info.getString("traceTimeRange", null);
	}

	public static String getTraceWeekdays() {
		SharedPreferences setting_info = RudderApp
				.getAppContext()
				.getSharedPreferences(Preferences.SAFE_SETTING_PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		return setting_info.getString("traceWeekdays", null);
	}

	/**
	 * Reads the key written from getGeoTimeRange in setSafeSettingInfo, or null before the first
	 * save.
	 */
	public static String getGeoFenceTimeRange() {
		SharedPreferences setting_info = RudderApp
				.getAppContext()
				.getSharedPreferences(Preferences.SAFE_SETTING_PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		return setting_info.getString("geoTimeRange", null);
	}

	public static String getGeoFenceWeekdays() {
		SharedPreferences setting_info = RudderApp
				.getAppContext()
				.getSharedPreferences(Preferences.SAFE_SETTING_PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		return setting_info.getString("geoWeekdays", null);
	}

	/**
	 * Unlike the other getters of this store, returns "" rather than null when nothing has been
	 * saved.
	 */
	public static String getTrace() {
		SharedPreferences setting_info = RudderApp
				.getAppContext()
				.getSharedPreferences(Preferences.SAFE_SETTING_PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		return setting_info.getString("trace", "");
	}

	/**
	 * Writes to the setting store, not the user store; PREFERENCE_TRACE has the value "trace", so
	 * getTrace reads back what this method writes.
	 */
	public static void setTrace(String trace) {
		SharedPreferences user_info = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.SAFE_SETTING_PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		user_info.edit().putString(Preferences.PREFERENCE_TRACE, trace)
				.commit();
	}

	/**
	 * Returns the position text saved by setSafeSettingInfo, or null; any parsing into coordinates
	 * is the caller's.
	 */
	public static String getPosition(){
		SharedPreferences setting_info = RudderApp
				.getAppContext()
				.getSharedPreferences(Preferences.SAFE_SETTING_PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		return setting_info.getString("position", null);
	}

	/**
	 * Kept as a string; callers that need a number must parse it themselves.
	 */
	public static String getGeoRadius(){
		SharedPreferences setting_info = RudderApp
				.getAppContext()
				.getSharedPreferences(Preferences.SAFE_SETTING_PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		return setting_info.getString("geoRadius", null);
	}

	/**
	 * Defaults to "" rather than null, so callers should test for an empty string, not for null;
	 * the other list getters down to getInstitutionList do the same.
	 */
	public static String getContactGroupList(){
		SharedPreferences context_group_list = RudderApp
				.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		return context_group_list.getString(Preferences.PREFERENCE_CONTACT_GROUP_LIST, "");
	}

	/**
	 * Replaces the whole stored list; nothing is merged with the previous value.
	 */
	public static void setContactGroupList(String contactGroupList){
		SharedPreferences user_info = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		user_info.edit().putString(Preferences.PREFERENCE_CONTACT_GROUP_LIST, contactGroupList)
				.commit();
	}

	public static String getContactList(){
		SharedPreferences contact_list = RudderApp
				.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		return contact_list.getString(Preferences.PREFERENCE_CONTACT_LIST, "");
	}

	public static void setContactList(String contactList){
		SharedPreferences user_info = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		user_info.edit().putString(Preferences.PREFERENCE_CONTACT_LIST, contactList)
				.commit();
	}

	public static String getGroupList(){
		SharedPreferences grounp_list = RudderApp
				.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		return grounp_list.getString(Preferences.PREFERENCE_GROUP_LIST, "");
	}

	public static void setGroupList(String Group_list){
		SharedPreferences user_info = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		user_info.edit().putString(Preferences.PREFERENCE_GROUP_LIST, Group_list)
				.commit();
	}

	/**
	 * Holds one string for all group members; there is no per-group key, so each write replaces
	 * the earlier member list.
	 */
	public static String getGroupMemberList(){
		SharedPreferences group_memmber_list = RudderApp
				.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		return group_memmber_list.getString(Preferences.PREFERENCE_GROUP_MEMBER_LIST, "");
	}

	public static void setGroupMemberList(String group_memmber_list){
		SharedPreferences user_info = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		user_info.edit().putString(Preferences.PREFERENCE_GROUP_MEMBER_LIST, group_memmber_list)
				.commit();
	}

	/**
	 * Reads PREFERENCE_INSTITUION_LIST, the same constant setInstitutionList writes, so the two
	 * stay in step.
	 */
	public static String getInstitutionList(){
		SharedPreferences institution_list = RudderApp
				.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		return institution_list.getString(Preferences.PREFERENCE_INSTITUION_LIST, "");
	}

	public static void setInstitutionList(String institutionList){
		SharedPreferences user_info = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		user_info.edit().putString(Preferences.PREFERENCE_INSTITUION_LIST, institutionList)
				.commit();
	}

	public static void setCurriculm(String CurriculmInfo) {
		SharedPreferences ChildInfo = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		ChildInfo.edit().putString(Preferences.PREFERENCE_CURRICULM, CurriculmInfo)
				.commit();
	}

	/**
	 * Returns null, not "", when nothing has been stored, unlike the list getters above.
	 */
	public static String getCurriculm() {
		SharedPreferences ChildInfo = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		return ChildInfo.getString(Preferences.PREFERENCE_CURRICULM,
				null);
	}

    /**
     * Stores the name that getDatabase returns next; until then, "notice.db" is used.
     */
    public static void setDatabase(String databaseName){
        SharedPreferences user_info = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
       user_info.edit().putString(Preferences.PREFERENCE_DATABASE_NAME, databaseName)
				.commit();
    }

    /**
     * Always returns a name, never null, unless setDatabase stored null, which removes the key so
     * the default applies again.
     */
    public static String getDatabase(){
        Context appContext = RudderApp.getAppContext();
        // Fallback used both when the key is missing and when reading the store throws.
        String databaseName = "notice.db";
        // If the application context is null, the call on it throws inside this try; the catch
        // swallows it, and the method returns "notice.db".
        try{
            SharedPreferences institution_list = appContext
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
             databaseName = institution_list.getString(Preferences.PREFERENCE_DATABASE_NAME, "notice.db");
        }catch (Exception e){
        	
        }
		return databaseName;
    }

	/**
	 * Stored with putLong, so getLastMessageTime must read it with getLong; a time of 0 cannot be
	 * told apart from "never set".
	 */
	public static void setLastMessageTime(long time) {
		SharedPreferences user_info = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		user_info.edit().putLong(Preferences.LAST_MESSAGE_TIME, time)
				.commit();
	}

	public static long getLastMessageTime() {
		SharedPreferences user_info = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		return user_info.getLong(Preferences.LAST_MESSAGE_TIME, 0);

	}

	public static void setLastNotifyTime(long time) {
		SharedPreferences user_info = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		user_info.edit().putLong(LAST_NOTIFY_TIME, time)
				.commit();
	}

	/**
	 * Returns 0 until setLastNotifyTime has run.
	 */
	public static long getLastNotifyTime() {
		SharedPreferences userinfo = RudderApp.getAppContext()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		return userinfo.getLong(LAST_NOTIFY_TIME, 0);

	}
    /**
     * 根据默认值的类型读取对应类型的值
     */
    public static Object getCommonConfig(Context context, String key, Object dfObj){
        // Holds whichever boxed type the branch below produces, so the caller must cast the result
        // to the type of its default.
        Object item_t;
        // A primitive default is autoboxed, so passing 5 gives "Integer" and takes the getInt
        // branch; a null default throws NullPointerException here.
        String type = dfObj.getClass().getSimpleName();//通过传入的默认值，使用反射获取数据类型
        // Same file as setCommonConfig, which opens it through the application context; both reach
        // the same store.
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME_COMMON_CONFIG, Context.MODE_APPEND);
        if ("String".equals(type)) {
            item_t = sp.getString(key, (String) dfObj);
        } else if ("Integer".equals(type)) {
            // If the key holds a different type, such as a String written by setCommonConfig,
            // getInt throws ClassCastException instead of returning the default.
            item_t = Integer.valueOf(sp.getInt(key, (Integer) dfObj));
        } else if ("Boolean".equals(type)) {
            item_t = Boolean.valueOf(sp.getBoolean(key, (Boolean) dfObj));
        } else if ("Float".equals(type)) {
            item_t = Float.valueOf(sp.getFloat(key, (Float) dfObj));
        } else if ("Long".equals(type)) {
            item_t = Long.valueOf(sp.getLong(key, (Long) dfObj));
        } else {
            // Any other type, for example a Double default such as 1.5, returns null rather than
            // the default.
            item_t = null;
        }
        return item_t;
    }

	/**
	 * 根据值的类型存入对应类型的值
	 */
    public static void setCommonConfig(Context context, String key, Object object){
        // A null value throws NullPointerException here, before anything is written.
        String type = object.getClass().getSimpleName(); //类型判断，的到当前值的类型
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(FILE_NAME_COMMON_CONFIG, Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        // The branch is picked from the value's runtime type: setCommonConfig(ctx, "k", 3L) gives
        // "Long" and calls putLong.
        if ("String".equals(type)) {
            editor.putString(key, (String) object);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) object);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            // A value of any other type, such as a Double, matches no branch, and the commit below
            // writes nothing new.
            editor.putLong(key, (Long) object);
        }
        editor.commit();
    }

	/**
	 * 根据默认值的类型读取对应类型的值
	 */
	public static Object getIvState(Context context, String key, Object dfObj){
		// Same type dispatch as getCommonConfig, applied to the imageview_state file; the
		// default's class picks the typed getter.
		Object item_t;
		String type = dfObj.getClass().getSimpleName();//通过传入的默认值，使用反射获取数据类型
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME_IMAGEVIEW_STATE, Context.MODE_APPEND);
		if ("String".equals(type)) {
			item_t = sp.getString(key, (String) dfObj);
		} else if ("Integer".equals(type)) {
			item_t = Integer.valueOf(sp.getInt(key, (Integer) dfObj));
		} else if ("Boolean".equals(type)) {
			item_t = Boolean.valueOf(sp.getBoolean(key, (Boolean) dfObj));
		} else if ("Float".equals(type)) {
			item_t = Float.valueOf(sp.getFloat(key, (Float) dfObj));
		} else if ("Long".equals(type)) {
			item_t = Long.valueOf(sp.getLong(key, (Long) dfObj));
		} else {
			// Unsupported default types return null, as in getCommonConfig.
			item_t = null;
		}
		return item_t;
	}

	/**
	 * 根据值的类型存入对应类型的值
	 */
	public static void setIvState(Context context, String key, Object object){
		// Stores into imageview_state; a key read back with a default of a different type than the
		// stored one throws ClassCastException.
		String type = object.getClass().getSimpleName(); //类型判断，的到当前值的类型
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences(FILE_NAME_IMAGEVIEW_STATE, Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		if ("String".equals(type)) {
			editor.putString(key, (String) object);
		} else if ("Integer".equals(type)) {
			editor.putInt(key, (Integer) object);
		} else if ("Boolean".equals(type)) {
			editor.putBoolean(key, (Boolean) object);
		} else if ("Float".equals(type)) {
			editor.putFloat(key, (Float) object);
		} else if ("Long".equals(type)) {
			editor.putLong(key, (Long) object);
		}
		// Commits even when no branch matched, leaving the file unchanged.
		editor.commit();
	}

	/**
	 * 根据默认值的类型读取对应类型的值
	 * 校园新闻未阅读消息的ID
	 */
	public static Object getSchoolNewsId(Context context, String key, Object dfObj){
		// Uses the schoolnews_id file, so keys here never clash with the same key names in the
		// other generic stores.
		Object item_t;
		String type = dfObj.getClass().getSimpleName();//通过传入的默认值，使用反射获取数据类型
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME_SCHOOLNEWS_ID, Context.MODE_APPEND);
		if ("String".equals(type)) {
			item_t = sp.getString(key, (String) dfObj);
		} else if ("Integer".equals(type)) {
			item_t = Integer.valueOf(sp.getInt(key, (Integer) dfObj));
		} else if ("Boolean".equals(type)) {
			item_t = Boolean.valueOf(sp.getBoolean(key, (Boolean) dfObj));
		} else if ("Float".equals(type)) {
			item_t = Float.valueOf(sp.getFloat(key, (Float) dfObj));
		} else if ("Long".equals(type)) {
			item_t = Long.valueOf(sp.getLong(key, (Long) dfObj));
		} else {
			// Returns null, not the default, when the default's type is none of the five handled.
			item_t = null;
		}
		return item_t;
	}

	/**
	 * 根据值的类型存入对应类型的值
	 * 校园新闻未阅读消息的ID
	 */
	public static void setSchoolNewsId(Context context, String key, Object object){
		// Matches getSchoolNewsId only when both use the same boxed type: a String stored here
		// must be read with a String default.
		String type = object.getClass().getSimpleName(); //类型判断，的到当前值的类型
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences(FILE_NAME_SCHOOLNEWS_ID, Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		if ("String".equals(type)) {
			editor.putString(key, (String) object);
		} else if ("Integer".equals(type)) {
			editor.putInt(key, (Integer) object);
		} else if ("Boolean".equals(type)) {
			editor.putBoolean(key, (Boolean) object);
		} else if ("Float".equals(type)) {
			editor.putFloat(key, (Float) object);
		} else if ("Long".equals(type)) {
			editor.putLong(key, (Long) object);
		}
		// The commit result is dropped, as in the other setters.
		editor.commit();
	}


	/**
	 * 根据默认值的类型读取对应类型的值
	 * 彩虹圈点赞的点赞数
	 */
	public static Object getCircleLike(Context context, String key, Object dfObj){
		// Reads from the circle_like file; for example, getCircleLike(ctx, "k", 0) returns an
		// Integer, 0 if "k" was never set.
		Object item_t;
		String type = dfObj.getClass().getSimpleName();//通过传入的默认值，使用反射获取数据类型
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME_CIRCLE_LIKE, Context.MODE_APPEND);
		if ("String".equals(type)) {
			item_t = sp.getString(key, (String) dfObj);
		} else if ("Integer".equals(type)) {
			item_t = Integer.valueOf(sp.getInt(key, (Integer) dfObj));
		} else if ("Boolean".equals(type)) {
			item_t = Boolean.valueOf(sp.getBoolean(key, (Boolean) dfObj));
		} else if ("Float".equals(type)) {
			item_t = Float.valueOf(sp.getFloat(key, (Float) dfObj));
		} else if ("Long".equals(type)) {
			item_t = Long.valueOf(sp.getLong(key, (Long) dfObj));
		} else {
			// A null default never reaches here; it fails at getClass above.
			item_t = null;
		}
		return item_t;
	}

	/**
	 * 根据值的类型存入对应类型的值
	 * 彩虹圈点赞的点赞数
	 */
	public static void setCircleLike(Context context, String key, Object object){
		// Writes to circle_like; an Integer stored here must be read back with an Integer default.
		String type = object.getClass().getSimpleName(); //类型判断，的到当前值的类型
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences(FILE_NAME_CIRCLE_LIKE, Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		if ("String".equals(type)) {
			editor.putString(key, (String) object);
		} else if ("Integer".equals(type)) {
			editor.putInt(key, (Integer) object);
		} else if ("Boolean".equals(type)) {
			editor.putBoolean(key, (Boolean) object);
		} else if ("Float".equals(type)) {
			editor.putFloat(key, (Float) object);
		} else if ("Long".equals(type)) {
			editor.putLong(key, (Long) object);
		}
		// Commits synchronously on the calling thread, so calling it from the main thread blocks
		// it until the file is written.
		editor.commit();
	}


}
