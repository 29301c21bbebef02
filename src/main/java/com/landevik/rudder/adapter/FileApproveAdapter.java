/*
 * Lists file approval requests fetched from the server, starting with a single placeholder row.
 * Binding that placeholder shows a progress item and starts a background thread that fetches the
 * list with the stored token and posts the response to handler. handler parses the response with
 * Gson, replaces approveList and refreshes the list. Real rows show the approval result, sender,
 * title and a chat-style time, and a tap opens FileApproveDetailActivity with the whole record.
 */
package com.landevik.rudder.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.CollectionFileApprove;
import com.landevik.rudder.manager.FileApproveManager;
import com.landevik.rudder.ui.FileApproveDetailActivity;
import com.landevik.util.TimeUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class FileApproveAdapter extends BaseAdapter {

    private List<CollectionFileApprove> approveList;

    private Context context;

    /**
     * Description value that marks the placeholder entry; it is compared ignoring case.
     */
    private static final String READY_TO_UPDATE = "ready_to_update";
    private static final int GET_FILE_APPROVE_SUCCESS = 1;

    public FileApproveAdapter(Context context) {
        this.context = context;
        approveList = new LinkedList<>();
        // The placeholder makes getCount return 1, so the list requests its view and that bind
        // starts the fetch.
        CollectionFileApprove cfa = new CollectionFileApprove();
        cfa.setDescription(READY_TO_UPDATE);
        approveList.add(cfa);
    }

    @Override
    public int getCount() {
        // After a fetch, approveList is whatever Gson returns; a null response gives a null list,
        // which counts as 0 rows.
        return approveList == null ? 0 : approveList.size();
    }

    @Override
    public Object getItem(int position) {
        // No record is returned here; the detail screen receives its record through the intent
        // built in getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (READY_TO_UPDATE.equalsIgnoreCase(
                approveList.get(position).getDescription())) {
            // Each bind of the placeholder row starts another thread and request. The network call
            // stays off the UI thread, and only the Message goes back to handler.
            new Thread() {
                @Override
                public void run() {
                    String token = Preferences.getToken();
                    String responseData =
                            FileApproveManager.getFileApprove(token);
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("data", responseData);
                    msg.setData(data);
                    msg.what = GET_FILE_APPROVE_SUCCESS;
                    handler.sendMessage(msg);
                }
            }.start();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_progress, null);
            // Stores the progress view under key -1, pointing to itself. A later bind can then
            // recognise a recycled progress view and inflate the item layout instead of reading a
            // ViewHolder from it.
            convertView.setTag(-1, convertView);
        } else {
            final CollectionFileApprove approve = approveList.get(position);
            ViewHolder holder;
            // A plain item view has no -1 tag, so getTag(-1) is null and the view's ViewHolder tag
            // is reused.
            if (convertView == null || convertView == convertView.getTag(-1)) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_file_approve, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // getResult must be a numeric string or parseInt throws. 0 shows pending, 1 approved
            // and 2 not approved; any other value leaves the text the recycled view had.
            switch (Integer.parseInt(approve.getResult())){
                case 0:
                    holder.result.setText("待审批");
                    break;
                case 1:
                    holder.result.setText("已同意");
                    break;
                case 2:
                    holder.result.setText("未同意");
                    break;
            }
            holder.title.setText(approve.getSendUserName());
            holder.content.setText(approve.getTitle());
            // Passes the creation time as epoch milliseconds, so getCreatetime must not be null.
            holder.time.setText(TimeUtil
                    .getChatTime(approve.getCreatetime().getTime()));


            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            FileApproveDetailActivity.class);
                    // approve is final, so the listener sends this row's record; putExtra needs it
                    // to be Serializable or Parcelable.
                    intent.putExtra("fileapprove", approve);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Created during construction, so it binds to the constructing thread's looper, and
     * handleMessage, including notifyDataSetChanged, runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_FILE_APPROVE_SUCCESS:
                    String responseData = msg.getData().getString("data");
                    Type type =
                            new TypeToken<List<CollectionFileApprove>>() {
                            }.getType();
                    // "HH" is the 24-hour field in SimpleDateFormat, so server times must match
                    // that pattern.
                    Gson gson = new GsonBuilder().setDateFormat
                            ("yyyy-MM-dd HH:mm:ss").create();
                    // Replacing the list drops the placeholder, so no row starts another fetch
                    // unless a fetched description equals ready_to_update.
                    approveList = gson.fromJson(responseData, type);
                    notifyDataSetChanged();
                    break;
            }

        }
    };

    /**
     * Caches the four TextViews of item_file_approve for recycled rows.
     */
    public final class ViewHolder {
        public TextView result;
        public TextView title;
        public TextView content;
        public TextView time;

        ViewHolder(View convertView) {
            result = (TextView) convertView
                    .findViewById(R.id.file_approve_cover);
            title = (TextView) convertView
                    .findViewById(R.id.file_approve_title);
            content = (TextView) convertView
                    .findViewById(R.id.file_approve_content);
            time = (TextView) convertView
                    .findViewById(R.id.file_approve_time);
        }
    }
}
