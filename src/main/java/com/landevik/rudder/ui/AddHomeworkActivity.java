/*
 * Builds and publishes a homework made of content text, attached images, labels and a list of
 * recipients. Recipients come either from the PopupData popup or from HomeworkContactsActivity,
 * and both routes end in setData, which stores the list and shows the nicknames. Labels come back
 * from LabelSettingActivity, are appended to the current ones and are then trimmed by labelAdapte
 * to at most three, with no repeated last label. Submitting sorts the recipients and joins their
 * ids; a worker thread then uploads any images before publishing, and mHandler finishes the
 * activity with RESULT_OK or RESULT_CANCELED. ImageTaker's temp storage lasts from onCreate to
 * onDestroy.
 */
package com.landevik.rudder.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.PublishGridAdapter;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.ContactsGroupInfo;
import com.landevik.rudder.entity.GradeClassUsers;
import com.landevik.rudder.entity.HomeWorkJSON;
import com.landevik.rudder.entity.PublishCircles;
import com.landevik.rudder.manager.FileTransferManager;
import com.landevik.rudder.manager.HomeworkManager;
import com.landevik.rudder.view.NoScrollGridView;
import com.landevik.util.ContactInformationCompare;
import com.landevik.util.LogUtil;
import com.landevik.util.ToastUtil;
import com.landevik.wechattakephoto.manager.ImageTaker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 创建作业界面
 */
public class AddHomeworkActivity extends BaseActivity implements PopupData.OnPopupDataListener {
    private PopupWindow addPersionPopup;// 添加人员弹出框
    private static final int LABLE_REQUEST_CODE = 1;//标签上传code
    private static final int HOMEWORK_IMG_REQUEST_CODE = 2;// 获得图片的CODE
    private static final int PERSONS_REQUEST_CODE = 3;//添加人员上传code
    private TextView homeworkName, homeworkPersons;//布置对象名称,布置对象
    private EditText homeworkContent;//作业内容
    private TextView homeworkLabel;//作业标签
    /**
     * Widths of the recipients text and the name text, read at click time in addPerson to size and
     * place the popup.
     */
    private int width, width2;
    /**
     * Comma-separated label list that collects results from LabelSettingActivity before
     * labelAdapte trims it.
     */
    private String labelString = "";
    private Button btn_confirm;
    private ExpandableListView exList;
    /**
     * Current recipients; setData may replace this with null, which then blocks submitting.
     */
    private List<ContactInformation> contactIdList;
    private ArrayList<Integer> userIdList;

    private PublishGridAdapter gvAdapter;
    private NoScrollGridView gvHomeworkImg;
    private List<List<ContactInformation>> contactInformationLists;
    private List<ContactsGroupInfo> contactsGroupInfoList;

    /**
     * Passed unchanged to PopupData; initData sets it once to "AllSelect".
     */
    private String type;

    private Gson gson;
    /**
     * Gson needs these TypeTokens to rebuild a generic LinkedList from JSON, such as the JSON
     * exchanged with HomeworkContactsActivity.
     */
    private Type contactListType, gradeClassUsersListType;
    private ArrayList<GradeClassUsers> gradeClassUsersArrayList;

    private ProgressDialog pgDialog;

    /**
     * Runs on the main thread. A 1 from the publish thread means success and a 0 means failure;
     * both close the activity after the dialog is dismissed.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (pgDialog != null && pgDialog.isShowing()) {
                pgDialog.dismiss();
            }
            if (msg.what == 1) {
                ToastUtil.showLong(AddHomeworkActivity.this,"作业已发送！");
                setResult(RESULT_OK);
                finish();
            } else if (msg.what == 0) {
                ToastUtil.showLong(AddHomeworkActivity.this, "作业发送失败，请稍后重试！");
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_homework);
        initView();
        initData();
        gson = new Gson();
        // gson and the types are set after initView and initData. They must exist before any click
        // reaches homeworkPersonsOnClick or onActivityResult.
        contactListType = new TypeToken<LinkedList<ContactInformation>>() {
        }.getType();
        gradeClassUsersListType = new TypeToken<LinkedList<GradeClassUsers>>() {
        }.getType();

        // Paired with clearTemp in onDestroy.
        ImageTaker.INSTANCE.initTemp();
    }

    private void initView() {
        // 作业布置名称,布置对象
        homeworkName = (TextView) findViewById(R.id.homework_name_text);
        homeworkPersons = (TextView) findViewById(R.id.homework_username);
        homeworkLabel = (TextView) findViewById(R.id.homework_label);
        homeworkContent = (EditText) findViewById(R.id.homework_content);
        gvHomeworkImg = (NoScrollGridView) findViewById(R.id.gv_add_homework_img);
    }

    private void initData() {
        type = "AllSelect";
        contactIdList = new ArrayList<ContactInformation>();
        gradeClassUsersArrayList = new ArrayList<GradeClassUsers>();
        homeworkPersons.setText("");


        // Starts with an empty image list; onActivityResult adds images and the long-press dialog
        // removes them.
        gvAdapter = new PublishGridAdapter(this, new ArrayList<PublishCircles>(), 9);
        gvAdapter.setOnItemClickListener(new PublishGridAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(List<PublishCircles> data, int position) {

            }
        });
        gvAdapter.setOnItemLongClickListener(new PublishGridAdapter.OnItemLongClickListener() {

            @Override
            public void onItemLongClick(final List<PublishCircles> data, final int position) {
                // Deleting asks for confirmation first. Because the dialog is not cancelable, the
                // back key can't dismiss it; only one of its two buttons can.
                new AlertDialog.Builder(AddHomeworkActivity.this).setMessage("确认删除?").setCancelable(false)
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                String url = data.get(position).getUrl();
                                gvAdapter.removeData(position);
                            }
                        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create().show();

            }
        });

        gvHomeworkImg.setAdapter(gvAdapter);

    }

    /**
     * 作业返回按钮处理
     *
     * @param view
     */
    public void homeworkBackBtnOnClick(View view) {
        super.onBackPressed();
    }

    /**
     * 标签设置处理
     *
     * @param view
     */
    public void lableSettingOnClick(View view) {
        Intent intent = new Intent(this, LabelSettingActivity.class);
        // The current labels are passed so the label screen can show them.
        intent.putExtra("settingLabels", homeworkLabel.getText().toString());
        startActivityForResult(intent, LABLE_REQUEST_CODE);
    }

    /**
     * 作业提交按钮处理
     *
     * @param view
     */
    public void homeworkSubmitBtnOnClick(View view) {
        if (homeworkPersons.getText() == null || "".equals(homeworkPersons.getText()) || contactIdList == null) {
            Toast.makeText(this, "未添加布置对象", Toast.LENGTH_SHORT).show();
        } else {
            // The dialog is created and shown only the first time. Both a success and a failure
            // message then close the activity.
            if (pgDialog == null) {
                pgDialog = ProgressDialog.show(this, null, "正在发布作业");
                pgDialog.setCancelable(false);
            }

            // Sorting first makes the id string follow the comparator's order; for example, sorted
            // contacts with ids 5, 9 and 12 give "5,9,12".
            Collections.sort(contactIdList, new ContactInformationCompare());

            String tmpUserIds = "";
            for (int i = 0; i < contactIdList.size(); i++) {
                if (i == 0) {
                    tmpUserIds = contactIdList.get(i).getId().toString();
                } else {
                    tmpUserIds = tmpUserIds + "," + contactIdList.get(i).getId().toString();
                }
            }
            final String userIds = tmpUserIds;

            new Thread() {

                @Override
                public void run() {
                    HomeWorkJSON json = new HomeWorkJSON();
                    json.setContent(homeworkContent.getText().toString());

                    // Images are uploaded before publishing, and the returned string becomes
                    // imgurls. If the upload returns null, the homework is still published, just
                    // without imgurls.
                    List<String> imgUrlsLocal = gvAdapter.getUrlList();
                    if (imgUrlsLocal != null && imgUrlsLocal.size() > 0) {
                        String imgUrls = FileTransferManager.Upload(Preferences.getToken(), imgUrlsLocal, true);
                        if (imgUrls != null) {
                            json.setImgurls(imgUrls);
                        }
                    }

                    Gson gson = new Gson();
                    String content = gson.toJson(json);

                    // The labels are read from the view at send time, not from labelString.
                    String serverResponse = HomeworkManager.publishHomeworkM(Preferences.getToken(), content, userIds, homeworkLabel.getText().toString());
                    Message msg = new Message();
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
     * 查看、增删已选的布置对象
     */
    public void homeworkPersonsOnClick(View view) {
        Intent intent = new Intent(this, HomeworkContactsActivity.class);
        // Sends the count and the list as JSON. The edited list comes back under the same key and
        // is parsed in onActivityResult.
        intent.putExtra("homeworkPersons", contactIdList.size());
        intent.putExtra("contactIdList", gson.toJson(contactIdList));
        startActivityForResult(intent, PERSONS_REQUEST_CODE);
    }

    /**
     * 添加人员处理
     *
     * @param view
     */
    public void addPerson(View view) {
        width = homeworkPersons.getWidth();
        width2 = homeworkName.getWidth();
        // Receives the current list and type. Registering this activity as the listener lets
        // PopupData hand the chosen list back through setData.
        PopupData pData = new PopupData(this, contactIdList, null, type);
        pData.initAddPersionPopupWindow(width);
        pData.showAddPersionPopupWindow(view, width2, 2);
        pData.setOnDateBackListener(this);

    }

    /**
     * 对标签个数的适配
     *
     * @param labelsString 用‘,’号隔开的标签
     * @return 经过个数适配后的标签
     */
    private String labelAdapte(String labelsString) {
        // Only the last label is checked against the others, because it is the one just appended.
        // For example, "a,b,a" shows a toast and becomes "a,b", while "a,b,c" passes unchanged.
        String[] labels = labelsString.split(",");
        if (labels.length <= 3) {
            List<String> labelListTmp = Arrays.asList(labels);
            List<String> labelList = new ArrayList<String>(labelListTmp);
            for (int i = 0; i < labelList.size() - 1; i++) {
                if (labelList.get(labelList.size() - 1).equals(labelList.get(i))) {
                    Toast.makeText(this, "已经有此标签!", Toast.LENGTH_SHORT).show();
                    labelList.remove(labelList.size() - 1);
                    if (labelList.size() == 1) {
                        labelsString = labelList.get(0);
                    } else if (labelList.size() == 2) {
                        labelsString = labelList.get(0) + "," + labelList.get(1);
                    }
                    break;
                }
            }
            this.labelString = labelsString;
            homeworkLabel.setText(labelsString);
            return labelsString;
        }
        // With more than three labels a toast is shown and the first three are returned, so
        // "a,b,c,d" gives "a,b,c"; on this path labelString and the label view are left as they
        // were.
        Toast.makeText(this, "标签已满!" , Toast.LENGTH_SHORT).show();
        return labels[0] + "," + labels[1] + "," + labels[2];
    }

    /**
     * activity结束后的返回处理
     *
     * @param requestCode 请求码：请求的是标签 or 图片
     * @param resultCode  结果码：按钮的点击情况：确定，or 返回
     * @param data        返回的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == LABLE_REQUEST_CODE) {
                Bundle bundle = data.getExtras();
                // With no labels shown, the returned label replaces labelString; otherwise it is
                // appended after a comma. For example, "a,b" plus "c" gives "a,b,c" before
                // labelAdapte checks it.
                if ("".equals(homeworkLabel.getText())) {
                    this.labelString = bundle.getString("labelString");
                }
                if (!"".equals(homeworkLabel.getText())) {
                    this.labelString = this.labelString + "," + bundle.getString("labelString");
                }
                labelAdapte(this.labelString);
            } else if (requestCode == 17) {
                // Results for request 17 carry image paths under "respKey". Each one becomes a
                // PublishCircles with false as its first argument and is appended to the grid.
                List<String> urlList = data.getStringArrayListExtra("respKey");
                List<PublishCircles> pcList = new ArrayList<>();
                for (int i = 0; i < urlList.size(); i++) {
                    pcList.add(new PublishCircles(false, urlList.get(i)));
                }
                gvAdapter.addData(pcList);
            } else if (requestCode == PERSONS_REQUEST_CODE) {
                // Parsed with contactListType so the result is a list of ContactInformation; null
                // is passed as the single contact.
                setData(gson.<List<ContactInformation>>fromJson(data.getStringExtra("contactIdList"), contactListType), null);
            }


        } else {
            // Any result that is not OK, for any request code, is only logged.
            LogUtil.e(ValueActivity.class, "ActivityResult resultCode error");
        }
    }

    @Override
    public void setData(List<ContactInformation> mContactIdList, ContactInformation contactInfo) {
        this.contactIdList = mContactIdList;
        // A null list shows "暂无"; submit is then blocked by the check on contactIdList.
        if (mContactIdList == null) {
            homeworkPersons.setText("暂无");
        } else {
            String names = "";
            // Each nickname is followed by a space, so nicknames A and B give "A B ".
            for (int i = 0, size = mContactIdList.size(); i < size; i++) {
                names = names + mContactIdList.get(i).getNickname() + " ";
            }
            homeworkPersons.setText(names);
        }
    }

    @Override
    protected void onDestroy() {
        ImageTaker.INSTANCE.clearTemp();
        super.onDestroy();
    }
}
