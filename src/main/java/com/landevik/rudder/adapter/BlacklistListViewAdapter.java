package com.landevik.rudder.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.rudder.manager.CircleManager;
import com.landevik.util.LogUtil;

import java.util.LinkedList;
import java.util.Map;

/**
 * Lists the users muted in the current circle. Each row can lift the mute; the count in the tip
 * view follows the list.
 */
public class BlacklistListViewAdapter extends BaseAdapter {

	private static final int UNFORBIDDEN_SUCCESS = 1;
	private static final int UNFORBIDDEN_FAILURE = 0;

	private Context mContext;
	private LinkedList<Map<String, Object>> mData;
	private TextView mTipView;

	public BlacklistListViewAdapter(Context context, LinkedList<Map<String, Object>> data, TextView tipView) {
		this.mContext = context;
		this.mData = data;
		this.mTipView = tipView;
	}

	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_blacklist, null);
		}
		ImageView portrait = (ImageView) convertView.findViewById(R.id.blacklist_item_portrait);
		TextView name = (TextView) convertView.findViewById(R.id.blacklist_item_name);
		Button remove = (Button) convertView.findViewById(R.id.blacklist_item_remove);

		final Map<String, Object> user = mData.get(position);
		name.setText(String.valueOf(user.get("nickname")));
		Object portraitUrl = user.get("portrait");
		UniversalImageLoadTool.disCirclePlay(portraitUrl == null ? null : portraitUrl.toString(),
				portrait, R.drawable.default_circle_icon, mContext);
		remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unforbidden(user);
			}
		});
		return convertView;
	}

	/**
	 * Lifts the mute (flag 0) on a worker thread; the row goes once the server answers 200.
	 */
	private void unforbidden(final Map<String, Object> user) {
		new Thread() {
			public void run() {
				// Gson reads JSON numbers in a Map as Double, so the id is sent as an int.
				String userId = String.valueOf(((Number) user.get("id")).intValue());
				String code = CircleManager.forbiddenCircle(Preferences.getToken(),
						RudderSetting.getInstance().getCircleId(), userId, 0);
				Message msg = new Message();
				if ("200".equals(code)) {
					msg.what = UNFORBIDDEN_SUCCESS;
					msg.obj = user;
				} else {
					LogUtil.e(BlacklistListViewAdapter.class, "fail to unforbidden:" + code);
					msg.what = UNFORBIDDEN_FAILURE;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UNFORBIDDEN_SUCCESS) {
				mData.remove(msg.obj);
				mTipView.setText(String.format(mContext.getResources().getString(R.string.blacklist_tip),
						mData.size()));
				notifyDataSetChanged();
			} else {
				Toast.makeText(mContext, "解除禁言失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
