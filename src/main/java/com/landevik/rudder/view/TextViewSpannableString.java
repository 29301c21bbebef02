package com.landevik.rudder.view;

import android.content.Context;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.landevik.rudder.entity.CollectionUserComment;
import com.landevik.rudder.entity.RudderHomeworkComment;

/**
 * 一条评论："评论人[ 回复 被回复人]: 内容"，人名可点击进入其个人空间。
 */
public class TextViewSpannableString extends TextView {

	private Context mContext;

	public TextViewSpannableString(Context context) {
		super(context);
		mContext = context;
		setTextColor(0xff333333);
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void updateUI(CollectionUserComment comment) {
		show(comment.getSpeaker(), comment.getSpeakerId(), comment.getListener(), comment.getListenerId(),
				comment.getContent());
	}

	public void updateUI(RudderHomeworkComment comment) {
		show(comment.getSpeakerName(), comment.getSpeaker(), comment.getListenerName(), comment.getListener(),
				comment.getContent());
	}

	private void show(String speaker, Integer speakerId, String listener, Integer listenerId, String content) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		appendName(builder, speaker, speakerId);
		if (!TextUtils.isEmpty(listener) && listenerId != null && listenerId != 0) {
			builder.append(" 回复 ");
			appendName(builder, listener, listenerId);
		}
		builder.append(": ");
		if (content != null) {
			builder.append(content);
		}
		setText(builder);
	}

	private void appendName(SpannableStringBuilder builder, String name, Integer userId) {
		int start = builder.length();
		builder.append(name == null ? "" : name);
		if (userId != null) {
			Message message = new Message();
			message.what = TextUnderlineClickSpan.FLAG_GO_OTHERS_INFO_ACTIVITY;
			message.arg1 = userId;
			builder.setSpan(new TextUnderlineClickSpan(mContext, false, message), start, builder.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
