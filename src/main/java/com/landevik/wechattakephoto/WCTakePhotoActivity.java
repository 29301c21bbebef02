package com.landevik.wechattakephoto;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landevik.rudder.entity.ImageItem;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.util.LogUtil;
import com.landevik.util.ToastUtil;
import com.landevik.wechattakephoto.manager.ImageTaker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片：列出本机图片，勾选后返回本地路径列表（结果键"respKey"）。
 * extras: selectType -2 单选并按cropWidth×cropHeight裁剪，-1 单选，大于0 最多可选张数（默认9）。
 */
public class WCTakePhotoActivity extends Activity {

	public static final String RESP_KEY = "respKey";

	private int selectType;
	private int cropWidth;
	private int cropHeight;
	private final List<ImageItem> images = new ArrayList<ImageItem>();
	private final ArrayList<String> selected = new ArrayList<String>();
	private Button btnDone;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		selectType = intent.getIntExtra("selectType", 9);
		if (selectType == 0) {
			selectType = 9;
		}
		cropWidth = intent.getIntExtra("cropWidth", 0);
		cropHeight = intent.getIntExtra("cropHeight", 0);
		loadImages();
		initView();
	}

	private boolean isSingle() {
		return selectType < 0;
	}

	private void initView() {
		float density = getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout title = new LinearLayout(this);
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setBackgroundColor(0xff393a3f);
		int pad = (int) (8 * density);
		title.setPadding(pad, pad, pad, pad);
		Button btnBack = new Button(this);
		btnBack.setText("返回");
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		title.addView(btnBack);
		TextView tvTitle = new TextView(this);
		tvTitle.setText(images.isEmpty() ? "没有找到图片" : "选择图片");
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setTextSize(18);
		tvTitle.setGravity(Gravity.CENTER);
		title.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		btnDone = new Button(this);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
		btnDone.setVisibility(isSingle() ? View.GONE : View.VISIBLE);
		title.addView(btnDone);
		root.addView(title);
		updateDone();

		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setHorizontalSpacing((int) (2 * density));
		grid.setVerticalSpacing((int) (2 * density));
		final int cellSize = (int) (110 * density);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public Object getItem(int position) {
				return images.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				FrameLayout cell = (FrameLayout) convertView;
				if (cell == null) {
					cell = new FrameLayout(WCTakePhotoActivity.this);
					cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
					ImageView iv = new ImageView(WCTakePhotoActivity.this);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					iv.setBackgroundColor(Color.LTGRAY);
					cell.addView(iv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
					CheckBox cb = new CheckBox(WCTakePhotoActivity.this);
					cb.setClickable(false);
					cb.setFocusable(false);
					cell.addView(cb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
				}
				ImageItem item = images.get(position);
				UniversalImageLoadTool.disPlay(item.imagePath, (ImageView) cell.getChildAt(0), WCTakePhotoActivity.this);
				CheckBox cb = (CheckBox) cell.getChildAt(1);
				cb.setVisibility(isSingle() ? View.GONE : View.VISIBLE);
				cb.setChecked(item.isSelected);
				return cell;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(images.get(position));
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	private void toggle(ImageItem item) {
		if (isSingle()) {
			selected.clear();
			selected.add(item.imagePath);
			finishWithResult();
			return;
		}
		if (item.isSelected) {
			item.isSelected = false;
			selected.remove(item.imagePath);
		} else if (selected.size() >= selectType) {
			ToastUtil.showShort(this, "最多选择" + selectType + "张图片");
			return;
		} else {
			item.isSelected = true;
			selected.add(item.imagePath);
		}
		updateDone();
		adapter.notifyDataSetChanged();
	}

	private void updateDone() {
		btnDone.setText("完成(" + selected.size() + "/" + selectType + ")");
	}

	private void finishWithResult() {
		if (selected.isEmpty()) {
			ToastUtil.showShort(this, "请选择图片");
			return;
		}
		ArrayList<String> paths = selected;
		if (selectType == -2 && cropWidth > 0 && cropHeight > 0) {
			String cropped = crop(selected.get(0));
			if (cropped == null) {
				ToastUtil.showShort(this, "图片读取失败");
				return;
			}
			paths = new ArrayList<String>();
			paths.add(cropped);
		}
		setResult(RESULT_OK, new Intent().putStringArrayListExtra(RESP_KEY, paths));
		finish();
	}

	/**
	 * 从中间裁出cropWidth:cropHeight的区域并缩放到该大小，存入临时目录，返回新文件路径。
	 */
	private String crop(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= cropWidth && opts.outHeight / (sample * 2) >= cropHeight) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap src = BitmapFactory.decodeFile(path, opts);
		if (src == null) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		int cw = w;
		int ch = w * cropHeight / cropWidth;
		if (ch > h) {
			ch = h;
			cw = h * cropWidth / cropHeight;
		}
		Bitmap part = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
		Bitmap out = Bitmap.createScaledBitmap(part, cropWidth, cropHeight, true);
		File file = new File(ImageTaker.INSTANCE.getTempDir(), "crop_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			return file.getAbsolutePath();
		} catch (Exception e) {
			LogUtil.e(WCTakePhotoActivity.class, "crop failed: " + e.toString());
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 先查媒体库；媒体库没有图片时扫描外部存储。
	 */
	private void loadImages() {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(1);
				if (path != null && new File(path).exists()) {
					addImage(cursor.getString(0), path);
				}
			}
		} catch (Exception e) {
			LogUtil.e(WCTakePhotoActivity.class, "query images failed: " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (images.isEmpty()) {
			scan(Environment.getExternalStorageDirectory(), 0);
		}
	}

	private void scan(File dir, int depth) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null || depth > 4) {
			return;
		}
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				if (!name.startsWith(".")) {
					scan(file, depth + 1);
				}
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				addImage(null, file.getAbsolutePath());
			}
		}
	}

	private void addImage(String id, String path) {
		ImageItem item = new ImageItem();
		item.imageId = id;
		item.imagePath = path;
		images.add(item);
	}
}
