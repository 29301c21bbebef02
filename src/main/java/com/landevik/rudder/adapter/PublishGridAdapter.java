package com.landevik.rudder.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.rudder.entity.Bimp;
import com.landevik.rudder.entity.PublishCircles;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.wechattakephoto.WCTakePhotoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布界面的图片网格：已选图片加一个"添加"格（未满maxCount时）。
 * 添加格以请求码17打开WCTakePhotoActivity，宿主在onActivityResult中把"respKey"的路径addData进来。
 * 已选图片的路径同步到Bimp.bmpPath。
 */
public class PublishGridAdapter extends BaseAdapter {

	public static final int REQUEST_TAKE_PHOTO = 17;

	public interface OnItemClickListener {
		void onItemClick(List<PublishCircles> data, int position);
	}

	public interface OnItemLongClickListener {
		void onItemLongClick(List<PublishCircles> data, int position);
	}

	private Activity activity;
	private List<PublishCircles> data;
	private int maxCount;
	private OnItemClickListener onItemClickListener;
	private OnItemLongClickListener onItemLongClickListener;

	public PublishGridAdapter(Activity activity, List<PublishCircles> data, int maxCount) {
		this.activity = activity;
		this.data = data;
		this.maxCount = maxCount;
		syncBimp();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		onItemLongClickListener = listener;
	}

	public void addData(List<PublishCircles> list) {
		for (PublishCircles item : list) {
			if (data.size() < maxCount) {
				data.add(item);
			}
		}
		syncBimp();
		notifyDataSetChanged();
	}

	public void removeData(int position) {
		data.remove(position);
		syncBimp();
		notifyDataSetChanged();
	}

	public List<String> getUrlList() {
		List<String> urls = new ArrayList<String>();
		for (PublishCircles item : data) {
			urls.add(item.getUrl());
		}
		return urls;
	}

	public List<PublishCircles> getUrlAndTypeList() {
		return data;
	}

	private void syncBimp() {
		Bimp.bmpPath.clear();
		Bimp.bmpPath.addAll(getUrlList());
	}

	@Override
	public int getCount() {
		return data.size() < maxCount ? data.size() + 1 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return position < data.size() ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < data.size() ? 0 : 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int size = (int) (80 * activity.getResources().getDisplayMetrics().density);
		if (position >= data.size()) {
			TextView add = (TextView) convertView;
			if (add == null) {
				add = new TextView(activity);
				add.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
				add.setGravity(Gravity.CENTER);
				add.setText("＋\n添加图片");
				add.setTextColor(Color.DKGRAY);
				add.setBackgroundColor(0xffe0e0e0);
			}
			add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, WCTakePhotoActivity.class);
					intent.putExtra("selectType", maxCount - data.size());
					activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
				}
			});
			return add;
		}
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(activity);
			imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setBackgroundColor(Color.LTGRAY);
		}
		UniversalImageLoadTool.disPlay(data.get(position).getUrl(), imageView, activity);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(data, position);
				}
			}
		});
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (onItemLongClickListener != null) {
					onItemLongClickListener.onItemLongClick(data, position);
				}
				return true;
			}
		});
		return imageView;
	}
}
