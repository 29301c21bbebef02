package com.landevik.rudder.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.landevik.rudder.entity.RudderSetting;
import com.landevik.util.LogUtil;

import java.util.ArrayList;

public class ChatProvider extends ContentProvider {

    // 内部常量
    public static final String TABLE_NAME = "rudder_chats";
    public static final String AUTHORITY = "com.landevik.rudder.chats";

    /**
     * Base URI for the whole table; URI_MATCHER maps it to MESSAGES, and maps it with an appended
     * numeric id to MESSAGE_ID.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME);

    private static final int MESSAGES = 1;

    private static final int MESSAGE_ID = 2;

    private static final UriMatcher URI_MATCHER;

    // 辅助类，进行数据库操作的
    private ChatDatabaseHelper chatDatabaseHelper;

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = chatDatabaseHelper.getWritableDatabase();
        int count = 0;
        int owner_id = 0;
        try {
            // A NullPointerException anywhere in this chain means no user id is available, and
            // delete then returns -1, which differs from the 0 an empty match gives.
            owner_id = RudderSetting.getInstance().getUserInfo().getUser().getId();
        }catch (NullPointerException e){
            return -1;
        }

        switch (URI_MATCHER.match(uri)) {

            case MESSAGES:
                // The owner filter is always prepended. With owner 7 and where = "status=3", the
                // clause becomes owner_id=7 AND (status=3). With an empty where, only owner_id=7
                // is used, so every message of that user is deleted.
                count = db.delete(TABLE_NAME, TextUtils.isEmpty(where) ? ChatConstants.OWNER_ID + "="
                        + owner_id : ChatConstants.OWNER_ID + "=" + owner_id + " AND (" + where + ")", whereArgs);
                break;

            case MESSAGE_ID:
                // For …/rudder_chats/42 the path segments are [rudder_chats, 42], so index 1 is
                // the id. Here the row is matched by _id plus the caller's where, without the
                // owner filter used above.
                String segment = uri.getPathSegments().get(1);
                if (TextUtils.isEmpty(where)) {
                    where = ChatConstants._ID + "=" + segment;
                }
                else {
                    where = ChatConstants._ID + "=" + segment + " AND (" + where + ")";
                }
                count = db.delete(TABLE_NAME, where, whereArgs);
                break;

            // An unmatched URI deletes nothing, still reaches notifyChange and returns 0.
            default:
                break;
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case MESSAGES:
                return ChatConstants.CONTENT_TYPE;

            case MESSAGE_ID:
                return ChatConstants.CONTENT_ITEM_TYPE;

            default:
                throw new IllegalArgumentException("Unknown URL");
        }
    }

    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        if (URI_MATCHER.match(url) != MESSAGES) {
            throw new IllegalArgumentException("Cannot insert into URL: " + url);
        }
        ContentValues values;
        if (initialValues != null) {
            // Copies the caller's values so adding owner_id below does not alter the object passed
            // in.
            values = new ContentValues(initialValues);
        }
        else {
            values = new ContentValues();
        }

        int owner_id = 0;
        try {
            owner_id = RudderSetting.getInstance().getUserInfo().getUser().getId();
        }catch (NullPointerException e){
            return null;
        }

        // Replaces any owner_id the caller supplied, so the row is attributed to the current user.
        values.put(ChatConstants.OWNER_ID, owner_id);

        // Check all required columns are there
        for (String colName : ChatConstants.getRequiredColumns()) {

            // A missing required column throws instead of returning null. owner_id is not in the
            // required list and is already set above.
            if (!values.containsKey(colName)) {
                throw new IllegalArgumentException("Missing column: " + colName);
            }
        }

        SQLiteDatabase db = chatDatabaseHelper.getWritableDatabase();

        // DATE is the null-column hack SQLite needs when values is empty. A negative rowId means
        // the insert failed, for example when the UNIQUE _id already exists.
        long rowId = db.insert(TABLE_NAME, ChatConstants.DATE, values);

        if (rowId < 0) {
            return null;
        }

        // The id here is the _id string, which the single-row operations match on, not the
        // SQLite rowid held in "number".
        Uri noteUri = Uri.withAppendedPath(CONTENT_URI, values.getAsString(ChatConstants._ID));
        getContext().getContentResolver().notifyChange(noteUri, null);

        return noteUri;
    }

    @Override
    public boolean onCreate() {
        chatDatabaseHelper = new ChatDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri url, String[] projectionIn, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        Cursor ret = null;
        int owner_id = 0;
        try {
            owner_id = RudderSetting.getInstance().getUserInfo().getUser().getId();
        }catch (NullPointerException e){
            // Returns null, not an empty cursor, when no user id is available.
            return ret;
        }

        switch (URI_MATCHER.match(url)) {
            case MESSAGES:
                qBuilder.setTables(TABLE_NAME);
                // SQLiteQueryBuilder ANDs this owner filter with the caller's selection, so a
                // selection can only narrow this user's rows.
                qBuilder.appendWhere("(" + ChatConstants.OWNER_ID + "=" + owner_id + ")");
                break;

            case MESSAGE_ID:
                qBuilder.setTables(TABLE_NAME);

                // 从URI获取请求记录ID
                qBuilder.appendWhere("(" + ChatConstants._ID + "=");
                qBuilder.appendWhere(url.getPathSegments().get(1) + ")");
                qBuilder.appendWhere(" AND (" + ChatConstants.OWNER_ID + "=" + owner_id + ")");
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }

        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            // date is a TEXT column, so this ascending order compares the stored dates as strings.
            orderBy = ChatConstants.DEFAULT_SORT_ORDER;
        }
        else {
            orderBy = sortOrder;
        }

        // 通过辅助类，创建或打开数据库，并进行指定操作
        SQLiteDatabase db = chatDatabaseHelper.getReadableDatabase();
        ret = qBuilder.query(db, projectionIn, selection, selectionArgs, null, null,
                orderBy);

        if (ret == null) {
            LogUtil.e(ChatProvider.class, "ChatProvider.query: failed");
        }
        else {
            // Registers the cursor on the requested URI so the notifyChange calls in insert,
            // update and delete can trigger a reload.
            ret.setNotificationUri(getContext().getContentResolver(), url);
        }

        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        String segment = null;
        int match = URI_MATCHER.match(uri);
        // 通过辅助类，创建或打开数据库，并进行指定操作
        SQLiteDatabase db = chatDatabaseHelper.getWritableDatabase();
        // Starts at -1 so the early return for a missing user id reports -1 instead of a row
        // count.
        int count = -1;
        int owner_id = 0;
        try {
            owner_id = RudderSetting.getInstance().getUserInfo().getUser().getId();
        }catch (NullPointerException e){
            return count;
        }


        switch (match) {

            case MESSAGES:
                // Same owner scoping as delete: with owner 7 and where = "status=2", only rows
                // matching owner_id=7 AND (status=2) are updated.
                count = db.update(TABLE_NAME, values, TextUtils.isEmpty(where) ? ChatConstants.OWNER_ID + "="
                        + owner_id : ChatConstants.OWNER_ID + "=" + owner_id + " AND (" + where + ")", whereArgs);
                break;

            case MESSAGE_ID:
                segment = uri.getPathSegments().get(1);
                LogUtil.i("MessageResponse", "rowId = " + segment);
                // Matches on _id alone with null arguments, so the caller's where and whereArgs
                // are not applied on this path.
                count = db.update(TABLE_NAME, values, ChatConstants._ID + "=" + segment, null);
                break;

            default:
                // Unlike delete, which returns 0 for an unknown URI, update throws.
                throw new UnsupportedOperationException("Cannot update URL: " + uri);
        }

        // segment stays null on the MESSAGES path, so this log shows rowId: null there.
        LogUtil.i(ChatProvider.class, "*** notifyChange() rowId: " + segment + " url " + uri);

        getContext().getContentResolver().notifyChange(uri, null);
        LogUtil.i("MessageResponse", "将消息标记为已发送完成" + ", count = " + count);
        return count;
    }

    static {
        // 注册URI匹配规则
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        // UriMatcher's # wildcard accepts only digits, so a single-message URI needs a numeric _id
        // even though the column is VARCHAR.
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, MESSAGES);

        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/#", MESSAGE_ID);

    }

    // 内部辅助类，继承于SQLiteOpenHelper，是用于数据库操作，需要手动创建一个构造函数
    public class ChatDatabaseHelper extends SQLiteOpenHelper {

        /**
         * onUpgrade only logs, so raising this version leaves an existing table unchanged.
         */
        private static final int DATABASE_VERSION = 1;
        private static final String DATABASE_NAME = "chats.db";

        public ChatDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            LogUtil.i(ChatProvider.class, "creating circle table...");
            // _id is UNIQUE NOT NULL, so inserting an _id that already exists fails. number, as
            // INTEGER PRIMARY KEY AUTOINCREMENT, is assigned by SQLite and need not be supplied.
            db.execSQL("CREATE TABLE " + TABLE_NAME + " (" +
                    ChatConstants._ID + " VARCHAR(20) UNIQUE NOT NULL," +
                    ChatConstants.DATE + " TEXT," +
                    ChatConstants.OWNER_ID + " INTEGER," +
                    ChatConstants.NO + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    ChatConstants.DIRECTION + " INTEGER," +
                    ChatConstants.USER_ID + " INTEGER," +
                    ChatConstants.USER_INFO + " TEXT," +
                    ChatConstants.GROUP_ID + " INTEGER," +
                    ChatConstants.CONTENT + " TEXT," +
                    ChatConstants.TYPE + " TEXT," +
                    ChatConstants.TAG + " TEXT," +
                    ChatConstants.DELIVERY_STATUS + " INTEGER" +
                    ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtil.i(ChatProvider.class, "onUpgrade: from " + oldVersion + " to " + newVersion);
        }
    }

    // 内部static类，实现_ID等字段
    public static final class ChatConstants implements BaseColumns {

        private ChatConstants() {
        }

        public static final String DATE = "date";
        /**
         * Column name is from_me; it holds INCOMING or OUTGOING.
         */
        public static final String DIRECTION = "from_me";
        public static final String OWNER_ID = "owner_id";
        public static final String NO = "number";
        public static final String USER_ID = "user_id";
        public static final String USER_INFO = "user_info";
        public static final String GROUP_ID = "group_id";
        public static final String CONTENT = "content";
        public static final String TYPE = "type";
        public static final String TAG = "tag";
        /**
         * Column name is status; it holds one of the DS_ codes below.
         */
        public static final String DELIVERY_STATUS = "status";

        // 通信消息传递方向
        public static final int INCOMING = 0;
        public static final int OUTGOING = 1;

        // 通信消息状态
        public static final int DS_NEW = 0;
        public static final int DS_READ = 1;
        public static final int DS_SEND = 2;
        public static final int DS_SENT = 3;

        // 默认排序方式（依照时间顺序）
        public static final String DEFAULT_SORT_ORDER = "date ASC";

        // 插入时必须包含的字段名
        public static ArrayList<String> getRequiredColumns() {
            // Builds a new list on each call. owner_id is stamped by insert and number is
            // generated, while user_info, group_id and status may be left out.
            ArrayList<String> tmpList = new ArrayList<String>();
            tmpList.add(ChatConstants._ID);
            tmpList.add(ChatConstants.DATE);
            tmpList.add(ChatConstants.DIRECTION);
            tmpList.add(ChatConstants.USER_ID);
            tmpList.add(ChatConstants.CONTENT);
            tmpList.add(ChatConstants.TYPE);
            tmpList.add(ChatConstants.TAG);
            return tmpList;
        }

        public static final int GROUP_TAG = 1;
        public static final int CHAT_TAG = 2;
        public static final int INSTITUTION_TAG = 3;

        public static final int MULTIPLE = 100000000;
        // 内容样式
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/chat";

        /**
         * getType returns this for a single-message URI and CONTENT_TYPE for the whole table.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/chat";
    }
}
