package com.landevik.rudder.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.entity.CollectionInstitution;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.GroupInfo;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.ui.ChatActivity;
import com.landevik.rudder.ui.GroupChatActivity;
import com.landevik.rudder.ui.InstitutionChatActivity;
import com.landevik.util.TimeUtil;
import com.landevik.util.ToastUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最近会话列表：每个会话一行（该会话最新的一条消息），显示对方、最后一条消息和时间，点击进入对应的聊天界面
 */
public class RecentChatAdapter extends SimpleCursorAdapter {

	private LayoutInflater inflater;

	public RecentChatAdapter(Context context, Cursor c, String[] from) {
		// getView inflates and binds every row itself.
		super(context, 0, c, from, null);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cursor cursor = getCursor();
		cursor.moveToPosition(position);
		String type = cursor.getString(cursor.getColumnIndex("type"));
		int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
		int groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
		String content = cursor.getString(cursor.getColumnIndex("content"));
		long date = cursor.getLong(cursor.getColumnIndex("date"));
		int status = cursor.getInt(cursor.getColumnIndex("status"));
		String userInfo = cursor.getString(cursor.getColumnIndex("user_info"));
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_recent_chat, null);
		}
		ImageView portrait = (ImageView) convertView.findViewById(R.id.recent_chat_portrait);
		TextView name = (TextView) convertView.findViewById(R.id.recent_chat_name);
		TextView message = (TextView) convertView.findViewById(R.id.recent_chat_content);
		TextView time = (TextView) convertView.findViewById(R.id.recent_chat_time);
		// 未读：对方发来的消息状态为0
		convertView.findViewById(R.id.recent_chat_unread).setVisibility(status == 0 ? View.VISIBLE : View.INVISIBLE);
		time.setText(TimeUtil.getChatTime(date));

		final Intent intent;
		String showName;
		String portraitUrl;
		if (type.startsWith("1")) { // 个人消息 10-14
			ContactInformation contact = AddressBookManager.getInstance().getContactInformation(userId);
			if (contact == null) {
				contact = TextUtils.isEmpty(userInfo) ? new ContactInformation() : new Gson().fromJson(userInfo, ContactInformation.class);
				contact.setId(userId);
			}
			showName = contact.getShowname();
			portraitUrl = contact.getPortrait();
			intent = new Intent(mContext, ChatActivity.class).putExtra("CHAT_USER_INFOR", contact);
		} else if (type.startsWith("2")) { // 群组消息 20-24
			GroupInfo groupInfo = AddressBookManager.getInstance().getGroupInfo(groupId);
			showName = groupInfo == null ? "群聊" : groupInfo.getName();
			portraitUrl = null;
			intent = groupInfo == null ? null : new Intent(mContext, GroupChatActivity.class).putExtra("GroupInfo", groupInfo);
		} else { // 机构消息 64
			CollectionInstitution institution = null;
			if (AddressBookManager.getInstance().getInstituionList() != null) {
				for (CollectionInstitution item : AddressBookManager.getInstance().getInstituionList()) {
					if (item.getId() != null && item.getId() == groupId) {
						institution = item;
					}
				}
			}
			showName = institution == null ? "教育机构" : institution.getName();
			portraitUrl = institution == null ? null : institution.getPortrait();
			intent = institution == null ? null : new Intent(mContext, InstitutionChatActivity.class).putExtra(InstitutionChatActivity.INSTITUTION_INFO, institution);
		}
		name.setText(showName);
		message.setText(getSummary(type, content));
		UniversalImageLoadTool.disCirclePlay(portraitUrl, portrait, R.drawable.portrait, mContext);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (intent != null) {
					mContext.startActivity(intent);
				} else {
					ToastUtil.showShort(mContext, "该会话已不存在");
				}
			}
		});
		return convertView;
	}

	/**
	 * 会话列表中显示的消息摘要
	 */
	private String getSummary(String type, String content) {
		switch (type) {
		case "11":
		case "21":
			return "[图片]";
		case "14":
		case "24":
			return "[加密图片]";
		case "64":
			try {
				return new JSONObject(content).getString("title");
			} catch (JSONException e) {
				return "[机构消息]";
			}
		default:
			return content;
		}
	}
}
