/*
 * Supplies one list row per CollectionMedia entry, showing its name, brief, creation time and
 * cover image. The list given to the constructor is kept as is and read again on every getView
 * call.
 */
package com.landevik.rudder.adapter;

import android.content.Context;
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

public class MediaInfoAdapter extends BaseAdapter{
	private LayoutInflater inflater = null;
	private Context context=null;
	/**
	 * It may be null, which getCount reports as an empty list. getItem and getView index it
	 * without a check.
	 */
	ArrayList<CollectionMedia> MediaMessages=null;
	public MediaInfoAdapter(Context context, ArrayList<CollectionMedia> inputMediaMessages)
	{
		this.context=context;
		this.inflater = LayoutInflater.from(context);
		this.MediaMessages=inputMediaMessages;
		
	}
	@Override
	public int getCount() {
		if(null!=MediaMessages)
			return MediaMessages.size();
		return 0;
	}

	@Override
	public Object getItem(int arg0) {
		return MediaMessages.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The row position serves as its id, so ids follow positions.
		return arg0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// A new row is inflated on each call and contentView is ignored, so no text or image from
		// an earlier row carries over.
		RelativeLayout layout=(RelativeLayout)inflater.inflate(R.layout.item_mediainfo,null);
		
		final int curPosition=position;
		TextView tvName = (TextView) layout.findViewById(R.id.media_name);
		TextView tvContent = (TextView) layout.findViewById(R.id.media_Brief);
		tvName.setText(MediaMessages.get(curPosition).getMediaName());
		tvContent.setText(MediaMessages.get(curPosition).getMediaBrief());
		TextView tvTime = (TextView) layout.findViewById(R.id.media_time);
		tvTime.setText(MediaMessages.get(curPosition).getCreateTime());
		
		ImageView coverpic = (ImageView) layout.findViewById(R.id.media_cover);
		// An empty cover leaves the fresh ImageView as the layout defines it. Otherwise the image
		// loads asynchronously with memory and disk caching, and falls back to the launcher icon
		// on failure or an empty URI.
		if(!TextUtils.isEmpty(MediaMessages.get(curPosition).getCover())) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
			ImageLoader.getInstance().displayImage(MediaMessages.get(curPosition).getCover(), coverpic, options);
		}
		

		return layout;
	}

}
