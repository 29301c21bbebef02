/*
 * Binds each row of a notices cursor to an item_system_notice view. The type column is split into
 * a main code and an optional sub-code, and for type 41 with sub-code 0 the content column is
 * parsed as a JSON FriendRequest. The read_status column picks which status label shows and the
 * title colour. A tap opens SystemNoticeDetailActivity with the row's values as extras, and a long
 * press asks before deleting the row through the content resolver. mHandler reacts to a result
 * message: on success it refreshes the address book on a worker thread and, after a short delay,
 * writes read_status 2 for the message's id.
 */
package com.landevik.rudder.adapter;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.app.RudderApp;
import com.landevik.rudder.entity.FriendRequest;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.ui.SystemNoticeDetailActivity;
import com.landevik.util.ToastUtil;
import com.google.gson.Gson;

public class SystemNoticeAdapter extends SimpleCursorAdapter {

    /**
     * Used to build the detail intent and the delete dialog; markNotice uses the inherited
     * mContext instead.
     */
    private Context context;

    private LayoutInflater inflater;

    //根据处理结果给出提示，成功时更新通讯录并标记通知状态
    Handler mHandler = new Handler() {
        // A what value of 0 only shows the failure toast; any other value takes the success path.
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                // 处理失败，提示Toast
                ToastUtil.showShort(RudderApp.getAppContext(), "处理失败！");
            } else {
                //处理成功，更新通讯录
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a new thread so the address book update stays off the handler's
                        // thread, and it is skipped when no token is stored.
                        String token = Preferences.getToken();
                        if (!TextUtils.isEmpty(token)) {
                            AddressBookManager.getInstance().updateAddressBook();
                        }
                    }
                }).start();
                //更新数据库
                String id = msg.getData().getString("id");
                // If the message data has no id, nothing is marked and no success toast is shown.
                if (id != null) {
                    // Status 2 is written after 100 ms through a Handler bound to the current
                    // thread's looper, and the toast shows at once.
                    markNoticeDelayed(id, 100, 2);
                    ToastUtil.showShort(RudderApp.getAppContext(), "处理成功！");
                }
            }
        }
    };

    /**
     * Sent to the detail screen as the friendGroupId extra on every tap.
     */
    private String friendGroupId;

    public SystemNoticeAdapter(Context context, Cursor c, String[] from) {

        // Layout 0 and a null target array are passed because getView builds every row itself and
        // never uses the base column-to-view mapping.
        super(context, 0, c, from, null);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Caches the six TextViews of one row so that a recycled row skips the findViewById lookups;
     * it is stored as the row view's tag.
     */
    public final class ViewHolder{
        public TextView agree, disagree, unresolved, content, title, time;
        ViewHolder(View view) {
            agree=(TextView)view.findViewById(R.id.tv_system_notice_agree);
            disagree=(TextView)view.findViewById(R.id.tv_system_notice_disagree);
            unresolved=(TextView)view.findViewById(R.id.tv_system_notice_unresolved);
            content=(TextView)view.findViewById(R.id.system_notice_content);
            title =(TextView)view.findViewById(R.id.system_notice_title);
            time=(TextView)view.findViewById(R.id.system_notice_time);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Cursor cursor=getCursor();

        // getView reads columns straight from the shared adapter cursor, so the cursor must be
        // moved to this row on every call.
        cursor.moveToPosition(position);

        final String id=cursor.getString(cursor.getColumnIndex("_id"));
        final String title =cursor.getString(cursor.getColumnIndex("title"));
        final String tmpContent =cursor.getString(cursor.getColumnIndex("content"));
        final String time=cursor.getString(cursor.getColumnIndex("date"));
        String tmpType =cursor.getString(cursor.getColumnIndex("type"));
        // The type column holds a main code and an optional sub-code separated by a comma, e.g.
        // "41,0" gives type "41" and addType "0". Without a comma, addType stays empty.
        final String[] kind = tmpType.split(",");
        final String type = kind[0];
        String addType = "";
        if (kind.length > 1) {
            addType = kind[1];
        }
        String userGroupId = null;
        String content = tmpContent;
        Gson gson = new Gson();
        final FriendRequest reqFriend;
        // Only this combination carries a JSON FriendRequest. Its text replaces the displayed
        // content and its contact group id becomes userGroupId, while every other row keeps the
        // raw content and a null userGroupId.
        if (type.equalsIgnoreCase("41") && addType.equals("0")) {
            reqFriend = gson.fromJson(tmpContent, FriendRequest.class);
            if (reqFriend != null) {
                userGroupId = "" + reqFriend.getContactGroupId();
                content = reqFriend.getText();
            }else {
                // When Gson yields no object, both values fall back to empty strings rather than
                // the raw JSON.
                userGroupId = "";
                content = "";
            }
        }else {
            reqFriend = null;
        }
        // Final copies so the anonymous click listener can capture this row's values.
        final String userGroupIdValue = userGroupId;
        final String contentValue = content;
        final String addTypeValue = addType;
        final int status=cursor.getInt(cursor.getColumnIndex("read_status"));

        SystemNoticeAdapter.ViewHolder holder;
        // A new row is inflated only when there is no view to recycle; otherwise the holder is
        // taken back from the tag.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.item_system_notice, null);
            holder=new SystemNoticeAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder=(SystemNoticeAdapter.ViewHolder)convertView.getTag();
        }

        //如果是好友请求根据不同情况设置同意按钮是否可见
        if (type.equalsIgnoreCase("41")) {
            // For type 41, status 0 shows the unresolved label, 1 the agree label and 2 the
            // disagree label, each hiding the other two.
            if (status == 0) {
                holder.unresolved.setVisibility(View.VISIBLE);
                holder.agree.setVisibility(View.GONE);
                holder.disagree.setVisibility(View.GONE);
            } else if (status == 1) {
                holder.unresolved.setVisibility(View.GONE);
                holder.agree.setVisibility(View.VISIBLE);
                holder.disagree.setVisibility(View.GONE);
            } else if (status == 2){
                holder.unresolved.setVisibility(View.GONE);
                holder.agree.setVisibility(View.GONE);
                holder.disagree.setVisibility(View.VISIBLE);
            }
        }else {
            // Every other type hides all three labels, so a recycled friend-request row does not
            // keep its label.
            holder.unresolved.setVisibility(View.GONE);
            holder.agree.setVisibility(View.GONE);
            holder.disagree.setVisibility(View.GONE);
        }

        //根据status设置文本颜色
        if (status == 0) {
            // Status 0 draws the title black; any other status draws it gray.
            holder.title.setTextColor(Color.BLACK);
        }else {
            holder.title.setTextColor(Color.GRAY);
        }

        holder.title.setText(title);
        if (type.equalsIgnoreCase("42")) {
            // Type 42 rows hide the content line. Other types show it, with the request text for
            // parsed friend requests.
            holder.content.setVisibility(View.GONE);
        }else {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(content);
        }
        holder.time.setText(time);
        final FriendRequest finalReqFriend = reqFriend;
        // The listener is set again on every bind so a recycled view opens the row it now shows,
        // not an earlier one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到通知详情页面，组件间通过intent传值
                Intent intent = new Intent(context, SystemNoticeDetailActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("userGroupId", userGroupIdValue);
                intent.putExtra("friendGroupId", friendGroupId);
                intent.putExtra("addType", addTypeValue);
                intent.putExtra("type", type);
                intent.putExtra("status", status);
                intent.putExtra("title", title);
                intent.putExtra("content", contentValue);
                intent.putExtra("time", time);
                // reqUserInfo is only added when a FriendRequest was parsed; the other extras are
                // always sent, some possibly null.
                if (finalReqFriend != null) {
                    intent.putExtra("reqUserInfo", finalReqFriend);
                }
                context.startActivity(intent);
            }
        });

        //长按删除消息
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //弹出确认删除的dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("确认删除吗？");
                builder.setTitle("删除该条消息");
                //添加PositiveButton
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After the dialog closes, the row is deleted through the notices content
                        // URI with this row's _id appended.
                        dialog.dismiss();
                        //根据id删除表rudder_notices中的数据
                        ContentResolver contentResolver = RudderApp.getAppContext().getContentResolver();
                        Uri rowuri = Uri.parse("content://com.landevik.rudder.notices/rudder_notices/0/" + id);
                        contentResolver.delete(rowuri, null, null);
                    }
                });

                //添加NegativeButton
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });
        return convertView;
    }

    private void markNoticeDelayed(final String id, int delayTime, final int mark) {
        // The Handler binds to the looper of the calling thread, and markNotice runs there after
        // delayTime milliseconds.
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //更新数据库
                markNotice(id,mark);
            }
        }, delayTime);
    }

    private void markNotice(String id,int mark) {
        //根据id更新表rudder_notices中该条通知的read_status的值
        Uri rowuri = Uri.parse("content://com.landevik.rudder.notices/rudder_notices/0/" + id);
        ContentValues values = new ContentValues();
        values.put("read_status", mark);
        this.mContext.getContentResolver().update(rowuri,values,null,null);
    }
}
