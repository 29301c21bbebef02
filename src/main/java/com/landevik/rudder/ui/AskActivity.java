/*
 * Shows two question lists, the frequently asked ones and the user's own, and lets the user submit
 * a new question. onCreate builds the Gson instance before initData starts a worker thread. That
 * thread fetches both lists into the list fields and then signals the handler to bind the adapters
 * on the main thread. Submitting goes through a lazily built dialog: the question is sent on
 * another thread, and on a 200 reply the user's list is fetched again and rebound. Tapping an item
 * opens QueAnsActivity with its question and answer, and the two more buttons pass a whole list on
 * to AskMoreActivity.
 */
package com.landevik.rudder.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.AskAdapter;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.RudderHelp;
import com.landevik.rudder.manager.AskManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * 问询界面
 */
public class AskActivity extends BaseActivity {

    /**
     * Message codes for the handler: both lists loaded, question sent, and question rejected.
     */
    private static final int GET_DATA_SUCCESS = 1;
    private static final int SUBMIT_QUS_SUCCESS = 2;
    private static final int SUBMIT_QUS_FAILED = 3;

    private TextView freQuestion;
    private TextView myQuestion;
    private ListView freQustionListView;
    private ListView myQustionListView;
    /**
     * Reused for every adapter that is built; after a load it refers to the adapter of the user's
     * own list.
     */
    private AskAdapter askAdapter;
    private Gson gson;
    private List<RudderHelp> freQustionList;
    private List<RudderHelp> myQustionList;

    private AlertDialog askDialog;
    private Button btn_ask, btn_cancel;
    private EditText et_text;
    private TextView tv_title;

    /**
     * Makes the view updates the worker threads leave to it, reading the lists from the fields the
     * thread filled before sending the code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_DATA_SUCCESS:
                    askAdapter = new AskAdapter(AskActivity.this, freQustionList);
                    freQustionListView.setAdapter(askAdapter);
                    askAdapter = new AskAdapter(AskActivity.this, myQustionList);
                    myQustionListView.setAdapter(askAdapter);
                    break;
                case SUBMIT_QUS_SUCCESS:
                    askAdapter = new AskAdapter(AskActivity.this, myQustionList);
                    myQustionListView.setAdapter(askAdapter);
                    Toast.makeText(AskActivity.this, "问题发送成功，请等待解答", Toast.LENGTH_SHORT).show();
                    break;
                case SUBMIT_QUS_FAILED:
                    Toast.makeText(AskActivity.this, "问题发送失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ask);
        // Must exist before initData starts, because the worker thread parses with it; date fields
        // use a year-month-day hour:minute:second pattern.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        initView();
        initData();
    }

    void initView() {
        freQuestion = (TextView) findViewById(R.id.list_title);
        myQuestion = (TextView) findViewById(R.id.switch_text);
        freQustionListView = (ListView) findViewById(R.id.fre_question_list);
        myQustionListView = (ListView) findViewById(R.id.my_question_list);

        freQustionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps made before the list has loaded or while it is empty; position
                // indexes the same list the adapter shows.
                if (freQustionList != null && freQustionList.size() != 0) {
                    Intent intent = new Intent(AskActivity.this, QueAnsActivity.class);
                    intent.putExtra("question", freQustionList.get(position).getQuestion());
                    intent.putExtra("answer", freQustionList.get(position).getAnswer());
                    startActivity(intent);
                }
            }
        });
        myQustionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (myQustionList != null && myQustionList.size() != 0) {
                    Intent intent = new Intent(AskActivity.this, QueAnsActivity.class);
                    intent.putExtra("question", myQustionList.get(position).getQuestion());
                    intent.putExtra("answer", myQustionList.get(position).getAnswer());
                    startActivity(intent);
                }
            }
        });
    }

    void initData() {
        new Thread() {
            @Override
            public void run() {
                // The two requests run one after the other, so GET_DATA_SUCCESS is sent only after
                // both lists are parsed; Gson yields null for a null or empty reply.
                String responseData = AskManager.getFrequentQuestions(Preferences.getToken());
                freQustionList = gson.fromJson(responseData, new TypeToken<List<RudderHelp>>() {
                }.getType());
                responseData = AskManager.getMyQuestions(Preferences.getToken());
                myQustionList = gson.fromJson(responseData, new TypeToken<List<RudderHelp>>() {
                }.getType());
                handler.sendEmptyMessage(GET_DATA_SUCCESS);
            }
        }.start();
    }

    private void showAskDialog() {
        // The dialog and its views are inflated once and kept; later calls reuse them, so the view
        // fields stay valid for onSubmitClick.
        if (askDialog == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_contact_changegroup, null);
            btn_ask = (Button) view.findViewById(R.id.btn_change);
            btn_ask.setText("完成");
            btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
            et_text = (EditText) view.findViewById(R.id.et_text);
            tv_title = (TextView) view.findViewById(R.id.title);

            askDialog = new AlertDialog.Builder(this).create();
            // The extra arguments set the view spacing inside the dialog: -10 on the left and 0 at
            // the top, right and bottom.
            askDialog.setView(view, -10, 0, 0, 0);
        }
    }

    public void onSubmitClick(View v) {
        showAskDialog();
        et_text.setHint("");
        tv_title.setText("提问");
        // Listeners are set again on every open, and each one replaces the previous listener on
        // the reused button, so only one submit handler is active.
        btn_ask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askDialog.dismiss();
                new Thread() {
                    @Override
                    public void run() {
                        // The typed text is read on the worker thread after the dialog is
                        // dismissed; only the string 200 counts as success, and any other code or
                        // null reports failure.
                        String responseCode = AskManager.sendQuestion(Preferences.getToken(), et_text.getText().toString(), String.valueOf(0));
                        if ("200".equals(responseCode)) {
                            // On success the user's list is fetched again, so the new question
                            // appears as the server returns it rather than being added locally.
                            String responseData = AskManager.getMyQuestions(Preferences.getToken());
                            myQustionList = gson.fromJson(responseData, new TypeToken<List<RudderHelp>>() {
                            }.getType());
                            handler.sendEmptyMessage(SUBMIT_QUS_SUCCESS);
                        } else {
                            handler.sendEmptyMessage(SUBMIT_QUS_FAILED);
                        }
                    }
                }.start();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askDialog.dismiss();

            }
        });
        askDialog.show();
        // Clears any text left from the previous question, since the dialog views are reused.
        et_text.setText("");
    }

    public void moreFreQuestion(View v) {
        Intent intent = new Intent(this, AskMoreActivity.class);
        // Passes the whole list; it is null if loading has not finished, and Gson builds an
        // ArrayList for a List type, which satisfies the cast.
        intent.putExtra("moreList", (Serializable) freQustionList);
        startActivity(intent);
    }

    public void moreMyQuestion(View v) {
        Intent intent = new Intent(this, AskMoreActivity.class);
        intent.putExtra("moreList", (Serializable) myQustionList);
        startActivity(intent);
    }

    public void onBackClick(View v) {
        super.onBackPressed();
    }

}
