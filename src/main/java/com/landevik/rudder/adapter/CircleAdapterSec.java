/*
 * Binds circle posts to list rows and carries out each row action: like, unlike, comment or reply,
 * collect, forbid a member, delete a post or one's own comment, and open shared media, images or
 * an author's space. Row listeners capture the bound message and position. Network calls run on
 * new threads and post what-codes to mHandler, which toasts, asks the Callback to refresh, or
 * opens an activity on the main thread. The comment bar and the delete popup are shared by all
 * rows. A click first stores its target in fields such as commentOrSec, mCircleMessage,
 * mPressMessageId and mUserComment, then posts a message whose handler rebinds the send or delete
 * button, and that button reads the fields when pressed.
 */
package com.landevik.rudder.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.CollectionCircleMessage;
import com.landevik.rudder.entity.CollectionMedia;
import com.landevik.rudder.entity.CollectionUserAttention;
import com.landevik.rudder.entity.CollectionUserComment;
import com.landevik.rudder.entity.FavoriteMediaJSON;
import com.landevik.rudder.entity.FavoriteMessageJSON;
import com.landevik.rudder.entity.RudderCircle;
import com.landevik.rudder.entity.RudderFavorite;
import com.landevik.rudder.entity.RudderMessage;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.entity.ShareMediaJSON;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.manager.CircleManager;
import com.landevik.rudder.manager.CollectionManager;
import com.landevik.rudder.ui.CircleFragment;
import com.landevik.rudder.ui.CourseActivity;
import com.landevik.rudder.ui.ImagePagerActivity;
import com.landevik.rudder.ui.MainActivity;
import com.landevik.rudder.ui.PersonalSpaceActivity;
import com.landevik.rudder.view.TextViewSpannableString;
import com.landevik.rudder.view.TitlePopup;
import com.landevik.util.LogUtil;
import com.landevik.util.TimeTransUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter over a caller-owned LinkedList of circle messages; it also drives the host's
 * comment bar and a shared delete popup, and reports state changes through Callback instead of
 * reloading data itself.
 */
public class CircleAdapterSec extends BaseAdapter {

	/**
	 * Row data, assigned by reference in the constructor, so the caller and the adapter share one
	 * list and the local deletes below remove from it directly.
	 */
	public LinkedList<CollectionCircleMessage> mCollectionCircleMessages;

	private Context mContext;
	/**
	 * One popup, built once in the constructor, serves both post deletion and comment deletion;
	 * what its delete button does depends on the last DELMESSAGE or COMMENT_POSITION message
	 * handled.
	 */
	private PopupWindow delCommentPopup;

	/**
	 * Comment bar owned by the hosting screen; showSoftKeyBoard and hideSoftKeyBoard swap its
	 * visibility with mCirclePublish.
	 */
	private RelativeLayout mCommentLayout;
	private EditText mCommentEditText;
	private Button mCommentButton;
	/**
	 * Delete button inside delCommentPopup; its listener is replaced on every DELMESSAGE or
	 * COMMENT_POSITION message.
	 */
	private Button delButton;

	private ImageButton mCirclePublish;

	/**
	 * Used to start activities, inflate rows and the popup, and dim the window; mContext is used
	 * only for the portrait loader and the more-button popup layout.
	 */
	private MainActivity context;

	private Callback callback;

	/**
	 * Row position of the last top-level comment request, written by the comment clicks and sent
	 * in the POSITION bundle.
	 */
	private int mPosition;

	/**
	 * Target of the next send or delete: mPressMessageId and mUserComment are set by
	 * CommentOnClickListener for replies and comment deletes, mCircleMessage by the top-level
	 * comment clicks, and commentOrSec (COMMENT or SEC_COMMENT) picks which sendCommentMessages
	 * overload the send button calls.
	 */
	private int mPressMessageId;
	private CollectionUserComment mUserComment;
	private int commentOrSec;
	private CollectionCircleMessage mCircleMessage; 

	/**
	 * Rebuilt on every more-button click with that row's like and creator flags.
	 */
	private TitlePopup titlePopup;
	private Gson gson;

	/**
	 * Last media detail parsed for CLICK_COVER and handed to CourseActivity.
	 */
	private CollectionMedia mediaMessages;


	private ProgressDialog pd=null;

	/**
	 * User ids currently forbidden in the circle; null is treated as an empty list when choosing
	 * the forbid icon.
	 */
	public ArrayList<Integer> mForbiddenIdList;
	
	private ArrayList<String> isLikeList;
	private ArrayList<String> isCollectList;


	/**
	 * Caches a row's child views so a recycled row skips findViewById; stored as the row view's
	 * tag. The like and collect features each have an on icon and an off icon, and getView shows
	 * exactly one of each pair.
	 */
	private static class ViewHolder {
		public ImageView icon;
		public TextView author;
		public TextView shareTip;
		public TextView textContent;
		public TextView more;
		public TextView pack;
		public TextView delete;
		public GridView grid;
		public TextView time;
		public ImageButton moreButton;
		public TextView likeText;
		public LinearLayout comment;

		public RelativeLayout videoAudioLayout;
		public ImageView cover;
		public TextView title;
		public TextView briefIntroduce;
		
		public ImageView noLike;
		public ImageView review;
		public ImageView noCollect;
		public ImageView btnForbidden;
		public ImageView like;
		public ImageView noReview;
		public ImageView collect;
		
		

		ViewHolder(View view) {
			icon = (ImageView) view
					.findViewById(R.id.circle_circle_listview_item_author_icon);
			author = (TextView) view
					.findViewById(R.id.circle_circle_listview_item_author_name);
			shareTip = (TextView) view
					.findViewById(R.id.share_tip);
			textContent = (TextView) view
					.findViewById(R.id.circle_circle_listview_item_content);
			more = (TextView) view
					.findViewById(R.id.circle_circle_listview_item_more);
			pack = (TextView) view
					.findViewById(R.id.circle_circle_listview_item_pack);
			delete = (TextView) view
					.findViewById(R.id.circle_circle_listview_item_delete);
			grid = (GridView) view
					.findViewById(R.id.circle_circle_listview_item_gridView);
			time = (TextView) view
					.findViewById(R.id.circle_circle_listview_item_time);
			moreButton = (ImageButton) view
					.findViewById(R.id.list_circle_more_button);
			likeText = (TextView) view
					.findViewById(R.id.circle_circle_listview_item_like_text);

			comment = (LinearLayout) view
					.findViewById(R.id.circle_circle_listview_item_comment);

			videoAudioLayout = (RelativeLayout) view
					.findViewById(R.id.video_audio_layout);
			
			cover = (ImageView) view
					.findViewById(R.id.circle_circle_listview_item_cover);
			
			title = (TextView) view
					.findViewById(R.id.circle_circle_listview_item_title);
			briefIntroduce = (TextView) view
					.findViewById(R.id.circle_circle_listview_item_brief_introduce);
			
			noLike=(ImageView) view
					.findViewById(R.id.circle_item_popup_like);
			review=(ImageView) view
					.findViewById(R.id.circle_item_popup_comment);
			noCollect=(ImageView) view
					.findViewById(R.id.circle_item_popup_collect);
			btnForbidden=(ImageView) view
					.findViewById(R.id.circle_item_forbidden);
			like=(ImageView)view
					.findViewById(R.id.circle_item_popup_cancle_like);
			noReview=(ImageView)view
					.findViewById(R.id.circle_item_popup_cancle_comment);
			collect=(ImageView)view
					.findViewById(R.id.circle_item_popup_cancle_collect);
		}
	}

	public CircleFragment circleFragment;
	/**
	 * Posts of at least this many laid-out lines get the more/less toggle and are cut to this many
	 * lines while collapsed.
	 */
	private static final int DEFAULT_MAX_LINE_COUNT = 5;
	/**
	 * These three values serve two uses: the per-row like guard in getView, and the expansion
	 * state stored on each message, where MORE means collapsed and PACK means fully shown.
	 */
	private static final int SHORT_STATE = 0;
	private static final int MORE_STATE = 1;
	private static final int PACK_STATE = 2;

	/**
	 * Handler what-codes follow; COMMENT also serves as the type argument of the keyboard helpers,
	 * which act only on that value.
	 */
	private static final int COMMENT = 1;
	private static final int SEC_COMMENT = 2;

	/**
	 * Carries a row position and a comment index for a pending comment delete.
	 */
	private static final int COMMENT_POSITION = 9;

	private static final int LIKE = 0;
	private static final int COLLECT = 3;
	private static final int DELCOMMENT = 4;
	private static final int DELMESSAGE = 5;
	private static final int QUERY_COMPLETE = 6;
	private static final int FORBIDDEN = 7;
	private static final int POSITION = 8;

	private static final int CLICK_COVER = 10;
	private static final int DELMESSAGECONFIRM = 11;
	private static final int UNFORBIDDEN = 12;
	private static final int RESPONSE_ERROR = 13;
	private static final int COMMENT_FORBIDDEN = 14;
	private static final int GET_FORBIDDEN_LIST_SUCCESS = 15;
	private static final int CANCLE_COLLECT = 16;



	/**
	 * Values of RudderMessage.getType(): 0 is a text post whose content is JSON with text and
	 * images, 1 and 2 are shared video and audio whose content parses as ShareMediaJSON.
	 */
	private static final Byte COMMEN_MESSAGE = 0; 

	private static final Byte VIDEO_MESSAGE = 1; 
	private static final Byte AUDIO_MESSAGE = 2; 

	/**
	 * Looks up the comment field and send button inside commentLayout, so that layout must contain
	 * both ids; then builds the delete popup, which calls getLayoutInflater on context, so context
	 * must not be null.
	 */
	public CircleAdapterSec(Context mcontext, MainActivity context,
			LinkedList<CollectionCircleMessage> collectionCircleMessages, ArrayList<Integer> forbiddenIdList,
			RelativeLayout commentLayout, ImageButton circlePublish, Callback callback) {
		this.context = context;
		this.mContext = mcontext;
		this.mCollectionCircleMessages = collectionCircleMessages;

		this.mCommentLayout = commentLayout;

		this.mCommentEditText = (EditText) mCommentLayout
				.findViewById(R.id.circle_comment_edit_text);
		this.mCommentButton = (Button) mCommentLayout
				.findViewById(R.id.circle_comment_send);

		this.mCirclePublish = circlePublish;

		initDelCommentPopup();

		this.callback = callback;
		this.mForbiddenIdList=forbiddenIdList;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return mCollectionCircleMessages == null ? 0
				: mCollectionCircleMessages.size();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Host hook; every successful like, unlike, comment, collect, uncollect, forbid or unforbid
	 * ends in notifyFragmentToRefresh on the handler's thread.
	 */
	public interface Callback {
		public void notifyFragmentToRefresh();
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the adapter; worker threads post codes here to touch views and show toasts. A
	 * message posted from a click is handled only after that click returns.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == COMMENT) {
				// Successful comment or reply: clear the field, swap the bar back and schedule the
				// keyboard hide, then refresh.
				mCommentEditText.setText("");
				hideSoftKeyBoard(1);
				callback.notifyFragmentToRefresh();
			} else if (msg.what == LIKE) {
				callback.notifyFragmentToRefresh();
				
			} else if (msg.what == COLLECT) {
				callback.notifyFragmentToRefresh();
				Toast.makeText(context, "收藏成功", 0).show();
			}else if (msg.what == CANCLE_COLLECT) {
				callback.notifyFragmentToRefresh();
				Toast.makeText(context, "取消收藏成功", 0).show();
			} else if (msg.what == FORBIDDEN) {
				callback.notifyFragmentToRefresh();
				Toast.makeText(context, "禁言成功", 0).show();
			}else if (msg.what == UNFORBIDDEN) {
				callback.notifyFragmentToRefresh();
				Toast.makeText(context, "取消禁言成功", 0).show();
			} else if (msg.what == DELCOMMENT) {
				// Deletes do not refresh, because the row or comment was already removed from the
				// list before the request.
				Toast.makeText(context, "删除评论成功", 0).show();
			} else if (msg.what == DELMESSAGECONFIRM) {
				Toast.makeText(context, "删除信息成功", 0).show();
			} else if (msg.what == POSITION) {
				// Rebinds the shared send button. The listener reads commentOrSec and the target
				// fields only when pressed, so the click that posted POSITION may set them after
				// posting, as the comment clicks do.
				int position = msg.getData().getInt("position");
				mCommentButton
						.setOnClickListener(new android.view.View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								final String content = mCommentEditText.getText()
										.toString();
								// The field is cleared before the check; isEmpty looks only at
								// length, so an empty field does nothing more while text of spaces
								// is still sent.
								mCommentEditText.setText("");
								if (!TextUtils.isEmpty(content)) {
									hideSoftKeyBoard(1);

									// Network call off the main thread; the reply code picks the
									// follow-up: 200 gives COMMENT, 106 gives COMMENT_FORBIDDEN,
									// anything else including null gives RESPONSE_ERROR.
									new Thread() {
										public void run() {
											if (commentOrSec == COMMENT) {
												String responseCode = CircleManager
														.sendCommentMessages(
																Preferences.getToken(),
																mCircleMessage,
																content);
												if (responseCode != null
														&& "200".equals(responseCode)) {
													mHandler.sendEmptyMessage(COMMENT);
												} else if (responseCode != null
														&& "106".equals(responseCode)) {
													mHandler.sendEmptyMessage(COMMENT_FORBIDDEN);
												} else {
													mHandler.sendEmptyMessage(RESPONSE_ERROR);
												}
											} else {
												// SEC_COMMENT path: reply to mUserComment on post
												// mPressMessageId, the fields set by
												// CommentOnClickListener.
												String responseCode = CircleManager
														.sendCommentMessages(
																Preferences.getToken(),
																mPressMessageId,
																mUserComment, content);
												if (responseCode != null
														&& "200".equals(responseCode)) {
													mHandler.sendEmptyMessage(COMMENT);
												} else if (responseCode != null
														&& "106".equals(responseCode)) {
													mHandler.sendEmptyMessage(COMMENT_FORBIDDEN);
												} else {
													mHandler.sendEmptyMessage(RESPONSE_ERROR);
												}

											}

										}
									}.start();
								}
							}
						});

			} else if (msg.what == DELMESSAGE) {
				// Binds the popup's delete button to the post at the given position. A missing id
				// reads back as 0 from getInt, so a post whose id was null is removed from the
				// list with no request.
				Bundle bundle = msg.getData();
				int position = bundle.getInt("position");
				final int circleMessageId = bundle.getInt("circleMessageId");
				delButton
						.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Removal is by the position captured at bind time, happens before
								// the request, and stays even if the server fails.
								mCollectionCircleMessages.remove(position);
								notifyDataSetChanged();
								// 如果有评论框则取消
								delCommentPopup.dismiss();

								if (circleMessageId != 0) {
									new Thread() {
										public void run() {
											String responseCode = CircleManager
													.deleteCircleMessages(
															Preferences.getToken(),
															circleMessageId);
											if (responseCode != null
													&& responseCode.equals("200")) {
												mHandler.sendEmptyMessage(DELMESSAGECONFIRM);
											} else {
												mHandler.sendEmptyMessage(RESPONSE_ERROR);
											}

										}
									}.start();
								}
							}
						});
			} else if (msg.what == COMMENT_POSITION) {
				// Same pattern for one comment: drop commentPosition from that post's comment
				// list, then ask the server to delete mUserComment from mPressMessageId.
				Bundle bundle = msg.getData();
				final int mPosition = bundle.getInt("position");
				final int mCommentPosition = bundle.getInt("commentPosition");
				delButton
						.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View view) {

								mCollectionCircleMessages.get(mPosition)
										.getRudderCircleComments()
										.remove(mCommentPosition);
								notifyDataSetChanged();
								// 如果有评论框则取消
								delCommentPopup.dismiss();

								new Thread() {
									public void run() {
										String responseCode = CircleManager.deleteCommentMessages(
												Preferences.getToken(),
												mPressMessageId, mUserComment);
										if (responseCode != null && "200".equals(responseCode)) {
											mHandler.sendEmptyMessage(DELCOMMENT);
										} else {
											mHandler.sendEmptyMessage(RESPONSE_ERROR);
										}
									}
								}.start();
							}
						});

			} else if (msg.what == CLICK_COVER) {
				// Opens CourseActivity with the media detail fetched by the cover click.
				// MediaPartId must be a decimal integer string or parseInt throws; the media type
				// field is set to video or audio from the type byte before the object is put in
				// the bundle.
				Bundle bundle = msg.getData();
				final String messageString = bundle.getString("messageString");
				final Byte type = bundle.getByte("type");
				int partid = Integer
						.parseInt(bundle.getString("MediaPartId"));
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();

				mediaMessages = gson.fromJson(messageString,
						CollectionMedia.class);
				Bundle bundleActivity = new Bundle();
				if (type.equals(VIDEO_MESSAGE)) {
					mediaMessages.setMediaType("video");
				} else if (type.equals(AUDIO_MESSAGE)) {
					mediaMessages.setMediaType("audio");
				}

				bundleActivity.putSerializable("course_content", mediaMessages);
				Intent intent = new Intent(context, CourseActivity.class);

				intent.putExtra("course_content", bundleActivity);
				intent.putExtra("partid", partid);
				context.startActivity(intent);

			} else if (msg.what == RESPONSE_ERROR) {
				Toast.makeText(context, "操作失败，请稍后再试", 0).show();
			} else if (msg.what == COMMENT_FORBIDDEN) {
				Toast.makeText(context, "您已被禁言", 0).show();
			}
		}

	};

	/**
	 * Binds one row. Listeners capture this call's circleMessage, position and state array, so a
	 * recycled view gets fresh listeners on every bind. Icons follow the message's like and
	 * collect flags, the forbidden list and whether the current user created the circle.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CollectionCircleMessage circleMessage = mCollectionCircleMessages
				.get(position);
		final Integer circleMessageId = circleMessage.getMessageId();
		final String UserId=circleMessage.getUserId();
		List<CollectionUserAttention> userAttentions = circleMessage
				.getRudderAttention();
		List<CollectionUserComment> collectionUserComments = circleMessage
				.getRudderCircleComments();
		final RudderMessage rudderMessage = circleMessage.getRudderMessage();
		
		boolean isCollect=circleMessage.getIsCollect();
		boolean isLike=circleMessage.getIsLike();
		
		/* 防止重复点赞 */
		final int[] state = new int[1];
		// One-element array so both the click listener and the like worker thread can write it;
		// each bind starts it at SHORT_STATE.
		state[0] = SHORT_STATE;

		ViewHolder holder = null;
		// Inflate and tag a holder only for a new row; a recycled row reuses its holder, so every
		// visibility set below must cover both branches.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.circle_listview_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UniversalImageLoadTool.disCirclePlay(circleMessage.getPortrait(),
				holder.icon, R.drawable.ic_launcher, mContext);
		if(isCollect){
			holder.collect.setVisibility(View.VISIBLE);
			holder.noCollect.setVisibility(View.GONE);
		}
		else{
			holder.collect.setVisibility(View.GONE);
			holder.noCollect.setVisibility(View.VISIBLE);
			
		}
		// True only when the current user created the circle; only then is the forbid button
		// shown.
		boolean isHead=false;
		if(RudderSetting.getInstance().
				getRudderCircle().getCreateUserId().
				equals(RudderSetting.getInstance().
						getUserInfo().getUser().getId()))
			isHead=true;
		if(isLike){
			holder.like.setVisibility(View.VISIBLE);
			holder.noLike.setVisibility(View.GONE);
		}
		else {
			holder.like.setVisibility(View.GONE);
			holder.noLike.setVisibility(View.VISIBLE);
		}
		if(isHead){
			holder.btnForbidden.setVisibility(View.VISIBLE);
			if(mForbiddenIdList!=null){
				holder.btnForbidden.setImageResource(R.drawable.zhongquanbton_jinyan);
				// Ids are compared as strings: id 42 matches a UserId of "42", and a match
				// switches to the cancel-forbid icon.
				for(Integer id:mForbiddenIdList){
					if(UserId.equals(id+"")){
						holder.btnForbidden.setImageResource(R.drawable.zhongquanbton_cancle_jinyan);
						break;
					}
				}
			}else{
				holder.btnForbidden.setImageResource(R.drawable.zhongquanbton_jinyan);
			}
			}
		else{
			
			holder.btnForbidden.setVisibility(View.GONE);
		}
		
		holder.noLike.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Blocks a second like request from the same bound row until unliked; the
						// guard is cleared when the request fails.
						if (state[0] != MORE_STATE) {
							state[0] = MORE_STATE;
							like(RudderSetting.getInstance().getCircleId(),circleMessageId,UserId,state);
						}
					}
				});
		
		// Unlike resets the guard before its request, so liking is allowed again at once even if
		// the unlike fails.
		holder.like.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
							state[0] = SHORT_STATE;
							dislike(RudderSetting.getInstance().getCircleId(),circleMessageId,UserId);
					}
				});
		
		
		// Top-level comment: post POSITION so the send button is rebound, then record the target;
		// since the handler runs after this click returns, the fields are set before send can be
		// pressed.
		holder.review.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				
				LogUtil.e(CircleAdapterSec.class, position + "comment");
				mPosition = position;
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("position", mPosition);
				msg.what = POSITION;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				commentOrSec = COMMENT;
				mCircleMessage = circleMessage;
				showSoftKeyBoard(COMMENT, "");
			
		
				
			}
			
		});
		
		// The collected and the not-collected icon send the same toggle.
		OnClickListener collectClick = new OnClickListener() {

			@Override
			public void onClick(View arg0) {
					LogUtil.e(CircleAdapterSec.class, position + "collect");
					Byte type = rudderMessage.getType();
					
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();
				
				RudderFavorite mFavorite = new RudderFavorite();
				String content = circleMessage.getRudderMessage()
						.getContent();
				// Text posts are saved as FavoriteMessageJSON keyed by message id; createTime is
				// the Gson JSON of the date, formatted with the pattern above.
				if (type.equals(COMMEN_MESSAGE)) { // 文本类型,转化为FavoriteMessageJSON类型
					FavoriteMessageJSON messageJSON = new FavoriteMessageJSON();
					messageJSON.setContent(content);
					messageJSON.setNickname(circleMessage.getNickname());
					messageJSON.setCreateTime(gson.toJson(circleMessage
							.getRudderMessage().getCreatetime()));
					messageJSON.setPortrait(circleMessage.getPortrait());
					messageJSON.setCreateUserId(circleMessage.getUserId());

					collect(type, String.valueOf(circleMessage.getRudderMessage().getId()),
							gson.toJson(messageJSON));

				} else {
					// Media posts are reparsed from their ShareMediaJSON content and keyed by
					// media part id instead of message id.
					ShareMediaJSON mediaJSON = gson.fromJson(content,
							ShareMediaJSON.class);

					FavoriteMediaJSON favoriteMediaJSON = new FavoriteMediaJSON();

					favoriteMediaJSON.setBrief(mediaJSON.getBrief());
					favoriteMediaJSON.setCover(mediaJSON.getCover());
					favoriteMediaJSON.setName(mediaJSON.getName());

					favoriteMediaJSON.setMediaId(mediaJSON.getMediaId());
					favoriteMediaJSON.setMediaPartId(mediaJSON
							.getMediaPartId());

					collect(type, mediaJSON.getMediaPartId(),
							gson.toJson(favoriteMediaJSON));

				}
			
				
			}
			
		};
		holder.noCollect.setOnClickListener(collectClick);
		holder.collect.setOnClickListener(collectClick);
		
		// Sends the same request whatever icon is shown; forbidden() chooses the direction from
		// the server replies.
		holder.btnForbidden.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				LogUtil.e(CircleAdapterSec.class, position + "btnForbidden");
				forbidden(RudderSetting.getInstance().getCircleId(),circleMessage.getUserId());
			
			}
			
		});
		
		// Builds the action popup on each click. Here isLike comes from matching the current
		// user's nickname against the attention list, not from the message flag used for the row
		// icons.
		holder.moreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.i(CircleAdapterSec.class, "more button clicked");
				String myName = "";
				boolean isLike = false;
				boolean isHead=false;
				if (userAttentions != null) {
					myName = RudderSetting.getInstance().getUserInfo()
							.getUser().getNickname();
					for (int i = 0; i < userAttentions.size(); i++) {
						if (myName.equals(userAttentions.get(i).getNickname()))
							isLike = true;
					}
				}
				
				final RudderCircle rudderCircle=RudderSetting.getInstance().
						getRudderCircle();
				if(rudderCircle.getCreateUserId().
						equals(RudderSetting.getInstance().
								getUserInfo().getUser().getId()))
					isHead=true;
				
				View view = LayoutInflater.from(mContext).inflate(R.layout.circle_item_popup, null);
				
				titlePopup = new TitlePopup(view, isLike,isHead, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// 给Item设置监听
				titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
					@Override
					public void onItemClick(int popPosition) {
						// Popup indices: 0 likes without the row guard, 1 comments, 2 only logs, 3
						// collects, 4 forbids, 5 unlikes.
						if (popPosition == 0) {// 赞
							like(RudderSetting.getInstance().getCircleId(),circleMessageId,UserId);
						} else if (popPosition == 1) {// 评论
							LogUtil.e(CircleAdapterSec.class, position + "comment");
							mPosition = position;
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putInt("position", mPosition);
							msg.what = POSITION;
							msg.setData(bundle);
							mHandler.sendMessage(msg);
							commentOrSec = COMMENT;
							mCircleMessage = circleMessage;
							showSoftKeyBoard(COMMENT, "");
						} else if (popPosition == 2) {// 转载
							LogUtil.e(CircleAdapterSec.class, position + "repost");

						} else if (popPosition == 3) {// 收藏
							LogUtil.e(CircleAdapterSec.class, position + "collect");
							Byte type = rudderMessage.getType();
							Gson gson = new GsonBuilder().setDateFormat(
									"yyyy-MM-dd HH:mm:ss").create();
							RudderFavorite mFavorite = new RudderFavorite();
							String content = circleMessage.getRudderMessage()
									.getContent();
							if (type.equals(COMMEN_MESSAGE)) { // 文本类型,转化为FavoriteMessageJSON类型
								FavoriteMessageJSON messageJSON = new FavoriteMessageJSON();
								messageJSON.setContent(content);
								messageJSON.setNickname(circleMessage.getNickname());
								messageJSON.setCreateTime(gson.toJson(circleMessage
										.getRudderMessage().getCreatetime()));
								messageJSON.setPortrait(circleMessage.getPortrait());
								messageJSON.setCreateUserId(circleMessage.getUserId());
	
								collect(type, String.valueOf(circleMessage.getRudderMessage().getId()),
										gson.toJson(messageJSON));
	
							} else {
								ShareMediaJSON mediaJSON = gson.fromJson(content,
										ShareMediaJSON.class);
								FavoriteMediaJSON favoriteMediaJSON = new FavoriteMediaJSON();
								favoriteMediaJSON.setBrief(mediaJSON.getBrief());
								favoriteMediaJSON.setCover(mediaJSON.getCover());
								favoriteMediaJSON.setName(mediaJSON.getName());
								favoriteMediaJSON.setMediaId(mediaJSON.getMediaId());
								favoriteMediaJSON.setMediaPartId(mediaJSON
										.getMediaPartId());
								collect(type, mediaJSON.getMediaPartId(),
										gson.toJson(favoriteMediaJSON));
							}

						} else if (popPosition == 4) {// 禁言
							LogUtil.e(CircleAdapterSec.class, position + "gag");
							forbidden(RudderSetting.getInstance().getCircleId(),circleMessage.getUserId());
						}
						else if (popPosition == 5) {// 取消赞
							dislike(RudderSetting.getInstance().getCircleId(),circleMessageId,UserId);
						}
					}
				});
				
				titlePopup.setAnimationStyle(R.style.cricleBottomAnimation);
				titlePopup.show(v);

			}
		});

		if (rudderMessage != null) {
			try {
				final Byte type = rudderMessage.getType();
				if (type.equals(COMMEN_MESSAGE)) { 
					holder.videoAudioLayout.setVisibility(View.GONE);
					holder.shareTip
							.setVisibility(View.GONE);
					holder.grid.setVisibility(View.VISIBLE);

					final ArrayList<String> imageUrls = new ArrayList<String>();
					String textContent = null;
					String imgContent = null;
					String content = circleMessage.getRudderMessage()
							.getContent();

					// Text content is JSON with optional text and imgurls keys; imgurls is one
					// comma-separated string, so "a.jpg,b.jpg" gives two urls and a shown grid,
					// while a missing key leaves the list empty and the grid hidden.
					if (content != null) {
						JSONObject obj = new JSONObject(content);
						if (obj.has("text")) {
							textContent = obj.getString("text");
						}
						if (obj.has("imgurls")) {
							imgContent = obj.getString("imgurls");
						}
					}

					if (imgContent != null) {
						Collections
								.addAll(imageUrls, imgContent.split(","));
					}

					if (textContent != null && !textContent.equals("")) {
						holder.textContent
								.setVisibility(View.VISIBLE);
					} else {
						holder.textContent
								.setVisibility(View.GONE);
					}

					if (imageUrls.size() == 0) {
						holder.grid.setVisibility(View.GONE);
					} else {
						holder.grid.setVisibility(View.VISIBLE);
						holder.grid
								.setAdapter(new NoScrollGridAdapter(context,
										imageUrls));
					}
					// Tapping a grid cell opens the image pager at that index over all of this
					// post's urls.
					holder.grid
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									imageBrower(position, imageUrls);
								}
							});
					// Set even when null, so a recycled row does not keep the previous post's
					// text.
					holder.textContent.setText(textContent);

				} else { 
					holder.shareTip.setVisibility(View.VISIBLE);
					holder.videoAudioLayout.setVisibility(View.VISIBLE);
					holder.grid.setVisibility(View.GONE);
					// 在此处分开分享过来的音频以及视频
					if (type.equals(VIDEO_MESSAGE)) {
						// A type other than 1 or 2 leaves shareTip with whatever text the recycled
						// row had.
						holder.shareTip.setText("分享了一个视频");
					} else if (type.equals(AUDIO_MESSAGE)) {
						holder.shareTip.setText("分享了一个音频");
					}

					String content = circleMessage.getRudderMessage()
							.getContent();
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();
					final ShareMediaJSON shareMedia = gson.fromJson(content,
							ShareMediaJSON.class);

					holder.textContent.setText(shareMedia.getText()); 
					holder.briefIntroduce.setText(shareMedia.getBrief());
					holder.title.setText(shareMedia.getName());
					UniversalImageLoadTool.disPlay(shareMedia.getCover(),
							holder.cover, context);
					
					holder.videoAudioLayout
							.setOnClickListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// Fetches the media detail off the main thread by part id; a
									// non-empty reply posts CLICK_COVER with the JSON, part id and
									// type, while an empty or null reply posts LIKE, which only
									// refreshes.
									new Thread() {
										public void run() {
											// Local to this click, so concurrent clicks keep their own replies.
											String messageString = null;
											if (type.equals(VIDEO_MESSAGE)) {
												messageString = CollectionManager
														.getVideoMessagesByVideoPartId(
																Preferences
																		.getToken(),
																shareMedia
																		.getMediaPartId());
											} else if (type.equals(AUDIO_MESSAGE)) {
												messageString = CollectionManager
														.getAudioMessagesByAudioPartId(
																Preferences
																		.getToken(),
																		shareMedia
																		.getMediaPartId());
											}

											Message msg = new Message();
											if (!TextUtils
													.isEmpty(messageString)) {
												msg.what = CLICK_COVER;
		
												Bundle bundle = new Bundle();
												bundle.putString(
														"messageString",
														messageString);
												bundle.putString(
														"MediaPartId",
														shareMedia.getMediaPartId());
												bundle.putByte("type", type);
													
												msg.setData(bundle);
											} else {
												msg.what = LIKE;
											}
											mHandler.sendMessage(msg);
										}
									}.start();
								}
							});

				}
			} catch (JSONException e) {
				// Malformed text JSON leaves the row without text or images.
				holder.textContent.setText(null);
				holder.textContent.setVisibility(View.GONE);
				holder.grid.setVisibility(View.GONE);
			}
		}

		holder.icon.setOnClickListener(new OnClickListener() {
			// 打开发布者的个人空间

			@Override
			public void onClick(View v) {

				LogUtil.e(CircleAdapterSec.class, "author icon Click" + position);
				Intent intent = new Intent(context, PersonalSpaceActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userId", circleMessage.getUserId());
				bundle.putString("type", "CircleFragment");
				intent.putExtras(bundle);
				context.startActivity(intent);

			}
		});

		// Friends are shown by their remark when one is set, everyone else by nickname; the user
		// id must parse as an int.
		if (AddressBookManager.getInstance().isFriend(
				Integer.parseInt(circleMessage.getUserId()))) {
			String remark = AddressBookManager.getInstance().getRemark(
					Integer.parseInt(circleMessage.getUserId()));
			if (!TextUtils.isEmpty(remark)) {
				holder.author.setText(remark);
			} else {
				holder.author.setText(circleMessage.getNickname());
			}
		} else {
			holder.author.setText(circleMessage.getNickname());
		}

		holder.author.setOnClickListener(new OnClickListener() {
			// 打开发布者的个人空间

			@Override
			public void onClick(View v) {

				LogUtil.e(CircleAdapterSec.class, "author Click" + position);
				Intent intent = new Intent(context, PersonalSpaceActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userId", circleMessage.getUserId());
				bundle.putString("type", "CircleFragment");
				intent.putExtras(bundle);
				context.startActivity(intent);

			}
		});

		// Final copy so the pre-draw and click listeners below reach this row's holder.
		final ViewHolder itemHolder = holder;
		// Line count is only known after layout, so the more/less toggle is decided in a pre-draw
		// listener. A new listener is added on each bind and removes itself after its first run.
		holder.more.getViewTreeObserver()
				.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						itemHolder.more.getViewTreeObserver().removeOnPreDrawListener(this);
						if (itemHolder.textContent.getLineCount() >= DEFAULT_MAX_LINE_COUNT) {
							itemHolder.more.setVisibility(View.VISIBLE);
							// The first layout with enough lines moves SHORT to MORE, so a long
							// post starts collapsed; a stored PACK stays expanded across rebinds.
							if (circleMessage.getState() == SHORT_STATE) {
								circleMessage.setState(MORE_STATE);
							}

							if (circleMessage.getState() == MORE_STATE) {
								itemHolder.more.setText("显示更多");
								itemHolder.textContent
										.setMaxLines(DEFAULT_MAX_LINE_COUNT);
							} else if (circleMessage.getState() == PACK_STATE) {
								itemHolder.more.setText("收起");
								itemHolder.textContent
										.setMaxLines(Integer.MAX_VALUE);
							}
						} else {
							itemHolder.more.setVisibility(View.GONE);
						}
						return true;
					}
				});

		// Toggles between collapsed and expanded; a message still in SHORT_STATE, one that never
		// reached the line limit, ignores clicks.
		holder.more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (circleMessage.getState() == MORE_STATE) {
					circleMessage.setState(PACK_STATE);
					itemHolder.more.setText("收起");
					itemHolder.textContent.setMaxLines(Integer.MAX_VALUE);
				} else if (circleMessage.getState() == PACK_STATE) {
					circleMessage.setState(MORE_STATE);
					itemHolder.more.setText("显示更多");
					itemHolder.textContent.setMaxLines(DEFAULT_MAX_LINE_COUNT);
				}
			}
		});

		if (rudderMessage != null) {
			String time = TimeTransUtil.getTimeFormatText(rudderMessage
					.getCreatetime());
			holder.time.setText(time);

			// Delete is offered only on the current user's own posts, comparing ids as strings.
			if (circleMessage.getUserId().equals(
					String.valueOf(RudderSetting.getInstance().getUserInfo()
							.getUser().getId()))) {
				holder.delete.setVisibility(View.VISIBLE);
				holder.delete
						.setOnClickListener(new android.view.View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// Posts DELMESSAGE first so the handler rebinds the popup's delete
								// button to this row. A second tap while the popup shows closes
								// it; otherwise the window is dimmed to half alpha and the popup
								// opens, and its dismiss listener restores the alpha.
								Message msg = new Message();
								msg.what = DELMESSAGE;

								Bundle bundle = new Bundle();
								bundle.putInt("position", position);
								if (circleMessageId != null) {
									bundle.putInt("circleMessageId",
											circleMessageId);
								}
								msg.setData(bundle);

								mHandler.sendMessage(msg);

								if (delCommentPopup != null
										&& delCommentPopup.isShowing()) {
									delCommentPopup.dismiss();
								} else {
									WindowManager.LayoutParams lp = context
											.getWindow().getAttributes();
									lp.alpha = 0.5f;
									lp.width = WindowManager.LayoutParams.FILL_PARENT;
									lp.height = WindowManager.LayoutParams.FILL_PARENT;
									context.getWindow().setAttributes(lp);

									delCommentPopup.showAsDropDown(context
											.getWindow().getDecorView(), 0,
											-120);
								}

							}
						});

			} else {
				holder.delete.setVisibility(View.GONE);
			}
		}
		// 显示评论
		holder.comment.removeAllViews();
		// Comment views are removed first because a recycled row still holds the last post's
		// comment views.
		if (collectionUserComments != null
				&& collectionUserComments.size() != 0) {
				final TextViewSpannableString[] tvss;
				tvss = new TextViewSpannableString[collectionUserComments
						.size()];
	
				for (int i = 0; i < collectionUserComments.size(); i++) {
					tvss[i] = new TextViewSpannableString(context);
					tvss[i].updateUI(collectionUserComments.get(i));
					tvss[i].setTag(collectionUserComments.get(i));
					tvss[i].setClickable(true);
					tvss[i].setFocusable(true);
					// Each comment view gets its own listener with its row position, comment index
					// and message id, so a tap targets that exact comment.
					tvss[i].setOnClickListener(new CommentOnClickListener(
							position, i, circleMessageId, collectionUserComments
									.get(i)));
					holder.comment.setVisibility(View.VISIBLE);
					holder.comment.addView(tvss[i]);
				}
			} else {
				holder.comment.setVisibility(View.GONE);
			}

		// Joins like nicknames with commas: A, B, C gives "A,B,C"; an empty list leaves the string
		// empty and hides likeText.
		String attentions = "";
		if (userAttentions != null) {
			for (int i = 0; i < userAttentions.size() - 1; i++) {
				attentions += userAttentions.get(i).getNickname()+",";
			}

			if (userAttentions.size() != 0) {
				attentions +=  userAttentions.get(userAttentions.size() - 1).getNickname();
			}

			if (!TextUtils.isEmpty(attentions)) {
				holder.likeText.setVisibility(View.VISIBLE);
				holder.likeText.setText(attentions);
			} else {
				holder.likeText.setVisibility(View.GONE);
			}
		} else {
			holder.likeText.setVisibility(View.GONE);
		}

		return convertView;
	}

	// 显示图片
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	/**
	 * Built once from the constructor. Focusable and outside-touchable with a background drawable
	 * so a touch outside closes it; the cancel button is made invisible, so closing without
	 * deleting goes through outside touch or a second tap on the opening view.
	 */
	private void initDelCommentPopup() {
		LayoutInflater delCommentInflater = context.getLayoutInflater();
		View delCommentPopupWindow = delCommentInflater.inflate(
				R.layout.popup_del_comment, null);
		delCommentPopup = new PopupWindow(delCommentPopupWindow,
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		delButton = (Button) delCommentPopupWindow
				.findViewById(R.id.del_comment_delete);
		Button cancleBtn = (Button) delCommentPopupWindow
				.findViewById(R.id.del_comment_cancle);
		cancleBtn.setVisibility(View.INVISIBLE);
		cancleBtn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				delCommentPopup.dismiss();
			}
		});
		delCommentPopup.setFocusable(true);
		delCommentPopup.setOutsideTouchable(true);

		delCommentPopup.setBackgroundDrawable(new BitmapDrawable(context
				.getResources()));
		// Undoes the half-alpha dim set when the popup opens.
		delCommentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = context.getWindow()
						.getAttributes();
				lp.alpha = 1.0f;
				context.getWindow().setAttributes(lp);
			}
		});

	}

	/**
	 * One listener per shown comment. It stores the comment and message id in the shared fields,
	 * then a tap on one's own comment opens the delete popup, and a tap on anyone else's starts a
	 * reply with SEC_COMMENT and a hint naming the speaker.
	 */
	public class CommentOnClickListener implements OnClickListener {
		private CollectionUserComment mCollectionUserComment;
		private int mPosition;
		private int mCommentPosition;
		private int messageId;

		public CommentOnClickListener(int position, int commentPosition,
				int circleMessageId,
				CollectionUserComment collectionUserComment) {
			super();
			this.mPosition = position;
			this.mCommentPosition = commentPosition;
			this.mCollectionUserComment = collectionUserComment;
			this.messageId = circleMessageId;
		}

		@Override
		public void onClick(View arg0) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("position", mPosition);
			bundle.putInt("commentPosition", mCommentPosition);
			msg.setData(bundle);

			mUserComment = mCollectionUserComment;
			mPressMessageId = messageId;
			if (mCollectionUserComment.getSpeakerId().equals(
					RudderSetting.getInstance().getUserInfo().getUser().getId())) {
				LogUtil.e(CircleAdapterSec.class, "不能评论");
				msg.what = COMMENT_POSITION;
				mHandler.sendMessage(msg);

				if (delCommentPopup.isShowing()) {
					delCommentPopup.dismiss();
				} else {
					WindowManager.LayoutParams lp = context.getWindow()
							.getAttributes();
					lp.alpha = 0.5f;
					lp.width = WindowManager.LayoutParams.FILL_PARENT;
					lp.height = WindowManager.LayoutParams.FILL_PARENT;
					context.getWindow().setAttributes(lp);

					delCommentPopup.showAsDropDown(context.getWindow()
							.getDecorView(), 0, -120);
				}
			} else {
				commentOrSec = SEC_COMMENT;
				msg.what = POSITION;
				mHandler.sendMessage(msg);

				showSoftKeyBoard(COMMENT, mCollectionUserComment.getSpeaker());
			}
		}
	}

	/**
	 * Like used by the popup: delegates with a null guard, so no row state is touched.
	 */
	void like(final int circleId,final int messageId,final String UserId) {
		like(circleId, messageId, UserId, null);
	}

	/**
	 * Reply 200 refreshes and 106 shows the forbidden toast; other replies show nothing. Any reply
	 * but 200, null included, resets the guard to SHORT_STATE so the row can try again.
	 */
	private void like(final int circleId, final int messageId, final String UserId,
			final int[] guard) {
		new Thread() {
			public void run() {
				String responseCode = CircleManager.sendAttentionMessages(
						Preferences.getToken(), circleId, messageId,UserId);
				if (responseCode != null && "200".equals(responseCode)) {
					mHandler.sendEmptyMessage(LIKE);
				} else if (responseCode != null && "106".equals(responseCode)) {
					mHandler.sendEmptyMessage(COMMENT_FORBIDDEN);
				}
				if (guard != null && !"200".equals(responseCode)) {
					guard[0] = SHORT_STATE;
				}
			}
		}.start();
	}
	/**
	 * Only a 200 reply refreshes, through the shared LIKE code; failures show nothing.
	 */
	void dislike(final int circleId,final int messageId,final String UserId) {
		new Thread() {
			public void run() {
				String responseCode = CircleManager.sendDisAttentionMessages(
						Preferences.getToken(), circleId, messageId,UserId);
				if (responseCode != null && "200".equals(responseCode)) {
					mHandler.sendEmptyMessage(LIKE);
				}
			}
		}.start();
	}

	/**
	 * First calls with flag 1; any reply other than 200 leads to a second call with flag 0, whose
	 * 200 shows the unforbid toast. If both fail, RESPONSE_ERROR is posted, so one tap makes at
	 * most two requests.
	 */
	void forbidden(final int circleId, final String userId) {
		new Thread() {
			public void run() {
				String code = CircleManager.forbiddenCircle(
						Preferences.getToken(), circleId, userId, 1);
				if ("200".equals(code)) {
					mHandler.sendEmptyMessage(FORBIDDEN);
				} else {
					code = CircleManager.forbiddenCircle(Preferences.getToken(),
							circleId, userId, 0);
					if ("200".equals(code)) {
						mHandler.sendEmptyMessage(UNFORBIDDEN);
					} else {
						mHandler.sendEmptyMessage(RESPONSE_ERROR);
					}
				}
			}
		}.start();
	}

	/**
	 * The same request serves collect and uncollect: reply 200 maps to COLLECT, 111 to
	 * CANCLE_COLLECT, anything else, null included, to RESPONSE_ERROR.
	 */
	void collect(final Byte type, final String messageId, final String content) {
		new Thread() {
			public void run() {

				String responseCode = CircleManager.collectMessage(Preferences.getToken(), type,
						messageId, content);
				if (responseCode != null && "200".equals(responseCode)) {
					mHandler.sendEmptyMessage(COLLECT);
				} else if (responseCode != null && "111".equals(responseCode)) {
					mHandler.sendEmptyMessage(CANCLE_COLLECT);
				}else{
					mHandler.sendEmptyMessage(RESPONSE_ERROR);
				}
			}
		}.start();

	}

	/**
	 * Acts only for type COMMENT. The bar swap is immediate; the keyboard is hidden one second
	 * later from a Timer thread, and each call creates a new Timer.
	 */
	void hideSoftKeyBoard(int type) {
		if (type == COMMENT) {
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) mCommentEditText
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(
							mCommentEditText.getWindowToken(), 0);
				}
			}, 1000);

			this.mCirclePublish.setVisibility(View.VISIBLE);
			this.mCommentLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Acts only for type COMMENT. Shows and focuses the comment bar, sets a reply hint with the
	 * name when it is non-empty or the plain comment hint otherwise, then asks for the keyboard
	 * after one second on a Timer thread.
	 */
	void showSoftKeyBoard(int type, String name) {
		if (type == COMMENT) {
			this.mCirclePublish.setVisibility(View.GONE);
			this.mCommentLayout.setVisibility(View.VISIBLE);

			mCommentEditText.setFocusableInTouchMode(true);
			mCommentEditText.requestFocus();

			if (!TextUtils.isEmpty(name)) {
				mCommentEditText.setHint("回复" + name + ":");
			} else {
				mCommentEditText.setHint("评论");
			}

			Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) mCommentEditText
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager
							.showSoftInput(mCommentEditText, 0);
				}
			}, 1000);

		}
	}
}
