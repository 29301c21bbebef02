package com.landevik.rudder.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.manager.SchoolAlbumManager;
import com.landevik.rudder.ui.ImagePagerActivity;
import com.landevik.util.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 校园相册：每行一个相册分类（album/getAlbumCategoryM 的 id、name），行内是该分类的照片
 * （album/getAlbumM 的 url），点击照片全屏浏览。数据在构造时于后台线程获取。
 */
public class SchoolAlbumListViewAdapter extends BaseAdapter {

	private static final int GET_ALBUM_SUCCESS = 1;

	private Context context;
	private List<String> categoryNames = new ArrayList<String>();
	private List<ArrayList<String>> categoryPhotos = new ArrayList<ArrayList<String>>();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageForEmptyUri(R.drawable.ic_launcher)
			.showImageOnFail(R.drawable.ic_launcher)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GET_ALBUM_SUCCESS) {
				Object[] result = (Object[]) msg.obj;
				categoryNames = (List<String>) result[0];
				categoryPhotos = (List<ArrayList<String>>) result[1];
				notifyDataSetChanged();
			}
		}
	};

	public SchoolAlbumListViewAdapter(Context context) {
		this.context = context;
		final int schoolId = RudderSetting.getInstance().getUserInfo().getSchool().getId();
		new Thread() {
			@Override
			public void run() {
				String token = Preferences.getToken();
				List<String> names = new ArrayList<String>();
				List<ArrayList<String>> photos = new ArrayList<ArrayList<String>>();
				try {
					JSONArray categories = new JSONArray(SchoolAlbumManager.getAlbumCategory(token, schoolId));
					for (int i = 0; i < categories.length(); i++) {
						JSONObject category = categories.getJSONObject(i);
						ArrayList<String> urls = new ArrayList<String>();
						JSONArray album = new JSONArray(SchoolAlbumManager.getAlbum(token, schoolId, category.getInt("id")));
						for (int j = 0; j < album.length(); j++) {
							urls.add(album.getJSONObject(j).getString("url"));
						}
						names.add(category.getString("name"));
						photos.add(urls);
					}
				} catch (Exception e) {
					LogUtil.e(SchoolAlbumListViewAdapter.class, "fail to load album:" + e.toString());
				}
				handler.sendMessage(handler.obtainMessage(GET_ALBUM_SUCCESS, new Object[] { names, photos }));
			}
		}.start();
	}

	@Override
	public int getCount() {
		return categoryNames.size();
	}

	@Override
	public Object getItem(int position) {
		return categoryPhotos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_school_album, null);
		}
		final ArrayList<String> urls = categoryPhotos.get(position);
		((TextView) convertView.findViewById(R.id.school_album_name)).setText(
				categoryNames.get(position) + "（" + urls.size() + "）");
		LinearLayout photoLayout = (LinearLayout) convertView.findViewById(R.id.school_album_photos);
		photoLayout.removeAllViews();
		int size = (int) (90 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < urls.size(); i++) {
			final int index = i;
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.rightMargin = size / 18;
			imageView.setLayoutParams(lp);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(urls.get(i), imageView, options);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ImagePagerActivity.class);
					intent.putExtra("image_urls", urls);
					intent.putExtra("image_index", index);
					context.startActivity(intent);
				}
			});
			photoLayout.addView(imageView);
		}
		return convertView;
	}
}
