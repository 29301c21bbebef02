/*
 * Builds the rows of the homework list shown by HomeworkActivity, starting from a single
 * placeholder item whose row, when first drawn, starts a background fetch. The fetch result goes
 * through `handler`, which filters items by publisher and swaps them into `homeworkList`. Each
 * real row parses its item's JSON body to show text, an image grid, an attachment picker and a
 * comment list. Comment taps go through `mHandler`, which rebinds the shared send button or the
 * shared delete popup to the tapped row. The send or delete click then changes the list locally,
 * refreshes, and calls the server on a new thread, so it acts on whichever target was tapped last.
 */
package com.landevik.rudder.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.CollectionAttachment;
import com.landevik.rudder.entity.CollectionHomeWork;
import com.landevik.rudder.entity.HomeWorkJSON;
import com.landevik.rudder.entity.RudderHomeworkComment;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.manager.ClassNoticeManager;
import com.landevik.rudder.manager.HomeworkManager;
import com.landevik.rudder.ui.HomeworkActivity;
import com.landevik.rudder.ui.ImagePagerActivity;
import com.landevik.rudder.view.NoScrollGridView;
import com.landevik.rudder.view.TextViewSpannableString;
import com.landevik.util.LogUtil;
import com.landevik.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: HomeworkAdapter
 * @Function: 作业列表适配器：展示作业内容、图片、附件和评论
 */
public class HomeworkAdapter extends BaseAdapter {
    /**
     * Backing list for every row, read directly by getView and the handlers. A load replaces its
     * contents with clear and addAll, so the same list object stays in use; until a load succeeds
     * it holds only the placeholder item.
     */
    public  ArrayList<CollectionHomeWork> homeworkList;
    private HomeworkActivity context; //所属作业界面
    private int userId;//用户ID
    /**
     * Set to true when the fetch thread starts. It goes back to false only when the result parses
     * to null, which lets the still-present placeholder row start another fetch on its next bind.
     */
    private boolean isGetSuccess;//网络数据请求是否已发起标记
    private boolean isTeacher; //身份辨识

    /**
     * One popup serves every comment written by the current user; the listener on delButton is
     * replaced on each tap so it removes the comment that was last tapped.
     */
    private PopupWindow delPopup;
    private Button delButton;

    /**
     * Homework id of the comment last tapped, set by CommentOnClickListener and read by the reply
     * send action when its thread runs.
     */
    private int mPressHomeworkId;
    /**
     * Static, so one value is shared by all adapter instances; it holds the index into the
     * attachment list of the dialog that is currently open.
     */
    private static int flag = 0;//选择下载文件记录标志位
    private Dialog alertDialogLogOUt; //下载Dialog
    private LinearLayout commentLayout;//评论框区域View
    private EditText commentEditText;//评论输入框
    private Button commentButton;//评论发送按钮

    /**
     * Comment last tapped; a reply takes its speaker as listener and passes it whole to the server
     * call.
     */
    private RudderHomeworkComment mPressedRudderHomeworkComment;

    // 静态常量：占位项标记与消息类型
    private static final String READY_TO_UPDATE = "ready_to_update";
    private static final int SHOW_KEYBOARD = 1;

    /**
     * GET_HOMEWORK_SUCCESS is read only by `handler`, while COMMENT, SEC_COMMENT and
     * DEL_COMMENT_POPUP are read only by `mHandler`, so equal numbers across the two handlers do
     * not collide.
     */
    private static final int GET_HOMEWORK_SUCCESS = 1;
    private static final int COMMENT = 2;
    private static final int SEC_COMMENT = 3;
    private static final int DELCOMMENT = 4;
    private static final int DEL_COMMENT_POPUP = 0;
    private static final int DEL_HOMEWORK_POPUP = 5;
    /**
     * Uses the same date pattern as the load parser and is reused on every bind to parse the JSON
     * body of each item.
     */
    private Gson gson;

    //更新HomeworkList数据和刷新UI组件衔接Handler
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Created with the no-argument Handler constructor while the adapter is built, so this
            // runs on the constructing thread's looper; the list change and notifyDataSetChanged
            // therefore happen there, not on the fetch thread.
            if (msg.what == GET_HOMEWORK_SUCCESS) {
                Bundle bundle = msg.getData();
                String data = bundle.getString("data");
                boolean isTeacher = bundle.getBoolean("isTeacher");

                // The TypeToken keeps the generic list type for Gson, which builds an ArrayList
                // for a List target, and the cast below depends on that.
                Type type = new TypeToken<List<CollectionHomeWork>>() {
                }.getType();
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create();
               ArrayList<CollectionHomeWork>  temp = (ArrayList<CollectionHomeWork>) gson
                        .fromJson(data, type);

                // On a null parse (failed or empty response) the placeholder stays in the list,
                // and the fetch starts again the next time its row is shown.
                if (temp != null) {
                    // Items to drop are collected first and removed after the loop, so the indexed
                    // loop is not shifted by removals. For example, a teacher with id 7 and items
                    // by users 7, 9 and 7 puts only the item by 9 in removeList, leaving two
                    // items.
                    ArrayList<CollectionHomeWork> removeList = new ArrayList<CollectionHomeWork>();
                    for (int i = 0; i < temp.size(); i++) {
                        int cUserId = temp.get(i).getCreateUserId();
                        // Uses the teacher flag carried in the message bundle, which was captured
                        // on the fetch thread, rather than the field.
                        if (isTeacher) {
                            if (cUserId != RudderSetting.getInstance()
                                    .getUserInfo().getUser().getId()) {
                                removeList.add(temp.get(i));
                            }
                        } else {
                           // 本地通讯录中不存在的发布者不显示
                            if (AddressBookManager.getInstance().getNameAndPortrait(
                                    cUserId) == null) {
                                removeList.add(temp.get(i));
                            }
                        }
                    }
                    for (CollectionHomeWork homeWork : removeList) {
                        temp.remove(homeWork);
                    }
                    // Replacing the contents also drops the placeholder, so getView starts no
                    // further fetch after a successful load.
                    homeworkList.clear();
                    homeworkList.addAll(temp);
                } else {
                    isGetSuccess = false;
                    return;
                }
                notifyDataSetChanged();

                ClassNoticeManager.markAsReadDelayed(1);
            }

        }

    };
    //评论弹出Handler
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A top-level comment: the shared send button is rebound to this row and homework, and
            // the binding stays until the next comment tap replaces it. The position is the row
            // index captured when the tap happened.
            if (msg.what == COMMENT) {
                Bundle bundle = msg.getData();
                final int mPosition = bundle.getInt("position");
                final int mHomeworkId = bundle.getInt("homeworkId");
                commentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String content = commentEditText.getText()
                                .toString();
                        // The box is cleared before the check. TextUtils.isEmpty only rejects null
                        // or zero length, so a comment made only of spaces is still added and
                        // sent.
                        commentEditText.setText("");

                        if (!TextUtils.isEmpty(content)) {
                            hideSoftKeyBoard();
                            RudderHomeworkComment homeworkComment = new RudderHomeworkComment();
                            homeworkComment.setSpeaker(RudderSetting.getInstance().getUserInfo().getUser().getId());
                            homeworkComment.setSpeakerName(RudderSetting
                                    .getInstance().getUserInfo().getUser()
                                    .getUserShowName());
                            homeworkComment.setContent(content);
                            // The local copy has no server id. If it is deleted before a reload,
                            // the delete action sees no id and skips the server call.
                            homeworkList.get(mPosition).getHomework_comments().add(
                                    homeworkComment);
                            notifyDataSetChanged();
                            // The network call runs off the UI thread and its result is not read,
                            // so the local list is not rolled back if the send fails.
                            new Thread() {
                                public void run() {
                                    HomeworkManager.sendHomeworkComment(Preferences.getToken(), mHomeworkId, content);
                                }
                            }.start();

                        }
                    }
                });
            } else if (msg.what == SEC_COMMENT) {
                // A reply to someone else's comment: same flow as COMMENT, but the target homework
                // and comment come from the pressed-comment fields, not from the bundle.
                Bundle bundle = msg.getData();
                final int mPosition = bundle.getInt("position");
                commentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String content = commentEditText.getText()
                                .toString();
                        commentEditText.setText("");
                        if (!TextUtils.isEmpty(content)) {
                            hideSoftKeyBoard();
                            RudderHomeworkComment homeworkCommentSec = new RudderHomeworkComment();
                            homeworkCommentSec.setSpeaker(RudderSetting
                                    .getInstance().getUserInfo().getUser()
                                    .getId());
                            homeworkCommentSec.setSpeakerName(RudderSetting
                                    .getInstance().getUserInfo().getUser()
                                    .getUserShowName());
                            // These fields are read when the send button is clicked, so the reply
                            // goes to whichever comment was tapped most recently.
                            homeworkCommentSec
                                    .setListener(mPressedRudderHomeworkComment
                                            .getSpeaker());
                            homeworkCommentSec
                                    .setListenerName(mPressedRudderHomeworkComment
                                            .getSpeakerName());

                            homeworkCommentSec.setContent(content);
                            homeworkList.get(mPosition).getHomework_comments().add(
                                    homeworkCommentSec);
                            notifyDataSetChanged();
                            new Thread() {
                                public void run() {
                                    // mPressHomeworkId and mPressedRudderHomeworkComment are read
                                    // when this thread runs, not when the button is pressed.
                                    HomeworkManager.sendHomeworkComment(
                                            Preferences.getToken(),
                                            mPressHomeworkId,
                                            mPressedRudderHomeworkComment,
                                            content);
                                }

                            }.start();

                        }
                    }
                });

            } else if (msg.what == DEL_COMMENT_POPUP) {
                // Deleting one of the user's own comments. Row and comment indexes come from the
                // tap, and delButton is rebound to them.
                Bundle bundle = msg.getData();
                final int mPosition = bundle.getInt("position");
                final int mCommentPosition = bundle.getInt("commentPosition");
                delButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A comment with no id, such as one just added locally, gets 0. It is then
                        // removed only from the list, with no server call.
                        final int id;
                        if (homeworkList.get(mPosition).getHomework_comments()
                                .get(mCommentPosition).getId() != null) {
                            id = homeworkList.get(mPosition).getHomework_comments()
                                    .get(mCommentPosition).getId();
                        } else {
                            id = 0;
                        }
                        // Removal is by index, so a later comment in the same row moves down one
                        // place; listeners of other rows are rebuilt on the refresh that follows.
                        homeworkList.get(mPosition).getHomework_comments()
                                .remove(mCommentPosition);
                        notifyDataSetChanged();
                        delPopup.dismiss();
                        if (id != 0) {
                            new Thread() {
                                public void run() {
                                    HomeworkManager.deleteComment(
                                            Preferences.getToken(), id);
                                }

                            }.start();
                        }

                    }
                });
            }
        }
    };

    // 构造函数
    public HomeworkAdapter(HomeworkActivity context, int userId, boolean isTeacher, LinearLayout commentLayout) {
        // commentLayout must contain the homework_comment_edit_text and homework_comment_send
        // views, because both are looked up once here and used by every later comment action.
        this.context = context;
        this.userId = userId;
        this.isTeacher = isTeacher;
        this.commentLayout = commentLayout;
        this.commentEditText = (EditText) commentLayout.findViewById(R.id.homework_comment_edit_text);
        this.commentButton = (Button) commentLayout.findViewById(R.id.homework_comment_send);

        // The single placeholder item is marked by its category name; its row shows a footer view
        // and triggers the first load.
        homeworkList = new ArrayList<CollectionHomeWork>();
        //占位项，显示时触发网络加载
        CollectionHomeWork homeWork = new CollectionHomeWork();
        homeWork.setCategory_name(READY_TO_UPDATE);
        homeworkList.add(homeWork);
        // The popup is built once and inflated with the activity's inflater, so the activity must
        // be usable when the adapter is constructed.
        initDelCommentPopup();
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    }

    //获取集合长度
    public int getCount() {
        // Before loading, the count is 1 because of the placeholder.
        return homeworkList == null ? 0 : homeworkList.size();
    }
    @Override
    public Object getItem(int position) {
        // Returns null for every position; callers read homeworkList directly.
        return null;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The placeholder is recognised by its category-name marker, ignoring case.
        if (READY_TO_UPDATE.equalsIgnoreCase(homeworkList.get(position).getCategory_name())) {
            //仅首次显示占位项时发起网络加载
            if (!isGetSuccess) {
                isGetSuccess = true;
                new Thread() {
                    @Override
                    public void run() {
                        String token = Preferences.getToken();
                        String data = HomeworkManager.getHomeWorks(token,
                                userId, isTeacher);
                        // The flag is captured here and sent with the result, so the filter in
                        // `handler` matches the request that was made.
                        boolean isTeacher = HomeworkAdapter.this.isTeacher;
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("data", data);
                        bundle.putBoolean("isTeacher", isTeacher);
                        msg.setData(bundle);
                        msg.what = GET_HOMEWORK_SUCCESS;
                        // sendMessage hands the raw JSON string to `handler`, which parses it on
                        // that handler's thread.
                        handler.sendMessage(msg);
                    }
                }.start();
            }
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.xlistview_footer, null);
            // The footer view is tagged with itself under key -1. A later bind checks convertView
            // == convertView.getTag(-1) to spot a recycled footer, which needs a real item view
            // inflated instead.
            convertView.setTag(-1, convertView);
        } else {

            final CollectionHomeWork collectionHomeWork = homeworkList.get(position);
            final List<RudderHomeworkComment> homeworkComments = collectionHomeWork.getHomework_comments();
            Map<String, String> name_portrait;
            // Teacher rows always show the current user's own name and portrait, which matches the
            // load filter that keeps only the user's own items.
            if (isTeacher) {
                name_portrait = new HashMap<String, String>();
                name_portrait.put("userName", RudderSetting.getInstance()
                        .getUserInfo().getUser().getUserShowName());

                name_portrait.put("portrait", RudderSetting.getInstance()
                        .getUserInfo().getUser().getPortrait());
            } else {
                int userId = collectionHomeWork.getCreateUserId();
                // Returns null when the publisher is not in the local address book; that case
                // takes the removal branch below.
                name_portrait = AddressBookManager.getInstance().getNameAndPortrait(userId);
            }
            ViewHolder holder;

            if (name_portrait != null) {
                String userName = name_portrait.get("userName");

                // A fresh item view is inflated when there is none or when the recycled view is
                // the footer. A recycled item view has no tag under -1, so its cached holder is
                // reused.
                if (convertView == null || convertView == convertView.getTag(-1)) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_homework, null);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(R.layout.item_homework, holder);

                } else {
                    holder = (ViewHolder) convertView.getTag(R.layout.item_homework);
                }
                String userPortrait = name_portrait.get("portrait");
                // The portrait is loaded on each bind, so a recycled row shows the current author.
                UniversalImageLoadTool.disCirclePlay(userPortrait, holder.icon, R.drawable.ic_launcher, context);
                try {
                    // The homework body is a JSON string inside the item and is parsed again on each
                    // bind; if it is null or invalid, the failure is caught below and the row is cleared.
                    final HomeWorkJSON homeWorkContent = gson.fromJson(collectionHomeWork.getContent(), HomeWorkJSON.class);
                    holder.content.setText(homeWorkContent.getContent());
                    final List<CollectionAttachment> attaches = homeWorkContent.getAttachs();
                    String imgStr = homeWorkContent.getImgurls();
                    // imgurls is one comma-separated string. For example, "a.jpg,b.jpg" gives two
                    // grid cells, and tapping the second opens the pager at index 1 of that same
                    // list.
                    if (!TextUtils.isEmpty(imgStr)) {
                        String[] imgUrls = imgStr.split(",");
                        final ArrayList<String> imgUrlList = new ArrayList<String>();
                        for (String url : imgUrls) {
                            imgUrlList.add(url);
                        }
                        holder.gvHomeworkImg.setAdapter(new NoScrollGridAdapter(context, imgUrlList));
                        holder.gvHomeworkImg
                                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view,
                                                            int position, long id) {
                                        imageBrower(position, imgUrlList);

                                    }
                                });

                    }else{
                        // A null list gives a recycled row an empty grid instead of the previous
                        // item's images.
                        holder.gvHomeworkImg .setAdapter(new NoScrollGridAdapter(context, null));
                    }
                    if(attaches == null || attaches.size() == 0){
                        holder.attachText.setVisibility(View.GONE);
                    }else{
                        holder.attachText.setVisibility(View.VISIBLE);
                    }
                    // The listener is set even when the link is hidden, and it checks again for
                    // attachments before building the dialog.
                    holder.attachText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(attaches != null && attaches.size() > 0) {
                                // Names keep the order of the attachments, so the dialog's index
                                // `which` also indexes into attaches.
                                final String[] attachNames = new String[attaches.size()];
                                for (int i = 0; i < attaches.size(); i++) {
                                    if (!TextUtils.isEmpty(attaches.get(i).getName())) {
                                        attachNames[i] = attaches.get(i).getName();
                                    } else {
                                        attachNames[i] = "未命名";
                                    }
                                }
                                flag = 0;
                                alertDialogLogOUt = new AlertDialog.Builder(context)
                                        .setTitle("请选择您要下载的附件：")
                                        .setIcon(android.R.drawable.ic_dialog_info)
                                        .setSingleChoiceItems(attachNames, -1,
                                                new DialogInterface.OnClickListener() {                   //选择按钮
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // flag is static and is reset to 0 when each dialog
                                                        // opens, so "OK" with no choice uses the first
                                                        // attachment of this list.
                                                        flag = which;
                                                    }
                                                })
                                        .setCancelable(false)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                // An attachment with an empty url only shows a
                                                // toast; otherwise its url is opened below.
                                                if (TextUtils.isEmpty(attaches.get(flag).getUrl())) {
                                                    ToastUtil.showShort(context, "附件解析错误，如需要请联系管理员！");
                                                    dialog.dismiss();
                                                } else {
                                                    ToastUtil.showShort(context, "开始下载...");
                                                    // An ACTION_VIEW intent on the url hands the
                                                    // download to whatever app handles that link.
                                                    Intent intent = new Intent();
                                                    intent.setAction("android.intent.action.VIEW");
                                                    Uri content_url = Uri.parse(attaches.get(flag).getUrl());
                                                    intent.setData(content_url);
                                                    context.startActivity(intent);
                                                    dialog.dismiss();
                                                }
                                            }
                                        })

                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }


                                        }).show();
                            }else{
                                ToastUtil.showShort(context, "本作业不包含附件！");
                            }
                        }
                    });
                    holder.author.setText(userName);
                    holder.lable.setText("标签：" + collectionHomeWork.getLabels());
                    // Only the date part is shown. A null createtime makes format throw, which the
                    // catch below turns into a cleared row.
                    DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd",
                            Locale.getDefault());
                    String time = format1.format(collectionHomeWork.getCreatetime());
                    holder.time.setText(time);

                    // The holder may be recycled, so old comment views are removed before this
                    // item's comments are added.
                    holder.comment.removeAllViews();
                    if (homeworkComments == null || homeworkComments.size() == 0) {
                        holder.comment.setVisibility(View.GONE);
                        holder.zhankai.setVisibility(View.GONE);
                        holder.shouqi.setVisibility(View.GONE);
                    } else {
                        // Rows with comments start expanded, with the collapse link showing.
                        holder.comment.setVisibility(View.VISIBLE);
                        holder.shouqi.setVisibility(View.VISIBLE);
                        holder.zhankai.setVisibility(View.GONE);

                        TextViewSpannableString[] tvss = new TextViewSpannableString[homeworkComments
                                .size()];

                        for (int i = 0; i < homeworkComments.size(); i++) {
                            tvss[i] = new TextViewSpannableString(context);
                            tvss[i].updateUI(homeworkComments.get(i));
                            tvss[i].setTag(homeworkComments.get(i));
                            tvss[i].setClickable(true);
                            tvss[i].setFocusable(true);
                            // Each listener holds this row position, the comment index, the
                            // homework id and the comment object, which it copies into the shared
                            // pressed-comment state when tapped.
                            tvss[i].setOnClickListener(new CommentOnClickListener(position, i, collectionHomeWork.getId(), homeworkComments.get(i)));
                            holder.comment.addView(tvss[i]);
                        }

                    }
                    holder.commentText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // COMMENT goes to `mHandler` to rebind the send button, then the input
                            // bar opens. The empty name selects the default hint instead of a
                            // reply hint.
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", position);
                            bundle.putInt("homeworkId", collectionHomeWork.getId());
                            msg.setData(bundle);
                            msg.what = COMMENT;
                            mHandler.sendMessage(msg);
                            showSoftKeyBoard("");
                        }
                    });
                    // A final copy so the expand and collapse listeners can reach this row's
                    // views.
                    final ViewHolder holder1 = holder;
                    holder.zhankai.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder1.zhankai.setVisibility(View.GONE);
                            holder1.comment.setVisibility(View.VISIBLE);
                            holder1.shouqi.setVisibility(View.VISIBLE);
                        }
                    });
                    holder.shouqi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder1.zhankai.setVisibility(View.VISIBLE);
                            holder1.comment.setVisibility(View.GONE);
                            holder1.shouqi.setVisibility(View.GONE);

                        }
                    });
                }catch (Exception e){
                    // Any failure while parsing or binding, such as a null or malformed body,
                    // clears the row to an empty state but keeps the author name.
                    LogUtil.e(HomeworkAdapter.class, e.toString());
                    clearHolder(holder);
                    holder.author.setText(userName);
                }
           }
           else{
               // When the publisher is missing from the address book, the item is removed during
               // the bind and a refresh is queued. This pass still returns an item view, inflated
               // with a fresh holder if none was given.
               homeworkList.remove(position);
                notifyDataSetChanged();
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_homework, null);
                    convertView.setTag(R.layout.item_homework, new ViewHolder(convertView));
                }
            }




        }
        // Either the footer, a bound item row, or a blank item view for a removed item.
        return convertView;
    }

    /**
     * Resets every field that getView sets, except icon and author, which the caller sets itself.
     */
    private void clearHolder(ViewHolder holder) {
        holder.content.setText("");
        holder.lable.setText("");
        holder.time.setText("");
        holder.gvHomeworkImg.setAdapter(new NoScrollGridAdapter(context, null));
        holder.attachText.setVisibility(View.GONE);
        holder.commentText.setOnClickListener(null);
        holder.comment.removeAllViews();
        holder.comment.setVisibility(View.GONE);
        holder.zhankai.setVisibility(View.GONE);
        holder.shouqi.setVisibility(View.GONE);
    }

    /**
     * 初始化删除评论弹窗
     *
     */
    private void initDelCommentPopup() {
        // The popup content comes from popup_del_comment, which must contain the delete and cancel
        // buttons.
        View root = context.getLayoutInflater().inflate(
                R.layout.popup_del_comment, null);
        delPopup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        delButton = (Button) root.findViewById(R.id.del_comment_delete);
        Button cancleBtn = (Button) root.findViewById(R.id.del_comment_cancle);
        cancleBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                delPopup.dismiss();

            }
        });
        delPopup.setFocusable(true);
        delPopup.setOutsideTouchable(true);
        delPopup.setBackgroundDrawable(new BitmapDrawable(context.getResources()));    // 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener
        // Undoes the 0.5 window dimming set when the popup opens, however the popup is closed.
        delPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1f;
                context.getWindow().setAttributes(lp);
            }
        });

    }

    /**
     * 图片浏览（启动图片浏览Activity）
     *
     */
    protected void imageBrower(int position, ArrayList<String> urls2) {
        // Passes the full url list and the tapped index, so the pager can swipe through all images
        // of the item.
        Intent intent = new Intent(context, ImagePagerActivity.class);

        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
    }

    /**
     * 隐藏软键盘
     */
    void hideSoftKeyBoard() {
        // The bar is hidden at once, while the keyboard is hidden 1000 ms later from the Timer's
        // own thread; each call creates a new Timer.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager;
                inputManager = (InputMethodManager) commentEditText
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(
                        commentEditText.getWindowToken(), 0);
            }
        }, 1000);
        commentLayout.setVisibility(View.GONE);
    }

    /**
     * 显示软键盘
     *
     */
    void showSoftKeyBoard(String name) {
        // The bar is shown and focused first, and the keyboard request is delayed 1000 ms on a
        // Timer thread. A non-empty name gives a reply hint; for example "Li" gives "回复Li:".
        commentLayout.setVisibility(View.VISIBLE);
        commentEditText.setFocusableInTouchMode(true);
        commentEditText.requestFocus();
        if (!TextUtils.isEmpty(name)) {
            commentEditText.setHint("回复" + name + ":");
        } else {
            commentEditText.setHint("评论最多100个字");
        }
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager;
                inputManager = (InputMethodManager) commentEditText
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(commentEditText, 0);
            }
        }, 1000);
    }

    /**
     * Caches the views of an item row; getView stores it on the row under the tag key
     * R.layout.item_homework.
     */
    public final class ViewHolder {
        public ImageView icon;
        public TextView author, lable, time, content, zhankai, shouqi, commentText, attachText;
        NoScrollGridView gvHomeworkImg;
        public LinearLayout comment;

        ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.homework_author_icon);
            author = (TextView) view.findViewById(R.id.homework_author_name);
            lable = (TextView) view.findViewById(R.id.homework_lable);
            time = (TextView) view.findViewById(R.id.homework_time);
            content = (TextView) view.findViewById(R.id.homework_content);
            commentText = (TextView) view.findViewById(R.id.homework_comment_text);
            attachText = (TextView)view.findViewById(R.id.homework_attach_text);

            zhankai = (TextView) view.findViewById(R.id.homework_zhankai_text);
            shouqi = (TextView) view.findViewById(R.id.homework_sho_text);
            comment = (LinearLayout) view.findViewById(R.id.homework_comment);
            gvHomeworkImg = (NoScrollGridView) view.findViewById(R.id.homework_gridView);

        }
    }
    /*评论点击：自己的评论弹出删除框，他人的评论进行回复
    */
    public class CommentOnClickListener implements View.OnClickListener {
        /**
         * Values fixed when the comment list is bound; onClick copies them into the adapter's
         * shared pressed-comment state.
         */
        private RudderHomeworkComment mRudderHomeworkComment;
        private int mPosition;
        private int mHomeworkId;
        private int mCommentPosition;

        public CommentOnClickListener(int position, int commentPosition,
                                      int homeworkId,
                                      RudderHomeworkComment rudderHomeworkComment) {
            this.mPosition = position;
            this.mCommentPosition = commentPosition;
            this.mRudderHomeworkComment = rudderHomeworkComment;
            this.mHomeworkId = homeworkId;
        }

        @Override
        public void onClick(View v) {
            LogUtil.e(CircleAdapterSec.class, "secComment Click");

            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("position", mPosition);
            bundle.putInt("commentPosition", mCommentPosition);
            msg.setData(bundle);
            // The shared fields are set before the message goes out, because the send and delete
            // click listeners read them later.
            mPressedRudderHomeworkComment = mRudderHomeworkComment;
            mPressHomeworkId = mHomeworkId;
            // Speaker ids are compared with equals against the current user's id. A match means
            // the comment is the user's own, so the delete popup opens; any other comment starts a
            // reply.
            if (mRudderHomeworkComment
                    .getSpeaker()
                    .equals(RudderSetting.getInstance()
                            .getUserInfo().getUser()
                            .getId())) {
                LogUtil.e(CircleAdapterSec.class, "不能评论");
                msg.what = DEL_COMMENT_POPUP;
                mHandler.sendMessage(msg);
                // A second tap while the popup is showing closes it; the message above has still
                // rebound the delete button.
                if (delPopup.isShowing()) {
                    delPopup.dismiss();
                } else {
                    WindowManager.LayoutParams lp = context.getWindow()
                            .getAttributes();
                    // Dims the whole window while the popup is open; the dismiss listener restores
                    // alpha to 1.
                    lp.alpha = 0.5f;
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.MATCH_PARENT;

                    context.getWindow().setAttributes(lp);
                    delPopup.showAsDropDown(context.getWindow()
                            .getDecorView(), 0, -120);

                }
            } else {
                // A reply: the send button is rebound through `mHandler`, and the input opens with
                // a hint naming the person being answered.
                msg.what = SEC_COMMENT;
                mHandler.sendMessage(msg);
                showSoftKeyBoard(mRudderHomeworkComment
                        .getSpeakerName());
            }
        }
    }

}
