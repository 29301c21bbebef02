/*
 * Shows a user's saved favorites as list rows and handles taps on them. Each row's content is a
 * JSON string. Types "0" and "4" are decoded as a posted message with author, text and an image
 * grid, and every other type as a media item with cover, name and brief. Tapping a message row
 * opens MeCollectDetailActivity with the values the row shows. Tapping a media row fetches the
 * media record on a worker thread and posts it to mHandler, which opens CourseActivity. A long
 * press opens a shared delete dialog whose worker thread deletes on the server, reloads the whole
 * favorites list and posts it to mHandler, which replaces mCollectionList.
 */
package com.landevik.rudder.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.CollectionMedia;
import com.landevik.rudder.entity.FavoriteMediaJSON;
import com.landevik.rudder.entity.FavoriteMessageJSON;
import com.landevik.rudder.entity.RudderFavorite;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.rudder.manager.CollectionManager;
import com.landevik.rudder.ui.CourseActivity;
import com.landevik.rudder.ui.MeCollectActivity;
import com.landevik.rudder.ui.MeCollectDetailActivity;
import com.landevik.util.AlbumHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backed by mCollectionList, which is swapped by updateListView or by mHandler after a delete;
 * getCount treats a null list as empty.
 */
public class MeCollectAdapter extends BaseAdapter {
    public static final int DELETE_CONFIRM = 0x02;
    /**
     * Used as a key twice: CourseActivity gets a Bundle under this extra name, and that Bundle
     * holds the serialized CollectionMedia under the same name.
     */
    public static final String COURSE_CONTENT = "course_content";
    public List<RudderFavorite> mCollectionList;
    private List<RudderFavorite> tmpCollectionList;
    /**
     * Holds the id of the row most recently bound or long-pressed, so every getView call
     * overwrites it; the delete path copies it into a local before use.
     */
    private String favourateId;
    private CollectionMedia mediaMessages;
    /**
     * Built on the first long press and reused for every later one, together with the button and
     * title views cached in the fields below.
     */
    private Dialog deleteDialog;
    private TextView tv_groupname;
    private Button btn_cancel, btn_delete;
    private String PartId;
    private CollectionMedia collectionMediaTest;
    private MeCollectActivity mContext;

    /**
     * Created during field initialisation with the no-argument constructor, so it is bound to the
     * Looper of the thread that builds the adapter, and both branches run there rather than on the
     * worker threads that send to it. what 1 carries a fetched media record and what 2 a reloaded
     * favorites list; any other what is ignored.
     */
    Handler mHandler = new Handler(){
        public void handleMessage(Message msg){
            if(msg.what == 1){
                Bundle bundle = msg.getData();
                String videoMessageString = bundle.getString("videoMessageString");
                String type = bundle.getString("type");
                // MediaPartId arrives as a string and is parsed into the int extra partid; a
                // non-numeric value makes parseInt throw NumberFormatException.
                int partid = Integer.parseInt(bundle.getString("MediaPartId"));
                // Every Gson instance in this adapter uses this date pattern so that date fields
                // in the server JSON parse into Date objects.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                mediaMessages = gson.fromJson(videoMessageString,CollectionMedia.class);
                Bundle bundleActivity = new Bundle();
                // type is the favorite type copied from the row: "1" labels the record as video
                // and "2" as audio; any other value leaves the media type as parsed.
                if(type.equals("1")) {
                    mediaMessages.setMediaType("video");
                }else if (type.equals("2")){
                    mediaMessages.setMediaType("audio");
                }
                bundleActivity.putSerializable(COURSE_CONTENT, mediaMessages);

                // The record reaches CourseActivity as a Bundle nested in the intent under
                // COURSE_CONTENT, with the numeric part id as a separate extra.
                Intent intent = new Intent(mContext, CourseActivity.class);
                intent.putExtra(COURSE_CONTENT, bundleActivity);
                intent.putExtra("partid", partid);
                mContext.startActivity(intent);
            }
            else if(msg.what == 2){
                Bundle bundle = msg.getData();
                String collection = bundle.getString("collection");
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                // The reloaded list replaces the current one wholesale, so after a delete the rows
                // reflect the server's state rather than a local removal.
                mCollectionList = gson.fromJson(collection, new TypeToken<List<RudderFavorite>>(){}.getType());
                tmpCollectionList = mCollectionList;
                tmpCollectionList = mCollectionList;
                MeCollectAdapter.this.notifyDataSetChanged();
            }
        }
    };

    /**
     * The list is kept by reference and is not copied, so the adapter shows whatever that list
     * holds when it is next redrawn.
     */
    public MeCollectAdapter(MeCollectActivity mContext, List<RudderFavorite> collectionList) {
        this.mContext = mContext;
        mCollectionList = collectionList;
    }
    /**
     * Swaps in a new list and redraws; passing null makes getCount return 0.
     */
    public void updateListView(List<RudderFavorite> list){
        this.mCollectionList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCollectionList == null ? 0 : mCollectionList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCollectionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a favorite when the list is
        // reloaded.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so each call builds a
        // fresh ViewHolder and attaches fresh listeners.
        View view = LayoutInflater.from(mContext).inflate(R.layout.me_collect_listview_item, null);
        final ViewHolder holder = new ViewHolder(view);
        // Overwritten for every bound row; the long-press handler reads the row's id again instead
        // of relying on this value.
        favourateId = mCollectionList.get(position).getId().toString();
        // Types "0" and "4" hold a message-style favorite; every other type is treated as media in
        // the else branch.
        if (mCollectionList.get(position).getType().toString().equals("0") || mCollectionList.get(position).getType().toString().equals("4")) {
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
            String rudderFavoriteString = mCollectionList.get(position).getContent();

            // Content that is exactly an empty JSON object has nothing to show, so the row is
            // returned hidden; any other content goes on to be parsed.
            if(rudderFavoriteString.equals("{}")){
                view.setVisibility(View.GONE);
                return view;
            }else{
                view.setVisibility(View.VISIBLE);
            }
            final FavoriteMessageJSON favoriteMessageJSON = gson.fromJson(rudderFavoriteString, FavoriteMessageJSON.class);
            // The portrait URL passes through AlbumHelper.getThumbFromAlbum before loading, and
            // the result stays final so that both click listeners can send it as icon.
            final String coverUrlFinal = AlbumHelper.getThumbFromAlbum(favoriteMessageJSON.getPortrait());
            holder.userHead.setVisibility(View.VISIBLE);
            UniversalImageLoadTool.disCirclePlay(coverUrlFinal, holder.userHead, R.drawable.default_circle_icon, mContext);
            // The nickname is shown when set; otherwise the username is used.
            if (!TextUtils.isEmpty(favoriteMessageJSON.getNickname())) {
                holder.name.setText(favoriteMessageJSON.getNickname());
            } else {
                holder.name.setText(favoriteMessageJSON.getUsername());
            }
            String textContent = null;
            String imgContent = null;
            try {
                // The message's own content is a second, nested JSON string in which text and
                // imgurls are both optional and stay null when absent.
                JSONObject obj = new JSONObject(favoriteMessageJSON.getContent());
                if (obj.has("text")) {
                    textContent = obj.getString("text");
                }
                if (obj.has("imgurls")) {
                    imgContent = obj.getString("imgurls");
                }
            } catch (JSONException e) {
                // Unparseable content is hidden like an empty object, since getView must not
                // return null.
                view.setVisibility(View.GONE);
                return view;
            }

            // imgurls is a single comma-separated string, so "a.jpg,b.jpg" becomes the two entries
            // a.jpg and b.jpg.
            final ArrayList<String> imageUrls = new ArrayList<>();
            if(imgContent != null) {
                Collections.addAll(imageUrls, imgContent.split(","));
            }
            if (!TextUtils.isEmpty(textContent)) {
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setText(textContent);
            } else {
                holder.content.setVisibility(View.GONE);
            }
            // Only the day is shown; the time of day in createtime is dropped.
            DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
            String time = format1.format(mCollectionList.get(position).getCreatetime());
            holder.time.setText(time);
            // The grid is hidden when there are no image URLs; otherwise the row gets its own
            // NoScrollGridAdapter over this row's list.
            if (imageUrls == null || imageUrls.size() == 0) {
                holder.gvContent.setVisibility(View.GONE);
            } else {
                holder.gvContent.setVisibility(View.VISIBLE);
                holder.gvContent.setAdapter(new NoScrollGridAdapter(mContext, imageUrls));
                // A tap on an image and a tap on the row send identical extras, read back from the
                // views just filled, so the detail screen repeats what the row shows.
                holder.gvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(mContext,MeCollectDetailActivity.class);
                        intent.putExtra("name", holder.name.getText());
                        intent.putExtra("icon",coverUrlFinal);
                        intent.putExtra("tvContent", holder.content.getText());
                        intent.putStringArrayListExtra("ivContent", imageUrls);
                        intent.putExtra("time", holder.time.getText());
                        mContext.startActivity(intent);
                    }
                });
            }
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,MeCollectDetailActivity.class);
                    intent.putExtra("name", holder.name.getText());
                    intent.putExtra("icon",coverUrlFinal);
                    intent.putExtra("tvContent", holder.content.getText());
                    intent.putStringArrayListExtra("ivContent", imageUrls);
                    intent.putExtra("time", holder.time.getText());
                    mContext.startActivity(intent);
                }
            });
        }else{
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
            String rudderFavoriteString = mCollectionList.get(position).getContent();
            // Media content is decoded with the same Gson settings into FavoriteMediaJSON, whose
            // media part id drives the lookup when the row is tapped.
            final FavoriteMediaJSON favoriteMediaJSON = gson.fromJson(rudderFavoriteString, FavoriteMediaJSON.class);
            // Media rows show no author head; the cover goes into the separate image view and
            // falls back to bg_video when the URL is empty or fails to load.
            holder.userHead.setVisibility(View.GONE);
            String coverUrl = favoriteMediaJSON.getCover();
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.bg_video)
                    .showImageOnFail(R.drawable.bg_video).cacheInMemory(true).cacheOnDisk(true).build();
            ImageLoader.getInstance().displayImage(coverUrl, holder.image, options);
            holder.name.setText(favoriteMediaJSON.getName());
            holder.content.setText(favoriteMediaJSON.getBrief());
            DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
            String time = format1.format(mCollectionList.get(position).getCreatetime());
            holder.time.setText(time);

            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The network lookup runs off the UI thread and the result is handed back
                    // through mHandler. Each tap keeps its own result in a local variable.
                    new Thread(){
                        // favoriteMediaJSON is fixed at binding time, while the type is read again
                        // from mCollectionList at the captured position when the thread runs.
                        public void run(){
                            String videoMessageString = null;
                            if (mCollectionList.get(position).getType().toString().equals("1")) {
                                videoMessageString = CollectionManager.getVideoMessagesByVideoPartId(Preferences.getToken(), favoriteMediaJSON.getMediaPartId());
                            } else if (mCollectionList.get(position).getType().toString().equals("2")) {
                                videoMessageString = CollectionManager.getAudioMessagesByAudioPartId(Preferences.getToken(),favoriteMediaJSON.getMediaPartId());
                            }
                            // Type selects the endpoint: "1" calls the video lookup, "2" calls the
                            // audio lookup. For other types the result stays null and what 0 is
                            // sent.
                            Message msg = new Message();
                            // An empty response string is treated like null, and because mHandler
                            // has no branch for what 0, the tap then has no visible effect.
                            if (!TextUtils.isEmpty(videoMessageString)) {
                                msg.what = 1;
                                Bundle data = new Bundle();
                                data.putString("videoMessageString", videoMessageString);
                                // The part id and the type travel as strings; mHandler parses the
                                // id and uses the type to label the record.
                                data.putString("MediaPartId", favoriteMediaJSON.getMediaPartId());
                                data.putString("type", mCollectionList.get(position).getType().toString());
                                msg.setData(data);
                            }else{
                                msg.what = 0;
                            }
                            mHandler.sendMessage(msg);
                        }
                    }.start();
                }
            });
        }

        //删除
        holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Read from the list at press time rather than taken from whichever row getView
                // bound last.
                favourateId = mCollectionList.get(position).getId().toString();
                final String deleteId = favourateId;
                // On the first press the dialog is shown before the custom layout is set on its
                // window, and its buttons and title are looked up once and kept in fields.
                if(deleteDialog == null){
                    deleteDialog = new AlertDialog.Builder(mContext).create();
                    deleteDialog.show();
                    final Window window = deleteDialog.getWindow();
                    window.setContentView(R.layout.dialog_contact_deletegroup);
                    btn_delete = (Button) window.findViewById(R.id.btn_delete);
                    btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
                    tv_groupname = (TextView) window.findViewById(R.id.tv_groupname);
                }
                tv_groupname.setText("确认删除");
                // The listeners are set again on every long press so that the reused buttons act
                // on this press's deleteId.
                btn_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                        new Thread() {
                            public void run() {
                                // Uses the id captured at the long press, not the shared
                                // favourateId.
                                String rs = CollectionManager.deleteCollection(Preferences.getToken(), deleteId);
                                // Only a result of "200" triggers the reload; any other result
                                // sends no message and leaves the list as it is.
                                if (rs.equals("200")) {                    //删除成功
                                    // After a successful delete the whole favorites list is
                                    // fetched again and handed to mHandler as a what 2 message.
                                    String collection = CollectionManager.getCollection(Preferences.getToken());
                                    Message msg = new Message();
                                    msg.what = 2;
                                    Bundle data = new Bundle();
                                    data.putString("collection", collection);
                                    msg.setData(data);
                                    mHandler.sendMessage(msg);
                                }
                            }
                        }.start();
                    }

                });
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });
                // Shows the reused dialog again on later presses after it was dismissed.
                deleteDialog.show();
                return true;
            }
        });
        return view;
    }

    /**
     * Looks up a row's views once per inflated row; image is filled only for media rows and
     * gvContent only for message rows.
     */
    public final class ViewHolder {
        public LinearLayout layout;
        public ImageView userHead;
        public TextView name;
        public ImageView image;
        public GridView gvContent;
        public TextView time;
        public TextView content;
        ViewHolder (View view) {
            layout = (LinearLayout) view.findViewById(R.id.me_collect_listview_item_layout);
            userHead = (ImageView) view.findViewById(R.id.me_collect_listview_item_author_icon);
            name = (TextView) view.findViewById(R.id.me_collect_listview_item_author_name);
            image = (ImageView) view.findViewById(R.id.me_collect_image);
            gvContent = (GridView) view.findViewById(R.id.collect_gridview);
            time = (TextView) view.findViewById(R.id.me_collect_listview_item_time);
            content = (TextView) view.findViewById(R.id.me_collect_listview_item_content);
        }
    }
}
