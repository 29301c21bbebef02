/*
 * Binds each CollectionCircleMessage in a caller-owned LinkedList to a recycled list row. Each row
 * shows the author's portrait and name, the post body, its creation time, its comment views and a
 * comma-joined line of nicknames from the attention list. A type 0 post holds JSON text plus
 * comma-separated image URLs, which are shown in a nested grid. Types 1 and 2 hold a shared media
 * card; tapping it fetches media details on a background thread and posts them to mHandler, which
 * opens CourseActivity. The expand state of each post is kept on the entity, so it survives view
 * recycling. A pre-draw listener sets that state once line counts are known, and the "more" label
 * toggles it.
 */
package com.landevik.rudder.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.CollectionCircleMessage;
import com.landevik.rudder.entity.CollectionMedia;
import com.landevik.rudder.entity.CollectionUserAttention;
import com.landevik.rudder.entity.CollectionUserComment;
import com.landevik.rudder.entity.RudderMessage;
import com.landevik.rudder.entity.ShareMediaJSON;
import com.landevik.rudder.manager.CollectionManager;
import com.landevik.rudder.ui.CourseActivity;
import com.landevik.rudder.ui.ImagePagerActivity;
import com.landevik.rudder.ui.PersonalSpaceActivity;
import com.landevik.rudder.view.TextViewSpannableString;
import com.landevik.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleCommentAdapter extends BaseAdapter {

    private Context context;
    /**
     * Public and shared with the caller, who changes it and then calls notifyDataSetChanged;
     * getCount treats null as an empty list.
     */
    public LinkedList<CollectionCircleMessage> mCollectionCircleMessages;
    /**
     * Written only by mHandler with the most recently fetched media details, just before
     * CourseActivity is started.
     */
    private CollectionMedia mediaMessages;
    /**
     * Message type codes read from RudderMessage.getType; they are compared with Byte.equals, so
     * values match even when the Byte objects differ.
     */
    private static final Byte COMMEN_MESSAGE = (byte) 0;
    private static final Byte VIDEO_MESSAGE = (byte) 1;
    private static final Byte AUDIO_MESSAGE = (byte) 2;
    /**
     * Values stored on each CollectionCircleMessage: SHORT is the initial state, MORE means
     * collapsed with a "more" label, and PACK means expanded with a collapse label.
     */
    private static final int SHORT_STATE = 0, MORE_STATE = 1, PACK_STATE = 2;
    /**
     * Collapsed posts show 5 lines and expanded posts show at most 10, so text longer than 10
     * lines stays clipped even when expanded.
     */
    private static final int DEFAULT_MAX_LINE_COUNT = 5;
    private static final int MAX_LINE_COUNT = 10;
    /**
     * Message.what used by the click thread; any other what value, such as the 0 sent for an empty
     * reply, is ignored by mHandler.
     */
    private static final int CLICK_COVER = 10;

    public CircleCommentAdapter(Context context, LinkedList<CollectionCircleMessage> collectionCircleMessages) {
        this.context = context;
        mCollectionCircleMessages = collectionCircleMessages;
    }

    /**
     * Returns null for every position, so AdapterView.getItemAtPosition yields null; rows are read
     * directly from mCollectionCircleMessages.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public int getCount() {
        return mCollectionCircleMessages == null ? 0 : mCollectionCircleMessages.size();
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    //收到视频或音频的内容后打开课程页面
    Handler mHandler = new Handler() {

        // The no-argument Handler binds to the Looper of the thread that constructed the adapter,
        // so this method runs there rather than on the click thread.
        public void handleMessage(Message msg) {
            if (msg.what == CLICK_COVER) {
                Bundle bundle = msg.getData();
                String messageString = bundle.getString("messageString");
                Byte type = bundle.getByte("type");
                // MediaPartId travels as a string in the bundle and is parsed here; a non-numeric
                // id throws NumberFormatException before any activity is started.
                int partid = Integer.parseInt(bundle.getString("MediaPartId"));
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                // The date pattern used for server replies. hh is the 12-hour field, so the pattern
                // carries no AM/PM marker.
                mediaMessages = gson.fromJson(messageString, CollectionMedia.class);

                //根据传来的type来获取视频的类型
                Bundle bundleActivity = new Bundle();
                // Only the media type is taken from the click; all other CollectionMedia fields
                // come from the server reply, and a type other than 1 or 2 leaves mediaType as
                // parsed.
                if (type.equals(VIDEO_MESSAGE)) {
                    mediaMessages.setMediaType("video");
                } else if (type.equals(AUDIO_MESSAGE)) {
                    mediaMessages.setMediaType("audio");
                }
                //包装发送多个信息的变量到Activity
                bundleActivity.putSerializable("course_content", mediaMessages);
                Intent intent = new Intent(context, CourseActivity.class);
                intent.putExtra("course_content", bundleActivity);
                intent.putExtra("partid", partid);
                context.startActivity(intent);
            }
        }

    };

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        // Reads the row's data by position; the attention list, comment list and message are
        // fetched before the view is prepared so every branch below can use them.
        final CollectionCircleMessage circleMessage = mCollectionCircleMessages.get(position);
        List<CollectionUserAttention> userAttentions = circleMessage.getRudderAttention();
        List<CollectionUserComment> collectionUserComments = circleMessage.getRudderCircleComments();
        final RudderMessage rudderMessage = circleMessage.getRudderMessage();
        //判断convertView这个View类是否为空
        if (convertView == null) {
            //创建viewHolder对象
            view = LayoutInflater.from(context).inflate(R.layout.circle_comment_listview_item, null);
            // Child views are looked up once per inflated row and cached in the tag; recycled rows
            // skip the findViewById calls.
            final ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        //通过universalimageloader这个框架来对image资源的显示
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher)   //设置图片Uri为空时显示的资源
                .showImageOnFail(R.drawable.ic_launcher)    //设置图片加载失败时显示的资源
                .cacheInMemory(true)    //设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)  //设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        ImageLoader.getInstance().displayImage(circleMessage.getPortrait(), holder.icon, options);
        // Body, media card and time are bound only when the post carries a RudderMessage.
        if (rudderMessage != null) {
            try {
                Byte type = rudderMessage.getType();
                // Type 0 is a plain post: the media card and share tip are hidden and the image
                // grid is used.
                if (type.equals(COMMEN_MESSAGE)) {
                    holder.videoAudioLayout.setVisibility(View.GONE);
                    holder.shareTip.setVisibility(View.GONE);
                    holder.grid.setVisibility(View.VISIBLE);
                    // Final so the grid click listener below can capture this row's URL list.
                    final ArrayList<String> imageUrls = new ArrayList<String>();

                    String textContent = null;
                    String imgContent = null;
                    String content = circleMessage.getRudderMessage().getContent();
                    //加空指针异常处理
                    if (content != null) {
                        // Content is a JSON object whose optional keys are "text" and a
                        // comma-separated "imgurls". A malformed string throws JSONException,
                        // which is caught at the end and leaves the row without text or images.
                        JSONObject obj = new JSONObject(content);
                        if (obj.has("text")) {
                            textContent = obj.getString("text");
                        }
                        if (obj.has("imgurls")) {
                            imgContent = obj.getString("imgurls");
                        }
                    }
                    if (imgContent != null) {
                        // Example: "a.jpg,b.jpg" gives two URLs, which are shown in grid cells 0
                        // and 1.
                        java.util.Collections.addAll(imageUrls, imgContent.split(","));
                    }
                // No image URLs hides the grid, so a recycled row doesn't keep a previous post's
                // images.
                if (imageUrls.size() == 0) {
                    holder.grid.setVisibility(View.GONE);
                } else {
                    holder.grid.setVisibility(View.VISIBLE);
                    holder.grid.setAdapter(new NoScrollGridAdapter(context, imageUrls));
                }
                    // Reset on every bind; the grid cell index is passed to imageBrower as the
                    // start index into the same URL list.
                    holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            imageBrower(position, imageUrls);
                        }
                    });

                    // A null text, when the JSON has no "text" key, clears whatever the recycled
                    // row showed.
                    holder.textContent.setText(textContent);

                } else {
                    // Media branch: the card is shown and the grid hidden; the share tip text is
                    // set only for types 1 and 2.
                    holder.shareTip.setVisibility(View.VISIBLE);
                    holder.videoAudioLayout.setVisibility(View.VISIBLE);
                    holder.grid.setVisibility(View.GONE);
                    if (type.equals(VIDEO_MESSAGE)) {
                        //视频
                        holder.shareTip.setText("分享了一个视频");
                    } else if (type.equals(AUDIO_MESSAGE)) {
                        //音频
                        holder.shareTip.setText("分享了一个音频");
                    }

                    // The content is parsed with Gson into the share card fields instead of using
                    // the JSONObject path of plain posts.
                    String content = circleMessage.getRudderMessage().getContent();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    final ShareMediaJSON shareMedia = gson.fromJson(content, ShareMediaJSON.class);
                    holder.textContent.setText(shareMedia.getText());
                    holder.briefIntroduce.setText(shareMedia.getBrief());
                    holder.title.setText(shareMedia.getName());

                    ImageLoader.getInstance().displayImage(shareMedia.getCover(), holder.cover, options);
                    // Each bind replaces the card's click listener, so a tap always fetches the
                    // media of the post now bound to this row.
                    holder.videoAudioLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //点击view，触发网络连接
                            new Thread() {
                                // The network call runs off the main thread. messageString is
                                // local to this click, so concurrent clicks keep their own replies.
                                public void run() {
                                    //调用服务器端方法
                                    String messageString = null;
                                    // type and shareMedia are captured from this bind; the token
                                    // comes from Preferences at click time.
                                    if (type.equals(VIDEO_MESSAGE)) {
                                        messageString = CollectionManager.getVideoMessagesByVideoPartId(Preferences.getToken(), shareMedia.getMediaPartId());
                                    } else if (type.equals(AUDIO_MESSAGE)) {
                                        messageString = CollectionManager.getAudioMessagesByAudioPartId(Preferences.getToken(), shareMedia.getMediaPartId());
                                    }
                                    // An empty or null reply sends what 0, which mHandler ignores,
                                    // so a failed fetch opens nothing.
                                    Message msg = new Message();
                                    if (!TextUtils.isEmpty(messageString)) {
                                        msg.what = CLICK_COVER;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("messageString", messageString);
                                        bundle.putString("MediaPartId", shareMedia.getMediaPartId());
                                        bundle.putByte("type", type);
                                        msg.setData(bundle);
                                    } else {
                                        msg.what = 0;
                                    }
                                    mHandler.sendMessage(msg);
                                }
                            }.start();
                        }
                    });
                }
            } catch (JSONException e) {
                // Malformed text JSON leaves the row without text or images.
                holder.textContent.setText(null);
                holder.grid.setVisibility(View.GONE);
            }
        }

        // Final alias so the listeners below keep the holder of this bind.
        final ViewHolder itemHolder = holder;

        // The portrait and the nickname both open PersonalSpaceActivity with the same userId and
        // the "CircleCommentActivity" type tag.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e(CircleCommentAdapter.class, "author icon Click" + position);
                Intent intent = new Intent(context, PersonalSpaceActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("userId", circleMessage.getUserId());
                bundle.putString("type", "CircleCommentActivity");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        holder.author.setText(circleMessage.getNickname());
        holder.author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e(CircleCommentAdapter.class, "author Click" + position);
                Intent intent = new Intent(context, PersonalSpaceActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("userId", circleMessage.getUserId());
                bundle.putString("type", "CircleCommentActivity");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // Runs before every draw, because line counts are only known after layout. Each getView
        // replaces the listener the recycled row had before.
        if (holder.preDrawListener != null) {
            holder.more.getViewTreeObserver().removeOnPreDrawListener(holder.preDrawListener);
        }
        holder.preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                // getLineCount is only valid after layout, hence the pre-draw check. Example: an
                // 8-line post starts SHORT, becomes MORE and is capped to 5 lines. A 3-line post
                // hides the label.
                if (itemHolder.textContent.getLineCount() >= DEFAULT_MAX_LINE_COUNT) {
                    itemHolder.more.setVisibility(View.VISIBLE);
                    // SHORT is promoted only once; a post already in PACK stays expanded when its
                    // row is rebound.
                    if (circleMessage.getState() == SHORT_STATE) {
                        circleMessage.setState(MORE_STATE);
                    }
                    if (circleMessage.getState() == MORE_STATE) {
                        itemHolder.more.setText("显示更多");
                        itemHolder.textContent.setMaxLines(DEFAULT_MAX_LINE_COUNT);
                    } else if (circleMessage.getState() == PACK_STATE) {
                        itemHolder.more.setText("收起");
                        itemHolder.textContent.setMaxLines(MAX_LINE_COUNT);
                    }
                } else {
                    itemHolder.more.setVisibility(View.GONE);
                }
                // Returning true lets the pending draw proceed.
                return true;
            }
        };
        holder.more.getViewTreeObserver().addOnPreDrawListener(holder.preDrawListener);

        // Toggles between MORE and PACK. A post still in SHORT, before its first pre-draw pass,
        // ignores the click.
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (circleMessage.getState() == MORE_STATE) {
                    circleMessage.setState(PACK_STATE);
                    itemHolder.more.setText("收起");
                    itemHolder.textContent.setMaxLines(MAX_LINE_COUNT);
                } else if (circleMessage.getState() == PACK_STATE) {
                    circleMessage.setState(MORE_STATE);
                    itemHolder.more.setText("显示更多");
                    itemHolder.textContent.setMaxLines(DEFAULT_MAX_LINE_COUNT);
                }
            }
        });

        // A new SimpleDateFormat per call, because instances of that class are not thread-safe;
        // the 24-hour HH field is used.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (rudderMessage != null) {
            String time = dateFormat.format(rudderMessage.getCreatetime());
            holder.time.setText(time);
        }
        // Clears the previous post's comment views from the recycled row before adding this post's
        // comments.
        holder.comment.removeAllViews();
        if (collectionUserComments == null || collectionUserComments.size() == 0) {
            holder.comment.setVisibility(View.VISIBLE);
        } else {
            // One TextViewSpannableString is built per comment and appended to the comment
            // container in list order.
            TextViewSpannableString[] tvss = new TextViewSpannableString[collectionUserComments.size()];
            for (int i = 0; i < collectionUserComments.size(); i++) {
                tvss[i] = new TextViewSpannableString(context);
                tvss[i].updateUI(collectionUserComments.get(i));
                holder.comment.setVisibility(View.VISIBLE);
                holder.comment.addView(tvss[i]);
            }
        }
        // Example: nicknames [A, B, C] become "A,B," in the loop and then "A,B,C" after the last
        // one is appended, with no trailing comma. An empty list skips both steps.
        String attentions = "";
        if (userAttentions != null) {
            for (int i = 0; i < userAttentions.size() - 1; i++) {
                attentions = attentions + userAttentions.get(i).getNickname() + ",";
            }
            if (userAttentions.size() != 0) {
                attentions = attentions + userAttentions.get(userAttentions.size() - 1).getNickname();
            }
            // The like line is hidden when the list is null, empty or joins to an empty string.
            if (!TextUtils.isEmpty(attentions)) {
                holder.likeText.setVisibility(View.VISIBLE);
                holder.likeText.setText(attentions);
            } else {
                holder.likeText.setVisibility(View.GONE);
            }
        } else {
            holder.likeText.setVisibility(View.GONE);
        }

        return view;
    }

    @SuppressWarnings("unused")
    private static class ViewHolder {
        ViewHolder( View view) {
            icon = (ImageView) view.findViewById(R.id.circle_circle_listview_item_author_icon);
            author = (TextView) view.findViewById(R.id.circle_circle_listview_item_author_name);
            shareTip = (TextView) view.findViewById(R.id.share_tip);
            textContent = (TextView) view.findViewById(R.id.circle_circle_listview_item_content);
            more = (TextView) view.findViewById(R.id.circle_circle_listview_item_more);
            pack = (TextView) view.findViewById(R.id.circle_circle_listview_item_pack);
            grid = (GridView) view.findViewById(R.id.circle_circle_listview_item_gridView);
            time = (TextView) view.findViewById(R.id.circle_circle_listview_item_time);
            likeText = (TextView) view.findViewById(R.id.circle_circle_listview_item_like_text);
            comment = (LinearLayout) view.findViewById(R.id.circle_circle_listview_item_comment);
            videoAudioLayout = (RelativeLayout) view.findViewById(R.id.video_audio_layout);
            cover = (ImageView) view.findViewById(R.id.circle_circle_listview_item_cover);
            title = (TextView) view.findViewById(R.id.circle_circle_listview_item_title);
            briefIntroduce = (TextView) view.findViewById(R.id.circle_circle_listview_item_brief_introduce);

        }
        ImageView icon;
        TextView author;
        TextView shareTip;
        TextView textContent;
        TextView more;
        TextView pack;
        GridView grid;
        TextView time;
        TextView likeText;
        LinearLayout comment;
        RelativeLayout videoAudioLayout;
        ImageView cover;
        TextView title;
        TextView briefIntroduce;
        /**
         * Kept so the next bind can unregister it before adding its own, because the listener
         * captures this bind's message.
         */
        ViewTreeObserver.OnPreDrawListener preDrawListener;
    }

    /**
     * Opens the pager with the whole URL list and the tapped cell's index as its starting page.
     */
    protected void imageBrower(int position, ArrayList<String> urls) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
    }
}
