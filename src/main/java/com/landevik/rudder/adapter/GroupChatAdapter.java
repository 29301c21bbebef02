/*
 * Shows one group chat's messages in a list, reading each row from a chat content provider cursor
 * and inflating an incoming or outgoing row layout depending on the from_me column. getView reads
 * the row, tracks unread, failed and pending states, and hands display work to bindViewData, which
 * fills the sender avatar and name and renders text, picture or decoded-picture messages. Row
 * actions (resending, opening profiles or image viewers, and saving a picture through a long-press
 * popup) either start activities on the hosting GroupChatActivity or run network calls on
 * background threads. Those threads report back through mHandler. Read-marking, deletion and the
 * group picture query go through the same content URI base.
 */
package com.landevik.rudder.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.landevik.messaging.entity.IMMessage;
import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.FavoriteMessageJSON;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.manager.CircleManager;
import com.landevik.rudder.manager.UserManager;
import com.landevik.rudder.phixin.DecodeActivity;
import com.landevik.rudder.ui.GroupChatActivity;
import com.landevik.rudder.ui.ImagePagerActivity;
import com.landevik.rudder.ui.MyselfActivity;
import com.landevik.rudder.ui.UserInfoActivity;
import com.landevik.util.AlbumHelper;
import com.landevik.util.TimeUtil;
import com.landevik.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cursor adapter whose getView builds every row itself, so the base adapter's layout id 0 and null
 * target ids are never used for binding.
 */
public class GroupChatAdapter extends SimpleCursorAdapter {
    private LayoutInflater inflater;
    /**
     * Maps a list position to a minimal message (content and type only), rewritten each time that
     * position is bound; getMessage reads it back for the decode screen.
     */
    private Map<Integer, IMMessage> messageMap;
    /**
     * Columns requested when gathering all pictures of a group; only content is read from the
     * result.
     */
    private static final String[] PROJECTION_FROM = new String[] { "group_id", "content", "type" };
    /**
     * Rebuilt on every picture long-press by initPictureCollectPopupWindow and shown right after,
     * so it holds the most recent popup only.
     */
    private PopupWindow collectPopup;

    /**
     * Created with the constructing thread's looper, so background threads can post results here
     * for UI work. Message 1 carries a user-info JSON string, parsed with the same date format as
     * the gson field, that opens the profile screen with haveGroup set. Message 2 is posted after
     * a collect returns "200". Message 0 is posted both by a failed collect and by an empty
     * user-info lookup, and both show the same toast.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String userInfo = msg.getData().getString("userInfo");
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                ContactInformation userBasicInfo = gson.fromJson(userInfo, ContactInformation.class);
                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("userinfo", userBasicInfo);
                intent.putExtra("haveGroup", true);
                context.startActivity(intent);
            }
            if (msg.what == 2) {
                ToastUtil.showShort(context, "收藏成功");
            }
            if (msg.what == 0) {
                ToastUtil.showShort(context, "收藏失败");
            }
        }
    };

    /**
     * Same object as the base adapter's context, cast to the activity so sendMessage, getWindow
     * and getLayoutInflater can be reached; any other Context type makes the constructor throw
     * ClassCastException.
     */
    private GroupChatActivity context;

    /**
     * Reused for every picture tap: it is cleared, refilled from the provider and passed to the
     * pager.
     */
    private ArrayList<String> imageUrls;

    /**
     * Parses the user_info column; dates in that JSON must use the pattern set in the constructor.
     */
    private Gson gson;

    public GroupChatAdapter(Context context, Cursor c, String[] from) {
        super(context, 0, c, from, null);
        this.context = (GroupChatActivity) context;
        inflater = LayoutInflater.from(context);
        messageMap = new HashMap<Integer, IMMessage>();
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        imageUrls = new ArrayList<String>();
    }

    /**
     * Returns null for a position that has not been bound since the adapter was created.
     */
    public IMMessage getMessage(int position) {
        return messageMap.get(position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Overrides the whole view path; the cursor is moved to the requested position before any
        // column read, so every read below refers to this row.
        final Cursor cursor = this.getCursor();
        cursor.moveToPosition(position);
        // 获取消息内容
        final String _id = cursor.getString(cursor
                .getColumnIndex("_id"));
        final long dateMilliseconds = cursor.getLong(cursor
                .getColumnIndex("date"));
        cursor.getInt(cursor
                .getColumnIndex("user_id"));
        final String userInfo = cursor.getString(cursor.getColumnIndex("user_info"));
        final int group_id = cursor.getInt(cursor
                .getColumnIndex("group_id"));

        final int direction = cursor.getInt(cursor
                .getColumnIndex("from_me"));
        final String type = cursor.getString(cursor
                .getColumnIndex("type"));
        final String content = cursor.getString(cursor
                .getColumnIndex("content"));
        Date now = new Date();
        long nowSecond = now.getTime();
        int status = cursor
                .getInt(cursor.getColumnIndex("status"));

        IMMessage message = new IMMessage();
        message.setContent(content);
        message.setType(type);
        // Records content and type for this position so the decode screen opened from a click can
        // get the message later, even if the cursor has moved.
        messageMap.put(position, message);
        ViewHolder viewHolder;
        // view holders are stored under a per-direction tag key
        if (convertView == null
                || convertView.getTag(2130837719 + direction) == null) {
            if (direction == 1) {
                convertView = inflater.inflate(R.layout.item_message_out,
                        parent, false);
            } else {
                convertView = inflater.inflate(R.layout.item_message_in, null);
            }
            viewHolder = buildHolder(convertView);
            // A second tag under R.string.app_name stores which direction key this row was built
            // with; a recycled row of the other direction has no holder under the current key and
            // is therefore reinflated.
            convertView.setTag(2130837719 + direction, viewHolder);
            convertView.setTag(R.string.app_name, 2130837719 + direction);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(2130837719 + direction);
        }
        // Incoming rows with status 0 are switched to status 1 after a 2000 ms delay, so a row
        // that is only bound briefly still gets marked.
        if (direction == 0 && status == 0) {
            markAsReadDelayed(_id, 2000);
        }
        // Status 2 counts as failed only once the message is at least 20 000 ms old; for example,
        // a row dated 5 s ago with status 2 falls to the final else and still shows the sending
        // indicator.
        if (status == 2 && nowSecond - dateMilliseconds >= 20 * 1000) { // 发送失败情况
            viewHolder.failed.setVisibility(View.VISIBLE);
            viewHolder.sending.setVisibility(View.INVISIBLE);
            final ViewHolder holder = viewHolder;
            viewHolder.failed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.failed.setVisibility(View.INVISIBLE);
                    holder.sending.setVisibility(View.VISIBLE);
                    // The old row is deleted before resending, and the new message reuses the same
                    // _id as its message id, so the retried send replaces the failed row rather
                    // than adding beside it.
                    deleteMessage(_id);
                    IMMessage message = new IMMessage();
                    message.setContent(content);
                    message.setCreatetime(new Date());
                    message.setUserId(0);
                    message.setGroupId(group_id);
                    message.setType(type);
                    message.setFromMe(true);
                    message.setMessageId(_id);
                    context.sendMessage(message);
                }
            });
        } else if(status == 3) {
            // Status 3 hides both indicators; any status not matched above, including 0 and 1,
            // shows the sending indicator.
            viewHolder.failed.setVisibility(View.INVISIBLE);
            viewHolder.sending.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.failed.setVisibility(View.INVISIBLE);
            viewHolder.sending.setVisibility(View.VISIBLE);
        }

        // The date is formatted by TimeUtil before binding, and from_me value 1 selects the
        // own-user branch for the avatar.
        bindViewData(viewHolder, position, TimeUtil.getChatTime(dateMilliseconds), type, content, group_id, userInfo, direction == 1);

        return convertView;
    }


    /**
     * Posts to a new Handler on the calling thread; getView runs on the UI thread, so the update
     * is issued from there after the delay.
     */
    private void markAsReadDelayed(final String id, int delay) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                markAsRead(id);
            }
        }, delay);
    }


    /**
     * Sets status to 1 on the single row addressed by appending the id to the chats table URI.
     */
    private void markAsRead(String id) {
        Uri rowuri = Uri.parse("content://" + "com.landevik.rudder.chats" + "/"
                + "rudder_chats" + "/" + id);
        ContentValues values = new ContentValues();
        values.put("status", 1);
        mContext.getContentResolver().update(rowuri, values, null, null);
    }

    /**
     * Fills avatar and name first, then chooses the body views by the type string; each type
     * branch sets visibility of all five body views so a recycled row does not keep the previous
     * type's layout.
     */
    private void bindViewData(ViewHolder holder, final int position, final String time, final String type, final String content, final int groupId,
                              final String userInfo, final boolean fromMe) {


        // Own messages take the portrait from the logged-in user's settings, and tapping the
        // avatar opens the user's own screen.
        if (fromMe) {
            UniversalImageLoadTool.disCirclePlay(RudderSetting.getInstance().getUserInfo().getUser().getPortrait(), holder.icon, R.drawable.default_circle_icon, context);
            holder.icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MyselfActivity.class);
                    context.startActivity(intent);
                }
            });
        } else {
            // An empty user_info column leaves userBasicInfo null and falls through to the default
            // icon with no click action.
            ContactInformation userBasicInfo = null;
            if (!TextUtils.isEmpty(userInfo)) {
                userBasicInfo = gson.fromJson(userInfo, ContactInformation.class);
            }
            if (userBasicInfo != null) {
                UniversalImageLoadTool.disCirclePlay(userBasicInfo.getPortrait(), holder.icon, R.drawable.default_circle_icon, context);
                holder.name.setVisibility(View.VISIBLE);
                holder.name.setText(userBasicInfo.getShowname());
                final ContactInformation information = userBasicInfo;
                holder.icon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Friends open the profile from the local address book without a network
                        // call; others are fetched on a background thread and the result is sent
                        // to mHandler, since the fetch cannot run on the UI thread.
                        if (AddressBookManager.getInstance(). isFriend(information.getId())) {
                            Intent intent = new Intent(context, UserInfoActivity.class);
                            intent.putExtra("userinfo", AddressBookManager
                                    .getInstance().getContactInformation(information.getId()));
                            context.startActivity(intent);
                        } else {
                            new Thread() {
                                public void run() {
                                    String userInfo = UserManager.getUserBasicInfo(Preferences.getToken(), information.getId().toString());
                                    Message msg = new Message();
                                    if (!TextUtils.isEmpty(userInfo)) {
                                        msg.what = 1;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("userInfo", userInfo);
                                        msg.setData(bundle);
                                    } else {
                                        msg.what = 0;
                                    }
                                    mHandler.sendMessage(msg);
                                }
                            }.start();
                        }

                    }
                });
            } else {
                // The click listener is cleared so a recycled row does not keep the previous
                // sender's profile action.
                holder.icon.setImageResource(R.drawable.default_circle_icon);
                holder.icon.setOnClickListener(null);
                holder.name.setText("陌生人");
            }
        }
        holder.time.setText(time);

        // Type "20" shows only text, "21" a picture, and "24" a picture with the encryption label.
        // Any other type changes no views, so a recycled row keeps whatever the last bound type
        // set.
        switch (type) {
            case "20":
                holder.picture.setVisibility(View.GONE);
                holder.tlPic.setVisibility(View.GONE);
                holder.content.setVisibility(View.VISIBLE);
                holder.rlContent.setVisibility(View.VISIBLE);
                holder.tvEncryptionMsg.setVisibility(View.GONE);
                holder.content.setText(content);
                break;
            case "21":
                holder.picture.setVisibility(View.VISIBLE);
                holder.tlPic.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.GONE);
                holder.rlContent.setVisibility(View.INVISIBLE);
                holder.tvEncryptionMsg.setVisibility(View.GONE);
                // Content not starting with '/' is passed to the image loader as a thumbnail; a
                // leading '/' is treated as a local file path and decoded directly. Null content
                // takes the loader branch.
                if (content == null || content.charAt(0) != '/') {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageForEmptyUri(R.drawable.ic_launcher)
                            .showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
                            .cacheOnDisk(true).build();
                    ImageLoader.getInstance().displayImage(AlbumHelper.getThumbFromAlbum(content), holder.picture, options);
                    final Uri rowuri = Uri.parse("content://" + "com.landevik.rudder.chats" + "/"
                            + "rudder_chats");
                    final String finalContent = content;
                    holder.picture.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a picture reloads every row of this group with the same
                            // type, in provider order, and opens the pager at this picture's
                            // index; indexOf gives -1 if the content is not among them.
                            imageUrls.clear();
                            Cursor cursor = mContext.getContentResolver().query(rowuri,
                                    PROJECTION_FROM, "group_id" + "=? AND " + "type" + "=?",
                                    new String[] { String.valueOf(groupId), type }, null);
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    String contentUri = cursor.getString(cursor.getColumnIndex("content"));
                                    imageUrls.add(contentUri);
                                }
                                cursor.close();
                            }
                            Intent intent = new Intent(context, ImagePagerActivity.class);
                            intent.putExtra("image_urls", imageUrls);
                            intent.putExtra("image_index", imageUrls.indexOf(finalContent));
                            context.startActivity(intent);
                        }
                    });

                    holder.picture.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            initPictureCollectPopupWindow(v, time, content, groupId, userInfo, fromMe);
                            int a =  v.getWidth() / 2;
                            // Anchors the popup at half the picture's width and 180 px above its
                            // lower edge. Returning true keeps the click listener from firing on
                            // release.
                            collectPopup.showAsDropDown(v, a, -180);
                            return true;
                        }
                    });
                } else {

                    // Both listeners are cleared so a recycled row does not keep actions meant for
                    // a loader-backed picture.
                    holder.picture.setOnClickListener(null);
                    holder.picture.setOnLongClickListener(null);
                    // The first decode with inJustDecodeBounds only fills outWidth and outHeight
                    // and returns no bitmap; the second decode uses the computed sample size.
                    BitmapFactory.Options newOpts = new BitmapFactory.Options();
                    newOpts.inJustDecodeBounds = true;
                    Bitmap bm = BitmapFactory.decodeFile(content, newOpts);
                    newOpts.inJustDecodeBounds = false;
                    int w = newOpts.outWidth;
                    int h = newOpts.outHeight;

                    int hh = 200;// 这里设置高度为200
                    int ww = 200;// 这里设置宽度为200
                    // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
                    int be = 1;// be=1表示不缩放
                    // Integer division happens before adding 0.5, so the cast truncates: a 1100 x
                    // 600 image gives 1100 / 200 = 5, then 5.5, then a sample size of 5; a 150 x
                    // 120 image matches neither branch and keeps 1.
                    if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
                        be = (int) (newOpts.outWidth / ww + 0.5);
                    } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
                        be = (int) (newOpts.outHeight / hh + 0.5);
                    }
                    // Keeps the sample size at least 1 even when the division yields 0.
                    if (be < 1)
                        be = 1;
                    newOpts.inSampleSize = be;// 设置缩放比例
                    // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
                    bm = BitmapFactory.decodeFile(content, newOpts);
                    // Cancels any loader task still bound to this recycled ImageView so a late
                    // download cannot overwrite the bitmap set here.
                    ImageLoader.getInstance().cancelDisplayTask(holder.picture);
                    holder.picture.setImageBitmap(bm);
                }
                break;
            case "24":
                holder.picture.setVisibility(View.VISIBLE);
                holder.tlPic.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.GONE);
                holder.rlContent.setVisibility(View.INVISIBLE);
                holder.tvEncryptionMsg.setVisibility(View.VISIBLE);
                Gson gson = new Gson();
                // Type "24" content is a JSON object whose picPath entry holds either a remote
                // path or a local file path, chosen by the leading '/' test below.
                Map<String, String> map = gson.fromJson(content, new TypeToken<Map<String, Object>>() {}.getType());
                holder.picture.setOnLongClickListener(null);
                // The long-press popup is cleared before this test, so neither branch offers
                // saving this picture type.
                if (map.get("picPath").charAt(0) != '/') {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageForEmptyUri(R.drawable.ic_launcher)
                            .showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
                            .cacheOnDisk(true).build();
                    ImageLoader.getInstance().displayImage(AlbumHelper.getThumbFromAlbum(map.get("picPath")), holder.picture, options);

                    holder.picture.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the position's stored message (content and type) in a Bundle
                            // under "Bundle" to the decode screen.
                            IMMessage message = getMessage(position);
                            Intent intent = new Intent(context, DecodeActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("IMMessage", message);
                            intent.putExtra("Bundle", bundle);
                            context.startActivity(intent);
                        }
                    });
                } else {

                    holder.picture.setOnClickListener(null);
                    BitmapFactory.Options newOpts = new BitmapFactory.Options();
                    newOpts.inJustDecodeBounds = true;
                    // Same two-pass sampled decode as the type "21" local branch, applied to
                    // picPath instead of the raw content.
                    Bitmap bm = BitmapFactory.decodeFile(map.get("picPath"), newOpts);
                    newOpts.inJustDecodeBounds = false;
                    int w = newOpts.outWidth;
                    int h = newOpts.outHeight;

                    int hh = 200;// 这里设置高度为200
                    int ww = 200;// 这里设置宽度为200
                    // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
                    int be = 1;// be=1表示不缩放
                    if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
                        be = (int) (newOpts.outWidth / ww + 0.5);
                    } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
                        be = (int) (newOpts.outHeight / hh + 0.5);
                    }
                    if (be < 1)
                        be = 1;
                    newOpts.inSampleSize = be;// 设置缩放比例
                    // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
                    bm = BitmapFactory.decodeFile(map.get("picPath"), newOpts);
                    ImageLoader.getInstance().cancelDisplayTask(holder.picture);
                    holder.picture.setImageBitmap(bm);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Looks up every id in whichever layout was inflated, so both row layouts need to define them
     * for the unchecked uses in bindViewData.
     */
    private ViewHolder buildHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.content = (TextView) convertView
                .findViewById(R.id.chat_dialog_text);
        holder.time = (TextView) convertView
                .findViewById(R.id.message_time);
        holder.name = (TextView) convertView
                .findViewById(R.id.message_user);
        holder.picture = (ImageView) convertView
                .findViewById(R.id.chat_dialog_image);
        holder.tlPic = (TableLayout) convertView
                .findViewById(R.id.iv_tl);
        holder.icon = (ImageView) convertView
                .findViewById(R.id.message_head);
        // Failed and sending indicators are kept as plain View since only their visibility and
        // click listener are used.
        holder.failed =  convertView
                .findViewById(R.id.message_send_fail);
        holder.sending =  convertView
                .findViewById(R.id.message_unsend);
        holder.rlContent = (RelativeLayout) convertView.findViewById(R.id.messagein_content);
        holder.tvEncryptionMsg = (TextView) convertView.findViewById(R.id.tv_chat_encryption_msg);
        return holder;
    }


    /**
     * Removes the single row addressed by id from the chats table; used before resending a failed
     * message.
     */
    private void deleteMessage(String id) {
        Uri rowuri = Uri.parse("content://" + "com.landevik.rudder.chats" + "/"
                + "rudder_chats" + "/" + id);
        mContext.getContentResolver().delete(rowuri, null, null);
    }


    /**
     * Caches the row's child views so a rebind does not repeat the lookups; it is stored under a
     * direction-specific tag key.
     */
    private static class ViewHolder {
        TextView content;
        TextView time;
        TextView name;
        ImageView picture;
        ImageView icon;
        View failed;
        View sending;
        RelativeLayout rlContent;
        TextView tvEncryptionMsg;
        TableLayout tlPic;
    }

    /**
     * Builds a new popup from the copy_text layout with its collect entry made visible, and stores
     * it in collectPopup. It must run before collectPopup is shown. Tapping collect builds a
     * favorite record from the picture, time and sender, sends it through collect, and dismisses
     * the popup.
     */
    private void initPictureCollectPopupWindow(View view, final String createTime, final String content, final int groupId, final String userInfo, final boolean fromMe) {
        View root = context.getLayoutInflater().inflate(R.layout.copy_text, null);
        collectPopup = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tvCollect = (TextView) root.findViewById(R.id.tv_collect);
        tvCollect.setVisibility(View.VISIBLE);
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        // Fixed type value passed to collect for every picture saved from this popup.
        final Byte type = 4;
        tvCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoriteMessageJSON favoriteMessageJSON = new FavoriteMessageJSON();
                JSONObject json = new JSONObject();
                try {
                    // Wraps the picture path as {"imgurls": path}; a JSONException here only
                    // prints a trace and leaves the object empty.
                    json.put("imgurls", content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // org.json escapes '/' as "\/" when serialising, so stripping backslashes restores
                // plain paths such as "/a/b.jpg" inside the JSON text.
                favoriteMessageJSON.setContent(String.valueOf(json).replace("\\", ""));
                // Serialising a String with Gson yields a quoted JSON string, so a time of 12:30
                // is stored as "\"12:30\"".
                favoriteMessageJSON.setCreateTime(gson.toJson(createTime));
                if (fromMe) {
                    favoriteMessageJSON.setCreateUserId(String.valueOf(RudderSetting.getInstance().getUserInfo().getUser().getId()));
                    favoriteMessageJSON.setNickname(RudderSetting.getInstance().getUserInfo().getUser().getNickname());
                    favoriteMessageJSON.setPortrait(RudderSetting.getInstance().getUserInfo().getUser().getPortrait());
                } else {
                    // Other senders' fields come from the row's user_info JSON; if it is empty,
                    // the record is sent without user id, nickname or portrait.
                    ContactInformation userBasicInfo = null;
                    if (!TextUtils.isEmpty(userInfo)) {
                        userBasicInfo = gson.fromJson(userInfo, ContactInformation.class);
                    }
                    if (userBasicInfo != null) {
                        favoriteMessageJSON.setCreateUserId(String.valueOf(userBasicInfo.getId()));
                        favoriteMessageJSON.setNickname(userBasicInfo.getNickname());
                        favoriteMessageJSON.setPortrait(userBasicInfo.getPortrait());
                    }
                }
                // The upload runs on its own thread, so the popup is dismissed without waiting for
                // the result.
                collect(gson.toJson(favoriteMessageJSON), type);
                collectPopup.dismiss();
            }
        });
        // Focusable and outside-touchable together with a background drawable let a tap outside
        // the popup dismiss it.
        collectPopup.setFocusable(true);
        collectPopup.setOutsideTouchable(true);
        collectPopup.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
        // On dismiss, sets the activity window's alpha back to 1, fully opaque.
        collectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1f;
                context.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Runs the collect request off the UI thread; only the response code "200" posts message 2,
     * and every other result, including null, posts message 0.
     */
    public void collect(final String content, final Byte type) {
        new Thread() {
            public void run() {
                String responseCode = CircleManager.collectChatPic(Preferences.getToken(), type, content);
                if ("200".equals(responseCode)) {
                    mHandler.sendEmptyMessage(2);
                } else {
                    mHandler.sendEmptyMessage(0);
                }
            }
        }.start();
    }
}
