/*
 * Stores notices in a SQLite table and exposes them through a ContentProvider at three URI levels:
 * …/rudder_notices for all notices, …/rudder_notices/<type_id> for one category and
 * …/rudder_notices/<type_id>/<_id> for one notice. Each operation first reads the current user's
 * id from RudderSetting. When that chain hits null, it returns -1 or null without touching data.
 * query adds the owner filter on every path, delete on the all-notices and category paths, update
 * only on the all-notices path, and insert stamps the id onto new rows. Writes notify observers of
 * their URI, and cursors from query register on theirs.
 */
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

/**
 * 通知消息数据提供者.
 */

public class NoticeProvider extends ContentProvider {

    // 内部常量
    public static final String TABLE_NAME = "rudder_notices";
    public static final String AUTHORITY = "com.landevik.rudder.notices";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME);

    private static final int NOTICES = 1;

    private static final int NOTICE_CATIGORY = 2;

    /**
     * For …/rudder_notices/3/55, getPathSegments() is [rudder_notices, 3, 55], so throughout this
     * class index 1 is the type_id and index 2 the notice _id.
     */
    private static final int NOTICE_ID = 3;

    private static final UriMatcher URI_MATCHER;

    // 辅助类，进行数据库操作的
    private NoticeDatabaseHelper noticeDatabaseHelper;

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = noticeDatabaseHelper.getWritableDatabase();
        int count = 0;
        int owner_id = 0;
        try {
            // On a null anywhere in this chain, delete returns -1, which differs from the 0 an
            // empty match gives.
            owner_id = RudderSetting.getInstance().getUserInfo().getUser().getId();
        }catch (NullPointerException e){
            return -1;
        }

        switch (URI_MATCHER.match(uri)) {

            case NOTICES:
                // With owner 7 and where = "read_status=0", this deletes rows matching owner_id=7
                // AND (read_status=0); an empty where deletes all of that user's notices.
                count = db.delete(TABLE_NAME, TextUtils.isEmpty(where) ? NoticeConstants.OWNER_ID + "="
                        + owner_id : NoticeConstants.OWNER_ID + "=" + owner_id + " AND (" + where + ")", whereArgs);
                break;

            case NOTICE_CATIGORY:
                // For …/rudder_notices/3 with owner 7 and where = "read_status=1", the clause
                // becomes type_id=3 AND (owner_id=7) AND (read_status=1).
                String type_id = uri.getPathSegments().get(1);
                if (TextUtils.isEmpty(where)) {
                    where = NoticeConstants.TYPE_ID + "=" + type_id + " AND (" + NoticeConstants.OWNER_ID + "=" + owner_id + ")";
                }
                else {
                    where = NoticeConstants.TYPE_ID + "=" + type_id + " AND (" + NoticeConstants.OWNER_ID + "=" + owner_id + ") AND (" + where + ")";
                }
                count = db.delete(TABLE_NAME, where, whereArgs);
                break;

            case NOTICE_ID:
                // The second number in the URI is the _id. Neither the type_id segment nor the
                // owner is part of this filter.
                String segment = uri.getPathSegments().get(2);
                if (TextUtils.isEmpty(where)) {
                    where = NoticeConstants._ID + "=" + segment;
                }
                else {
                    where = NoticeConstants._ID + "=" + segment + " AND (" + where + ")";
                }
                count = db.delete(TABLE_NAME, where, whereArgs);
                break;

            default:
                // An unknown URI deletes nothing, still notifies and returns 0.
                break;
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case NOTICES:
                return NoticeConstants.CONTENT_TYPE;

            case NOTICE_CATIGORY:
                // A category URI lists many notices, so it shares the directory type with the
                // whole table.
                return NoticeConstants.CONTENT_TYPE;

            case NOTICE_ID:
                return NoticeConstants.CONTENT_ITEM_TYPE;

            default:
                throw new IllegalArgumentException("Unknown URL");
        }
    }

    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        // Inserts go only to a category URI. The row's type_id still comes from the values, which
        // must contain it, and not from the URI segment.
        if (URI_MATCHER.match(url) != NOTICE_CATIGORY) {
            throw new IllegalArgumentException("Cannot insert into URL: " + url);
        }
        ContentValues values;
        if (initialValues != null) {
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

        // Replaces any owner_id the caller supplied with the current user's id.
        values.put(NoticeConstants.OWNER_ID, owner_id);

        // Check all required columns are there
        for (String colName : NoticeConstants.getRequiredColumns()) {

            // A missing required column throws. read_status is required here, unlike the chat
            // table's status column.
            if (!values.containsKey(colName)) {
                throw new IllegalArgumentException("Missing column: " + colName);
            }
        }

        SQLiteDatabase db = noticeDatabaseHelper.getWritableDatabase();

        // A negative rowId, as when the _id repeats an existing PRIMARY KEY, makes insert return
        // null and skip notification.
        long rowId = db.insert(TABLE_NAME, NoticeConstants.DATE, values);

        if (rowId < 0) {
            return null;
        }

        // Appends the notice's _id to the category URI: …/rudder_notices/3 becomes
        // …/rudder_notices/3/<_id>, which matches the NOTICE_ID pattern that looks rows up by _id.
        Uri noteUri = Uri.withAppendedPath(url, values.getAsString(NoticeConstants._ID));
        getContext().getContentResolver().notifyChange(noteUri, null);

        return noteUri;
    }

    @Override
    public boolean onCreate() {
        noticeDatabaseHelper = new NoticeDatabaseHelper(getContext());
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
            return ret;
        }
        switch (URI_MATCHER.match(url)) {
            case NOTICES:
                qBuilder.setTables(TABLE_NAME);
                // SQLiteQueryBuilder combines this owner filter with any caller selection using
                // AND.
                qBuilder.appendWhere(NoticeConstants.OWNER_ID + "=" + owner_id);
                break;

            case NOTICE_CATIGORY:
                qBuilder.setTables(TABLE_NAME);

                // 从URI获取请求记录ID
                qBuilder.appendWhere("(" + NoticeConstants.TYPE_ID + "=");
                qBuilder.appendWhere(url.getPathSegments().get(1) + ")");
                qBuilder.appendWhere(" AND (" + NoticeConstants.OWNER_ID + "=" + owner_id + ")");
                break;

            case NOTICE_ID:
                qBuilder.setTables(TABLE_NAME);

                // 从URI获取请求记录ID
                qBuilder.appendWhere("(" + NoticeConstants._ID + "=");
                qBuilder.appendWhere(url.getPathSegments().get(2) + ")");
                qBuilder.appendWhere(" AND (" + NoticeConstants.OWNER_ID + "=" + owner_id + ")");
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }

        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            // Newest first, comparing the TEXT date column as strings.
            orderBy = NoticeConstants.DEFAULT_SORT_ORDER;
        }
        else {
            orderBy = sortOrder;
        }

        // 通过辅助类，创建或打开数据库，并进行指定操作
        SQLiteDatabase db = noticeDatabaseHelper.getReadableDatabase();
        ret = qBuilder.query(db, projectionIn, selection, selectionArgs, null, null,
                orderBy);

        if (ret == null) {
            LogUtil.e(ChatProvider.class, "NoticeProvider.query: failed");
        }
        else {
            // Lets the notifyChange calls in insert, update and delete reach this cursor.
            ret.setNotificationUri(getContext().getContentResolver(), url);
        }

        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        String segment = null;
        int match = URI_MATCHER.match(uri);
        // 通过辅助类，创建或打开数据库，并进行指定操作
        SQLiteDatabase db = noticeDatabaseHelper.getWritableDatabase();
        // The early return for a missing user id reports this -1.
        int count = -1;
        int owner_id = 0;
        try {
            owner_id = RudderSetting.getInstance().getUserInfo().getUser().getId();
        }catch (NullPointerException e){
            return count;
        }

        switch (match) {

            case NOTICES:
                // With owner 7 and where = "read_status=0", only rows matching owner_id=7 AND
                // (read_status=0) are updated.
                count = db.update(TABLE_NAME, values, TextUtils.isEmpty(where) ? NoticeConstants.OWNER_ID + "="
                        + owner_id : NoticeConstants.OWNER_ID + "=" + owner_id + " AND (" + where + ")", whereArgs);
                break;

            case NOTICE_CATIGORY:
                segment = uri.getPathSegments().get(1);
                // Matches every row with this type_id whatever its owner, with null arguments, so
                // the caller's where and whereArgs are not used.
                count = db.update(TABLE_NAME, values, NoticeConstants.TYPE_ID + "=" + segment, null);
                break;

            case NOTICE_ID:
                segment = uri.getPathSegments().get(2);
                // Matched by _id alone; the caller's where and whereArgs are not used.
                count = db.update(TABLE_NAME, values, NoticeConstants._ID + "=" + segment, null);
                break;

            default:
                throw new UnsupportedOperationException("Cannot update URL: " + uri);
        }

        // segment stays null on the NOTICES path, so the log shows rowId: null there.
        LogUtil.i(NoticeProvider.class, "*** notifyChange() rowId: " + segment + " url " + uri);

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    static {
        // 注册URI匹配规则
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, NOTICES);

        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/#", NOTICE_CATIGORY);

        // The three patterns differ by segment count, so a URI matches at most one. # accepts only
        // digits, so both type_id and _id must be numeric in URIs.
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/#/#", NOTICE_ID);
    }

    // 内部辅助类，继承于SQLiteOpenHelper，是用于数据库操作，需要手动创建一个构造函数
    private class NoticeDatabaseHelper extends SQLiteOpenHelper {

        /**
         * onUpgrade only logs, so raising this version leaves an existing table as it is.
         */
        private static final int DATABASE_VERSION = 1;
        private static final String DATABASE_NAME = "notice.db";

        private NoticeDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            LogUtil.i(ChatProvider.class, "creating circle table...");
            // _id is the PRIMARY KEY here, so inserting an _id that already exists fails.
            db.execSQL("CREATE TABLE " + TABLE_NAME + " (" +
                    NoticeConstants._ID + " VARCHAR(20) PRIMARY KEY UNIQUE NOT NULL," +
                    NoticeConstants.DATE + " TEXT," +
                    NoticeConstants.OWNER_ID + " INTEGER," +
                    NoticeConstants.TITLE + " TEXT," +
                    NoticeConstants.CONTENT + " TEXT," +
                    NoticeConstants.STATUS + " INTEGER," +
                    NoticeConstants.TYPE + " TEXT," +
                    NoticeConstants.TYPE_ID + " INTEGER" +
                    ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtil.i(NoticeProvider.class, "onUpgrade: from " + oldVersion + " to " + newVersion);
        }
    }

    // 内部static类，实现_ID等字段
    public static final class NoticeConstants implements BaseColumns {

        private NoticeConstants() {
        }

        public static final String DATE = "date";
        public static final String TYPE = "type";
        public static final String TITLE = "title";
        public static final String CONTENT = "content";
        public static final String OWNER_ID = "owner_id";
        public static final String TYPE_ID = "type_id";
        /**
         * Column name is read_status; it holds UNREAD, READ or PROCESS.
         */
        public static final String STATUS = "read_status";

        // 通知消息类型
        public static final int SYSTEM_NOTICE = 0;
        public static final int SCHOOL_NOTICE = 1;
        public static final int SCHOOL_NEWS = 3;
        public static final int SCHOOL_ALBUM = 4;


        public static final int CLASS_NOTICE = 2;

        // 阅读状态
        public static final int UNREAD = 0;
        public static final int READ = 1;
        public static final int PROCESS = 2;

        // 默认排序方式（依照时间顺序）
        public static final String DEFAULT_SORT_ORDER = "date DESC";

        // 插入时必须包含的字段名
        public static ArrayList<String> getRequiredColumns() {
            // Builds a new list on each call. insert stamps owner_id, so only these seven columns
            // must come from the caller.
            ArrayList<String> tmpList = new ArrayList<String>();
            tmpList.add(NoticeConstants._ID);
            tmpList.add(NoticeConstants.DATE);
            tmpList.add(NoticeConstants.TITLE);
            tmpList.add(NoticeConstants.CONTENT);
            tmpList.add(NoticeConstants.TYPE);
            tmpList.add(NoticeConstants.TYPE_ID);
            tmpList.add(NoticeConstants.STATUS);
            return tmpList;
        }

        // 内容样式
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/notice";

        /**
         * getType returns this for single-notice URIs, and CONTENT_TYPE for the other two
         * patterns.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/notice";
    }
}
