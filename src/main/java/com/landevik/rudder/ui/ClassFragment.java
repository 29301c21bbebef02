/*
 * Shows the online course screen, which has a video section and an audio section. Each section has
 * a rotating hot-item pager, a row of category tabs, a popup grid of the same categories and a
 * grid of course covers. onCreate calls initData. That method reads the cached lists from the
 * OnlineClassManager singleton and, if any list is empty, reloads all of them on a worker thread.
 * It then posts DATA_GET_SUCCESS so the main-thread handler builds the video section, and starts a
 * timer that pages the carousel. Tabs, the popup grid, pager pages and cover clicks lead to
 * onMediaClick, which hands the chosen CollectionMedia to CourseActivity. isVideoSelected,
 * videoSelect and audioSelect record which section and tab onResume restores.
 */
package com.landevik.rudder.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.MediaCoverAdapter;
import com.landevik.rudder.adapter.MediaHotPagerAdapter;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.app.RudderApp;
import com.landevik.rudder.entity.CollectionHotMedia;
import com.landevik.rudder.entity.CollectionMedia;
import com.landevik.rudder.entity.RudderAudioCategory;
import com.landevik.rudder.entity.RudderVideoCategory;
import com.landevik.rudder.manager.OnlineClassManager;
import com.landevik.util.LogUtil;
import com.landevik.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ClassFragment extends Fragment implements View.OnClickListener {
    /**
     * Key used both for the Bundle entry and for the Intent extra that wraps it in onMediaClick.
     */
    public static final String COURSE_CONTENT = "course_content";

    private String TAG = "ClassFragment";
    /**
     * Message codes for the handler below: one signals that the worker thread finished loading,
     * the other advances the carousel.
     */
    private static final int DATA_GET_SUCCESS = 1;
    private static final int HOTCOVER_CHANGE = 2;

    private View classView;
    private LinearLayout tabLinearLayout;
    private Button videoBtn;
    private Button audioBtn;
    private ImageView couser_more;
    private Context context;
    private OnlineClassManager onlineClassManager;
    private GridView grid;

    private ArrayList<RudderAudioCategory> audioCategorys = new ArrayList<RudderAudioCategory>();
    private ArrayList<RudderVideoCategory> videoCategorys = new ArrayList<RudderVideoCategory>();
    private ArrayList<CollectionMedia> audioMessages = new ArrayList<>();
    private ArrayList<CollectionMedia> videoMessages = new ArrayList<>();

    private ArrayList<CollectionHotMedia> hotVideoMessages = new ArrayList<>();
    private ArrayList<CollectionHotMedia> hotAudioMessages = new ArrayList<>();


    /**
     * Points at either audioMessages or videoMessages, whichever the last tab selection chose.
     * loadCourse and onMediaClick index into it, so an index only has meaning against that list.
     */
    private ArrayList<CollectionMedia> mediaMessages = null;

    /**
     * initData requests network data only while this flag is false.
     */
    private boolean isUpdated = false;
    private boolean isVideoSelected = true;//true选择视频，false选择音频
    private int videoSelect = 0;//选择第几个视频
    private int audioSelect = 0;//选择第几个音频

    private ProgressDialog pd = null;
    private Timer timer;

    /**
     * Static, so this state is shared by every instance of the fragment. popup mirrors whether
     * pop_category is showing. dataInitialized is cleared in onCreate and set by the loader
     * thread.
     */
    private static Boolean popup = false;
    private static PopupWindow pop_category = null;
    private static ViewPager mVideoPager;
    private static ViewPager mAudioPager;
    private static Boolean dataInitialized = false;
    /**
     * Section codes passed to MediaHotPagerAdapter.
     */
    private static final int videoType = 0;
    private static final int audioType = 1;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. The
     * loader thread and the timer post here so that all view work runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DATA_GET_SUCCESS:
                    Log.e(TAG, "请求网络数据成功");
                    // A load that ends after the fragment has left its activity builds no views.
                    if (getActivity() == null) {
                        break;
                    }
                    pd.cancel();
                    // Each completed load rebuilds the video section, whichever section was
                    // showing before.
                    initVideoView();
                    break;
                case HOTCOVER_CHANGE:
                    // Moves the visible section's pager forward one page with a smooth scroll, for
                    // example from page 3 to page 4. Both pager fields reference the same view.
                    if (isVideoSelected) {
                        int index = mVideoPager.getCurrentItem();
                        mVideoPager.setCurrentItem(index + 1, true);
                    } else {
                        int index = mAudioPager.getCurrentItem();
                        mAudioPager.setCurrentItem(index + 1, true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private OnFragmentInteractionListener mListener;

    public ClassFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the flag makes onResume skip view building until this instance's loader thread
        // has finished.
        dataInitialized = false;
        Log.e(TAG, "课堂界面onCreate");
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "课堂界面onCreateView");
        // The SimpleAdapter and MediaCoverAdapter later use this context.
        context = container.getContext();
        classView = inflater.inflate(R.layout.fragment_class, container, false);

        tabLinearLayout = (LinearLayout) classView.findViewById(R.id.class_tab_layout);
        videoBtn = (Button) classView.findViewById(R.id.class_video);
        audioBtn = (Button) classView.findViewById(R.id.class_audio);
        couser_more = (ImageView) classView.findViewById(R.id.iv_couser_more);
        videoBtn.setOnClickListener(this);
        audioBtn.setOnClickListener(this);
        couser_more.setOnClickListener(this);

        View categoryselectionView = View.inflate(classView.getContext(), R.layout.class_category_grid, null);//获取要弹出的view
        grid = (GridView) categoryselectionView.findViewById(R.id.category_gridview);

        // Full-width popup that holds the category grid. Focusable plus outside-touchable plus a
        // background drawable lets touches outside the popup dismiss it.
        pop_category = new PopupWindow(categoryselectionView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop_category.setFocusable(true);
        pop_category.setOutsideTouchable(true);
        pop_category.setBackgroundDrawable(new BitmapDrawable());

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid position 0 is the "全部" entry, which matches tab index 0, so the position is
                // passed to the tab selector unchanged.
                pop_category.dismiss();
                ClassFragment.popup = false;
                if (isVideoSelected)
                    onVideoTabSelected(position);
                else
                    onAudioTabSelected(position);
            }
        });
        //隐藏popupwindow
        ImageView concealBtn = (ImageView) categoryselectionView.findViewById(R.id.conceal_btn);
        concealBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop_category.dismiss();
                ClassFragment.popup = false;
            }
        });

        return classView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "课堂界面onResume");

        // Before the first load finishes, nothing is built here; the DATA_GET_SUCCESS path builds
        // the views instead. Afterwards, this restores the section colours and rebuilds the
        // remembered section.
        if (dataInitialized) {
            if (isVideoSelected) {
                videoBtn.setTextColor(getResources().getColor(R.color.green_dongdao));
                audioBtn.setTextColor(getResources().getColor(R.color.black));
                initVideoView();
            } else {
                audioBtn.setTextColor(getResources().getColor(R.color.green_dongdao));
                videoBtn.setTextColor(getResources().getColor(R.color.black));
                initAudioView();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is created by the loader thread. Cancelling it stops the carousel posts once
        // the fragment is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast with a readable message if the host activity does not implement the
            // listener.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * 从网络获取相应信息
     */
    private void initData() {
        // When NetUtil reports state 0, this shows a toast and loads nothing. dataInitialized then
        // stays false, so onResume builds no views.
        if (NetUtil.getNetworkState(RudderApp.getAppContext()) == 0) {
            Toast.makeText(getActivity(), "网络出现故障,请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }

        onlineClassManager = OnlineClassManager.getInstance();

        // Reading the singleton's cache first lets a new fragment reuse lists that earlier loads
        // already filled.
        audioCategorys = onlineClassManager.getAudioCategorys();
        videoCategorys = onlineClassManager.getVideoCategorys();
        audioMessages = onlineClassManager.getAudioMessages();
        videoMessages = onlineClassManager.getVideoMessages();
        hotVideoMessages = onlineClassManager.getHotVideoMessages();


        // 只有在没有更新过，而且有一项没有获取到数据的情况下去请求网络
        if (!(isUpdated)) {
            // An empty result in any one list triggers a reload of all six lists.
            if (audioCategorys.size() == 0 || videoCategorys.size() == 0 ||
                    audioMessages.size() == 0 || videoMessages.size() == 0 ||
                    hotVideoMessages.size() == 0 || hotAudioMessages.size() == 0) {
                // The dialog is created once and reused; touching outside it does not close it.
                if (pd == null) {
                    pd = new ProgressDialog(getActivity());
                    pd.setCanceledOnTouchOutside(false);
                }
                pd.setMessage("正在加载数据...");
                pd.show();

                // The network calls run off the main thread. The fields reassigned here are read
                // on the main thread only after DATA_GET_SUCCESS arrives.
                new Thread() {
                    @Override
                    public void run() {
                        Log.e(TAG, "请求网络数据");
                        String token = Preferences.getToken();
                        // Each update call refreshes the manager's copy using the stored token;
                        // the getters below then pick up the refreshed lists.
                        onlineClassManager.updateAudioCategorys(token);
                        onlineClassManager.updateVideoCategorys(token);
                        onlineClassManager.updateAudioMessages(token, 0);
                        onlineClassManager.updateVideoMessages(token, 0);
                        onlineClassManager.updateHotVideoMessages(token);
                        onlineClassManager.updateHotAudioMessages(token);
                        audioCategorys = onlineClassManager.getAudioCategorys();
                        videoCategorys = onlineClassManager.getVideoCategorys();
                        audioMessages = onlineClassManager.getAudioMessages();
                        videoMessages = onlineClassManager.getVideoMessages();
                        hotVideoMessages = onlineClassManager.getHotVideoMessages();
                        hotAudioMessages = onlineClassManager.getHotAudioMessages();
                        handler.sendEmptyMessage(DATA_GET_SUCCESS);
                        dataInitialized = true;

                        // One carousel timer a fragment; onDestroy cancels it.
                        if (timer == null) {
                            timer = new Timer();
                            // No initial delay and a 5000 ms period, so the first advance is
                            // posted at once and later ones every 5 seconds. TimerTask runs on the
                            // timer's own thread, so it posts a message rather than touching the
                            // pager.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    Message msg = new Message();
                                    msg.what = HOTCOVER_CHANGE;
                                    handler.sendMessage(msg);
                                }
                            }, 0, 5 * 1000);
                        }
                    }
                }.start();

            }
        }
    }

    /**
     * 填充音频区数据
     */
    private void initAudioView() {
        Log.e(TAG, "填充音频数据------");
        // Closes an open popup first, because its grid adapter is replaced below.
        if (popup && pop_category != null) {
            pop_category.dismiss();
            popup = false;
        }

        // Maps a click on hot item arg1 to its position in audioMessages by matching mediaId
        // against id. If nothing matches, audioIndex stays 0. Example: a hot item with mediaId 17
        // that matches audioMessages[5].id gives onMediaClick(5). Only messages whose what is 4659
        // are handled.
        Handler myHandlerAudio = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 4659) {
                    int hotPos = msg.arg1;
                    int audioIndex = 0;
                    System.out.println("liu hotPos=" + hotPos);
                    for (int i = 0; i < audioMessages.size(); i++) {
                        if (hotAudioMessages.get(hotPos).getmediaId() == audioMessages.get(i).getId()) {
                            audioIndex = i;
                            break;
                        }
                    }
                    onMediaClick(audioIndex);
                }
            }
        };

        // The audio and video sections share this one pager view; switching sections only swaps
        // its adapter.
        mAudioPager = (ViewPager) classView.findViewById(R.id.class_hot_preview);
        MediaHotPagerAdapter curMHAdatper = new MediaHotPagerAdapter(classView.getContext(), hotAudioMessages, myHandlerAudio, audioType);
        mAudioPager.setAdapter(curMHAdatper);
        // From here on, onMediaClick, the grid listener and the timer act on the audio section.
        isVideoSelected = false;

        // Tabs are rebuilt from scratch each time the section is shown.
        tabLinearLayout.removeAllViews();

        // With no categories, no tabs are added, and both the popup grid and the course grid keep
        // their previous adapters.
        if (audioCategorys != null && (audioCategorys.size() != 0)) {
            List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

            // Tab 0, "全部", loads courses with an empty category name.
            View tab = View.inflate(classView.getContext(), R.layout.item_class_tab, null);
            Button tabBtn = (Button) tab.findViewById(R.id.item_class_button);
            tabBtn.setText("全部");
            tab.findViewById(R.id.item_class_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAudioTabSelected(0);
                }
            });
            tabLinearLayout.addView(tab);
            Map<String, Object> listItem;
            listItem = new HashMap<>();
            listItem.put("categoryname", "全部");
            listItems.add(listItem);

            // Category i becomes tab i + 1. Names longer than 4 characters are cut to their first
            // 4, and the same short label goes into the popup grid.
            for (int i = 0; i < audioCategorys.size(); i++) {
                final int index = i;
                tab = View.inflate(classView.getContext(), R.layout.item_class_tab, null);
                tabBtn = (Button) tab.findViewById(R.id.item_class_button);
                String curName = audioCategorys.get(i).getName();
                if (curName.length() > 4)
                    curName = curName.substring(0, 4);
                tabBtn.setText(curName);
                tab.findViewById(R.id.item_class_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAudioTabSelected(index + 1);
                    }
                });
                tabLinearLayout.addView(tab);

                listItem = new HashMap<>();
                listItem.put("categoryname", curName);
                listItems.add(listItem);
            }

            // A trailing tab appended after the categories, so the strip holds size + 2 children.
            // The tab-selection loops touch only the first size + 1.
            View dropdown_tab = View.inflate(classView.getContext(), R.layout.item_class_tab, null);
            SimpleAdapter simpleAdapter = new SimpleAdapter(context, listItems, R.layout
                    .item_categoryname, new String[]{"categoryname"}, new int[]{R.id.item_categoryname_text});
            grid.setAdapter(simpleAdapter);

            tabLinearLayout.addView(dropdown_tab);

            // Reselects the remembered tab, which restores its highlight, the course list and the
            // pager visibility.
            onAudioTabSelected(audioSelect);
        } // end if category is not null
    }

    /**
     * 填充视频区数据
     */
    private void initVideoView() {
        Log.e(TAG, "填充视频数据");
        if (popup && pop_category != null) {
            pop_category.dismiss();
            popup = false;
        }

        // Same lookup as the audio handler, but matched against videoMessages.
        Handler myHandlerVideo = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 4659) {
                    int hotPos = msg.arg1;
                    int videoIndex = 0;
                    System.out.println("liu hotPos=" + hotPos);
                    for (int i = 0; i < videoMessages.size(); i++) {
                        if (hotVideoMessages.get(hotPos).getmediaId() == videoMessages.get(i).getId()) {
                            videoIndex = i;
                            break;
                        }
                    }
                    onMediaClick(videoIndex);
                }
            }
        };

        mVideoPager = (ViewPager) classView.findViewById(R.id.class_hot_preview);
        MediaHotPagerAdapter curMHAdatper = new MediaHotPagerAdapter(classView.getContext(), hotVideoMessages, myHandlerVideo, videoType);

        // The hot-item count and each entry are logged before the adapter is attached.
        int size = hotVideoMessages.size();
        Log.e(TAG, "轮转大图数量：" + size);
        for (CollectionHotMedia c : hotVideoMessages)
            Log.e(TAG, "轮转大图：" + c);

        mVideoPager.setAdapter(curMHAdatper);
        isVideoSelected = true;

        tabLinearLayout.removeAllViews();

        if (videoCategorys != null && (videoCategorys.size() != 0)) {

            List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

            View tab = View.inflate(classView.getContext(), R.layout.item_class_tab, null);
            Button tabBtn = (Button) tab.findViewById(R.id.item_class_button);
            tabBtn.setText("全部");
            tab.findViewById(R.id.item_class_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onVideoTabSelected(0);
                }
            });
            tabLinearLayout.addView(tab);
            Map<String, Object> listItem;
            listItem = new HashMap<String, Object>();
            listItem.put("categoryname", "全部");
            listItems.add(listItem);

            for (int i = 0; i < videoCategorys.size(); i++) {
                final int index = i;
                tab = View.inflate(classView.getContext(), R.layout.item_class_tab, null);
                tabBtn = (Button) tab.findViewById(R.id.item_class_button);
                String curName = videoCategorys.get(i).getName();
                if (curName.length() > 4)
                    curName = curName.substring(0, 4);
                tabBtn.setText(curName);
                tab.findViewById(R.id.item_class_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onVideoTabSelected(index + 1);
                    }
                });
                tabLinearLayout.addView(tab);

                listItem = new HashMap<String, Object>();
                listItem.put("categoryname", curName);
                listItems.add(listItem);
            }

            View dropdown_tab = View.inflate(classView.getContext(), R.layout.item_class_tab, null);
            SimpleAdapter simpleAdapter = new SimpleAdapter(context, listItems, R.layout
                    .item_categoryname, new String[]{"categoryname"}, new int[]{R.id.item_categoryname_text});
            grid.setAdapter(simpleAdapter);

            // The trailing tab in the video section toggles the category popup, anchored below
            // videoBtn.
            dropdown_tab.findViewById(R.id.item_class_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.i(ClassFragment.class, "liu drapdown arrow clicked");
                    if (!popup) {
                        pop_category.showAsDropDown(videoBtn);
                        popup = true;
                    } else {
                        pop_category.dismiss();
                        popup = false;
                    }
                }
            });

            tabLinearLayout.addView(dropdown_tab);

            onVideoTabSelected(videoSelect);
        } // end if category is not null
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.class_video:
                videoBtn.setTextColor(getResources().getColor(R.color.green_dongdao));
                audioBtn.setTextColor(getResources().getColor(R.color.black));
                initVideoView();
                break;

            case R.id.class_audio:
                audioBtn.setTextColor(getResources().getColor(R.color.green_dongdao));
                videoBtn.setTextColor(getResources().getColor(R.color.black));
                initAudioView();
                break;

            // Toggles the popup below the current section's button; popup keeps the show/dismiss
            // state in step.
            case R.id.iv_couser_more:
                if (isVideoSelected) {
                    if (!popup) {
                        pop_category.showAsDropDown(videoBtn);
                        popup = true;
                    } else {
                        pop_category.dismiss();
                        popup = false;
                    }
                } else {
                    if (!popup) {
                        pop_category.showAsDropDown(audioBtn);
                        popup = true;
                    } else {
                        pop_category.dismiss();
                        popup = false;
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Highlights the tab at index and turns the others black, looping size + 1 times so the
     * trailing tab is skipped. It then loads that category's courses. Example: index 2 loads
     * audioCategorys[1] using its full name, not the 4-character label, and hides the pager. Index
     * 0 loads everything and shows the pager.
     */
    private void onAudioTabSelected(int index) {
        LogUtil.i(ClassFragment.class, "onAudioTabSelected:" + index);
        audioSelect = index;
        for (int i = 0; i < audioCategorys.size() + 1; i++) {
            if (i == index)
                ((Button) tabLinearLayout.getChildAt(i).findViewById(R.id.item_class_button)).setTextColor(getResources().getColor(R.color.green_dongdao));
            else
                ((Button) tabLinearLayout.getChildAt(i).findViewById(R.id.item_class_button)).setTextColor(getResources().getColor(R.color.black));
        }
        mediaMessages = audioMessages;
        if (index == 0) {
            loadCourse("");
            classView.findViewById(R.id.class_hot_preview).setVisibility(View.VISIBLE);//第一个分类显示轮转图
        } else {
            loadCourse(audioCategorys.get(index - 1).getName());
            classView.findViewById(R.id.class_hot_preview).setVisibility(View.GONE);//其他的分类不显示轮转图
        }
    }

    /**
     * The video counterpart of onAudioTabSelected.
     */
    private void onVideoTabSelected(int index) {
        LogUtil.i(ClassFragment.class, "onVideoTabSelected:" + index);
        videoSelect = index;
        for (int i = 0; i < videoCategorys.size() + 1; i++) {
            if (i == index)
                ((Button) tabLinearLayout.getChildAt(i).findViewById(R.id.item_class_button)).setTextColor(getResources().getColor(R.color.green_dongdao));
            else
                ((Button) tabLinearLayout.getChildAt(i).findViewById(R.id.item_class_button)).setTextColor(getResources().getColor(R.color.black));
        }
        mediaMessages = videoMessages;
        if (index == 0) {
            loadCourse("");
            classView.findViewById(R.id.class_hot_preview).setVisibility(View.VISIBLE);//第一个分类显示轮转图
        } else {
            loadCourse(videoCategorys.get(index - 1).getName());
            classView.findViewById(R.id.class_hot_preview).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the cover grid for mediaMessages and hands the category name to MediaCoverAdapter.
     * The handler answers what 4660 with a course id in arg1 and opens each entry of mediaMessages
     * whose id equals it.
     */
    private void loadCourse(String categoryName) {
        Handler myHandler2 = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 4660) {
                    int courseId = msg.arg1;
                    System.out.println("liu coursePos=" + courseId);
                    for (int i = 0; i < mediaMessages.size(); i++) {
                        if (mediaMessages.get(i).getId() == courseId)
                            onMediaClick(i);
                    }
                }
            }
        };

        // mediaMessages不为空时才填充课程列表
        if (mediaMessages != null && mediaMessages.size() != 0) {
            MediaCoverAdapter coverAdapter = new MediaCoverAdapter(context, mediaMessages, myHandler2, categoryName);
            // This local grid is the course cover grid; it shadows the field that holds the
            // popup's category grid.
            GridView grid = (GridView) classView.findViewById(R.id.classcover_gridview);
            grid.setAdapter(coverAdapter);
            coverAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stamps the media type on the list entry itself before serializing it. The Bundle is then
     * nested in the Intent under the same key.
     */
    private void onMediaClick(int index) {
        Bundle bundle = new Bundle();
        if (isVideoSelected) {
            mediaMessages.get(index).setMediaType("video");
        } else {
            mediaMessages.get(index).setMediaType("audio");
        }
        bundle.putSerializable(COURSE_CONTENT, mediaMessages.get(index));
        Intent intent = new Intent(classView.getContext(), CourseActivity.class);
        intent.putExtra(COURSE_CONTENT, bundle);
        startActivity(intent);
    }

}
