/*
 * Binds a personal-space list of circle messages to rows, one row per CollectionCircleMessage,
 * showing a date header, likes, comments and either text with an image grid or a video/audio card.
 * getView fills a cached ViewHolder per row and wires click handlers. Background threads for media
 * lookups and server deletes hand results to mHandler, which runs on the thread that built the
 * adapter and so can start activities and rebind the popup's delete button. The delete popup is
 * built once in the constructor and shared by every row.
 */
package com.landevik.rudder.adapter;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.CollectionCircleMessage;
import com.landevik.rudder.entity.CollectionMedia;
import com.landevik.rudder.entity.CollectionUserAttention;
import com.landevik.rudder.entity.CollectionUserComment;
import com.landevik.rudder.entity.RudderMessage;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.entity.ShareMediaJSON;
import com.landevik.rudder.manager.CircleManager;
import com.landevik.rudder.manager.CollectionManager;
import com.landevik.rudder.ui.CourseActivity;
import com.landevik.rudder.ui.ImagePagerActivity;
import com.landevik.rudder.ui.PersonalSpaceActivity;
import com.landevik.rudder.view.NoScrollGridView;
import com.landevik.rudder.view.TextViewSpannableString;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalSpaceAdapter extends BaseAdapter {

	/**
	 * Host activity; used for inflation, starting activities and dimming its window while the
	 * popup shows.
	 */
	PersonalSpaceActivity mContext;
	/**
	 * Backing list read by getCount/getItem/getView; the delete button removes entries from it
	 * directly.
	 */
	public LinkedList<CollectionCircleMessage> collectionCircleMessages;
	public RudderMessage rudderMessage;
	/**
	 * Written by the handler's type-1 branch from the fetched JSON, then passed to CourseActivity
	 * as "course_content".
	 */
	private CollectionMedia mediaMessages;
	private static final int DELMESSAGE = 2;
	/**
	 * Not read by the media row click; its background thread keeps the result in a local variable
	 * of its own.
	 */
	
	private PopupWindow delCommentPopup;
	/**
	 * Delete button inside delCommentPopup; its click listener is replaced on each DELMESSAGE so
	 * it targets the row last tapped.
	 */
	private Button delButton;
	
	public PersonalSpaceAdapter(PersonalSpaceActivity context,
			LinkedList<CollectionCircleMessage> collectionCircleMessages) {
		mContext = context;
		this.collectionCircleMessages = collectionCircleMessages;
		// Must run here so delCommentPopup and delButton exist before any row's delete click or
		// DELMESSAGE uses them.
		initDelPopup();

	}

	/**
	 * Plain holder of month, day and text strings with getters and setters only.
	 */
	private class my_spaceItem {
		String month;
		public String getMonth() {
			return month;
		}

		public void setMonth(String month) {
			this.month = month;
		}

		public String getDay() {
			return day;
		}

		public void setDay(String day) {
			this.day = day;
		}

		public String getTextContent() {
			return textContent;
		}

		public void setTextContent(String textContent) {
			this.textContent = textContent;
		}

		String day;
		String textContent;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows instead of throwing.
		return collectionCircleMessages == null ? 0
				: collectionCircleMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return collectionCircleMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they shift when an entry is removed.
		return position;
	}
	
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the adapter and handleMessage runs there, not on the worker threads that send to it.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(final Message msg) {
			// DELMESSAGE only rebinds delButton; the popup itself is already shown by the row's
			// delete click, which sends this message before showing it.
			if (msg.what == DELMESSAGE) {
				Bundle bundle = msg.getData();
				final int position = bundle.getInt("position"); 
				final int messageId = bundle.getInt("messageId"); 
				delButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Removes by the position captured when the row's delete was tapped, then
						// refreshes the list and closes the popup before the server call starts.
						collectionCircleMessages.remove(position);
						PersonalSpaceAdapter.this.notifyDataSetChanged();
						delCommentPopup.dismiss();						
						
						// The server delete runs on its own thread after the row is already gone
						// locally; its return value is not read.
						new Thread(){
							public void run() {
								CircleManager.deleteMessages(Preferences.getToken(), messageId);
							};
						}.start();
						
					}
				});
				
			}else if (msg.what == 1) {
				// Message 1 carries the fetched media JSON, the row's type string and the media
				// part id, which is parsed here as an int.
				Bundle bundle = msg.getData();
				String videoMessageString = bundle.getString("videoMessageString");
				String type = bundle.getString("type");
				int partid = Integer.parseInt(bundle.getString("MediaPartId"));
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();   
				mediaMessages = gson.fromJson(videoMessageString, CollectionMedia.class);
				Bundle bundleActivity = new Bundle();
				// Type "1" marks the media as video and "2" as audio; any other type leaves the
				// media type as parsed.
				if (type.equals("1")) {
					mediaMessages.setMediaType("video");
				}else if (type.equals("2")) {
					mediaMessages.setMediaType("audio");
				}
				bundleActivity.putSerializable("course_content", mediaMessages);
				Intent intent = new Intent(mContext, CourseActivity.class);
				intent.putExtra("course_content", bundleActivity);
				intent.putExtra("partid", partid);
				mContext.startActivity(intent);
			}
		}
	};

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every view below is set to a definite visibility for each bind
		// rather than relying on its inflated default.
		ViewHolder holder;
		
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.personal_space_listview_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CollectionCircleMessage collectionCircleMessage = collectionCircleMessages.get(position);
		
		collectionCircleMessage.getMessageId();
		final RudderMessage tmpRudderMessage = collectionCircleMessage.getRudderMessage();
		List<CollectionUserAttention> attentionRudderMessage = collectionCircleMessage.getRudderAttention();
		List<CollectionUserComment> commentRudderMessage = collectionCircleMessage.getRudderCircleComments();
		
		String attentions = "";
		if (attentionRudderMessage !=null) {
			// Joins nicknames with commas and no trailing comma: for A, B, C the loop appends "A,"
			// and "B," and then "C" is added, giving "A,B,C"; an empty list gives "" and hides the
			// like line.
			for (int i = 0; i < attentionRudderMessage.size()-1; i++) {
				attentions += attentionRudderMessage.get(i).getNickname() +",";
			}
			if (attentionRudderMessage.size() != 0) {
				attentions += attentionRudderMessage.get(attentionRudderMessage.size() - 1).getNickname();
			}
			if (!TextUtils.isEmpty(attentions)) {
				holder.tv_like.setVisibility(View.VISIBLE);
				holder.tv_like.setText(attentions);
			}else{
				holder.tv_like.setVisibility(View.GONE);
			}
		} else{
			holder.tv_like.setVisibility(View.GONE);
		}
		
		// A recycled row still holds the previous item's comment views, so they are cleared first.
		holder.comment.removeAllViews();
		if (commentRudderMessage != null && commentRudderMessage.size() !=0) {
			// One TextViewSpannableString per comment, each tagged with its CollectionUserComment
			// so later handlers can find the comment from the view.
			final TextViewSpannableString[] tvss = new TextViewSpannableString[commentRudderMessage.size()];
			for (int i = 0; i < commentRudderMessage.size(); i++) {
				tvss[i] = new TextViewSpannableString(mContext);
				tvss[i].updateUI(commentRudderMessage.get(i));
				tvss[i].setTag(commentRudderMessage.get(i));
				tvss[i].setClickable(true);
				tvss[i].setFocusable(true);
				
				holder.comment.setVisibility(View.VISIBLE);
				holder.comment.addView(tvss[i]);
			}
		}else{
			holder.comment.setVisibility(View.GONE);
		}
		
		holder.tv_author.setText(collectionCircleMessage.getNickname());

		// 解析json
		if (tmpRudderMessage!= null && tmpRudderMessage.getType().toString().equals("0")) {
			
			// Type "0" is a text/image post whose content is a JSON object with optional "text"
			// and "imgurls" keys.
			holder.textContent.setVisibility(View.GONE);
			
			final ArrayList<String> imageUrls = new ArrayList<String>();
			String textContent =null;
			String imgContent =null;
			// On JSONException both values stay null, so the text is hidden and the grid too.
			try {
				JSONObject obj = new JSONObject(collectionCircleMessage.getRudderMessage().getContent());
				if (obj.has("text")) {
					textContent = obj.getString("text");
					holder.textContent.setVisibility(View.VISIBLE); 
				}
				if (obj.has("imgurls")) {
					imgContent = obj.getString("imgurls");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// imgurls is one comma-separated string: "a.jpg,b.jpg" yields two URLs, and the grid
			// index of a tap is the index into this list.
			if (imgContent !=null) {
				Collections.addAll(imageUrls, imgContent.split(","));
			}
			
			if (textContent != null && !textContent.equals("")) {
				holder.textContent.setVisibility(View.VISIBLE);
			}else{
				holder.textContent.setVisibility(View.GONE);
			}
			if (imageUrls.size() == 0) {
				holder.grid.setVisibility(View.GONE);
			}else{
				holder.grid.setVisibility(View.VISIBLE);
				holder.grid.setAdapter(new NoScrollGridAdapter(mContext, imageUrls));
			}
			// Opens the full-screen pager at the tapped image; this inner position is the grid
			// cell, not the list row.
			holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					imageBrower(position, imageUrls);
				}
			});
			
			// Formatting as yyyy-MM-dd and splitting on "-" gives [year, month, day], so indexes 1
			// and 2 are the month and day shown.
			DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
			String time = format1.format(collectionCircleMessage.getRudderMessage().getCreatetime());
			String date[] = time.split("-");
			holder.month.setText(date[1]);
			holder.day.setText(date[2]);
			holder.textContent.setText(textContent);
			holder.month.setVisibility(View.VISIBLE);
			holder.day.setVisibility(View.VISIBLE);
			holder.viewBg.setVisibility(View.GONE);
			// The first row has no row above it, so the separator above the date is hidden.
			if (position == 0) {
				holder.viewBag.setVisibility(View.GONE);
			}
			// Rows sharing the previous row's month and day hide their date and separator and show
			// viewBg instead, so one date heads a run of same-day posts; only month and day are
			// compared, not the year.
			if (position > 0 && collectionCircleMessages.get(position-1).getRudderMessage() != null) {
				String timeBefore = format1.format(collectionCircleMessages.get(position-1).getRudderMessage().getCreatetime());
				String dateBefore[] = timeBefore.split("-");
				if (holder.month.getText().equals(dateBefore[1]) && holder.day.getText().equals(dateBefore[2])) {
					holder.month.setVisibility(View.GONE);
					holder.day.setVisibility(View.GONE);
					holder.viewBag.setVisibility(View.GONE);
					holder.viewBg.setVisibility(View.VISIBLE);
				}else{
					holder.month.setVisibility(View.VISIBLE);
					holder.day.setVisibility(View.VISIBLE);
					holder.viewBag.setVisibility(View.VISIBLE);
					holder.viewBg.setVisibility(View.GONE);
				}
			}
			//隐藏视频、音频播放的视图
			holder.relativeLayout.setVisibility(View.GONE);
			
		}else if(tmpRudderMessage!= null && !tmpRudderMessage.getType().toString().equals("0")){
			//显示视频、音频播放的视图
			holder.relativeLayout.setVisibility(View.VISIBLE);
			//隐藏图片
			holder.grid.setVisibility(View.GONE);
			
			// Any other type is a shared video/audio whose content Gson parses into ShareMediaJSON
			// for title, brief, cover, text and part id.
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();   
			final ShareMediaJSON shareMediaJSON = gson.fromJson(collectionCircleMessages.get(position).getRudderMessage().getContent(), ShareMediaJSON.class);
			holder.mediaBrief.setText(shareMediaJSON.getBrief());
			holder.mediaTitle.setText(shareMediaJSON.getName());
			
			// Empty or failed cover loads fall back to the launcher icon, with memory and disk
			// caching on.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_launcher)
			.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
			.cacheOnDisk(true).build();
			
			// load the thumbnail: prefix the file name with "s_"
			String cover = shareMediaJSON.getCover();
			String coverFront ;
			String coverUrlEnd;
			String coverUrlFinal = null;
			// Scans back to the last '/' and inserts "s_" after it: "a/b/c.jpg" becomes
			// "a/b/s_c.jpg". With no '/' or an empty cover, coverUrlFinal stays null.
			if (!TextUtils.isEmpty(cover)) {
				for (int i = cover.length() - 1; i >= 0; i--) {
					if (cover.charAt(i) == '/') {
						coverFront = cover.substring(0, i + 1);
						coverUrlEnd = cover.substring(i + 1, cover.length());
						
						coverUrlFinal = coverFront + "s_" + coverUrlEnd;
						break;
					}
				}
			}
			 ImageLoader.getInstance().displayImage(coverUrlFinal,
			 holder.mediaCover, options);
			
			DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
			String time = format1.format(collectionCircleMessage.getRudderMessage().getCreatetime());
			String date[] = time.split("-");
			holder.month.setText(date[1]);
			holder.day.setText(date[2]);
			holder.textContent.setText(shareMediaJSON.getText());
			// Unlike the text branch, the text view is hidden whenever ShareMediaJSON has no text.
			holder.textContent.setVisibility(TextUtils.isEmpty(shareMediaJSON.getText()) ? View.GONE : View.VISIBLE);
			holder.month.setVisibility(View.VISIBLE);
			holder.day.setVisibility(View.VISIBLE);
			holder.viewBg.setVisibility(View.GONE);
			if (position == 0) {
				holder.viewBag.setVisibility(View.GONE);
			}
			// Same-day grouping as in the text branch, except viewBg is not switched on for a
			// repeated date.
			if (position > 0 && collectionCircleMessages.get(position-1).getRudderMessage() != null) {
				String timeBefore = format1.format(collectionCircleMessages.get(position-1).getRudderMessage().getCreatetime());
				String dateBefore[] = timeBefore.split("-");
				if (holder.month.getText().equals(dateBefore[1]) && holder.day.getText().equals(dateBefore[2])) {
					holder.month.setVisibility(View.GONE);
					holder.day.setVisibility(View.GONE);
					holder.viewBag.setVisibility(View.GONE);
				}else{
					holder.month.setVisibility(View.VISIBLE);
					holder.day.setVisibility(View.VISIBLE);
					holder.viewBag.setVisibility(View.VISIBLE);
				}
			}
			
			// The detail lookup is a network call, so it runs on a new thread and reports back
			// through mHandler rather than touching views.
			holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new Thread() {
						@Override
						public void run() {
							String videoMessageString = null;
							// Type "1" asks for video details and "2" for audio, both by the
							// shared media part id; other types leave the string null.
							if (tmpRudderMessage.getType().toString().equals("1")) {
								videoMessageString = CollectionManager.getVideoMessagesByVideoPartId(Preferences.getToken(), shareMediaJSON.getMediaPartId());
								
							}else if (tmpRudderMessage.getType().toString().equals("2")) {
								videoMessageString = CollectionManager.getAudioMessagesByAudioPartId(Preferences.getToken(), shareMediaJSON.getMediaPartId());
							}
							// An empty or null result sends what 0, which handleMessage has no
							// branch for, so the tap then does nothing further.
							Message msg = new Message();
							if (!TextUtils.isEmpty(videoMessageString)) {
								msg.what = 1;
								Bundle bundle = new Bundle();
								bundle.putString("videoMessageString", videoMessageString);
								bundle.putString("MediaPartId", shareMediaJSON.getMediaPartId());
								bundle.putString("type",tmpRudderMessage.getType().toString());
								msg.setData(bundle );
							} else {
								msg.what = 0;
							}
							mHandler.sendMessage(msg);
						}
						
					}.start();//开启子线程
				}

			});

		}
		// Rows without a RudderMessage skip this block and leave the delete view as the recycled
		// row had it.
		if (tmpRudderMessage != null) {
			// Delete is offered only when the message's creator id equals the signed-in user's id
			// from RudderSetting.
			if (tmpRudderMessage.getCreateUserId().equals(RudderSetting.getInstance().getUserInfo().getUser().getId())) {
				holder.delete.setVisibility(View.VISIBLE);
				holder.delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Sends the position and message id to mHandler; the handler binds
						// delButton to them once this click returns, while the popup is shown
						// right away.
						int messageId = collectionCircleMessage.getRudderMessage().getId();
						Message msg = new Message();
						msg.what = DELMESSAGE;
						Bundle bundle = new Bundle();
						bundle.putInt("position", position);
						bundle.putInt("messageId", messageId);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
						// A second tap while the popup is open just closes it; otherwise the
						// window is dimmed to half alpha and the popup shown 120 px up from the
						// decor view's bottom edge.
						if (delCommentPopup != null && delCommentPopup.isShowing()) {
							delCommentPopup.dismiss();
						}else{
							WindowManager.LayoutParams lp = mContext.getWindow()
									.getAttributes();
							lp.alpha = 0.5f;
							lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
							lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
							mContext.getWindow().setAttributes(lp);
					    	delCommentPopup.showAsDropDown(mContext.getWindow().getDecorView(), 0, -120);
						}
					}
				});
			}else{
				holder.delete.setVisibility(View.GONE);
			}
		}

		return convertView;
	}
	
	/**
	 * Passes the whole URL list and the starting index so ImagePagerActivity can page through
	 * every image of the post.
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}
	
	/**
	 * Caches each row's child views once per inflation; stored as the row's tag and reused when
	 * convertView is recycled.
	 */
	private static class ViewHolder {
		public LinearLayout comment;
		public TextView month;
		public TextView day;
		public TextView textContent;
		public NoScrollGridView grid;
		public View viewBag;
		public View viewBg;
		public ImageView mediaCover;
		public TextView mediaTitle;
		public TextView mediaBrief;
		public RelativeLayout relativeLayout ;
		public TextView tv_like;
		public TextView tv_author;
		public TextView delete;
		
		ViewHolder(View view) {
			comment = (LinearLayout) view.findViewById(R.id.circle_circle_listview_item_comment);
			month = (TextView) view.findViewById(R.id.personal_space_listview_item_month);
			tv_author = (TextView) view.findViewById(R.id.tv_author);
			tv_like = (TextView) view.findViewById(R.id.circle_circle_listview_item_like_text);
			day = (TextView) view.findViewById(R.id.personal_space_listview_item_day);
			textContent = (TextView) view.findViewById(R.id.personal_space_listview_item_content);
			grid = (NoScrollGridView) view.findViewById(R.id.personal_space_listview_item_gridView);
			mediaCover = (ImageView) view.findViewById(R.id.space_listview_item_cover);
			mediaTitle = (TextView) view.findViewById(R.id.space_listview_item_title);
			mediaBrief = (TextView) view.findViewById(R.id.space_listview_item_brief_introduce);
			relativeLayout = (RelativeLayout) view.findViewById(R.id.space_video_audio_layout);
			delete = (TextView) view.findViewById(R.id.space_listview_item_delete);
			viewBag = view.findViewById(R.id.view_bag);
			viewBg = view.findViewById(R.id.view_bg);
		}
	}
	
	/**
	 * Builds the shared delete popup once; delButton's listener is left unset here and is assigned
	 * per row by the DELMESSAGE branch.
	 */
	private void initDelPopup() {
    	View root = mContext.getLayoutInflater().inflate(R.layout.popup_del_comment, null);
    	delCommentPopup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	delButton = (Button) root.findViewById(R.id.del_comment_delete);
    	Button cancleBtn = (Button) root.findViewById(R.id.del_comment_cancle);
    	cancleBtn.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			delCommentPopup.dismiss();
    		}
		});
    	// Focusable and outside-touchable with a background drawable so a tap outside the popup
    	// dismisses it.
    	delCommentPopup.setFocusable(true);
    	delCommentPopup.setOutsideTouchable(true);
    	delCommentPopup.setBackgroundDrawable(new BitmapDrawable(mContext.getResources()));
    	// Every dismissal, by delete, cancel or an outside tap, restores full window alpha,
    	// undoing the 0.5 dimming applied when the popup was shown.
    	delCommentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = mContext.getWindow()
						.getAttributes();
				lp.alpha = 1f;
				mContext.getWindow().setAttributes(lp);
			}
		});
    }
	
}
