/*
 * Binds rows of a chat-message cursor to incoming or outgoing bubble layouts, picking the layout
 * from the from_me column and the body from the type column: plain text, a picture, or an
 * encrypted picture whose path sits inside a JSON map. getView reads one row and caches a bare
 * IMMessage per position for getMessage. It updates read, sending and failure state through the
 * chats content provider, then hands off to bindViewData for the avatar, time and body. A long
 * press on a picture opens a popup whose collect action posts the picture to the server on a
 * worker thread and reports the result as a toast through mHandler.
 */
package com.landevik.rudder.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.landevik.messaging.entity.IMMessage;
import com.landevik.rudder.R;
import com.landevik.rudder.app.LandevikService;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.FavoriteMessageJSON;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.manager.CircleManager;
import com.landevik.rudder.phixin.DecodeActivity;
import com.landevik.rudder.ui.ChatActivity;
import com.landevik.rudder.ui.ImagePagerActivity;
import com.landevik.rudder.ui.MyselfActivity;
import com.landevik.rudder.ui.UserInfoActivity;
import com.landevik.util.AlbumHelper;
import com.landevik.util.TimeUtil;
import com.landevik.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatAdapter extends SimpleCursorAdapter {

	/**
	 * Columns queried when gathering pictures of the same sender and type for the pager; only
	 * content is read back.
	 */
	private static final String[] PROJECTION_FROM = new String[] {
			"user_id", "content",
			"type" };

	/**
	 * Keyed by adapter position and rewritten on each getView; each entry holds only content and
	 * type, and is what the encrypted-picture click passes on.
	 */
	private Map<Integer, IMMessage> messageMap;

	/**
	 * Cast from the constructor's context, so the constructor throws ClassCastException unless it
	 * is given a ChatActivity; its sendMessage and window are used later.
	 */
	private ChatActivity context;

	private LayoutInflater inflater;

	private String chatObjPortrait;

	private String nickName;

	/**
	 * Replaced on every long press by initPictureCollectPopupWindow, so it refers to the most
	 * recently built popup.
	 */
	private PopupWindow collectPopup;

	private Gson gson;

	/**
	 * Shared across taps: cleared, refilled from the provider, then handed to the pager.
	 */
	private ArrayList<String> imageUrls;

	public ChatAdapter(Context context, String chatObjPortraitId,
			final String nickname, Cursor cursor, String[] from,
			LandevikService mLandevikService) {
		// Layout id 0 and null target views are passed because getView is overridden and
		// SimpleCursorAdapter's own binding is not used.
		super(context, 0, cursor, from, null);
		this.context = (ChatActivity) context;
		inflater = LayoutInflater.from(context);
		messageMap = new HashMap<Integer, IMMessage>();
		chatObjPortrait = chatObjPortraitId;
		nickName = nickname;
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		imageUrls = new ArrayList<String>();
	}

	/**
	 * Returns null for positions that getView has not yet drawn.
	 */
	public IMMessage getMessage(int position) {
		return messageMap.get(position);
	}

	private static class ViewHolder {
		TextView content;
		TextView time;
		ImageView picture;
		ImageView icon;
		View failed;
		View sending;
		RelativeLayout rlContent;
		TextView tvEncryptionMsg;
		TableLayout tlPic;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Cursor cursor = getCursor();
		// The cursor must sit on the requested row before any column below is read.
		cursor.moveToPosition(position);
		final String _id = cursor.getString(cursor
				.getColumnIndex("_id"));
		long dateMilliseconds = cursor.getLong(cursor
				.getColumnIndex("date"));
		// Compared with the row's date to decide whether a pending send counts as failed.
		long now = new Date().getTime();
		final int userId = cursor.getInt(cursor
				.getColumnIndex("user_id"));
		final int direction = cursor.getInt(cursor
				.getColumnIndex("from_me"));
		final String type = cursor.getString(cursor
				.getColumnIndex("type"));
		final String content = cursor.getString(cursor
				.getColumnIndex("content"));
		final int status = cursor.getInt(cursor
				.getColumnIndex("status"));

		IMMessage message = new IMMessage();
		message.setContent(content);
		message.setType(type);
		messageMap.put(position, message);

		// holder tag key is offset by direction so incoming and outgoing views are not reused for each other
		final ViewHolder viewHolder;
		if (convertView == null
				|| convertView.getTag(2130837719 + direction) == null) {
			if (direction == 1) {
				convertView = inflater.inflate(R.layout.item_message_out,
						parent, false);
			} else {
				convertView = inflater.inflate(R.layout.item_message_in, null);
			}
			viewHolder = buildHolder(convertView);
			convertView.setTag(2130837719 + direction,
					viewHolder);
			convertView.setTag(R.string.app_name, 2130837719
					+ direction);
		} else {
			viewHolder = (ViewHolder) convertView
					.getTag(2130837719 + direction);
		}
		// Incoming rows with status 0 are set to status 1 two seconds after being drawn; each
		// redraw before then schedules another update.
		if (direction == 0 && status == 0) {
			markAsReadDelayed(_id, 2000);
		}
		// Status 2 rows at least 20 seconds old show the failure marker; younger ones fall to the
		// last branch and keep the sending marker. Example: a row dated 25000 ms ago shows failed,
		// one dated 5000 ms ago shows sending.
		if (status == 2
				&& (now - dateMilliseconds) >= 20000) {
			viewHolder.failed.setVisibility(View.VISIBLE);
			viewHolder.sending.setVisibility(View.INVISIBLE);
			final ViewHolder holder = viewHolder;
			// Retry deletes the stored row, then sends a new message with the same id, content,
			// type and user, stamped with the current time.
			viewHolder.failed.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.failed.setVisibility(View.INVISIBLE);
					holder.sending.setVisibility(View.VISIBLE);
					deleteMessage(_id);
					IMMessage message = new IMMessage();
					message.setContent(content);
					message.setCreatetime(new Date());
					message.setUserId(userId);
					message.setType(type);
					message.setFromMe(true);
					message.setMessageId(_id);
					context.sendMessage(message);
				}
			});
		} else if (status == 3) {
			// Status 3 hides both markers; any other status, including 0 and 1, shows the sending
			// marker.
			viewHolder.failed.setVisibility(View.INVISIBLE);
			viewHolder.sending.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.failed.setVisibility(View.INVISIBLE);
			viewHolder.sending.setVisibility(View.VISIBLE);
		}
		bindViewData(viewHolder, position,
				TimeUtil.getChatTime(dateMilliseconds), type, content, userId,
				direction == 1);
		return convertView;
	}

	/**
	 * Posts through a Handler bound to the calling thread's looper, so the caller needs a looper;
	 * here it is the UI thread inside getView.
	 */
	private void markAsReadDelayed(final String id, int delayMillis) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				markAsRead(id);
			}
		}, delayMillis);
	}

	/**
	 * Updates only the status column of the row whose id is appended to the chats provider URI, on
	 * whichever thread runs this.
	 */
	private void markAsRead(String id) {
		Uri rowuri = Uri.parse("content://com.landevik.rudder.chats/rudder_chats/" + id);
		ContentValues values = new ContentValues();
		values.put("status", 1);
		mContext.getContentResolver().update(rowuri, values, null, null);
	}

	/**
	 * Removes the row before the retry click resends its content.
	 */
	private void deleteMessage(String id) {
		Uri rowuri = Uri.parse("content://com.landevik.rudder.chats/rudder_chats/" + id);
		mContext.getContentResolver().delete(rowuri, null, null);
	}

	/**
	 * Children are looked up once per inflated layout; the holder is kept as a tag so recycled
	 * views skip these lookups.
	 */
	private ViewHolder buildHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.content = (TextView) convertView
				.findViewById(R.id.chat_dialog_text);
		holder.time = (TextView) convertView.findViewById(R.id.message_time);
		holder.picture = (ImageView) convertView
				.findViewById(R.id.chat_dialog_image);
		holder.icon = (ImageView) convertView.findViewById(R.id.message_head);
		holder.failed = convertView
				.findViewById(R.id.message_send_fail);
		holder.sending = convertView.findViewById(R.id.message_unsend);
		holder.rlContent = (RelativeLayout) convertView
				.findViewById(R.id.messagein_content);
		holder.tvEncryptionMsg = (TextView) convertView
				.findViewById(R.id.tv_chat_encryption_msg);
		holder.tlPic = (TableLayout) convertView.findViewById(R.id.iv_tl);
		return holder;
	}

	/**
	 * Sets avatar and its click target by direction, then the time, then the body chosen by type:
	 * "10" text, "11" picture, "14" encrypted picture. Any other type leaves the recycled view's
	 * previous body visibility and content unchanged.
	 */
	private void bindViewData(ViewHolder holder, final int position,
			String time, final String type, final String content,
			final int userId, final boolean fromMe) {

		if (fromMe) {
			// Outgoing rows show the signed-in user's portrait and open MyselfActivity; incoming
			// rows show the chat partner's portrait and open UserInfoActivity with that user's
			// contact record.
			UniversalImageLoadTool.disCirclePlay(RudderSetting.getInstance()
					.getUserInfo().getUser().getPortrait(), holder.icon,
					R.drawable.default_circle_icon, context);
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, MyselfActivity.class);
					context.startActivity(intent);
				}
			});

		} else {
			UniversalImageLoadTool.disCirclePlay(chatObjPortrait, holder.icon,
					R.drawable.default_circle_icon, context);
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("userinfo", AddressBookManager
							.getInstance().getContactInformation(userId));
					context.startActivity(intent);
				}
			});
		}
		holder.time.setText(time);
		switch (type) {
		case "10":
			holder.picture.setVisibility(View.GONE);
			holder.tlPic.setVisibility(View.GONE);
			holder.content.setVisibility(View.VISIBLE);
			holder.rlContent.setVisibility(View.VISIBLE);
			holder.tvEncryptionMsg.setVisibility(View.GONE);
			holder.content.setText(content);
			break;
		case "11":
			holder.picture.setVisibility(View.VISIBLE);
			holder.tlPic.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.GONE);
			holder.rlContent.setVisibility(View.INVISIBLE);
			holder.tvEncryptionMsg.setVisibility(View.GONE);
			// A leading slash marks a local file path, decoded here with subsampling; anything
			// else goes to the image loader as an album thumbnail. An empty content string throws
			// at charAt(0).
			if (content.charAt(0) == '/') {
				BitmapFactory.Options newOpts = new BitmapFactory.Options();
				// The first decode reads only dimensions, so the sample size is chosen before any
				// pixels are allocated.
				newOpts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(content, newOpts);
				newOpts.inJustDecodeBounds = false;
				int w = newOpts.outWidth;
				int h = newOpts.outHeight;

				int be = 1;// be=1表示不缩放
				int hh = 200;
				int ww = 200;
				if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
					// Integer division runs before 0.5 is added: a 1100 x 600 image gives 1100 /
					// 200 = 5, then 5.5, truncated to a sample size of 5.
					be = (int) (newOpts.outWidth / ww + 0.5);
				} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
					be = (int) (newOpts.outHeight / hh + 0.5);
				}
				// An image whose longer side is at most 200 keeps be at 1 and decodes at full
				// size.
				if (be < 1)
					be = 1;
				newOpts.inSampleSize = be;
				Bitmap bm = BitmapFactory.decodeFile(content, newOpts);
				// Any display still pending for this recycled view is cancelled so it cannot
				// replace the decoded bitmap.
				ImageLoader.getInstance().cancelDisplayTask(holder.picture);
				holder.picture.setImageBitmap(bm);
			} else {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.ic_launcher)
						.showImageOnFail(R.drawable.ic_launcher)
						.cacheInMemory(true).cacheOnDisk(true).build();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(AlbumHelper.getThumbFromAlbum(content),
						holder.picture, options);
			}
			final Uri rowuri = Uri.parse("content://com.landevik.rudder.chats/rudder_chats");

			final String finalContent = content;
			holder.picture
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Each tap reloads every stored message from this row's user with the
							// same type, in provider order, and opens the pager at this picture's
							// index; indexOf gives -1 if the content is not found.
							imageUrls.clear();
							Cursor imagecursor = mContext
									.getContentResolver()
									.query(rowuri,
											PROJECTION_FROM,
											"user_id=? AND type=?",
											new String[] { String.valueOf(userId),
													type }, null);
							if (imagecursor != null) {
								while (imagecursor.moveToNext()) {
									String contentUri = imagecursor
											.getString(imagecursor
													.getColumnIndex("content"));
									imageUrls.add(contentUri);
								}
								imagecursor.close();
							}
							Intent intent = new Intent(context,
									ImagePagerActivity.class);
							intent.putExtra("image_urls", imageUrls);
							intent.putExtra("image_index", imageUrls.indexOf(finalContent));
							context.startActivity(intent);
						}
					});

			final String mContent = content;
			// Returning true consumes the press so the tap listener does not also fire; the popup
			// is shown half the picture's width to the right and 180 pixels higher than a plain
			// drop-down.
			holder.picture.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					initPictureCollectPopupWindow(view, time, mContent, userId,
							fromMe);
					collectPopup.showAsDropDown(view, view.getWidth() / 2, -180);
					return true;
				}
			});
			break;
		case "14":
			holder.picture.setVisibility(View.VISIBLE);
			holder.tlPic.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.GONE);
			holder.rlContent.setVisibility(View.INVISIBLE);
			holder.tvEncryptionMsg.setVisibility(View.VISIBLE);
			Gson gson = new Gson();
			String messageContent;
			// Content starting with '-' loses its first and last characters before parsing, so
			// "-{...}-" becomes "{...}"; other content is parsed as is.
			if (content.charAt(0) == '-') {
				messageContent = content.substring(1, content.length() - 1);
			} else {
				messageContent = content;
			}
			Map<String, String> map = gson.fromJson(messageContent,
					new TypeToken<Map<String, Object>>() {
					}.getType());
			// The picPath value takes the same local-file or album-thumbnail route as type "11".
			if (map.get("picPath").charAt(0) == '/') {
				BitmapFactory.Options newOpts = new BitmapFactory.Options();
				newOpts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(map.get("picPath"), newOpts);
				newOpts.inJustDecodeBounds = false;
				int w = newOpts.outWidth;
				int h = newOpts.outHeight;

				int be = 1;// be=1表示不缩放
				int hh = 200;
				int ww = 200;
				if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
					be = (int) (newOpts.outWidth / ww + 0.5);
				} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
					be = (int) (newOpts.outHeight / hh + 0.5);
				}
				if (be < 1)
					be = 1;
				newOpts.inSampleSize = be;
				Bitmap bm = BitmapFactory.decodeFile(map.get("picPath"),
						newOpts);
				ImageLoader.getInstance().cancelDisplayTask(holder.picture);
				holder.picture.setImageBitmap(bm);
			} else {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.ic_launcher)
						.showImageOnFail(R.drawable.ic_launcher)
						.cacheInMemory(true).cacheOnDisk(true).build();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(
						AlbumHelper.getThumbFromAlbum(map.get("picPath")),
						holder.picture, options);
				
			}
			// Clears a long-press listener that a type "11" binding may have left on this recycled
			// view, so encrypted pictures offer no collect popup.
			holder.picture.setOnLongClickListener(null);
			holder.picture.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// Passes on the message cached for this position, which carries only content
					// and type.
					IMMessage message = getMessage(position);
					Intent intent = new Intent(context,DecodeActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("IMMessage", message);
					intent.putExtra("Bundle",bundle);
					context.startActivity(intent);
				}
			});
			break;
		}
	}

	/**
	 * Created on the thread that builds the adapter, so collect's worker thread can show toasts
	 * through it; what 1 means success, 0 failure.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtil.showShort(context, "收藏失败");
				break;
			case 1:
				ToastUtil.showShort(context, "收藏成功");
				break;
			}
		}
	};

	private void initPictureCollectPopupWindow(View pop, String createTime,
			String content, int userId, boolean fromMe) {
		// 获取自定义布局文件copy_text.xml的视图
		View collectChatPicPopup = this.context.getLayoutInflater().inflate(
				R.layout.copy_text, null);
		collectPopup = new PopupWindow(collectChatPicPopup,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		final TextView tvCollect = (TextView) collectChatPicPopup
				.findViewById(R.id.tv_collect);
		tvCollect.setVisibility(View.VISIBLE);
		final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		// Type code 4 is sent with every picture collect request.
		final Byte type = 4;
		tvCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FavoriteMessageJSON favoriteMessageJSON = new FavoriteMessageJSON();
				JSONObject json = new JSONObject();
				try {
					// The picture's path or URL goes under imgurls; the replace below strips every
					// backslash from the serialized JSON, including those org.json puts before
					// slashes.
					json.put("imgurls", content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				favoriteMessageJSON.setContent(String.valueOf(json).replace("\\",
						""));
				// Gson encodes the time string as a JSON string, so it is stored with surrounding
				// quotes.
				favoriteMessageJSON.setCreateTime(gson.toJson(createTime));
				favoriteMessageJSON.setCreateUserId(String.valueOf(userId));
				// The favorite is attributed to the signed-in user for outgoing pictures and to
				// the chat partner otherwise.
				if (fromMe) {
					favoriteMessageJSON.setNickname(RudderSetting.getInstance()
							.getUserInfo().getUser().getNickname());
					favoriteMessageJSON.setPortrait(RudderSetting.getInstance()
							.getUserInfo().getUser().getPortrait());
				} else {
					favoriteMessageJSON.setNickname(nickName);
					favoriteMessageJSON.setPortrait(chatObjPortrait);
				}
				collect(gson.toJson(favoriteMessageJSON), type);
				collectPopup.dismiss();
			}
		});

		// 设置popWin的弹出效果
		collectPopup.setFocusable(true);
		// A background drawable is set so outside touches and the back key can dismiss the
		// focusable popup.
		collectPopup.setOutsideTouchable(true);
		collectPopup.setBackgroundDrawable(new BitmapDrawable(context
				.getResources()));
		collectPopup
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					// 在dismiss中恢复透明度
					public void onDismiss() {
						WindowManager.LayoutParams lp = context.getWindow()
								.getAttributes();
						lp.alpha = 1f;
						context.getWindow().setAttributes(lp);
					}
				});
	}

	/**
	 * The network call runs on a new thread off the UI; only the exact code "200" counts as
	 * success, and any other value, including null, is reported as failure.
	 */
	public void collect(final String content, final Byte type) {
		new Thread() {
			public void run() {
				String code = CircleManager.collectChatPic(Preferences.getToken(),
						type, content);
				if ("200".equals(code)) {
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
}
