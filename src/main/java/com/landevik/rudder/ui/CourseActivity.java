/*
 * Plays one course item from a serialized CollectionMedia passed in the launching intent, as
 * either video or audio, and lets the user pick a part, comment, admire, collect, share to a
 * circle and download attachments. initView wires every control and starts a background thread
 * that fetches and parses the part list. Each background thread writes its result into a field
 * (videoPartList, audioPartList, mediaComments, downloadPath) and then posts an empty message
 * whose code tells handler which UI update to run on the main thread. Most actions need the part
 * list first, because they index it with selectPart, and mediaView stays null until handler has
 * built the player. Landscape and portrait are handled in place by onConfigurationChanged, and the
 * playback position is saved across recreation in milliseconds under the "time" key.
 */
package com.landevik.rudder.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.CheckboxAdapter;
import com.landevik.rudder.adapter.CourseShareAdapter;
import com.landevik.rudder.adapter.MediaCommentAdapter;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.CollectionAttachment;
import com.landevik.rudder.entity.CollectionCircles;
import com.landevik.rudder.entity.CollectionMedia;
import com.landevik.rudder.entity.CollectionMediaComments;
import com.landevik.rudder.entity.FavoriteMediaJSON;
import com.landevik.rudder.entity.RudderAudioPart;
import com.landevik.rudder.entity.RudderMessage;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.entity.RudderVideoPart;
import com.landevik.rudder.entity.ShareMediaJSON;
import com.landevik.rudder.manager.CircleManager;
import com.landevik.rudder.manager.FileTransferManager;
import com.landevik.rudder.manager.OnlineClassManager;
import com.landevik.rudder.view.RefreshableView;
import com.landevik.util.LogUtil;
import com.landevik.util.TimeUtil;
import com.landevik.util.ToastUtil;
import com.landevik.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The screen shows one of four panes below the player (circle grid, comment list, attachment grid,
 * part selector), and each tab handler shows its own pane and hides the other three.
 */
public class CourseActivity extends BaseActivity {


    /**
     * Media type codes passed as the type argument to OnlineClassManager.collectMedia and
     * admireMedia: 0 for a video part, 1 for an audio part.
     */
    private  static final  int videoType=0;
    private  static  final  int audioType=1;
    /**
     * Byte codes set as the RudderMessage type when a part is shared: 1 for a video part, 2 for an
     * audio part.
     */
    private  static  final Byte shareVideoPart=1;
    private  static  final Byte shareAudioPart=2;

    /**
     * Codes for Message.what; background threads post them to handler, which dispatches on them
     * one by one in handleMessage.
     */
    private  static final  int REQUEST_VIDEO_PART=1;
    private  static final  int REQUEST_AUDIO_PART=2;
    private  static final  int REQUEST_MEDIA_COMMENT=3;
    private  static final int REQUEST_ADMIRE_NUM=4;
    private  static final int REQUEST_COMMENT_NUM=5;
    private static  final int SHARE_SUCCEED=6;
    private static  final int DOWNLOAD_SUCCEED=7;
    private static  final int DOWNLOAD_FAIL=8;
    private static  final int COLLECT_SUCCEED=9;
    private  static  final int COLLECT_FAILED=10;
    private static final int REFRESH_MEDIA_COMMENT=11;
    private ImageView admireBtn;
    private ImageView favoriteBtn;
    private TextView shareBtn;
    private TextView downloadtBtn;
    private ScrollView course_scroll;
    private FrameLayout course_content_layout;
    private ScrollView selectLayout;
    private TextView quitFullScreen;
    private TextView tv_select;
    private TextView tv_comment;
    private PopupWindow pop_share;
    private TextView confirmBtn;
    private RelativeLayout course_tile;
    private TextView tv_fullScreen;
    private LinearLayout ll_hide;
    private EditText  et_share;
    private RelativeLayout ll_comment;
    private CheckboxAdapter attachment_cbAdapter;
    private RelativeLayout rl_attachment_content;
    private CollectionMedia collectionMedia;
    private LinearLayout coursePartLayout;
    private FrameLayout fl_audio;
    private ImageView iv_audio;
    /**
     * Filled only by the video load path, so a non-null value means this screen loaded video
     * parts; selectPart indexes into it.
     */
    private ArrayList<RudderVideoPart> videoPartList ;
    /**
     * Filled only by the audio load path; selectPart indexes into it.
     */
    private ArrayList<RudderAudioPart> audioPartList;
    private ProgressBar pb_loading;
    private MediaCommentAdapter mediacommentAdapter=null;
    private LinearLayout circleCheckLinearLayout=null;
    private  RelativeLayout circle_check_layout;
    /**
     * Static and written from background threads before REQUEST_MEDIA_COMMENT or
     * REFRESH_MEDIA_COMMENT is posted; handler then reads it on the main thread.
     */
    private  static ArrayList<CollectionMediaComments> mediaComments=null;
    private static ProgressDialog pd=null;
    /**
     * Written by an attachment download thread just before DOWNLOAD_SUCCEED is posted, so the
     * toast shows the path of the latest finished download.
     */
    private static String downloadPath="";
    /**
     * Parsed from the media's attachment string by loadAttachments; AttachmentAdapter rows map to
     * it by position.
     */
    private static  ArrayList<CollectionAttachment> attachments=null;
    /**
     * Playback position formatted by TimeUtil when the admire button is pressed, then copied into
     * the share text box.
     */
    private String currentTime="00:00:00";
    /**
     * Position to restore in milliseconds, set only by onRestoreInstanceState; -1 means none.
     */
    private int playSec=-1;
    private long firstTime;

    private RefreshableView refreshableView;
    private CourseShareAdapter courseShareAdapter;
    //watch
    private MediaController mediaController;
    /**
     * Stays null until handler processes REQUEST_VIDEO_PART or REQUEST_AUDIO_PART, which is why
     * several handlers check it before touching the selected part.
     */
    private VideoView mediaView;

    /**
     * Index of the current part in whichever part list is loaded; defaults to 0, the first part.
     */
    private int selectPart;
//part id passed in by the launching intent
    private  int partId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate does the full setup only in the else branch below.
        if(playSec!=-1){
            mediaView.seekTo(playSec);
        }else{
            // A translucent pixel format is requested before the content view is set, as the
            // window format for the layout that holds the VideoView.
            getWindow().setFormat(PixelFormat.TRANSPARENT);
            setContentView(R.layout.activity_course);

            // tv_fullScreen is bound here, before initView, because initView attaches its click
            // listener.
            tv_fullScreen = (TextView) findViewById(R.id.tv_fullScreen);
            Intent intent = getIntent();
            // The launching intent carries a Bundle under "course_content" that holds the
            // serialized media under the same key, plus the target part id as the int extra
            // "partid" (0 when absent).
            Bundle bundle = intent.getBundleExtra("course_content");
            if (bundle != null) {
                collectionMedia = (CollectionMedia) bundle.getSerializable("course_content");
                partId=intent.getIntExtra("partid",0);
            }
            // Without media there is nothing to show; finish and return before any view is bound,
            // so initView never runs with a null collectionMedia.
            if (collectionMedia == null ) {
                finish();
                return;
            }
            // initView must come first, since it binds fl_audio and iv_audio used just below.
            initView();
            // For audio the cover image fills the area of the player; for video that overlay is
            // hidden.
            if (collectionMedia.getMediaType().equals("video")) {
                fl_audio.setVisibility(View.GONE);
            } else {
                fl_audio.setVisibility(View.VISIBLE);
                // The placeholder portrait is shown when the cover URI is empty or loading fails,
                // and the image is cached in memory and on disk so repeat visits do not refetch
                // it.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.portrait)
                        .showImageOnFail(R.drawable.portrait)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();
                ImageLoader.getInstance().displayImage(collectionMedia.getCover(), iv_audio, options);
            }

           // The publish button posts the typed text as a comment on the selected part, then
           // reloads that part's comments.
           Button commentBtn =(Button)findViewById(R.id.publish_comment_button);
            commentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText et_text=(EditText)findViewById(R.id.input_comment);
                    final String commentContent=et_text.getText().toString();
                    // As for admiring, there is no part to comment on until the part list has
                    // loaded; the comment stays in the box.
                    if (mediaView == null) {
                        return;
                    }
                    // Empty text is rejected with a toast; only non-empty text starts a network
                    // thread.
                    if(commentContent!=null&&!commentContent.equals("")){
                        // The network calls run off the main thread; after submitting, the full
                        // comment list of the same part is fetched again so the count and list
                        // include the new comment.
                        new Thread(){
                            public  void run(){
                                String  token= Preferences.getToken();
                                if (collectionMedia.getMediaType().equals("video")) {
                                    OnlineClassManager.submitVideoComments(token,commentContent,videoPartList.get(selectPart).getId());
                                    mediaComments=OnlineClassManager.getVideoComments(token,videoPartList.get(selectPart).getId());
                                    handler.sendEmptyMessage(REQUEST_MEDIA_COMMENT);
                                } else {
                                    OnlineClassManager.submitAudioComments(token,commentContent,audioPartList.get(selectPart).getId());
                                    mediaComments=OnlineClassManager.getAudioComments(token,audioPartList.get(selectPart).getId());
                                    handler.sendEmptyMessage(REQUEST_MEDIA_COMMENT);
                                }
                            }
                        }.start();
                        // The box is cleared at once on the main thread; the thread already holds
                        // the text in commentContent, so clearing does not affect what is sent.
                        et_text.setText("");
                    }else {
                        ToastUtil.showShort(CourseActivity.this,"评论内容不能为空");
                    }
                }
            });
        }





    }
    /**
     * Bound from the layout as a click handler; it simply closes the screen.
     */
    public void onBackClick(View view){
        finish();
    }
    /**
     * Binds every view, attaches all click listeners, fills title, teacher and course name, and
     * starts the thread that loads the part list. It relies on collectionMedia being non-null,
     * which onCreate guarantees.
     */
    private void   initView(){

        fl_audio=(FrameLayout) findViewById(R.id.fl_audio);
        iv_audio=(ImageView) findViewById(R.id.iv_audio);
        coursePartLayout=(LinearLayout)findViewById(R.id.course_item_layout);

        // One controller is created here and reused; handler anchors it to mediaView each time a
        // part is loaded.
        mediaController=new MediaController(this);

        favoriteBtn=(ImageView)findViewById(R.id.course_favorite);

        shareBtn=(TextView)findViewById(R.id.course_share);
        downloadtBtn=(TextView)findViewById(R.id.course_download);
        admireBtn=(ImageView)findViewById(R.id.course_admire);
        // selectLayout and course_scroll are both bound to the same course_scroll view.
        selectLayout=(ScrollView) findViewById(R.id.course_scroll);
        pb_loading=(ProgressBar) findViewById(R.id.pb_loading);
        ll_hide=(LinearLayout) findViewById(R.id.ll_hide);
        course_content_layout=(FrameLayout) findViewById(R.id.course_content_layout);
        course_tile=(RelativeLayout)findViewById(R.id.course_tile);
        tv_comment=(TextView)findViewById(R.id.tv_comment);
        tv_select=(TextView)findViewById(R.id.tv_select);
        circle_check_layout=(RelativeLayout)findViewById(R.id.circle_check_layout);

        rl_attachment_content=(RelativeLayout)findViewById(R.id.rl_attachment_content);
        et_share=(EditText)findViewById(R.id.et_share);
        confirmBtn=(TextView)findViewById(R.id.confirm_btn);
        ll_comment=(RelativeLayout)findViewById(R.id.ll_comment);
        course_scroll=(ScrollView)findViewById(R.id.course_scroll);
        quitFullScreen=(TextView)findViewById(R.id.quit_full_screen);
        refreshableView=(RefreshableView)findViewById(R.id.course_refreshable_view);
        // Pull-to-refresh reloads the comments of the selected part; the 0 passed with the
        // listener is its id as RefreshableView takes it.
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // The comments come with the part list; until then there is nothing to refresh.
                if (mediacommentAdapter == null) {
                    refreshableView.finishRefreshing();
                    return;
                }
                new Thread(){
                    public  void run(){
                        String  token= Preferences.getToken();
                        // The list is picked by which part list is non-null rather than by the
                        // media type; only one of the two is ever filled by initView.
                        if (videoPartList!=null) {
                            mediaComments=OnlineClassManager.getVideoComments(token,videoPartList.get(selectPart).getId());
                        } else {
                            mediaComments=OnlineClassManager.getAudioComments(token,audioPartList.get(selectPart).getId());
                        }
                        // REFRESH_MEDIA_COMMENT updates the existing adapter and ends the refresh
                        // animation.
                        handler.sendEmptyMessage(REFRESH_MEDIA_COMMENT);
                    }
                }.start();
            }
        }, 0);

        //收藏按钮的点击响应
        favoriteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As for admiring, there is no part to collect until the part list has loaded.
                if (mediaView == null) {
                    return;
                }
                // Collecting leaves the current pane as is and only resets the share and download
                // tab colours.
                shareBtn.setTextColor(getResources().getColor(R.color.black));
                downloadtBtn.setTextColor(getResources().getColor(R.color.black));
                // The request is built from the media's name, brief, cover and id plus the id of
                // the selected part, then sent with the type code for video or audio.
                new Thread(){
                    public  void run() {
                        FavoriteMediaJSON collectionMediaJson=new FavoriteMediaJSON();
                        collectionMediaJson.setName(collectionMedia.getMediaName());
                        collectionMediaJson.setBrief(collectionMedia.getMediaBrief());
                        collectionMediaJson.setCover(collectionMedia.getCover());
                        collectionMediaJson.setMediaId(collectionMedia.getId());
                        if ("video".equals(collectionMedia.getMediaType())) {
                            collectionMediaJson.setMediaPartId(videoPartList.get(selectPart).getId());
                            System.out.println("dev into collectMedia");
                            // Success is judged by the returned string being "200"; anything else
                            // posts COLLECT_FAILED and shows a retry toast.
                            if ( OnlineClassManager.collectMedia(Preferences.getToken(),videoPartList.get(selectPart).getId(),videoType,collectionMediaJson).equals("200")) {
                                handler.sendEmptyMessage(COLLECT_SUCCEED);
                            } else {
                                handler.sendEmptyMessage(COLLECT_FAILED);
                            }
                        } else {
                            collectionMediaJson.setMediaPartId(audioPartList.get(selectPart).getId());
                            if ( OnlineClassManager.collectMedia(Preferences.getToken(),audioPartList.get(selectPart).getId(),audioType,collectionMediaJson).equals("200")) {
                                handler.sendEmptyMessage(COLLECT_SUCCEED);
                            } else {
                                handler.sendEmptyMessage(COLLECT_FAILED);
                            }
                        }
                    }
                }.start();
            }
        });

        //分享按钮的点击响应
        shareBtn.setOnClickListener(new View.OnClickListener() {
            // The share tab highlights itself in green, resets the other three tabs to black and
            // shows the circle grid pane.
            @Override
            public void onClick(View v) {
                shareBtn.setTextColor(getResources().getColor(R.color.green_dongdao));
                downloadtBtn.setTextColor(getResources().getColor(R.color.black));
                tv_comment.setTextColor(getResources().getColor(R.color.black));
                tv_select.setTextColor(getResources().getColor(R.color.black));

                // loadCircles rebuilds the grid adapter from RudderSetting every time the tab is
                // opened.
                loadCircles();
                circle_check_layout.setVisibility(View.VISIBLE);
                ll_comment.setVisibility(View.GONE);
                rl_attachment_content.setVisibility(View.GONE);
                course_scroll.setVisibility(View.GONE);
            }
        });

        //分享弹窗按钮的点击响应
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click inflates a fresh popup and replaces pop_share and courseShareAdapter,
                // so SHARE_SUCCEED dismisses the most recently opened popup.
                View root=getLayoutInflater().inflate(R.layout.pop_course_share,null);
                pop_share=new PopupWindow(root,LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Focusable plus outside-touchable with a background drawable set lets a tap
                // outside the window close it; ColorDrawable(0) is fully transparent.
                pop_share.setFocusable(true);
                pop_share.setOutsideTouchable(true);
                pop_share.setBackgroundDrawable(new ColorDrawable(0));
                ListView lv_share=(ListView)root.findViewById(R.id.lv_share);
                final TextView tv_btn=(TextView)root.findViewById(R.id.tv_btn);

                // The circle list comes from the RudderSetting singleton; the adapter's selected
                // position indexes this same list when the share is sent.
                final List<CollectionCircles> collectionBasicInformations =  RudderSetting.getInstance().getCollectionBasicInformations();
                courseShareAdapter=new CourseShareAdapter(collectionBasicInformations,CourseActivity.this);
                lv_share.setAdapter(courseShareAdapter);
                tv_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getPosition returning -1 means no circle has been picked yet, so a toast
                        // asks for one and nothing is sent.
                        if(courseShareAdapter.getPosition()==-1){ToastUtil.showShort(CourseActivity.this,"请选择要分享的圈子");}
                        else{
                            // The message content is the ShareMediaJSON serialized by Gson; the
                            // text typed in et_share goes along as its text field.
                            new Thread(){
                                public void run(){
                                    RudderMessage shareMessage = new RudderMessage();
                                    Gson gson = new Gson();
                                    String shareMsg = et_share.getText().toString();
                                    ShareMediaJSON shareMedia = new ShareMediaJSON();
                                    shareMedia.setText(shareMsg);
                                    shareMedia.setName(collectionMedia.getMediaName());
                                    shareMedia.setBrief(collectionMedia.getMediaBrief());
                                    shareMedia.setCover(collectionMedia.getCover());
                                    // For video the media id is the part's video id; for audio it
                                    // is the part's audio id; in both cases the part id is sent as
                                    // well.
                                    if (collectionMedia.getMediaType().equals("video")) {
                                        shareMedia.setMediaId(String.valueOf(videoPartList.get(selectPart).getVideoId()));
                                        shareMedia.setMediaPartId(String.valueOf(videoPartList.get(selectPart).getId()));
                                        shareMessage.setType(CourseActivity.shareVideoPart);
                                    } else {
                                        shareMedia.setMediaId(String.valueOf(audioPartList.get(selectPart).getAudioId()));
                                        shareMedia.setMediaPartId(String.valueOf(audioPartList.get(selectPart).getId()));
                                        shareMessage.setType(CourseActivity.shareAudioPart);
                                    }
                                    shareMessage.setContent(gson.toJson(shareMedia));
                                    String  token= Preferences.getToken();
                                    // The circle id is taken from the list entry at the adapter's
                                    // chosen position, converted to a string.
                                    String mark= CircleManager.shareMessages(token,shareMessage, String.valueOf(collectionBasicInformations.get(courseShareAdapter.getPosition()).getId()),shareMedia.getMediaId());
                                    LogUtil.i(CourseActivity.class,"dev share"+mark);
                                    // Only a non-null result posts SHARE_SUCCEED; on null the
                                    // popup stays open and no message is shown.
                                    if(mark!=null){ handler.sendEmptyMessage(SHARE_SUCCEED);}

                                }
                            }.start();

                        }
                    }
                });


                int []location = new int[2];
                root.getLocationInWindow(location);
                // The popup is placed at the bottom-right corner of the window with no offset.
                pop_share.showAtLocation(root,Gravity.BOTTOM|Gravity.RIGHT,0,0);
                // Alpha goes from 0.5 to 1 over 100 ms while scale grows from half size over 200
                // ms.
                AlphaAnimation aa=new AlphaAnimation(0.5f,1.0f);
                aa.setDuration(100);
                // The scale pivots on the left edge horizontally (0 of its own width) and the
                // vertical middle (0.5 of its own height).
                ScaleAnimation sa=new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0.5f);
                sa.setDuration(200);
                // false keeps each animation's own interpolator instead of sharing one across the
                // set.
                AnimationSet set=new AnimationSet(false);
                set.addAnimation(sa);
                set.addAnimation(aa);

                root.startAnimation(set);
            }
        });

        //评论按钮的点击响应
        tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment tab highlights itself and shows the comment pane, hiding the other
                // three panes.
                shareBtn.setTextColor(getResources().getColor(R.color.black));
                tv_comment.setTextColor(getResources().getColor(R.color.green_dongdao));
                tv_select.setTextColor(getResources().getColor(R.color.black));
                downloadtBtn.setTextColor(getResources().getColor(R.color.black));
                ll_comment.setVisibility(View.VISIBLE);
                course_scroll.setVisibility(View.GONE);
                circle_check_layout.setVisibility(View.GONE);
                rl_attachment_content.setVisibility(View.GONE);
            }
        });

        // The selection tab shows the part selector pane, the ScrollView that holds
        // coursePartLayout.
        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadtBtn.setTextColor(getResources().getColor(R.color.black));
                shareBtn.setTextColor(getResources().getColor(R.color.black));
                tv_comment.setTextColor(getResources().getColor(R.color.black));
                tv_select.setTextColor(getResources().getColor(R.color.green_dongdao));
                course_scroll.setVisibility(View.VISIBLE);
                ll_comment.setVisibility(View.GONE);
                circle_check_layout.setVisibility(View.GONE);
                rl_attachment_content.setVisibility(View.GONE);
            }
        });

            //  有附件时，附件按钮的响应
            if(collectionMedia!=null&&collectionMedia.getAttachment()!=null&&!collectionMedia.getAttachment().equals("")){
                // The download tab's label tells whether the media carries an attachment string;
                // DOWNLOAD_SUCCEED and DOWNLOAD_FAIL set it back to the attachment label.
                downloadtBtn.setText("附件");
            }else{//无附件时
                downloadtBtn.setText("无附件");
            }

            // The attachment pane opens even when there is no attachment, but the grid is only
            // loaded when the attachment string is non-empty.
            downloadtBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_comment.setTextColor(getResources().getColor(R.color.black));
                    tv_select.setTextColor(getResources().getColor(R.color.black));
                    shareBtn.setTextColor(getResources().getColor(R.color.black));
                    downloadtBtn.setTextColor(getResources().getColor(R.color.green_dongdao));
                    rl_attachment_content.setVisibility(View.VISIBLE);
                    ll_comment.setVisibility(View.GONE);
                    circle_check_layout.setVisibility(View.GONE);
                    course_scroll.setVisibility(View.GONE);
                    // loadAttachments parses the attachment string again on every open, replacing
                    // the static attachments list.
                    if(collectionMedia.getAttachment()!=null&&!collectionMedia.getAttachment().equals("")){
                        loadAttachments();
                    }
                }
            });

        admireBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player is set once the part list has loaded; until then there is no part
                // to admire.
                if (mediaView == null) {
                    return;
                }
                // getCurrentPosition gives milliseconds; TimeUtil turns it into the text that
                // seeds the share box.
                int time=mediaView.getCurrentPosition();
                currentTime= TimeUtil.getCurrentTime(time);
                shareBtn.setTextColor(getResources().getColor(R.color.green_dongdao));
                downloadtBtn.setTextColor(getResources().getColor(R.color.black));
                tv_comment.setTextColor(getResources().getColor(R.color.black));
                tv_select.setTextColor(getResources().getColor(R.color.black));
                // Admiring also opens the share pane with the circle grid, like the share tab, so
                // the user can share the moment just admired.
                loadCircles();
                circle_check_layout.setVisibility(View.VISIBLE);
                ll_comment.setVisibility(View.GONE);
                rl_attachment_content.setVisibility(View.GONE);
                course_scroll.setVisibility(View.GONE);
                //点赞时，分享内容填入当前播放时间
                et_share.setText(currentTime);
                // The outer thread sends the admire for the selected part, then a nested thread
                // refetches the whole part list so the new admire count can be shown.
                new Thread(){
                    public  void run() {
                        if (collectionMedia.getMediaType().equals("video")) {
                            System.out.println("dev into admireMedia");
                            OnlineClassManager.admireMedia(Preferences.getToken(), videoPartList.get(selectPart).getId(), videoType);
                            new Thread(){
                               public void run(){
                                   String token= Preferences.getToken();
                                   String videoString=OnlineClassManager.getVideoPartMessages(token,collectionMedia.getId());
                                   Type getVideoPart=new TypeToken<ArrayList<RudderVideoPart>>(){}.getType();
                                   Gson gson = new GsonBuilder()
                                           .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                           .create();
                                   // The refetched list replaces videoPartList; selectPart is kept
                                   // as an index, so REQUEST_ADMIRE_NUM shows the count of the
                                   // entry at the same position in the new list.
                                   videoPartList = gson.fromJson(videoString, getVideoPart);
                                   handler.sendEmptyMessage(REQUEST_ADMIRE_NUM);
                               }
                            }.start();


                        } else {
                            // Same sequence for audio: admire with type 1, refetch the audio part
                            // list and post REQUEST_ADMIRE_NUM.
                            OnlineClassManager.admireMedia(Preferences.getToken(), audioPartList.get(selectPart).getId(), audioType);
                            new Thread(){
                                public void run(){
                                    String token= Preferences.getToken();
                                    String  audioString=OnlineClassManager.getAudioPartMessages(token,collectionMedia.getId());
                                    Type getAudioPart=new TypeToken<ArrayList<RudderAudioPart>>(){}.getType();
                                    Gson gson = new GsonBuilder()
                                            .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                            .create();
                                     audioPartList = gson.fromJson(audioString, getAudioPart);
                                    handler.sendEmptyMessage(REQUEST_ADMIRE_NUM);
                                }
                            }.start();
                        }
                    }
                }.start();

            }
        });

       //titile 设置
        TextView titleText=(TextView)findViewById(R.id.homework_tile_text);
        // The header title shows the media's category rather than its name; the name goes in
        // course_name below.
        titleText.setText(collectionMedia.getCategory());

        //老师名字设置
        TextView teacherText=(TextView)findViewById(R.id.course_teacher);
        teacherText.setText(collectionMedia.getCreateName());

        //课程名字设置
        TextView nameText=(TextView) findViewById(R.id.course_name);
        nameText.setText(collectionMedia.getMediaName());


        // The progress bar stays visible until the player reports it is prepared or the empty-list
        // path hides it.
        if ("video".equalsIgnoreCase(collectionMedia.getMediaType())) {
            //选集
            pb_loading.setVisibility(View.VISIBLE);
            // Fetches the part list as JSON, parses it with a TypeToken for
            // ArrayList<RudderVideoPart>, and finds the part matching the intent's partid.
            new Thread() {
                public void run() {
                    String token = Preferences.getToken();
                    String videoString = OnlineClassManager.getVideoPartMessages(token,collectionMedia.getId());
                    Type getVideoPart=new TypeToken<ArrayList<RudderVideoPart>>(){}.getType();
                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm:ss")
                            .create();
                   // The date format lets Gson parse date fields sent as "yyyy-MM-dd HH:mm:ss"; a
                   // null or empty response leaves the list null or empty, which handler treats as
                   // nothing found.
                   videoPartList = gson.fromJson(videoString, getVideoPart);
                    //根据传入的partid来定位选集
                    if(videoPartList!=null){
                    // A linear scan with no break, so the last matching part wins; with no match
                    // selectPart stays 0. Example: partId 42 and part ids [40, 42, 44] give
                    // selectPart 1.
                    for(int i=0;i<videoPartList.size();i++){
                       if(partId==videoPartList.get(i).getId()){
                           selectPart=i;
                       }
                    }
                    }

                    System.out.println("dev into updateVideoComments");
                    // REQUEST_VIDEO_PART builds the part buttons and the player on the main
                    // thread.
                    handler.sendEmptyMessage(REQUEST_VIDEO_PART);
                }
            }.start();
        } else {
            pb_loading.setVisibility(View.VISIBLE);
            new Thread() {
                public void run() {
                    String token = Preferences.getToken();
                    String audioString = OnlineClassManager.getAudioPartMessages(token,collectionMedia.getId());
                    Type getAudioPart = new TypeToken<ArrayList<RudderAudioPart>>() {
                    }.getType();
                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm:ss")
                            .create();
                    // Same parsing as the video path, with ArrayList<RudderAudioPart> as the
                    // target type.
                    audioPartList = gson.fromJson(audioString, getAudioPart);
                //根据传入的partid来定位选集
                if(audioPartList!=null) {
                  // Same lookup as for video: last matching id wins, no match leaves the first
                  // part.
                  for (int i = 0; i < audioPartList.size(); i++) {
                      if (partId == audioPartList.get(i).getId()) {
                          selectPart = i;
                      }
                  }
              }
                    System.out.println("dev into updateAudioComments");

                    // REQUEST_AUDIO_PART builds the part buttons and the player on the main
                    // thread.
                    handler.sendEmptyMessage(REQUEST_AUDIO_PART);
                }
            }.start();
        }
        //播放后，全屏响应
        tv_fullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering full screen only requests landscape; onConfigurationChanged then hides
                // the header and stretches the player.
                if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                }

            }
        });
        // The quit label appears only in landscape, toggled by touching the player.
        quitFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitFullScreen.setVisibility(View.GONE);
                // Returning to portrait triggers the portrait branch of onConfigurationChanged.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

    }
    /**
     * Created as a field on the main thread, so handleMessage runs there and may touch views;
     * background threads never update views themselves but post one of the codes above.
     */
    private Handler  handler=new Handler(){
        public  void  handleMessage(Message msg){
            // Runs on first load and again whenever another part button is pressed, each time
            // rebuilding the buttons, repointing the player and reloading comments.
            if(msg.what==REQUEST_VIDEO_PART){
                // An empty or missing part list closes the screen after a toast.
                if (videoPartList == null||videoPartList.size()==0) {
                    pb_loading.setVisibility(View.GONE);
                    ToastUtil.showShort(CourseActivity.this,"没有找到相关视频");
                    finish();
                    return;
                }
                // add course list layout
                coursePartLayout.removeAllViews();
                // Buttons are laid out in rows of six from item_course_set; i is advanced inside
                // the inner loop, once per button. Example: 8 parts give two rows, the second
                // labelled 7 and 8 with four buttons hidden.
                if(videoPartList!=null) {
                    for (int i = 0; i < videoPartList.size(); ) {
                        View setView = View.inflate(CourseActivity.this, R.layout.item_course_set, null);
                        // Each row layout is expected to contain the six button ids course_set_1
                        // to course_set_6.
                        Button[] coursePart = new Button[6];
                        coursePart[0] = (Button) setView.findViewById(R.id.course_set_1);
                        coursePart[1] = (Button) setView.findViewById(R.id.course_set_2);
                        coursePart[2] = (Button) setView.findViewById(R.id.course_set_3);
                        coursePart[3] = (Button) setView.findViewById(R.id.course_set_4);
                        coursePart[4] = (Button) setView.findViewById(R.id.course_set_5);
                        coursePart[5] = (Button) setView.findViewById(R.id.course_set_6);
                        for (int j = 0; j < 6; j++) {
                            // Labels are 1-based part numbers; slots past the end of the list are
                            // made invisible but still keep their place in the row.
                            if (i < videoPartList.size()) {
                                coursePart[j].setText((i + 1) + "");

                            } else {
                                coursePart[j].setVisibility(View.INVISIBLE);
                            }

                            // The current part is marked green and gets no listener, so tapping it
                            // does nothing.
                            if (selectPart == i) {
                                coursePart[j].setBackgroundColor(getResources().getColor(R.color.green_dongdao));
                            } else {
                                // index copies i for the listener, since i keeps changing as the
                                // loop runs.
                                final int index = i;
                                coursePart[j].setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        pb_loading.setVisibility(View.VISIBLE);
                                        selectPart = index;
                                        // Picking a part resends this same message, which repeats
                                        // the whole rebuild with the new selectPart.
                                        handler.sendEmptyMessage(REQUEST_VIDEO_PART);
                                    }
                                });
                            }

                            i++;
                        }
                        coursePartLayout.addView(setView);
                    }
                }
                //add media view
                mediaView = (VideoView) findViewById(R.id.course_content);
                mediaController.setAnchorView(mediaView);

                Uri uri = Uri.parse(videoPartList.get(selectPart).getUrl());
                mediaView.setVideoURI(uri);

                mediaView.getDuration();

                mediaView.setMediaController(mediaController);
                mediaController.setMediaPlayer(mediaView);
                mediaView.requestFocus();
                // Playback starts only once the source is prepared, and the progress bar is hidden
                // at that point.
                mediaView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaView.start();
                        pb_loading.setVisibility(View.GONE);
                    }
                });

                // In landscape a touch toggles the quit-full-screen label; returning false lets
                // the VideoView handle the touch as usual.
                mediaView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if (getRequestedOrientation()== ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ) {
                            if(quitFullScreen.getVisibility()==View.VISIBLE){
                                quitFullScreen.setVisibility(View.GONE);
                            }else {
                                quitFullScreen.setVisibility(View.VISIBLE);
                            }
                        }
                        return false;
                    }
                });

                // The admire count shown is the attention count of the selected part.
                TextView admirenumText=(TextView)findViewById(R.id.course_admirenum);
                admirenumText.setText(String.valueOf(videoPartList.get(selectPart).getAttentioncount()));

                //get comments
               new Thread() {
                    public void run() {
                       String token = Preferences.getToken();
                       // Comments are loaded for the selected part off the main thread;
                       // REQUEST_MEDIA_COMMENT then builds the list.
                       mediaComments =OnlineClassManager.getVideoComments(token,videoPartList.get(selectPart).getId());
                       handler.sendEmptyMessage(REQUEST_MEDIA_COMMENT);
                   }
                }.start();

            }else if(msg.what==REQUEST_AUDIO_PART){

                // The audio branch mirrors the video branch: empty list closes the screen, then
                // the same six-per-row part buttons are built.
                if(audioPartList==null||audioPartList.size()==0){
                    pb_loading.setVisibility(View.GONE);
                    ToastUtil.showShort(CourseActivity.this,"没有找到相关音频");
                    finish();
                    return;
                }
                // add course list layout
                coursePartLayout.removeAllViews();
                if(audioPartList!=null) {
                    for (int i = 0; i < audioPartList.size(); ) {
                        View setView = View.inflate(CourseActivity.this, R.layout.item_course_set, null);
                        Button[] coursePart = new Button[6];
                        coursePart[0] = (Button) setView.findViewById(R.id.course_set_1);
                        coursePart[1] = (Button) setView.findViewById(R.id.course_set_2);
                        coursePart[2] = (Button) setView.findViewById(R.id.course_set_3);
                        coursePart[3] = (Button) setView.findViewById(R.id.course_set_4);
                        coursePart[4] = (Button) setView.findViewById(R.id.course_set_5);
                        coursePart[5] = (Button) setView.findViewById(R.id.course_set_6);
                        for (int j = 0; j < 6; j++) {
                            if (i < audioPartList.size()) {
                                coursePart[j].setText((i + 1) + "");

                            } else {
                                coursePart[j].setVisibility(View.INVISIBLE);
                            }

                            if (selectPart == i) {
                                coursePart[j].setBackgroundColor(getResources().getColor(R.color.green_dongdao));
                            } else {
                                final int index = i;
                                coursePart[j].setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        pb_loading.setVisibility(View.VISIBLE);
                                        selectPart = index;
                                        handler.sendEmptyMessage(REQUEST_AUDIO_PART);
                                    }
                                });
                            }

                            i++;
                        }
                        coursePartLayout.addView(setView);
                    }
                }
                // Audio parts play through the same VideoView, while the cover image from onCreate
                // stays visible in fl_audio.
                mediaView = (VideoView) findViewById(R.id.course_content);
                mediaController.setAnchorView(mediaView);

                Uri uri = Uri.parse(audioPartList.get(selectPart).getUrl());
                mediaView.setVideoURI(uri);
                mediaView.setMediaController(mediaController);
                mediaController.setMediaPlayer(mediaView);
                mediaView.requestFocus();
                mediaView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaView.start();
                        pb_loading.setVisibility(View.GONE);
                    }
                });

                // As for video, the admire count shown is the selected part's attention count.
                TextView admirenumText=(TextView)findViewById(R.id.course_admirenum);
                admirenumText.setText(String.valueOf(audioPartList.get(selectPart).getAttentioncount()));


                new Thread() {
                    public void run() {
                        String token = Preferences.getToken();
                        LogUtil.i(CourseActivity.class, "dev start getAudioComments=" + audioPartList.get(selectPart));
                        // Comments for the selected audio part are fetched off the main thread and
                        // handed over through mediaComments.
                        mediaComments =OnlineClassManager.getAudioComments(token,audioPartList.get(selectPart).getId());
                        handler.sendEmptyMessage(REQUEST_MEDIA_COMMENT);
                    }
                }.start();
            }else if(msg.what==REQUEST_MEDIA_COMMENT){
                // A new adapter is created on each load, replacing the previous one;
                // REFRESH_MEDIA_COMMENT later reuses whichever is current.
                mediacommentAdapter = new MediaCommentAdapter(getApplicationContext(), mediaComments);
                final ListView lv_coment=(ListView) findViewById(R.id.comment_listview);
                lv_coment.setAdapter(mediacommentAdapter);
                TextView commentnumText=(TextView)findViewById(R.id.course_commentnum);
                // A null comment list is shown as a count of 0.
                if(mediaComments!=null){
                    commentnumText.setText(String.valueOf(mediaComments.size()));
                }else {
                    commentnumText.setText("0");
                }

            }else if(msg.what==REFRESH_MEDIA_COMMENT){
                // Refresh swaps the data inside the existing adapter and notifies it, keeping the
                // same ListView adapter.
                mediacommentAdapter.MediaComments = mediaComments;
                mediacommentAdapter.notifyDataSetChanged();
                // Ends the pull-to-refresh animation started by RefreshableView.
                refreshableView.finishRefreshing();
                TextView commentnumText=(TextView)findViewById(R.id.course_commentnum);
                if(mediaComments!=null){
                    commentnumText.setText(String.valueOf(mediaComments.size()));
                }else {
                    commentnumText.setText("0");
                }
            }else if(msg.what==SHARE_SUCCEED){
                // Dismisses the popup made by the latest confirm click.
                pop_share.dismiss();
                ToastUtil.showShort(getApplicationContext(),"分享成功");
            }else if(msg.what==DOWNLOAD_SUCCEED){
                // downloadPath was set by the download thread before this message was posted.
                ToastUtil.showShort(getApplicationContext(),"文件下载到："+downloadPath);
                downloadtBtn.setText("附件");
            }else if(msg.what==DOWNLOAD_FAIL){
                ToastUtil.showShort(getApplicationContext(),"文件下载失败，请重试"+downloadPath);
                downloadtBtn.setText("附件");
            }else if(msg.what==COLLECT_SUCCEED){
                // Collect results only produce toasts; the favourite icon is not changed.
                ToastUtil.showLong(getApplicationContext(),"收藏成功");
            }else if(msg.what==COLLECT_FAILED){
                ToastUtil.showShort(getApplicationContext(),"收藏失败，请重试");
            }else if(msg.what==REQUEST_ADMIRE_NUM){
                // Reads the attention count from the freshly refetched part list; the view updated
                // is the admire count, despite the local name.
                TextView commentnumText=(TextView)findViewById(R.id.course_admirenum);
                if(collectionMedia.getMediaType().equals("video")){
                    LogUtil.i(CourseActivity.class, "admirenum=" + videoPartList.get(selectPart).getAttentioncount());
                    commentnumText.setText(String.valueOf(videoPartList.get(selectPart).getAttentioncount()));
                }else {
                    commentnumText.setText(String.valueOf(audioPartList.get(selectPart).getAttentioncount()));
                }
            }
        }
    };
    /**
     * load all the share circles into the circle grid
     */
    private void loadCircles(){
        // Circle names come from the RudderSetting singleton; a null list leaves circleNames null
        // and it is passed to CheckboxAdapter as is.
        List<CollectionCircles> userInfo = RudderSetting.getInstance().getCollectionBasicInformations();

        ArrayList<String> circleNames = null;
        if (userInfo != null) {
            circleNames = new ArrayList<>();
            for (int i = 0; i < userInfo.size(); i++) {
                System.out.println("circlename="+userInfo.get(i).getName());
                circleNames.add(userInfo.get(i).getName());
            }
        }

        // The grid gets a new adapter each call, so checkbox state from an earlier open is not
        // kept.
        CheckboxAdapter simpleAdapter=new CheckboxAdapter(getApplicationContext(),circleNames);
        GridView grid=(GridView) findViewById(R.id.circle_gridview);
        grid.setAdapter(simpleAdapter);
    }
    //load附件
    private void loadAttachments(){
        // The attachment string is parsed into entries with a name and URL; the names list below
        // keeps the same order, so row positions line up with attachments.
        attachments=OnlineClassManager.parseAttchment(collectionMedia.getAttachment());
        ArrayList<String> attachmentNames = null;
        if (attachments != null) {
            attachmentNames = new ArrayList<>();
            for (int i = 0; i < attachments.size(); i++) {
                System.out.println("circlename="+attachments.get(i).getName());
                attachmentNames.add(attachments.get(i).getName());
            }
        }

        // A null attachments list passes null names, which AttachmentAdapter reports as zero rows.
        AttachmentAdapter simpleAdapter=new AttachmentAdapter(getApplicationContext(),attachmentNames);
        GridView grid=(GridView) findViewById(R.id.gv_attachment);
        grid.setAdapter(simpleAdapter);
    }
    //load att弹窗的adapter
    public  class AttachmentAdapter extends BaseAdapter {
        /**
         * Row adapter for the attachment grid; each row shows a name and a download icon for the
         * attachment at the same position.
         */
        private LayoutInflater inflater=null;
        private Context context=null;
        private int count=0;
        private int curPosition=0;
        private ArrayList<String> BoxString=null;
        /**
         * One flag per name, all false at construction; it is null when no names were given.
         */
        private ArrayList<Boolean> checked=null;


        /**
         * The names list is used as given; its order must match the static attachments list, since
         * downloads look up by position.
         */
        public AttachmentAdapter(Context context, ArrayList<String> BoxString){
            this.context=context;
            inflater=LayoutInflater.from(context);
            this.BoxString=BoxString;
            if(BoxString!=null){
                checked=new ArrayList<Boolean>();
                for(int i=0;i<BoxString.size();i++){
                    checked.add(false);
                }

            }
        }

        public ArrayList<Boolean> getChecked() {
            return checked;
        }
        @Override
        public int getCount() {
            // A null names list counts as zero rows, so getView is never called with it.
            return BoxString!=null?BoxString.size():0;
        }

        @Override
        public Object getItem(int position) {
            return BoxString.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * A new row is inflated from item_circle_check on every call; convertView is not reused.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            RelativeLayout  view=(RelativeLayout )inflater.inflate(R.layout.item_circle_check, null);
            TextView attachment_name = (TextView)view.findViewById(R.id.tv_name);
            final ImageView download=(ImageView)view.findViewById(R.id.iv_download);
            attachment_name.setText(BoxString.get(position));
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Thread(){
                      public void run(){
                          // The download runs off the main thread using the URL of the attachment
                          // at this row's position.
                          String path=FileTransferManager.DownloadFile(getApplicationContext(), attachments.get(position).getUrl());
                          // A non-null path means success: it is stored in downloadPath before the
                          // message is posted so the toast can show it.
                          if(path!=null){
                              downloadPath=path;
                              handler.sendEmptyMessage(DOWNLOAD_SUCCEED);
                          }else{
                              handler.sendEmptyMessage(DOWNLOAD_FAIL);
                          }
                      }
                    }.start();

                }
            });

            return view;
        }
    }

    @Override
    protected void  onRestoreInstanceState(Bundle outState){
        // The saved position is in milliseconds; getInt returns 0 when "time" was never stored.
        int sec=outState.getInt("time");
        LogUtil.i(CourseActivity.class, "dev sec=" + sec);
        // The value is only kept in playSec here; onCreate checks playSec against -1.
        playSec=sec;
        super.onRestoreInstanceState(outState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        // The position is in milliseconds. mediaView is only set after the part list loads;
        // before that the position still to restore is kept.
        int sec=mediaView == null ? playSec : mediaView.getCurrentPosition();
        outState.putInt("time", sec);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Full screen in landscape sets the window full-screen flag, hides the header and title,
        // and lets the player area fill its parent.
        if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
            //横屏
            //设置全屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            //隐藏主页面顶部布局
            ll_hide.setVisibility(View.GONE);

            //隐藏课程名字
            course_tile.setVisibility(View.GONE);

            //当屏幕变化时，重新设置课程显示布局的属性
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
            // New LinearLayout params replace the player area's layout, so its parent is expected
            // to be a LinearLayout.
            course_content_layout.setLayoutParams(layoutParams);

        }else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            //竖屏
            //去除FLAG_FULLSCREEN的设置
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //顶部布局可见
            ll_hide.setVisibility(View.VISIBLE);
            //显示课程名字
            course_tile.setVisibility(View.VISIBLE);
            //重新设置属性
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Utils.dp2px(200,this));
            // Portrait restores the fixed player height of 200 dp, converted to pixels by
            // Utils.dp2px.
            course_content_layout.setLayoutParams(lp);

        }

    }
    @Override
    public void onBackPressed() {
        // In landscape, back leaves full screen by requesting portrait instead of closing the
        // screen; a second back then closes it.
        if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            super.onBackPressed();
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
