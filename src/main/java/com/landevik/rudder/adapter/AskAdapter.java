/*
 * Lists question-and-answer help entries whose answers expand and collapse when their question is
 * tapped. An empty or null input list is replaced by one placeholder entry with id -1, which
 * renders a fixed no-questions message with no tap handling.
 */
package com.landevik.rudder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.entity.RudderHelp;

import java.util.ArrayList;
import java.util.List;

public class AskAdapter extends BaseAdapter
{
	private Context mContext;
	/**
	 * Public, so outside code can replace it; the placeholder is inserted only in the constructor.
	 */
	public List<RudderHelp> mAskList;
	public AskAdapter(Context context,List<RudderHelp> askList)
	{
		mContext = context;
		mAskList = askList;
		if(mAskList == null || mAskList.size() == 0)
		{	
			 mAskList =new ArrayList<RudderHelp>();
			 RudderHelp rudderHelp = new RudderHelp();
			 rudderHelp.setId(-1);
			 mAskList.add(rudderHelp);
		}
	}

	public int getCount()
	{
		return mAskList == null ? 0 : mAskList.size();
	}

	public Object getItem(int position)
	{
		return mAskList.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		
		ViewHolder holder = null;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_ask, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are recycled through the view tag, so the answer is collapsed on every bind to
		// avoid a state left over from another row.
		holder.answer.setVisibility(View.GONE);
		
		final ViewHolder finalHolder = holder;
		
		// The toggle is attached before the id check so a recycled row that last showed the
		// placeholder, where the listener was cleared, gets it back.
		holder.question.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				if(finalHolder.answer.getVisibility() == View.GONE)
				{
					 finalHolder.answer.setVisibility(View.VISIBLE);
				}
				else 
				{
					finalHolder.answer.setVisibility(View.GONE);
				}
			}
		});
		
		if(mAskList.get(position).getId() == -1)
		{
			holder.question.setText("目前还没没有问题哦～");
			holder.answer.setVisibility(View.GONE);
			holder.question.setOnClickListener(null);
		}
		else
		{
			holder.question.setText(mAskList.get(position).getQuestion());
			// The answer is prefixed with "A:" and falls back to a waiting message when empty.
			holder.answer.setText("A:"+(TextUtils.isEmpty(mAskList.get(position).getAnswer())?"答案马上揭晓!":mAskList.get(position).getAnswer()));
		}
		return convertView;
	}

	public final class ViewHolder
	{
		public TextView question;
		public TextView answer;
		public ImageView image;

		ViewHolder(View view)
		{
			question = (TextView) view.findViewById(R.id.ask_question);
			answer = (TextView) view.findViewById(R.id.ask_answer);
			image = (ImageView) view.findViewById(R.id.tubiao);
		}
	}
}
