/*
 * Lists the comments on an audio or video item and lets the current user delete their own. Each
 * row shows the nickname, content and time, plus the portrait when one is present. A delete click
 * runs OnlineClassManager.deleteVideoComments on a worker thread and posts the outcome, together
 * with the comment, to handler. On success handler removes that comment from MediaComments and
 * refreshes the list; on failure it shows a failure toast.
 */
package com.landevik.rudder.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.CollectionMediaComments;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.manager.OnlineClassManager;
import com.landevik.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 音 视频的评论适配器
 */
public class MediaCommentAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private int[] showPositions = null;
    private String dateOfLastNote = null;
    private Context context = null;
    private int position = -1;
    /**
     * The same list is replaced by upDate and changed in place by the delete handler.
     */
    public ArrayList<CollectionMediaComments> MediaComments = null;

    public MediaCommentAdapter(Context context,
                               ArrayList<CollectionMediaComments> inputMediaComments) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        MediaComments = inputMediaComments;
    }

    public int getCount() {
        return MediaComments != null ? MediaComments.size() : 0;
    }

    public Object getItem(int i) {
        return MediaComments.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public void upDate(ArrayList<CollectionMediaComments> MediaComments) {

        this.MediaComments = MediaComments;
        notifyDataSetChanged();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every call inflates a new row; convertView is not reused.
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(
                R.layout.item_mediacomment, null);

        final int index = position;

        TextView tvName = (TextView) relativeLayout
                .findViewById(R.id.user_nickname);
        TextView tvContent = (TextView) relativeLayout
                .findViewById(R.id.comment_content);

        TextView tv_delete = (TextView) relativeLayout
                .findViewById(R.id.tv_delete);

        // 获取姓名
        String nickName = MediaComments.get(index).getNickname();
        tvName.setText(nickName);

        // 评论内容
        tvContent.setText(MediaComments.get(index).getContent());

        // 发布评论的时间
        TextView tvTime = (TextView) relativeLayout
                .findViewById(R.id.comment_time);
        tvTime.setText(MediaComments.get(index).getCreateTime());

        // 是你自己发布的评论
        if (nickName
                .equals(RudderSetting.getInstance().getUserInfo().getUser()
                        .getNickname())) {
            this.position = position;
            tv_delete.setVisibility(View.VISIBLE);
            tv_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // the handler removes this comment
                    MediaCommentAdapter.this.position = index;
                    // The comment object is taken at click time and passed along, so the handler
                    // removes that object rather than whatever sits at index by then.
                    final CollectionMediaComments comment = MediaComments.get(index);

                    new Thread(new Runnable() {

                        @Override
                        public void run() {

                            // The outcome and the comment are passed through the message.
                            boolean deleted = OnlineClassManager.deleteVideoComments(
                                    Preferences.getToken(),
                                    comment.getId());
                            // arg1 carries the result as 1 or 0 and obj carries the comment; what
                            // is 0.
                            handler.obtainMessage(0, deleted ? 1 : 0, 0, comment).sendToTarget();
                        }
                    }).start();

                }
            });
        }

        ImageView userpic = (ImageView) relativeLayout
                .findViewById(R.id.user_pic);

        // 获取评论人的头像
        if (!TextUtils.isEmpty(MediaComments.get(index).getPortrait())) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.ic_launcher)
                    .showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
                    .cacheOnDisk(true).build();
            ImageLoader.getInstance().displayImage(
                    MediaComments.get(index).getPortrait(), userpic, options);
        }
        return relativeLayout;
    }

    /**
     * Runs on the thread that created the adapter. On success it removes the deleted comment
     * locally instead of fetching the list again.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            // ArrayList.remove(Object) drops the first element equal to the comment; upDate is
            // then called with the same list only to trigger notifyDataSetChanged.
            if (msg.arg1 == 1) {

                MediaComments.remove(msg.obj);
                upDate(MediaComments);

                ToastUtil.showShort(context, "删除成功");

            } else {
                ToastUtil.showShort(context, "删除失败");
            }

        }
    };
}
