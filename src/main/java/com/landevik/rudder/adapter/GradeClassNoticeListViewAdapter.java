/*
 * Holds four fixed sample join requests built in the constructor and binds each one's image, name
 * and content into a recycled row through ViewHolder, while getCount reports no rows at all.
 */
package com.landevik.rudder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.rudder.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子通知的listviewadapter
 */
public class GradeClassNoticeListViewAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Filled once in the constructor with four items; nothing in this adapter changes it
     * afterwards.
     */
    private List<MessageItem> mData = null;

    public GradeClassNoticeListViewAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        mContext = context;
        mData = getgradeclassNoticeData();
    }

    @Override
    public int getCount() {
        // Reports 0 whatever mData holds, so a list using this adapter shows no rows and does not
        // request any view.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Indexes mData directly, so only positions 0 to 3 are valid.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gradeclass_notice_listview_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // All three fields are rebound on every call, so a recycled row shows this position's
        // item.
        holder.imgRes.setImageResource(mData.get(position).imgRes);
        holder.name.setText(mData.get(position).name);
        holder.content.setText(mData.get(position).content);
        return convertView;
    }

    /**
     * 初始化数据
     */
    private List<MessageItem> getgradeclassNoticeData() {
        // Builds four items with the same name and the same text (a request to join a class
        // circle). Only the first uses the emergency image; the others use gradeclass.
        List<MessageItem> list = new ArrayList<MessageItem>();
        MessageItem item1 = new MessageItem();
        item1.imgRes = R.drawable.emergency;
        item1.content = "申请加入三年级5班圈子";
        item1.name = "王晓明";
        list.add(item1);

        MessageItem item2 = new MessageItem();
        item2.imgRes = R.drawable.gradeclass;
        item2.content = "申请加入三年级5班圈子";
        item2.name = "王晓明";
        list.add(item2);

        MessageItem item3 = new MessageItem();
        item3.imgRes = R.drawable.gradeclass;
        item3.content = "申请加入三年级5班圈子";
        item3.name = "王晓明";
        list.add(item3);

        MessageItem item4 = new MessageItem();
        item4.imgRes = R.drawable.gradeclass;
        item4.content = "申请加入三年级5班圈子";
        item4.name = "王晓明";
        list.add(item4);

        return list;
    }

    public final class ViewHolder {
        public ImageView imgRes;
        public TextView content;
        public TextView name;

        ViewHolder(View view) {
            imgRes = (ImageView) view
                    .findViewById(R.id.gradeclass_notice_listview_item_img);
            content = (TextView) view
                    .findViewById(R.id.gradeclass_notice_listview_item_content);
            name = (TextView) view.findViewById(R.id.gradeclass_notice_listview_item_name);
        }
    }

    /**
     * Plain data holder; time is not set by getgradeclassNoticeData and not shown by getView.
     */
    public class MessageItem {
        public int imgRes;
        public String content;
        public String time;
        public String name;
    }
}
