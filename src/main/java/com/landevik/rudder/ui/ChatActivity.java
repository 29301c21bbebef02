/*
 * Chat screen for one contact, whose details arrive as an intent extra and are kept in the static
 * chatUser field that the other methods read. Past messages for that contact are loaded from
 * ChatProvider by an AsyncQueryHandler into a ChatAdapter. New messages come from the input box,
 * an album pick, a camera shot or the encode screen, and all are handed to messageService. Picked
 * and captured images are shrunk by compressImage into a timestamped JPEG and sent only after the
 * user confirms a dialog. After each send, forRefresh waits on a background thread and then asks
 * mHandler to redraw the list on the main thread, while a broadcast receiver live between onStart
 * and onStop closes the screen when a friend deletion is reported.
 */
package com.landevik.rudder.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landevik.messaging.entity.IMMessage;
import com.landevik.rudder.R;
import com.landevik.rudder.adapter.ChatAdapter;
import com.landevik.rudder.app.RudderApp;
import com.landevik.rudder.database.ChatProvider;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.rudder.phixin.EncodeActivity;
import com.landevik.util.ImageUtil;
import com.landevik.util.SdcardUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * 聊天页面
 * <p/>
 * 需求包含聊天页面复制、从相册选择、拍一张
 */
public class ChatActivity extends BaseActivity {
    /**
     * Columns read from ChatProvider; the same array is both the query projection and the column
     * list given to ChatAdapter, so the two stay in step.
     */
    private static final String[] PROJECTION_FROM = new String[]{
            "_id",
            "date",
            "from_me",
            "user_id",
            "content",
            "type",
            "status"
    };
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * album, camera and encode results apart.
     */
    public static final int REQUEST_ALBUM = 1;
    public static final int REQUEST_PHOTO = 2;
    public final static int REQUEST_ENCODE = 3;
    public static final String ENCODE_TEXT = "encode_text";
    /**
     * Static, so it holds the contact of the most recently created chat screen; onCreate must set
     * it before initView and initData read it.
     */
    public static ContactInformation chatUser;

    /**
     * Created on the main thread, so handleMessage runs there; code 0, posted by forRefresh, is
     * the only case handled and redraws the list.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    chatAdapter.notifyDataSetChanged();
                    break;

            }
        }
    };


    private ListView listView;
    private ChatAdapter chatAdapter;
    private Button sendBtn;
    private EditText inputText;
    private Button btnAddMore, btnEncryption;
    private RelativeLayout chatMoreLayout;
    private boolean isReadyToSend;//是否准备好发送
    private String chatObjHead;
    private String imageDir; // 图片目录
    private ArrayList<String> imageUrls; // 大图url组
    private PopupWindow copyPopup, picShowPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Must happen before initView and initData, which both dereference chatUser.
        chatUser = (ContactInformation) getIntent().getSerializableExtra("CHAT_USER_INFOR");
        initView();
        // initData uses listView and inputText found by initView, so this order matters.
        initData();
    }

    @Override
    protected void onStart() {
        // 注册广播接收器
        IntentFilter filter = new IntentFilter();
        // Registered here and removed in onStop; the two must stay paired, because unregistering a
        // receiver that is not registered throws.
        filter.addAction("friendIsDelete");
        registerReceiver(mReceiver, filter);
        super.onStart();
    }

    /**
     * 广播接收
     * 删除好友时，finish当前页面
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // The action alone is not enough: the screen closes only when the boolean extra of
                // the same name is true.
                boolean isSelect = intent.getBooleanExtra("friendIsDelete", false);
                if (isSelect) {
                    finish();
                }
            }
        }
    };


    @Override
    protected void onStop() {
        // 注销广播接收器
        unregisterReceiver(mReceiver);
        super.onStop();
    }

    /**
     * 从本地相册或拍照后返回到本界面的处理
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so no message is built.
        if (resultCode == Activity.RESULT_OK) {
            String imagePath = null;
            IMMessage message = new IMMessage();
            switch (requestCode) {
                case REQUEST_ALBUM:
                    Uri originalUri = data.getData();
                    String photoPath = getFilePathByUri(originalUri);
                    imagePath = compressImage(photoPath);
                    message.setType("11");
                    break;
                case REQUEST_PHOTO:
                    // Reads back the fixed file the camera was told to write in onPhotoClick.
                    imagePath = compressImage(imageDir + "takePhoto.jpg");
                    message.setType("11");
                    break;
                case REQUEST_ENCODE:
                    // The encode screen returns a file path in the encode_file extra, which is
                    // sent as-is without compression.
                    imagePath = data.getStringExtra("encode_file");
                    inputText.setText("");
                    message.setType("14");
                    break;
                default:
                    break;
            }
            // A null or empty path, from an unknown request code, a failed compression or a
            // missing extra, skips sending entirely.
            if (!TextUtils.isEmpty(imagePath)) {
                message.setContent(imagePath);
                message.setCreatetime(new Date());
                message.setUserId(chatUser.getId());
                message.setFromMe(true);
                // String concatenation, not addition: with a clock of 1000 ms and a random draw of
                // 37 the id is "2000" followed by "37", giving "200037".
                message.setMessageId("" + System.currentTimeMillis() * 2 + (new Random().nextInt(10000)));
                // Final copy so the dialog listener can capture it; nothing is sent until the user
                // confirms.
                final IMMessage temp = message;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("确认发送吗？");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        messageService.sendMessage(temp);
                        forRefresh();
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        }
    }

    /**
     * 点击返回事件
     *
     * @param view
     */
    public void onBackClick(View view) {
        onBackPressed();
    }

    public void onPhotoClick(View view) {
        chatMoreLayout.setVisibility(View.GONE);
        // Capture starts only when getSdcardState() returns something other than 1; otherwise the
        // panel just closes.
        if (SdcardUtil.getSdcardState() != 1) {
            // Every capture writes to this one file, overwriting the previous shot, and the
            // REQUEST_PHOTO branch reads it back from the same path.
            String path = imageDir + "takePhoto.jpg";
            File tempFile = new File(path);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = Uri.fromFile(tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, REQUEST_PHOTO);
        }
    }

    /**
     * 显示大图的PopupWindow
     *
     * @param path
     */
    private void initHeadShowPopupWindow(String path) {
        View popupView = getLayoutInflater().inflate(R.layout.popup_photo_show, null);
        // Full-width popup showing the image at path; tapping the image closes it.
        picShowPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        picShowPopup.setFocusable(true);
        ImageView head = (ImageView) popupView.findViewById(R.id.head_show);
        head.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (picShowPopup != null && picShowPopup.isShowing()) {
                    picShowPopup.dismiss();
                }
            }
        });
        UniversalImageLoadTool.disPlay(path, head, this);

        // 控制popupwindow点击屏幕其他地方消失
        picShowPopup.setOutsideTouchable(true);
        // 设置popupwindow的背景色
        picShowPopup.setBackgroundDrawable(new BitmapDrawable(getResources()));

        // Sets the window alpha back to 1 whenever the popup closes.
        picShowPopup.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // 界面恢复
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    public void onAlbumClick(View view) {
        chatMoreLayout.setVisibility(View.GONE);
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // Restricts the picker to images on external storage; the chosen item's Uri comes back to
        // onActivityResult as REQUEST_ALBUM.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * 暴露出对外的服务
     */
    public void sendMessage(IMMessage message) {
        // Same send-then-delayed-refresh path used by the screen's own buttons, for callers
        // outside this activity.
        messageService.sendMessage(message);
        forRefresh();
    }

    public void onDetailClick(View view) {
        Intent i = new Intent(this, UserInfoActivity.class);
        i.putExtra("userinfo", chatUser);
        startActivity(i);
    }

    public void onSendClick(View view) {
        // Set by the text watcher, so an empty box sends nothing; whitespace alone still counts as
        // content.
        if (isReadyToSend) {
            String content = inputText.getEditableText().toString();
            IMMessage message = new IMMessage();
            message.setContent(content);
            message.setCreatetime(new Date());
            message.setUserId(chatUser.getId());
            message.setType("10");
            message.setFromMe(true);
            message.setMessageId("" + System.currentTimeMillis() * 2 + (new Random().nextInt(10000)));
            messageService.sendMessage(message);
            // Clearing the box fires the watcher again, which resets isReadyToSend to false and
            // hides the more panel.
            inputText.setText("");
            forRefresh();
        }
    }

    /**
     * 发送内容后延时刷新列表
     */
    private void forRefresh() {
        // The redraw waits 25000 ms on a separate thread; notifyDataSetChanged must run on the
        // main thread, so this thread only posts code 0 to mHandler. Each send starts its own
        // thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(25000);
                    mHandler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void initView() {
        imageUrls = new ArrayList<String>();
        ((TextView) findViewById(R.id.chat_title_text)).setText(chatUser.getShowname());
        listView = (ListView) findViewById(R.id.lv_chat);
        inputText = (EditText) findViewById(R.id.chat_text_message);
        sendBtn = (Button) findViewById(R.id.chat_send);
        chatMoreLayout = (RelativeLayout) findViewById(R.id.chat_more);
        chatMoreLayout.setVisibility(View.GONE);
        //点击加号，弹出
        btnAddMore = (Button) findViewById(R.id.btn_chat_add_more);
        //加密按钮
        btnEncryption = (Button) findViewById(R.id.btn_chat_encryption);
        btnAddMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the more panel between shown and hidden.
                if (chatMoreLayout.getVisibility() == View.GONE) {
                    chatMoreLayout.setVisibility(View.VISIBLE);
                } else {
                    chatMoreLayout.setVisibility(View.GONE);
                }
            }
        });
        //打开加密界面，等待返回结果
        btnEncryption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent encodeIntent = new Intent(ChatActivity.this, EncodeActivity.class);
                // The result returns through onActivityResult as REQUEST_ENCODE.
                startActivityForResult(encodeIntent,REQUEST_ENCODE);
            }
        });
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // Any edit, including the programmatic clears after sending, hides the more panel.
                chatMoreLayout.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    isReadyToSend = true;
                } else {
                    isReadyToSend = false;
                }
            }
        });
    }

    private void initData() {
        // Camera captures and compressed images both live under this directory; generateFileName
        // builds the same path separately.
        imageDir = RudderApp.getAppContext().getExternalFilesDir(null) + "/MessageImage/";
        if (!new File(imageDir).exists()) {
            // If the directory cannot be created the method returns here, before the query and the
            // list listeners are set up.
            if (!new File(imageDir).mkdirs()) {
                return;
            }
        }
        isReadyToSend = false;
        // Selects this contact's messages of types 10 to 14; the user id is concatenated straight
        // into the selection text.
        String strChatSQL = "(user_id = " + chatUser.getId() + ")"
                + "AND(type = 10"
                + " OR type = 11"
                + " OR type = 12"
                + " OR type = 14"
                + " OR type = 13"
                + ")";
        final AsyncQueryHandler asyncQuery = new AsyncQueryHandler(getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                // Runs on the main thread once the query finishes; chatAdapter is built only here,
                // so it stays null until the query returns.
                chatAdapter = new ChatAdapter(ChatActivity.this, chatUser.getPortrait(), chatUser.getNickname(), cursor,
                        PROJECTION_FROM, messageService);
                listView.setAdapter(chatAdapter);
                listView.setFocusable(false);
                // Scrolls to the last row so the newest message is visible; with 10 rows this
                // selects position 9.
                listView.setSelection(chatAdapter.getCount() - 1);
            }
        };
        //操作query对象
        asyncQuery.startQuery(0, null, ChatProvider.CONTENT_URI, PROJECTION_FROM, strChatSQL, null, null);

        //长按复制文本
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final IMMessage message = chatAdapter.getMessage(position);
                //文字信息
                if (message.getType().equals("10")) {
                    initTextCopyPopupWindow(view);
                    // Anchored to the pressed row, shifted right by half its width and up 180
                    // pixels.
                    copyPopup.showAsDropDown(view, view.getWidth()/2, -180);// 通过偏移量调节位置
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        //点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final IMMessage message = chatAdapter.getMessage(position);
                switch (message.getType()) {
                    case "11":
                        break;
                    default:
                        break;
                }
            }
        });
    }


    private String getFilePathByUri(Uri mUri) {
        String path = null;
        String scheme = mUri.getScheme();
        // File Uris already carry the path; any other scheme is resolved through the content
        // resolver.
        if (scheme.equals("file")) {
            path = mUri.getPath();
        } else {
            ContentResolver contentResolver = getContentResolver();// 获取contentResolver对象
            Cursor cursor = contentResolver.query(mUri, null, null, null, null);// 获取指定的数据集
            cursor.moveToFirst();//指向第一条记录
            // The file path is read from the DATA column.
            path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            cursor.close();
        }
        return path;
    }

    /**
     * 生成压缩图片的保存路径，以时间戳命名
     */
    protected String generateFileName() {

        // Second precision: two compressions in the same second get the same name, and the later
        // one overwrites the earlier file.
        SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy_MM_dd_HH_mm_ss");

        String str_time = dateFormat.format(new Date());
        return getApplicationContext().getExternalFilesDir(null) + "/MessageImage/IMG_" + str_time + ".jpg";
    }


    protected String compressImage(String filePath) {
        //判断是否旋转
        boolean isRotate = ImageUtil.isImageRotated(filePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 设置为true,不加载到内存,仅返回宽高在options中
        options.inJustDecodeBounds = true;
        // 此时返回的bmp为null
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;
        //按比例缩减
        int desiredWidth = 200;
        int desiredHeight = 200;

        // 计算图片缩小比例
        int reductionRatio = 1;

        // The ratio comes from the longer side against the 200 px target; the division is integer,
        // so 900x600 gives 900/200 = 4, and 4 + 0.5 is cast back to 4.
        if (originalWidth >= originalHeight && originalWidth > desiredWidth) {
            reductionRatio = (int) ((originalWidth / desiredWidth) + 0.5);
        } else if (originalWidth < originalHeight && originalHeight > desiredHeight) {
            reductionRatio = (int) ((originalHeight / desiredHeight) + 0.5);
        }

        if (reductionRatio < 1) {
            reductionRatio = 1;
        }
        // BitmapFactory rounds the sample size down to a power of two, so a 3000x2000 photo (ratio
        // 15) decodes at 1/8, about 375x250.
        options.inSampleSize = reductionRatio;

        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (isRotate) {
            bitmap = ImageUtil.rotateBitmap(bitmap);
        }
        // A null bitmap, for example when the file is not a decodable image, makes the method
        // return null, which onActivityResult treats as nothing to send.
        if (bitmap == null) {
            filePath = null;
        } else {

            FileOutputStream stream = null;
            try {
                // The compressed copy goes to a new timestamped file, so the source picture is
                // left untouched.
                filePath = generateFileName();
                File tempbitmapFile = new File(filePath);
                stream = new FileOutputStream(tempbitmapFile);
                // 将Bitmap压缩成JPG进行输出
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A file that cannot be opened for writing also yields null.
                filePath = null;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        return filePath;
    }


    /**
     * 文本复制PopupWindow
     */
    private void initTextCopyPopupWindow(final View view) {
        View popupView = getLayoutInflater().inflate(R.layout.copy_text, null);
        // Rebuilt on every long press; the copyPopup field holds the latest one, which the copy
        // handler dismisses.
        copyPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tv_copy = (TextView) popupView.findViewById(R.id.tv_copy);

        tv_copy.setVisibility(View.VISIBLE);
        // 复制功能
        tv_copy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //创建剪切板管理器
                String strCopy = ((TextView) view.findViewById(R.id.chat_dialog_text)).getText().toString();
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(strCopy.trim());
                copyPopup.dismiss();
            }
        });

        // Focusable and outside-touchable with a background drawable, so a tap outside or the back
        // key closes the popup.
        copyPopup.setFocusable(true);
        // 控制popupwindow点击屏幕其他地方消失
        copyPopup.setOutsideTouchable(true);
        // 设置popupwindow的背景色
        copyPopup.setBackgroundDrawable(new BitmapDrawable(getResources()));

        // Resets window alpha to 1 on close, the same restore the image popup uses.
        copyPopup.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // 界面恢复
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);

            }
        });

    }
}
