/*
 * Shows one circle's message feed in a ListView, with a cover image as the header and a "load
 * more" footer. Background threads fetch data through CircleManager and UserManager and write
 * shared fields: mCollectionCircleMessages, forbiddenList and the two temporary page lists. Each
 * thread then posts a code to mHandler, which runs on the main thread, hands the lists to
 * circleAdapter and updates the header, the footer and the pull-to-refresh view. Paging state
 * (timesPressed, mLocalCircleIds, circleIdString) is reset by the refresh and full-load codes. The
 * circle's creator can change the cover through a picker activity, an upload and a circle update,
 * followed by a reload.
 */
package com.landevik.rudder.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.CircleAdapterSec;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.CircleForbidden;
import com.landevik.rudder.entity.CollectionCircles;
import com.landevik.rudder.entity.CollectionCircleMessage;
import com.landevik.rudder.entity.FavoriteMessageJSON;
import com.landevik.rudder.entity.RudderCircle;
import com.landevik.rudder.entity.RudderMessage;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.entity.RudderUser;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.rudder.manager.CircleManager;
import com.landevik.rudder.manager.FileTransferManager;
import com.landevik.rudder.manager.UserManager;
import com.landevik.rudder.view.RefreshableView;
import com.landevik.util.LogUtil;
import com.landevik.util.SdcardUtil;
import com.landevik.wechattakephoto.WCTakePhotoActivity;
import com.landevik.wechattakephoto.manager.ImageTaker;
import com.landevik.wechattakephoto.manager.MyImageLoader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * The host activity must implement OnFragmentInteractionListener, because onAttach throws
 * otherwise; the fragment reports badge state and data changes through it.
 */
public class CircleFragment extends Fragment {

    /**
     * Static, so it outlives any single instance: every onCreateView after the first posts
     * QUERY_COMPLETE, which redraws at once from the data already held.
     */
    private static boolean isOnCreated = false;
    /**
     * Public, and its list fields are replaced directly by this class instead of through adapter
     * methods.
     */
    public CircleAdapterSec circleAdapter;
    private final String IMAGE_TYPE = "image/*";
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the cover
     * picker uses the literal 17 instead of one of these.
     */
    private final int REQUEST_SELECT_PHOTO = 0;
    private final int REQUEST_CIRCLE_CREATE = 1;
    private final int REQUEST_CIRCLE_SETTING = 2;
    private final int REQUEST_PUBLISH = 3;
    private final int REQUEST_CIRCLE_INFO = 4;
    private final int REQUEST_TAKE_PHOTO = 5; // 拍照
    private final int REQUEST_PHOTO = 6; // 修改裁剪过的图片
    /**
     * Written from worker threads and read on the main thread through mHandler; it stays null
     * until a load parses a list, and each load replaces it with a new list.
     */
    public LinkedList<CollectionCircleMessage> mCollectionCircleMessages;
    private PopupWindow circleBackPopup;
    private ListView circleListView;
    private View circleTopLayout;
    private ImageView circleBack, head;
    private Button circleCommentTip;
    private View circleBottomLayout;
    private TextView meName;
    private RelativeLayout commentLayout;
    private ImageButton circlePublish;
    private TextView circleBottomTextView;
    private ProgressBar circleBottomProgressBar;
    private OnFragmentInteractionListener mListener;
    private InputMethodManager mInputMethodManager;
    private Context context;
    private View circleView;
    private RefreshableView refreshableView;
    private String circleBackPath; // 上传背景图片服务器返回保存的路径
    private String circleBackPathLocal; // 拍照截取的图片的本地路径
    private String imageDir;
    /**
     * Filled by splitting the stored comma-separated id string; only its length is used, as the
     * unread count.
     */
    private String[] circleMessageIdArray;
    private String[] circleLikeIdArray;
    /**
     * Message ids from the "message" field of the last paging response, kept as strings in server
     * order.
     */
    private List<String> mCircleIds;
    /**
     * Ids of forbidden users for the adapter; null means the server returned none.
     */
    private ArrayList<Integer> forbiddenList;
    /**
     * The page fetched by the last footer click, with already-held messages removed; appended and
     * then cleared in QUERY_COMPLETE_ADD.
     */
    private LinkedList<CollectionCircleMessage> tmpCollectionCircleMessages;
    /**
     * Messages fetched by id to fill gaps between the held list and the new page; appended before
     * the page itself.
     */
    private LinkedList<CollectionCircleMessage> ttmpCollectionCircleMessages;
    /**
     * The leading slash is needed because the name is also appended straight to the storage
     * directory path when the photo result arrives.
     */
    private static final String IMAGE_FILE_NAME = "/circleBackImage.jpg";
    /**
     * Comma-joined ids of missing messages, such as "10,8", built on each footer click.
     */
    private String circleIdString = "";
    /**
     * Ids already held or already fetched; footer clicks add to it, and it is cleared only when a
     * refresh or full load completes.
     */
    private List<Integer> mLocalCircleIds = new ArrayList<Integer>();
    /**
     * Page counter for the footer. Starts at 1 because the first page, rows 0..9, comes from
     * initData or refreshData, so the first click asks for rows 10..19 and the next for 20..29.
     */
    private int timesPressed = 1;
    /**
     * Created on first use and reused; initData shows it, and initDataView or the failure code
     * dismisses it.
     */
    private ProgressDialog pd = null;


    /**
     * Shared instance using the date format the server's JSON uses; several methods build their
     * own copy with the same format.
     */
    private Gson gson;

    /**
     * Result codes from the settings activity, compared only when the request was
     * REQUEST_CIRCLE_SETTING.
     */
    private static final int RESULT_NAME_CHANGED = 1;
    private static final int RESULT_CIRCLE_DELETE = 2;

    /**
     * Message codes for mHandler; each background load ends by posting one of them.
     */
    private static final int CIRCLE_GET_SUCCESS = 1;
    private static final int CIRCLE_GET_FAILD = 2;
    private static final int QUERY_COMPLETE_REFRESH = 3;
    private static final int QUERY_COMPLETE_ADD = 4;
    private static final int QUERY_COMPLETE_NO_ADD = 5;
    private static final int CLICK_AGAIN = 6;
    private static final int QUERY_COMPLETE = 7;


    /**
     * Stores each new instance in the static field, so the most recently constructed fragment
     * replaces any earlier one there.
     */
    public CircleFragment() {
        circleFragment = this;
    }
    public static  CircleFragment circleFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageTaker.INSTANCE.initTemp();
        gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        initCircleBackPopupWindow(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Paired with initTemp in onCreate; done before the superclass call.
        ImageTaker.INSTANCE.clearTemp();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LogUtil.i(CircleFragment.class, "onCreateView");
        context = container.getContext();
        circleView = inflater.inflate(R.layout.fragment_circle, container, false);
        mInputMethodManager = (InputMethodManager) circleView.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // 加载圈子头部背景
        circleTopLayout = LayoutInflater.from(circleView.getContext()).inflate(
                R.layout.circle_top_layout, null);
        circleBack = (ImageView) circleTopLayout.findViewById(R.id.circle_image);
        circleCommentTip = (Button) circleTopLayout.findViewById(R.id.circle_comment_tip);

        // 获取listview
        circleListView = (ListView) circleView.findViewById(R.id.circle_listview);

        // 将顶部背景对象交给listview
        circleListView.addHeaderView(circleTopLayout);
        // 将底部了对象交给listview
        circleBottomLayout = LayoutInflater.from(circleView.getContext()).inflate(
                R.layout.circle_bottom_layout, null);
        circleBottomProgressBar = (ProgressBar) circleBottomLayout
                .findViewById(R.id.circle_bottom_progress_bar);
        circleBottomTextView = (TextView) circleBottomLayout
                .findViewById(R.id.circle_bottom_textview);
        circleListView.addFooterView(circleBottomLayout);
        // 发布圈子消息的button
        circlePublish = (ImageButton) circleView.findViewById(R.id.circle_publish);
        commentLayout = (RelativeLayout) circleView.findViewById(R.id.circle_comment_layout);
        // Hidden until a list item is tapped, which shows it and hides the comment layout.
        circlePublish.setVisibility(View.GONE);
        // 给listview设置adapter

        circleAdapter = new CircleAdapterSec(context, MainActivity.mainActivity, mCollectionCircleMessages,
                forbiddenList, commentLayout, circlePublish, new CircleAdapterSec.Callback() {
            @Override
            public void notifyFragmentToRefresh() {
                refreshData();
            }
        });


        circleListView.setAdapter(circleAdapter);

        // 加载底部点击事件
        circleBottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                circleBottomTextView.setText(getResources().getString(
                        R.string.circle_bottom_text_adding));
                // Takes the adapter's list, so a message published and inserted at the front by
                // onActivityResult counts as held.
                mCollectionCircleMessages = circleAdapter.mCollectionCircleMessages;
                // 获得圈子的id
                final String circleId = String.valueOf(RudderSetting.getInstance()
                        .getCircleId());
                // Computed and incremented on the main thread before the worker starts; with
                // timesPressed at 2 this requests rows 20..29.
                final int from = timesPressed * 10;
                timesPressed++;
                if (circleId != null && from != -1) {
                    new Thread(){
                        public void run() {
                            // The end row is inclusive, so each request covers ten rows, such as
                            // 10..19.
                            String response = CircleManager.getCircleMessages(Preferences.getToken(),
                                    circleId,
                                    from,
                                    from + 10 - 1);
                            String resonsseCode;
                            String responseData;
                            String responseMessage;
                            // The code, data and message keys must all be present; otherwise the
                            // thread logs and ends, and the footer keeps its "adding" text.
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                resonsseCode = jsonObject.getString("code");
                                responseData = jsonObject.getString("data");
                                responseMessage = jsonObject.getString("message");
                            } catch (Exception e) {
                                LogUtil.e(CircleFragment.class, "fail to get circle messages:" +
                                        e.toString());
                                return;
                            }
                            Type listType = new TypeToken<LinkedList<CollectionCircleMessage>>() {
                            }.getType();
                            Gson gson = new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                    .create();
                            // For any code other than "200" nothing is posted, and the footer text
                            // stays unchanged.
                            if (resonsseCode.equals("200")) {
                                tmpCollectionCircleMessages = gson
                                        .fromJson(responseData, listType);
                                // 如果取到的消息为0条，则取消该线程
                                if (tmpCollectionCircleMessages.size() == 0) {
                                    mHandler.sendEmptyMessage(QUERY_COMPLETE_NO_ADD);
                                } else {
                                    // The message field carries a comma-separated list of message
                                    // ids; they stay strings and are compared as strings below.
                                    mCircleIds = Arrays.asList(responseMessage.split(","));
                                    int position = 0;
                                    // When no list is held yet, no handler message is sent, and
                                    // the parsed page is not shown.
                                    if (mCollectionCircleMessages != null) {
                                        // 将现有数据转换成list<int>
                                        for (int i = 0; i < mCollectionCircleMessages.size(); i++) {
                                            mLocalCircleIds.add(mCollectionCircleMessages.get(i)
                                                    .getMessageId());
                                        }
                                        // 查询本地数据中是否存在已经取回的情况
                                        int i = 0;
                                        // The index only advances when an item is kept, because
                                        // removing an item shifts the next one into slot i.
                                        // Example: page ids [5, 7] with 5 held: 5 is removed, 7
                                        // moves to slot 0, is checked next and kept.
                                        while (i < tmpCollectionCircleMessages.size()) {
                                            if (mLocalCircleIds.indexOf(tmpCollectionCircleMessages.get(i).getMessageId()) == -1) {
                                                mLocalCircleIds.add(tmpCollectionCircleMessages.get(i).getMessageId());
                                                i++;
                                            } else {
                                                tmpCollectionCircleMessages.remove(i);
                                            }
                                        }
                                        // 取回的消息都已存在时再次触发加载
                                        if (tmpCollectionCircleMessages.size() == 0) {
                                            mHandler.sendEmptyMessage(CLICK_AGAIN);
                                            return;
                                        }
                                        // 查询数据集合中最后一个与之匹配的circleId的position
                                        for (i = mCollectionCircleMessages.size() - 1; i >= 0; i--) {
                                            int isFind = mCircleIds.indexOf(mCollectionCircleMessages.get(i).getMessageId().toString());
                                            if (isFind != -1) {
                                                position = isFind;
                                                break;
                                            }
                                        }
                                        // 在mLocalCircleIds中查询是否有不在的将其储存在circleIdString中
                                        circleIdString = "";
                                        // Each id from position onward that is not held or fetched
                                        // counts as missing. Every entry must parse as an int.
                                        // Example: mCircleIds ["12","11","10","9"], last held id
                                        // 11 at index 1, page gave 9, so circleIdString becomes
                                        // "10".
                                        for (i = position; i < mCircleIds.size(); i++) {
                                            if (mLocalCircleIds.indexOf(Integer.parseInt(mCircleIds
                                                    .get(i))) == -1) {
                                                // 查询单的circlemessage
                                                if (TextUtils.isEmpty(circleIdString)) {
                                                    circleIdString += mCircleIds.get(i);
                                                } else {
                                                    circleIdString += ("," + mCircleIds.get(i));
                                                }
                                            }
                                        }
                                        // 由ID查询数据
                                        if (!TextUtils.isEmpty(circleIdString)) {
                                            // This response is parsed directly as a list, without
                                            // the code, data and message wrapper used for paging.
                                            response = CircleManager.getCircleMessagesByIds(Preferences.getToken(),
                                                    circleIdString);
                                            ttmpCollectionCircleMessages = gson
                                                    .fromJson(response, listType);
                                        }

                                        // The list is added to and the adapter notified on the UI
                                        // thread.
                                        mHandler.sendEmptyMessage(QUERY_COMPLETE_ADD);
                                    }

                                }
                            }
                        }

                    }.start();
                }

            }

        });

        // 圈子页面上拉刷新或者加载
        refreshableView = (RefreshableView) circleView.findViewById(R.id.circle_refreshable_view);
        // Pull-to-refresh runs the same full reload the adapter's callback triggers.
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        }, 0);

        // Tapping any row, including the header and the footer, closes the keyboard and the
        // comment box and shows the publish button.
        circleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 收起评论布局，展示发布按钮
                LogUtil.e(CircleFragment.class, "touch list_circle");
                mInputMethodManager.hideSoftInputFromWindow(
                        commentLayout.getWindowToken(), 0);
                commentLayout.setVisibility(View.GONE);
                circlePublish.setVisibility(View.VISIBLE);

            }
        });

        // The int form of setAlpha takes 0..255, so 50 makes the button mostly transparent.
        circlePublish.setAlpha(50);
        // Only for a recreated view: it redraws from held data immediately instead of waiting for
        // onResume's loads.
        if (isOnCreated)
            mHandler.sendEmptyMessage(QUERY_COMPLETE);
        isOnCreated = true;
        return circleView;
    }

    /**
     * Full reload on a worker thread. It stores the user's circle list in RudderSetting, replaces
     * the cached circle details, fetches rows 0..9, looks up like, collect and forbidden status,
     * and posts QUERY_COMPLETE_REFRESH. A parse failure posts the same code, so the refresh
     * animation still stops. The circle id for messages is read when the method is called, and the
     * one for details when the thread runs.
     */
    private void refreshData() {
        //获得圈子的id
        final String circleId = String.valueOf(RudderSetting.getInstance()
                .getCircleId());
        new Thread() {
            @Override
            public void run() {
                //从服务器获取用户的圈子信息
                String response = UserManager.getCircleList(Preferences.getToken());
                Type listType = new TypeToken<LinkedList<CollectionCircles>>() {
                }.getType();
                Gson gson = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create();
                // Gson returns a LinkedList for this type, so the cast to List holds.
                List<CollectionCircles> collectionBasicInformations = (List<CollectionCircles>) gson.fromJson(response, listType);
                RudderSetting.getInstance().setCollectionBasicInformations(collectionBasicInformations);
                //获得圈子的详细信息
                response = CircleManager.getCircle(Preferences.getToken(),
                        RudderSetting.getInstance().getCircleId());
                // An empty response keeps the previously cached circle in both Preferences and
                // RudderSetting.
                if (!TextUtils.isEmpty(response)) {
                    Preferences.setRudderCircle(response);
                    RudderCircle rudderCircle = gson.fromJson(
                            response, RudderCircle.class);
                    //已经关注
                    rudderCircle.setAttention(true);
                    RudderSetting.getInstance().setRudderCircle(rudderCircle);
                }
                response = CircleManager.getCircleMessages(Preferences.getToken(),
                        circleId,
                        0,
                        9);
                // Only data is used; the code is not checked, so any response with the three keys
                // has its data stored and shown.
                String responseData;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String responseCode = jsonObject.getString("code");
                    responseData = jsonObject.getString("data");
                    String responseMessage = jsonObject.getString("message");
                } catch (Exception e) {
                    LogUtil.e(CircleFragment.class, "fail to get circle messages:" +
                            e.toString());
                    mHandler.sendEmptyMessage(QUERY_COMPLETE_REFRESH);
                    return;
                }
                // The raw JSON is kept in Preferences before parsing.
                Preferences.setCircleMessage(responseData);
                Type listType1 = new TypeToken<LinkedList<CollectionCircleMessage>>() {
                }.getType();
                mCollectionCircleMessages = gson
                        .fromJson(responseData, listType1);

                // These make one network call per message, so they must run on this worker thread
                // and after the list is parsed.
                getCircleLikeList();

                getCircleCollectList();

                forbiddenList = getForbiddenList();
                // Hands the data to the adapter, resets the paging state and ends the refresh
                // animation on the UI thread.
                mHandler.sendEmptyMessage(QUERY_COMPLETE_REFRESH);

            }
        }.start();

    }

    /**
     * Sends one hasAttention request per held message. "200" marks it liked; "206" and "403" mark
     * it not liked; null or any other code leaves the flag as parsed.
     */
    private void getCircleLikeList() {
        // 将点赞情况返回不用每次都去执行拍脑袋的动作
        if (mCollectionCircleMessages != null) {
            for (int i = 0; i < mCollectionCircleMessages.size(); i++) {
                Integer circleMessageId = mCollectionCircleMessages.get(i).getMessageId();
                String response = CircleManager.hasAttention(Preferences.getToken(), circleMessageId);
                if (response != null && response.equals("200")) {
                    mCollectionCircleMessages.get(i).setIsLike(true);
                } else if (response != null && response.equals("206")) {
                    mCollectionCircleMessages.get(i).setIsLike(false);
                } else if (response != null && response.equals("403")) {
                    mCollectionCircleMessages.get(i).setIsLike(false);
                }

            }
        }
    }

    /**
     * Rebuilds each message as a FavoriteMessageJSON and asks the server whether it is collected.
     * The codes work as in getCircleLikeList. A message without its body is skipped here and
     * dropped later, in initDataView.
     */
    private void getCircleCollectList() {
        // 将收藏情况返回
        if (mCollectionCircleMessages != null) {
            for (int i = 0; i < mCollectionCircleMessages.size(); i++) {
                Gson gson = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create();
                CollectionCircleMessage circleMessage = mCollectionCircleMessages.get(i);
                if (circleMessage.getRudderMessage() == null) {
                    continue;
                }
                FavoriteMessageJSON favoriteMessageJSON = new FavoriteMessageJSON();
                String content = circleMessage.getRudderMessage().getContent();
                favoriteMessageJSON.setContent(content);
                favoriteMessageJSON.setNickname(circleMessage.getNickname());
                // The time is serialised by Gson with the class's date format, so the field holds
                // a JSON string value, quotes included.
                favoriteMessageJSON.setCreateTime(gson.toJson(circleMessage.getRudderMessage().getCreatetime()));
                favoriteMessageJSON.setCreateUserId(circleMessage.getUserId());
                favoriteMessageJSON.setPortrait(circleMessage.getPortrait());
                String response = CircleManager.hasCollect(Preferences.getToken(), gson.toJson(favoriteMessageJSON));
                if (response != null && response.equals("200")) {
                    mCollectionCircleMessages.get(i).setIsCollect(true);
                } else if (response != null && response.equals("206")) {
                    mCollectionCircleMessages.get(i).setIsCollect(false);
                } else if (response != null && response.equals("403")) {
                    mCollectionCircleMessages.get(i).setIsCollect(false);
                }

            }
        }
    }


    /**
     * Returns null when the response is null, when it parses to null, or when it is an empty list;
     * otherwise it returns the ids of the forbidden users in server order. Called only from worker
     * threads, since it makes a network call.
     */
    private ArrayList<Integer> getForbiddenList() {
        ArrayList<Integer> forbiddenList = null;
        String response = CircleManager.getForbiddenUsers(Preferences.getToken(),
                RudderSetting.getInstance().getCircleId());
        if (response != null) {
            Type listType = new TypeToken<ArrayList<CircleForbidden>>() {
            }.getType();
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
            ArrayList<CircleForbidden> forbiddenUsers = gson
                    .fromJson(response, listType);

            if (forbiddenUsers != null && forbiddenUsers.size() > 0) {
                forbiddenList = new ArrayList<Integer>();
                for (int i = 0; i < forbiddenUsers.size(); i++) {
                    forbiddenList.add(Integer.valueOf(forbiddenUsers.get(i).getId()));
                }
            }
        }
        return forbiddenList;
    }

    /**
     * Must run on the main thread with the fragment attached, since it creates and shows the
     * dialog. The worker fetches rows 0..9 and the status lookups, then posts QUERY_COMPLETE. Any
     * exception posts CIRCLE_GET_FAILD, which only dismisses the dialog.
     */
    public void initData() {
        if (pd == null) {
            pd = new ProgressDialog(getActivity());
            pd.setCanceledOnTouchOutside(true);
        }
        pd.setMessage("正在加载数据...");
        pd.show();

        new Thread() {
            @Override
            public void run() {
                //从服务器获取圈子消息
                String response = CircleManager.getCircleMessages(Preferences.getToken(), String.valueOf(RudderSetting.getInstance().getCircleId()), 0, 9);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String responseData = jsonObject.getString("data");
                    // An empty data string keeps the held list, and QUERY_COMPLETE still redraws
                    // it.
                    if (!TextUtils.isEmpty(responseData)) {
                        Type listType = new TypeToken<LinkedList<CollectionCircleMessage>>() {
                        }.getType();
                        mCollectionCircleMessages = gson.fromJson(responseData,
                                listType);

                        getCircleLikeList();

                        getCircleCollectList();

                        forbiddenList = getForbiddenList();
                    }
                    mHandler.sendEmptyMessage(QUERY_COMPLETE);
                } catch (Exception e) {
                    LogUtil.e(CircleFragment.class, "获取圈子消息失败");
                    mHandler.sendEmptyMessage(CIRCLE_GET_FAILD);
                }

            }
        }.start();
    }

    /*
    //更新ui界面使用
   */
    public void initDataView() {
        // 圈子信息,为更新后到圈子信息
        RudderCircle rudderCircle = RudderSetting.getInstance().getRudderCircle();

        // 去掉messageNUll的message
        for (int i = 0; mCollectionCircleMessages != null && i < mCollectionCircleMessages.size(); i++) {
            // Messages with no body are removed; i is stepped back so the item that shifts into
            // slot i is checked too. Example: bodies [null, null, ok]: index 0 is removed twice,
            // leaving one item.
            if (mCollectionCircleMessages.get(i).getRudderMessage() == null) {
                mCollectionCircleMessages.remove(i);
                i--;
            }
        }

        // Closes the dialog initData opened, whether or not this call came from that load.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }

        // circleBack is null until onCreateView has run, so the cover and its click handling are
        // set only once the view exists.
        if (circleBack != null) {
            // 将圈子背景更新到UI
            UniversalImageLoadTool.disPlay(rudderCircle.getPortrait(),
                    circleBack, getActivity());

            // 点击圈子头像实现的功能
            if (rudderCircle.getCreateUserId().equals(
                    RudderSetting.getInstance().getUserInfo().getUser().getId())) {

                // The circle's creator gets a picker that returns a cropped image under request
                // 17, handled by getImageToView.
                circleBack.setOnClickListener(new View.OnClickListener() {
                    //parent为创建圈子的用户，提供更换封面的功能
                    @Override
                    public void onClick(View v) {
                        // 启动图片选择框
                        Intent takePhoto = new Intent(getActivity(), WCTakePhotoActivity.class);
                        // The picker extras ask for a crop of 1200 by 600, a 2:1 cover.
                        takePhoto.putExtra("selectType", -2);
                        takePhoto.putExtra("cropWidth", 1200);
                        takePhoto.putExtra("cropHeight", 600);
                        startActivityForResult(takePhoto, 17);
                    }
                });
            } else {

                // Any other user opens the circle's info screen instead.
                circleBack.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startCircleInfoActivity();
                    }
                });
            }
        }

        // 刷新数据
        circleAdapter.mCollectionCircleMessages = mCollectionCircleMessages;
        // The adapter receives the same list objects, not copies, so later changes to them show
        // after the next notify.
        circleAdapter.mForbiddenIdList = forbiddenList;
        circleAdapter.notifyDataSetChanged();
    }


    /**
     * The circle object travels as an intent extra, so RudderCircle must be Serializable or
     * Parcelable. The result returns under REQUEST_CIRCLE_INFO and reloads the data.
     */
    public void startCircleInfoActivity() {
        // 将circle信息以对象的形式传递过去
        RudderCircle rudderCircle = RudderSetting.getInstance()
                .getRudderCircle();
        Intent intent = new Intent(context, CircleInfoActivity.class);
        intent.putExtra("circle_info", rudderCircle);
        startActivityForResult(intent, REQUEST_CIRCLE_INFO);
    }

    /**
     * 更改圈子背景的初始化popwindow
     */
    @SuppressLint("InflateParams")
    private void initCircleBackPopupWindow(Bundle savedInstanceState) {
        // Built in onCreate, before any view exists, through the support library's
        // getLayoutInflater(Bundle); its three buttons each dismiss the popup first.
        View popView = getLayoutInflater(savedInstanceState).inflate(
                R.layout.photo_select_popup, null);
        circleBackPopup = new PopupWindow(popView,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tv_title = (TextView) popView.findViewById(R.id.tv_title);
        tv_title.setText("更换圈子背景");

        Button takePhoto = (Button) popView.findViewById(R.id.take_photo);
        takePhoto.setOnClickListener(new View.OnClickListener() {

            // 开启照相本获取照片
            public void onClick(View v) {
                circleBackPopup.dismiss();
                Intent intentFromCapture = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // 判断存储卡是否可用，存储照片文件
                if (SdcardUtil.getSdcardState() == 0) {
                    // The camera writes the full image to this fixed file in external storage,
                    // which the REQUEST_TAKE_PHOTO branch reads back and sends to cropping.
                    intentFromCapture.putExtra(
                            MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(Environment
                                    .getExternalStorageDirectory(),
                                    IMAGE_FILE_NAME)));
                    startActivityForResult(intentFromCapture, REQUEST_TAKE_PHOTO);
                }
            }
        });

        Button selectPhoto = (Button) popView.findViewById(R.id.select_photo);
        selectPhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                circleBackPopup.dismiss();
                Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
                getAlbum.setType(IMAGE_TYPE);
                // The gallery result's content URI goes to startPhotoZoom under
                // REQUEST_SELECT_PHOTO.
                startActivityForResult(getAlbum, REQUEST_SELECT_PHOTO);
            }
        });

        Button btnCancel = (Button) popView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                circleBackPopup.dismiss();
            }
        });
        // 设置PopupWindow外部区域是否可触摸
        circleBackPopup.setFocusable(true); // 设置PopupWindow可获得焦点
        circleBackPopup.setOutsideTouchable(true); // 设置非PopupWindow区域可触摸
        // A background drawable is set so that touches outside close the popup on older platform
        // versions.
        circleBackPopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
        circleBackPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // popipwindow停止使改变背景
                WindowManager.LayoutParams lp = getActivity().getWindow()
                        .getAttributes();
                // Restores the activity window to full opacity when the popup closes.
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);

            }
        });

    }

    /**
     * 刷新圈子评论提示角标
     */
    public void circleCommentReceived() {

        // "-1" is the default for a missing value; any other non-empty value lights badge 1.
        String circleLike = Preferences.getCircleLike(context,
                "circleLike", "-1").toString();
        if (!"-1".equals(circleLike.toString())
                && !TextUtils.isEmpty(circleLike.toString())) {
            if (mListener != null) {
                mListener.onFragmentInteraction(1, true);
            }
        }
        String circleMessageId = Preferences.getCircleMessageIds();
        // Example: a stored value of "4,9,12" gives a count of 3 in the tip text. When the value
        // is empty, badge 1 is turned off, even if the like check above had turned it on.
        if (!TextUtils.isEmpty(circleMessageId)) {
            circleMessageIdArray = circleMessageId.split(",");

            String format = context.getResources()
                    .getString(R.string.circle_message_tip);
            String finalmessageNum = String.format(format,
                    circleMessageIdArray.length);
            circleCommentTip.setText(finalmessageNum);
            if (mListener != null) {
                mListener.onFragmentInteraction(1, true);
            }
        } else {
            if (mListener != null) {
                mListener.onFragmentInteraction(1, false);
            }
        }


        // Tapping hides the tip and opens the comment list; the stored ids are not cleared here.
        circleCommentTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清楚评论消息提示
                circleCommentTip.setVisibility(View.GONE);
                Intent intent = new Intent(context, CircleCommentActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
        circleAdapter.notifyDataSetChanged();
        refreshData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
            mListener.onFragmentInteraction(this);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Set to null so that handler code that checks it skips callbacks after detach.
        mListener = null;
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (resultCode == 0) {
            LogUtil.e(CircleFragment.class, "ActivityResult Cancle");
            return;
        } else if (resultCode == RESULT_NAME_CHANGED
                && requestCode == REQUEST_CIRCLE_SETTING) {
            mListener.onFragmentInteraction(true);
            return;
        } else if (resultCode == RESULT_CIRCLE_DELETE
                && requestCode == REQUEST_CIRCLE_SETTING) {
            initData();
            mListener.onFragmentInteraction(true);
            return;
        } else if (resultCode == -1) {
            // A message published here is built locally and placed at the top of the feed, with no
            // reload.
            if (requestCode == REQUEST_PUBLISH) {
                RudderUser rudderUser = RudderSetting.getInstance().getUserInfo().getUser();

                Gson gson = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create();
                String response = data.getExtras().getString(
                        "rudderMessage");
                boolean haveCurrentCircle = data.getExtras().getBoolean(
                        "haveCurrentCircle");
                if (haveCurrentCircle) {
                    RudderMessage rudderMessage = gson.fromJson(response,
                            RudderMessage.class);
                    // The local current time and onlyme false are set before insertion, and the
                    // author fields are taken from the logged-in user.
                    rudderMessage.setCreatetime(new Date());
                    rudderMessage.setOnlyme(false);
                    // 封装成collectionCircleMessage对象，更新数据集
                    CollectionCircleMessage collectionCircleMessage = new CollectionCircleMessage();
                    collectionCircleMessage.setMessageId(rudderMessage
                            .getId());
                    collectionCircleMessage.setUserId(String
                            .valueOf(rudderUser.getId()));
                    collectionCircleMessage.setNickname(rudderUser
                            .getUserShowName());
                    collectionCircleMessage.setPortrait(rudderUser
                            .getPortrait());
                    collectionCircleMessage
                            .setRudderMessage(rudderMessage);
                    // 更新在适配器使用到的数据集
                    if (circleAdapter.mCollectionCircleMessages == null) {
                        circleAdapter.mCollectionCircleMessages = new LinkedList<CollectionCircleMessage>();
                        circleAdapter.mCollectionCircleMessages
                                .add(collectionCircleMessage);
                    } else {
                        circleAdapter.mCollectionCircleMessages
                                .add(0, collectionCircleMessage);
                    }

                    // 更新数据
                    circleAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 17) {//图片裁剪回交数据接口
                // The picker returns the cropped file paths under "respKey"; getImageToView needs
                // at least one.
                List<String> imgPaths = (List<String>) data.getStringArrayListExtra("respKey");
                getImageToView(imgPaths);
            } else if (requestCode == REQUEST_CIRCLE_CREATE) { // 回调数据更改-创建圈子
                initData();
                mListener.onFragmentInteraction(true);
                return;
            } else if (requestCode == REQUEST_CIRCLE_INFO) {
                // 名称编辑成功后更新数据
                initData();
                mListener.onFragmentInteraction(true);
            } else if (requestCode == REQUEST_SELECT_PHOTO) {
                // The gallery's content URI is passed on for cropping.
                startPhotoZoom(data.getData());
            } else if (requestCode == REQUEST_TAKE_PHOTO) {
                if (SdcardUtil.getSdcardState() == 0) {
                    // The same fixed file the camera was told to write to.
                    File tempFile = new File(Environment
                            .getExternalStorageDirectory() + IMAGE_FILE_NAME);
                    startPhotoZoom(Uri.fromFile(tempFile));
                } else {
                    Toast.makeText(context, "未找到存储卡，无法存储照片！",
                            Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /*
     * 图片裁剪方法
     */
    public void startPhotoZoom(Uri uri) {
        // Asks a crop activity for a 2:1 crop scaled to 320 by 160, with the bitmap returned in
        // the result extras, and starts it under REQUEST_PHOTO.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 160);

        intent.putExtra("return-data", true);

        startActivityForResult(intent, REQUEST_PHOTO);
    }

    /**
     * Shows the first chosen image in the header right away, then uploads all the paths on a
     * worker thread. It then sends an update with only the cover path set. On "200" it updates the
     * cached circle and Preferences and posts CIRCLE_GET_SUCCESS, which reloads through initData.
     */
    private void getImageToView(List<String> imgPaths) {
        // 回传更新背景

        MyImageLoader.getInstance().loadImage(imgPaths.get(0),circleBack, false);

        new Thread() {
            @Override
            public void run() {
                String response = FileTransferManager.Upload(Preferences.getToken(), imgPaths, false);
                // When the upload fails, no update is sent, and the circle keeps its cover.
                if (TextUtils.isEmpty(response)) {
                    LogUtil.e(CircleFragment.class, "fail to upload circleBackImg");
                    return;
                } else {
                    // The server's stored path for the upload, used as the circle's new cover.
                    circleBackPath = response;
                }
                //将获得的背景更新到圈子中
                RudderCircle rudderCircle = new RudderCircle();
                rudderCircle.setPortrait(circleBackPath);
                response = CircleManager.updateCircle(Preferences.getToken(), RudderSetting.getInstance().getCircleId(), rudderCircle);
                // With any other code the header keeps the local preview, but nothing is cached or
                // reloaded.
                if (response.equals("200")) {
                    RudderSetting.getInstance().getRudderCircle().setPortrait(circleBackPath);
                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm:ss")
                            .create();
                    Preferences.setRudderCircle(gson.toJson(
                            RudderSetting.getInstance().getRudderCircle()));
                    mHandler.sendEmptyMessage(CIRCLE_GET_SUCCESS);
                }
            }
        }.start();
    }

    // 使用公用handler处理ui层改变
    Handler mHandler = new Handler() {
        // Created with the no-argument Handler constructor on the thread that builds the fragment,
        // normally the main thread, so every worker result is applied here on that thread.
        @Override
        public void handleMessage(Message msg) {
            // A load that ends after the fragment has left its activity has no screen to update.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case CIRCLE_GET_SUCCESS:
                    // After a cover change, a full reload brings the header and feed up to date.
                    initData();
                    break;
                case CIRCLE_GET_FAILD:
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    break;
                case QUERY_COMPLETE_REFRESH:
                    // Resets paging after a refresh, so the next footer click asks for rows 10..19
                    // again and no earlier ids are treated as held.
                    timesPressed = 1;
                    mLocalCircleIds.clear();
                    circleIdString = "";
                    if (circleBottomTextView != null) {
                        circleBottomTextView.setText(getResources().getString(
                                R.string.circle_bottom_text));
                    }
                    circleAdapter.mCollectionCircleMessages = mCollectionCircleMessages;
                    circleAdapter.mForbiddenIdList = forbiddenList;
                    circleAdapter.notifyDataSetChanged();
                    // Ends the pull animation started by RefreshableView; it runs even when the
                    // load failed.
                    refreshableView.finishRefreshing();
                    if (mListener != null) {
                        mListener.onFragmentInteraction(true);
                    }
                    break;
                case QUERY_COMPLETE_ADD:
                    // Gap messages go in before the new page, so the feed stays in server order:
                    // the missing older rows first, then the next ten.
                    if (ttmpCollectionCircleMessages != null) {
                        mCollectionCircleMessages.addAll(ttmpCollectionCircleMessages);
                    }
                    mCollectionCircleMessages.addAll(tmpCollectionCircleMessages);
                    circleAdapter.mCollectionCircleMessages = mCollectionCircleMessages;
                    // 刷新数据
                    circleAdapter.notifyDataSetChanged();
                    if (circleBottomTextView != null) {
                        circleBottomTextView.setText(getResources().getString(
                                R.string.circle_bottom_text));
                    }
                    // recycle流水线
                    if (tmpCollectionCircleMessages != null) {
                        tmpCollectionCircleMessages.clear();
                    }
                    if (ttmpCollectionCircleMessages != null) {
                        ttmpCollectionCircleMessages.clear();
                    }
                    break;

                case QUERY_COMPLETE_NO_ADD:
                    if (circleBottomTextView != null) {
                        circleBottomTextView
                                .setText(getResources()
                                        .getString(
                                                R.string.circle_bottom_text_no_more));
                    }
                    break;
                case CLICK_AGAIN:
                    // Runs the footer listener again, which raises timesPressed and requests the
                    // following page.
                    circleBottomLayout.performClick();
                    break;
                case QUERY_COMPLETE:
                    // Same reset as after a refresh, followed by a full redraw through
                    // initDataView.
                    timesPressed = 1;
                    mLocalCircleIds.clear();
                    circleIdString = "";
                    if (circleBottomTextView != null) {
                        circleBottomTextView.setText(getResources().getString(
                                R.string.circle_bottom_text));
                    }
                    initDataView();
                    break;
            }
        }

    };

}
