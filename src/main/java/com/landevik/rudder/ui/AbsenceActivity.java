/*
 * Collects a leave request for one of the signed-in parent's children and sends it to the server.
 * onCreate runs initData, initView and initEvent in that order: the child lists and grid adapter
 * must exist before views bind them, and views must exist before listeners attach. The child and
 * type popups are built later, from mHandler, once their anchor views have been measured.
 * Submitting uploads images and sends the request on a worker thread, then reports back through
 * the same handler with codes 1 and 0, which dismiss the progress dialog and either finish with
 * RESULT_OK or keep the screen open.
 */
package com.landevik.rudder.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.PublishGridAdapter;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.Bimp;
import com.landevik.rudder.entity.ChildrenInfo;
import com.landevik.rudder.entity.CollectionParentChildren;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.Leave;
import com.landevik.rudder.entity.PublishCircles;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.manager.FileTransferManager;
import com.landevik.rudder.manager.LeaveManager;
import com.landevik.rudder.view.NoScrollGridView;
import com.landevik.rudder.view.StrArrayPopup;
import com.landevik.util.ToastUtil;
import com.landevik.wechattakephoto.manager.ImageTaker;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Screen state lives in fields shared by the UI callbacks, the worker thread started in
 * submitAbsence and mHandler; the popups and date dialogs are created once and reused for every
 * pick.
 */
public class AbsenceActivity extends BaseActivity {

    /**
     * Portrait of the currently selected child, set in childData2View and sent as the leave's
     * image URL on submit.
     */
    public String childPortrait;

    private EditText etReason;
    private NoScrollGridView gvImg;

    /**
     * Measured widths of the two popup anchors, read after layout and passed to StrArrayPopup when
     * each popup is built.
     */
    private int tvChooseChildWidth;
    private int tvTypeWidth;
    private TextView tvChild;
    private TextView tvChooseChild;
    private TextView tvType;
    private TextView tvReqUser;
    private TextView tvDateBegin;
    private TextView tvDateEnd;
    private TextView tvSubmit;
    private ImageView ivChildPortrait;
    private PublishGridAdapter publishGridAdapter;

    /**
     * children and childrenName are filled together, so index i in both refers to the same contact
     * and a popup position indexes straight into children.
     */
    private List<ContactInformation> children;
    private List<String> childrenName;
    private StrArrayPopup mChildPopup;
    private StrArrayPopup mTypePopup;
    /**
     * Index into children of the selected child; submitAbsence reads it to pick the child id sent
     * to the server.
     */
    private int mChooseChildPosition;

    private Dialog deleteDialog;
    private DatePickerDialog datePickerDialog;
    private DatePickerDialog dateBeginDialog;
    private DatePickerDialog dateEndDialog;

    private ProgressDialog pd;

    private int index;

    private boolean haveChild = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave);

        initData();
        initView();
        initEvent();
    }

    private void initData() {
        // Paired with clearTemp in onDestroy, so the temporary image state spans from creation
        // until the activity is destroyed.
        ImageTaker.INSTANCE.initTemp();
        ChildrenInfo yourChildren = RudderSetting.getInstance().getChildrenInfo();
        List<CollectionParentChildren> childrenTemp = yourChildren.getChildrens();
        if (childrenTemp != null) {
            children = new ArrayList<>();
            childrenName = new ArrayList<>();
            // Children with no matching address book contact are skipped, so the lists can be
            // shorter than childrenTemp, and haveChild stays false when none match.
            for (int i = 0; i < childrenTemp.size(); i++) {
                int id = childrenTemp.get(i).getChildId();
                ContactInformation childContact = AddressBookManager.getInstance().getContactInformation(id);
                if (childContact != null) {
                    haveChild = true;
                    children.add(childContact);
                    childrenName.add(childContact.getShowname());
                }
            }
        }
        // The grid starts empty; pictures are appended later in onActivityResult.
        publishGridAdapter = new PublishGridAdapter(this, new ArrayList<PublishCircles>(), 9);
        publishGridAdapter.setOnItemClickListener(new PublishGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(List<PublishCircles> data, int position) {
            }
        });
        // 长按删除
        publishGridAdapter.setOnItemLongClickListener(new PublishGridAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(final List<PublishCircles> data, final int position) {
                // The item is removed only after the user confirms; setCancelable(false) means the
                // dialog closes only through one of its two buttons.
                new AlertDialog.Builder(AbsenceActivity.this)
                        .setMessage("确认删除?")
                        .setCancelable(false)
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                data.get(position).getUrl();
                                // Removing from the adapter also drops the image from getUrlList,
                                // so it is not uploaded on submit.
                                publishGridAdapter.removeData(position);
                            }
                        })
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).create().show();
            }
        });
    }

    private void initView() {
        ivChildPortrait = (ImageView) findViewById(R.id.iv_absence_child_portrait);
        tvChild = (TextView) findViewById(R.id.tv_absence_child);
        tvChooseChild = (TextView) findViewById(R.id.tv_absence_choose_child);
        tvType = (TextView) findViewById(R.id.tv_absence_type);
        tvReqUser = (TextView) findViewById(R.id.tv_absence_req_user);
        tvDateBegin = (TextView) findViewById(R.id.tv_absence_date_begin);
        tvDateEnd = (TextView) findViewById(R.id.tv_absence_date_end);
        etReason = (EditText) findViewById(R.id.et_absence_reason);
        gvImg = (NoScrollGridView) findViewById(R.id.gv_absence_img);
        tvSubmit = (TextView) findViewById(R.id.tv_absence_submit);

        date2View();
        initDialog();
    }

    /**
     * Widths read before layout are zero, so each width is taken in a runnable posted to its view,
     * which runs after layout; the handler message then builds the matching popup with the
     * measured width.
     */
    private void date2View() {
        tvChooseChild.post(new Runnable() {
            @Override
            public void run() {
                tvChooseChildWidth = tvChooseChild.getWidth();
                mHandler.sendEmptyMessage(272);
            }
        });
        tvType.post(new Runnable() {
            @Override
            public void run() {
                tvTypeWidth = tvType.getWidth();
                mHandler.sendEmptyMessage(273);
            }
        });
        // The displayed requester is the user's show name, while submitAbsence sends getUsername
        // as parentName.
        tvReqUser.setText(RudderSetting.getInstance().getUserInfo().getUser().getUserShowName());

        gvImg.setAdapter(publishGridAdapter);
    }

    private void initDialog() {
        // Both dialogs open on today's date; one listener class serves both and tells them apart
        // by the id of its target view.
        Calendar currentC = Calendar.getInstance();
        dateBeginDialog = new DatePickerDialog(this, new MyOnDateSetListener(tvDateBegin),
                currentC.get(Calendar.YEAR), currentC.get(Calendar.MONTH),
                currentC.get(Calendar.DAY_OF_MONTH));
        dateEndDialog = new DatePickerDialog(this, new MyOnDateSetListener(tvDateEnd),
                currentC.get(Calendar.YEAR), currentC.get(Calendar.MONTH),
                currentC.get(Calendar.DAY_OF_MONTH));
    }

    private void initEvent() {
        tvChooseChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChildPopup.showAsDropDown(tvChooseChild);
            }
        });
        tvType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTypePopup.showAsDropDown(tvType);
            }
        });
        tvDateBegin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateBeginDialog.show();
            }
        });
        tvDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断有没选开始日期
                String dateBeginStr = tvDateBegin.getText().toString();
                // The end dialog opens only after a begin date is set, which the end-date listener
                // needs because it parses tvDateBegin's text.
                if (TextUtils.isEmpty(dateBeginStr)) {
                    Toast.makeText(v.getContext(), "请先选择开始日期", Toast.LENGTH_SHORT).show();
                } else {
                    dateEndDialog.show();
                }
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAbsence();
            }
        });
    }

    private void initChildPopupAndInfo() {
        // Runs from mHandler on message 272 once tvChooseChildWidth is known; until then
        // mChildPopup is null.
        mChildPopup = new StrArrayPopup(this, childrenName, tvChooseChildWidth);
        mChildPopup.setOnItemSelectedListener(new StrArrayPopup.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String value, int position) {
                childData2View(position);
            }
        });
        mChildPopup.setSelectedPosition(0);
    }

    /**
     * Runs on message 273 with the measured tvType width; the chosen string is written into tvType
     * and later sent as the leave type.
     */
    private void initTypePopup() {
        ArrayList<String> types = new ArrayList<>();
        types.add("病假");
        types.add("事假");
        types.add("其他");
        mTypePopup = new StrArrayPopup(this, types, tvTypeWidth);
        mTypePopup.setOnItemSelectedListener(new StrArrayPopup.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String value, int position) {
                tvType.setText(value);
            }
        });
        mTypePopup.setSelectedPosition(0);
    }

    /**
     * 子女信息数据绑定
     * @param position
     */
    private void childData2View(int position) {
        // position comes from the popup over childrenName, whose order matches children.
        ContactInformation child = children.get(position);
        tvChild.setText(child.getShowname());
        tvChooseChild.setText(child.getShowname());
        childPortrait = child.getPortrait();
        UniversalImageLoadTool.disCirclePlay(child.getPortrait(), ivChildPortrait, R.drawable.default_circle_icon, this);
        mChooseChildPosition = position;
    }

    class MyOnDateSetListener implements DatePickerDialog.OnDateSetListener {

        private TextView mTextView;

        public MyOnDateSetListener(TextView textView) {
            mTextView = textView;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Both date fields use this pattern, and the end-date branch parses tvDateBegin with
            // it, so display and parsing must keep the same format.
            SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd", Locale.getDefault());
            Calendar setC = Calendar.getInstance();
            // Only year, month and day change; setC keeps the current time of day.
            setC.set(year, monthOfYear, dayOfMonth);
            // 日期选择限制
            if (mTextView.getId() == R.id.tv_absence_date_begin) {
                // 获取当前日期
                Calendar currentC = Calendar.getInstance();
                int mSetYear = currentC.get(Calendar.YEAR);
                int mSetMonthOfYear = currentC.get(Calendar.MONTH);
                int mSetDayOfMonth = currentC.get(Calendar.DAY_OF_MONTH);
                // Setting the same date fields back with a zero time moves currentC to the start of today.
                currentC.set(mSetYear, mSetMonthOfYear, mSetDayOfMonth, 0, 0, 0);
                currentC.set(Calendar.MILLISECOND, 0);
                // A rejected date shows a toast and leaves the text as it was; picking yesterday,
                // for example, puts setC one day before currentC and triggers the toast.
                if (setC.before(currentC)) {
                    Toast.makeText(view.getContext(), "所选日期不能比今天早", Toast.LENGTH_SHORT).show();
                } else {
                    Date setDate = setC.getTime();
                    mTextView.setText(sdf.format(setDate));
                }
            } else if (mTextView.getId() == R.id.tv_absence_date_end) {
                // 时间跨度
                try {
                    String dateBeginStr = tvDateBegin.getText().toString();
                    Calendar calendarBegin = Calendar.getInstance();
                    // The parsed begin date has time 00:00 while setC keeps the current clock
                    // time, so an end date on the same day as the begin is accepted and one day
                    // earlier is rejected.
                    calendarBegin.setTime(sdf.parse(dateBeginStr));
                    if (setC.before(calendarBegin)) {
                        Toast.makeText(view.getContext(), "结束日期不能早于开始日期", Toast.LENGTH_SHORT).show();
                    } else {
                        Date setDate = setC.getTime();
                        mTextView.setText(sdf.format(setDate));
                    }
                } catch (ParseException e) {
                    // On a parse failure only the stack trace is printed and the end date text
                    // stays unchanged.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 返回按钮
     *
     * @param v
     */
    public void leaveBackBtnOnClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Bimp.bmp and bmpPath are static lists, so clearing them before leaving stops this
        // screen's picks from carrying over to the next user of those lists.
        Bimp.bmp.clear();
        Bimp.bmpPath.clear();
        super.onBackPressed();
    }

    // 返回触发事件
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request code 17 is handled; each string in the respKey list is
        // wrapped in a PublishCircles with a false flag and appended to the grid.
        if (resultCode == RESULT_OK && requestCode == 17) {
            List<String> urlList = data.getStringArrayListExtra("respKey");
            List<PublishCircles> pcList = new ArrayList<PublishCircles>();
            for(int i=0;i<urlList.size();i++){
                pcList.add(new PublishCircles(false,urlList.get(i)));
            }
            publishGridAdapter.addData(pcList);
        }
    }

    protected void imageBrower(int position, ArrayList<String> urls) {
        // ImagePagerActivity receives the URL list and the starting index as the image_urls and
        // image_index extras.
        Intent intent = new Intent(AbsenceActivity.this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    // 提交请假申请
    public void submitAbsence() {
        // checkNull returns true when a field is missing, so the request is built only when every
        // required field is filled.
        if (!checkNull()) {
            pd = ProgressDialog.show(this, "请假", "正在提交，请稍后...");
            new Thread() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    Leave leaveInfo = new Leave();
                    // Images are uploaded first and the returned string is split on commas into
                    // the leave's image URLs; with no images or a null upload result, the leave is
                    // still sent without them.
                    List<String> imgUrlsLocal = publishGridAdapter.getUrlList();
                    if(imgUrlsLocal!=null&&imgUrlsLocal.size()>0) {
                        String imgUrls = FileTransferManager.Upload(Preferences.getToken(), imgUrlsLocal, true);
                        if (imgUrls != null) {
                            leaveInfo.setImgUrls(imgUrls.split(","));
                        }
                    }
                    leaveInfo.setType(tvType.getText().toString());
                    // The period is sent as one string, the two displayed dates joined by " - ",
                    // both in yy/MM/dd form.
                    leaveInfo.setDate(tvDateBegin.getText().toString() + " - " + tvDateEnd.getText().toString());
                    leaveInfo.setReason(etReason.getText().toString());
                    leaveInfo.setImgUrl(childPortrait);
                    leaveInfo.setParentName(RudderSetting.getInstance().getUserInfo().getUser().getUsername());
                    Gson gson = new Gson();
                    String content = gson.toJson(leaveInfo);
                    // The leave is serialized to JSON with Gson and sent with the id of the child
                    // at mChooseChildPosition.
                    String serverResponse = LeaveManager.sendLeave(Preferences.getToken(),
                            children.get(mChooseChildPosition).getId(), content);
                    // Only the exact string "200" counts as success; any other response, null
                    // included, becomes what 0.
                    if ("200".equals(serverResponse)) {
                        msg.what = 1;
                    } else {
                        msg.what = 0;
                    }
                    mHandler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * 检查必填项，有未填写项时提示并返回true
     */
    private boolean checkNull() {
        // flag starts true and is cleared only when every check passes; checks run in the order
        // type, dates, reason, child, so only the first missing field is reported.
        boolean flag = true;
        if (TextUtils.isEmpty(tvType.getText())) {
            ToastUtil.showShort(this, "请选择休假类型");
        } else if (TextUtils.isEmpty(tvDateBegin.getText()) || TextUtils.isEmpty(tvDateEnd.getText())) {
            ToastUtil.showShort(this, "请选择休假日期");
        } else if (TextUtils.isEmpty(etReason.getText())) {
            ToastUtil.showShort(this, "请填写"+getResources().getString(R.string.absence_reson));
        } else if (!haveChild) {
            ToastUtil.showShort(this, "没有可请假的子女");
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there even for the
     * message sent from the submit thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The null check covers messages 272 and 273, which arrive before any progress dialog
            // exists.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if (msg.what == 1) {
                ToastUtil.showLong(AbsenceActivity.this, "请假信息已发送！");
                setResult(RESULT_OK);
                finish();
            } else if (msg.what == 0) {
                ToastUtil.showLong(AbsenceActivity.this, "请假信息发送失败，请稍后重试！");
                // On failure the activity stays open so the user can try again, and
                // RESULT_CANCELED is what the caller gets if the user then backs out.
                setResult(RESULT_CANCELED);

            } else if (msg.what == 2) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.absence_reson)+"不能为空", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 272) {
                initChildPopupAndInfo();
            } else if (msg.what == 273) {
                initTypePopup();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Releases the temporary image state set up by initTemp in initData.
        ImageTaker.INSTANCE.clearTemp();
        super.onDestroy();
    }


}
