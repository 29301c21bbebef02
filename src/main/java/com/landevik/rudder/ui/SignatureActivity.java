/*
 * Shows the user's stored signature image and lets them draw and upload a new one. An
 * "iv_is_visible" flag in Preferences records whether the stored image or the drawing view is
 * showing: onResume resets it to "yes" and shows the image, and the clean button clears the
 * drawing, shows it and sets the flag to "no". Saving with "yes" just closes the screen. With
 * "no", it writes the drawing to a PNG, uploads it on a worker thread and, on success, stores the
 * returned path as the user's signature. The handler then closes the progress dialog, shows a
 * toast and finishes with RESULT_OK or RESULT_CANCELED.
 */
package com.landevik.rudder.ui;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.entity.RudderUser;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.rudder.manager.FileTransferManager;
import com.landevik.rudder.manager.UserManager;
import com.landevik.rudder.view.DrawView;
import com.landevik.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SignatureActivity extends BaseActivity {

    private DrawView drawView;
    private ImageView iv;
    private ProgressDialog pd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        drawView = (DrawView) findViewById(R.id.sign_view);
        iv = (ImageView) findViewById(R.id.iv);
        // The image URL comes from the signed-in user's info in the RudderSetting singleton, and
        // the logo is used as the placeholder.
        RudderUser userInfo = RudderSetting.getInstance().getUserInfo().getUser();
        UniversalImageLoadTool.disRoundedPlay(userInfo.getSignature(),
                iv, R.drawable.logoicon, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen starts from the stored image, so a drawing is only uploaded
        // after the clean button has been pressed again.
        drawView.setVisibility(View.GONE);
        iv.setVisibility(View.VISIBLE);
        Preferences.setIvState(this,"iv_is_visible","yes");
        RudderUser userInfo = RudderSetting.getInstance().getUserInfo().getUser();
        UniversalImageLoadTool.disRoundedPlay(userInfo.getSignature(),
                iv, R.drawable.logoicon, this);
    }

    // 保存
    public void onSaveClick(View view) {
        // The "null" string is returned when the flag was never set, and any value other than
        // "yes" leads to the upload path.
        String iv_is_visible = Preferences.getIvState(this,"iv_is_visible","null").toString();
        if("yes".equals(iv_is_visible)){
            drawView.setVisibility(View.GONE);
            iv.setVisibility(View.VISIBLE);
            finish();
        }else{
            drawView.setVisibility(View.VISIBLE);
            iv.setVisibility(View.GONE);
            // The dialog is cancelable, so the user may dismiss it before the upload ends, which
            // is why the handler checks isShowing first.
            pd = ProgressDialog.show(this, "上传", "上传中，请稍后...");
            pd.setCancelable(true);
            // The file goes in MessageImage under the app's external files directory, which mkdirs
            // creates if needed. The same fixed name, signature.png, is overwritten on every save.
            String appFolder = getApplicationContext().getExternalFilesDir(null) + "/MessageImage/";
            Bitmap bitmap = drawView.getCache();
            FileOutputStream fileOutputStream = null;
            new File(appFolder).mkdirs();
            try {
                fileOutputStream = new FileOutputStream(new File(appFolder + "signature.png"));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (fileOutputStream != null) {
                // The quality value has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                try {
                    fileOutputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The stream is closed here, before the upload thread reads the file.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            final List<String> imgUrlsLocal = new ArrayList<>();
            imgUrlsLocal.add(appFolder + "signature.png");
            new Thread() {
                @Override
                public void run() {
                    // The user's signature is set to the returned path and saved only when the
                    // upload returned a path; the message tells the handler which case
                    // occurred.
                    String path = FileTransferManager.Upload(Preferences.getToken(), imgUrlsLocal, false);
                    if (TextUtils.isEmpty(path)) {
                        handler.sendEmptyMessage(0);
                    } else {
                        RudderSetting.getInstance().getUserInfo().getUser().setSignature(path);
                        UserManager.saveUserInfo(Preferences.getToken(), RudderSetting.getInstance().getUserInfo().getUser());
                        handler.sendEmptyMessage(1);
                    }

                }
            }.start();
        }
    }
    // 取消
    public void onCancelClick(View view) {
        // Hides the image, then leaves without setting a result.
        iv.setVisibility(View.GONE);
        super.onBackPressed();
    }
    // 清空
    public void onCleanClick(View view) {
        drawView.clean();
        drawView.setVisibility(View.VISIBLE);
        iv.setVisibility(View.GONE);
        // Setting the flag to "no" makes the next save upload the drawing instead of just closing.
        Preferences.setIvState(this,"iv_is_visible","no");
    }

    public void signatureBackBtnOnClick(View v) {
        super.onBackPressed();
    }

    /**
     * The handler is created on the main thread, so it runs there and may finish the activity.
     * what 1 means the upload and save succeeded, and any other value is treated as failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (SignatureActivity.this.pd.isShowing()) {
                SignatureActivity.this.pd.dismiss();
            }
            if (msg.what == 1) {
                ToastUtil.showShort(SignatureActivity.this, "上传成功");
                setResult(-1);
                finish();
            } else {
                ToastUtil.showShort(SignatureActivity.this, "上传失败");
                setResult(0);
                finish();
            }
        }
    };

}
