package com.landevik.rudder.phixin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.messaging.entity.IMImage;
import com.landevik.rudder.R;
import com.landevik.rudder.ui.BaseActivity;
import com.landevik.util.LogUtil;
import com.landevik.util.ToastUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

/**
 * 负责秘信的发送端：选择载体图片，输入秘密文字，在图片上点出图案作为密码。
 * 返回"encode_file"：含picPath、password、content的JSON，由DecodeActivity按同样的4x4图案校验。
 */
public class EncodeActivity extends BaseActivity {

	private static final int REQUEST_ALBUM = 1;
	private static final int RANDOM_PIC_COUNT = 5;

	private ImageView showView;
	private TextView tipText;
	private EditText secretText;
	private Bitmap image;
	private StringBuffer pwdString = new StringBuffer();
	private int randomIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_encode);
		showView = (ImageView) findViewById(R.id.encode_showview);
		tipText = (TextView) findViewById(R.id.encode_tiptext);
		secretText = (EditText) findViewById(R.id.encode_secret_text);

		// 与DecodeActivity相同：图片按4x4划分，点击的格子编号转为'a'起的字符
		showView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN && image != null) {
					int touchIndex = (int) (event.getX() / ((showView.getWidth() + 0.00) / 4))
							+ (int) (event.getY() / ((showView.getHeight() + 0.00) / 4)) * 4;
					pwdString.append((char) (touchIndex + 'a'));
					showTip();
				}
				return true;
			}
		});
		onChangePicClick(null);
	}

	@Override
	protected void onDestroy() {
		if (image != null && !image.isRecycled()) {
			image.recycle();
			image = null;
		}
		super.onDestroy();
	}

	/**
	 * 换一张随机载体图片（MainActivity复制到randomPic目录的1.jpg~5.jpg）
	 */
	public void onChangePicClick(View v) {
		for (int i = 0; i < RANDOM_PIC_COUNT; i++) {
			randomIndex = randomIndex % RANDOM_PIC_COUNT + 1;
			String path = getFilesDir() + "/randomPic/" + randomIndex + ".jpg";
			if (new File(path).exists() && setImage(BitmapFactory.decodeFile(path, sampleOptions(path)))) {
				return;
			}
		}
		showTip();
	}

	public void onAlbumClick(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, REQUEST_ALBUM);
	}

	public void onClearClick(View v) {
		pwdString = new StringBuffer();
		showTip();
	}

	public void onBackClick(View v) {
		onBackPressed();
	}

	/**
	 * 保存载体图片（附加加密内容）并返回秘信内容
	 */
	public void onEncodeClick(View v) {
		String content = secretText.getText().toString();
		if (image == null) {
			ToastUtil.showShort(this, "请先选择图片");
			return;
		}
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showShort(this, "请输入秘密内容");
			return;
		}
		if (pwdString.length() == 0) {
			ToastUtil.showShort(this, "请在图片上点击设置图案");
			return;
		}
		String password = pwdString.toString();
		File dir = new File(getExternalFilesDir(null) + "/PWDImage/");
		dir.mkdirs();
		IMImage encodedImage = new IMImage(dir + "/" + System.currentTimeMillis() + ".jpg", image);
		if (!encodedImage.encrypt(content.getBytes(), password) || !encodedImage.saveToFile()) {
			ToastUtil.showShort(this, "生成秘信失败");
			return;
		}
		Map<String, String> map = encodedImage.encrypt(content, password);
		map.put("picPath", encodedImage.getImageName());
		LogUtil.i(EncodeActivity.class, "encode file: " + encodedImage.getImageName());
		setResult(RESULT_OK, new Intent().putExtra("encode_file", new Gson().toJson(map)));
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null && data.getData() != null) {
			if (!setImage(decodeUri(data.getData()))) {
				ToastUtil.showShort(this, "读取图片失败");
			}
		}
	}

	private boolean setImage(Bitmap bitmap) {
		if (bitmap == null) {
			return false;
		}
		if (image != null && !image.isRecycled()) {
			showView.setImageBitmap(null);
			image.recycle();
		}
		image = bitmap;
		showView.setImageBitmap(image);
		pwdString = new StringBuffer();
		showTip();
		return true;
	}

	private void showTip() {
		if (image == null) {
			tipText.setText("请从相册选择一张图片");
		} else if (pwdString.length() == 0) {
			tipText.setText("在图片上依次点击，设置查看图案");
		} else {
			tipText.setText("已点击" + pwdString.length() + "次");
		}
	}

	// 载体图片缩小到约800像素以内
	private BitmapFactory.Options sampleOptions(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		return sampleSize(opts);
	}

	private BitmapFactory.Options sampleSize(BitmapFactory.Options opts) {
		int be = Math.max(opts.outWidth, opts.outHeight) / 800;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = be < 1 ? 1 : be;
		return opts;
	}

	private Bitmap decodeUri(Uri uri) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, sampleSize(opts));
			in.close();
			return bitmap;
		} catch (Exception e) {
			LogUtil.e(EncodeActivity.class, "decode image failed: " + e);
			return null;
		}
	}
}
