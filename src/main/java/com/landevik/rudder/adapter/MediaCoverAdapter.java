/*
 * Shows course media as cover cards filtered by category and reports cover taps to the caller. The
 * constructor copies the matching items into the adapter's own list once. Each tap on a cover
 * sends a message with what 0x1234 and the item's id in arg1 to the Handler the caller passed in.
 */
package com.landevik.rudder.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.entity.CollectionMedia;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MediaCoverAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Context context = null;
	private int count = 0;
	private int curPosition=0;
	Handler curmessageHandler = null;
	/**
	 * Filled once in the constructor. It holds the same CollectionMedia objects as the caller's
	 * list but is a separate list, so adding to or removing from the caller's list does not change
	 * the adapter.
	 */
	ArrayList<CollectionMedia> MediaMessages = null;

	public MediaCoverAdapter(Context context, ArrayList<CollectionMedia> mediaMessages,
			Handler messageHandler, String categoryName) {

		this.context = context;
		inflater = LayoutInflater.from(context);
		this.curmessageHandler = messageHandler;

		// 根据categoryName过滤出相关数据
		MediaMessages = new ArrayList<CollectionMedia>();
		// Items whose category equals categoryName are kept in their original order.
		for(int i=0;i<mediaMessages.size();i++) {
			if(categoryName == "" || categoryName.equals(mediaMessages.get(i).getCategory())) {
				MediaMessages.add(mediaMessages.get(i));
			}
		}
	}

	@Override
	public int getCount() {
		return MediaMessages != null ? MediaMessages.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return MediaMessages.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int index = position;
		// A new row is inflated on each call without reusing convertView.
		RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(
				R.layout.item_class_program, null);
		TextView className = (TextView) relativeLayout
				.findViewById(R.id.class_name);
		className.setText(MediaMessages.get(index).getMediaName());

		TextView classTeacher = (TextView) relativeLayout
				.findViewById(R.id.class_teacher);
		classTeacher.setText(MediaMessages.get(index).getCreateName());

		ImageView coverpic = (ImageView) relativeLayout
				.findViewById(R.id.class_coverimg);
		// The cover loads only when a URL is present, with bg_video shown on failure and the image
		// cached in memory and on disk.
		if (!TextUtils.isEmpty(MediaMessages.get(index).getCover())) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.bg_video)
					.showImageOnFail(R.drawable.bg_video).cacheInMemory(true)
					.cacheOnDisk(true).build();
			ImageLoader.getInstance().displayImage(
					MediaMessages.get(index).getCover(),
					coverpic, options);
		}
		coverpic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("tester mediacover clicked="+MediaMessages.get(index).getId());
				Message msg = new Message();
				// The message holds only this code and the item id, so nothing else about the item
				// reaches the handler.
				msg.what = 0x1234;
				msg.arg1 = MediaMessages.get(index).getId();
	    		curmessageHandler.sendMessage(msg);

			}

		});


		return relativeLayout;
	}
}
