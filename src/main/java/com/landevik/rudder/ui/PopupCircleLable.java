/*
 * Shows a drop-down popup of four label choices and builds a comma-separated label list of at most
 * three entries, handing each new list to OnPopupLableListener. Callers must run
 * initAddLablePopupWindow before showing or cancelling, since both use the popup it creates. The
 * first three choices append their own text through labelAdapte, which drops a repeated entry. The
 * fourth opens CircleCreateLableActivity for a result on the host. The Context is cast to Activity
 * throughout, so it must be one.
 */
package com.landevik.rudder.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.rudder.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PopupCircleLable {
	private Context context;
	private PopupWindow addLablePopup;
	/**
	 * The list being built, kept across clicks while the constructor's list is empty.
	 */
	private String labelString = "";
	/**
	 * The list given at construction, never changed here, so each click restarts from it when it
	 * is non-empty.
	 */
	private String lableContext;
	private String type;
	private TextView[] circleSettingLable =new TextView[4];
	private OnPopupLableListener mListener;
	/**
	 * The result of CircleCreateLableActivity arrives in the host Activity's onActivityResult, not
	 * in this class.
	 */
	private final int REQUEST_CIRCLE_LABLE = 1;
	public PopupCircleLable(Context mContext,String mLableContext,String mType){
		this.context = mContext;	
		this.lableContext = mLableContext;
		this.type = mType;
	}
	
	/**
	 * The listener may stay null, and then labelAdapte only updates labelString.
	 */
	public void setOnDateBackListener(OnPopupLableListener mListener) {  
		this.mListener = mListener;  
    } 
	public void showAddLablePopupWindow(View view,int width,int high) {
		// addLablePopup is null until initAddLablePopupWindow runs.
		addLablePopup.showAsDropDown(view,width,high);
	}
	public void CancleAddLablePopupWindow() {
		addLablePopup.dismiss();
	}
	public void initAddLablePopupWindow(int width) {
		View popView = ((Activity) context).getLayoutInflater().inflate(
				R.layout.pop_circle_lable, null);
		addLablePopup = new PopupWindow(popView, width,
				LayoutParams.WRAP_CONTENT);
		initPopView(popView);
		addLablePopup.setFocusable(true);
		addLablePopup.setOutsideTouchable(true);
		// Outside taps dismiss the popup only when it has a background, which the empty
		// BitmapDrawable provides.
		addLablePopup.setBackgroundDrawable(new BitmapDrawable(context.getResources()));

		addLablePopup.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = ((Activity) context)
						.getWindow().getAttributes();
				// Each dismissal makes the host window fully opaque again, undoing any dimming.
				lp.alpha = 1f;
				((Activity) context).getWindow().setAttributes(lp);
			}
		});
	}

	public void initPopView(View popView) {
		circleSettingLable[0] = (TextView) popView.findViewById(R.id.lable1);
		circleSettingLable[1] = (TextView) popView.findViewById(R.id.lable2);
		circleSettingLable[2] = (TextView) popView.findViewById(R.id.lable3);
		circleSettingLable[3] = (TextView) popView.findViewById(R.id.lable4);

		String[] lableContent = new String[4];		
		// type must not be null. For any value but "circleLable" the array stays null, and
		// setText(null) shows empty text.
		if(!type.equals("")){
			if(type.equals("circleLable")){//若为界面为消息圈添加标签时

				lableContent[0] = "朋友";
				lableContent[1] = "家庭";
		    	lableContent[2] = "学术交流";
		    	lableContent[3] = "自定义";
			}
		}

		for (int i = 0; i < lableContent.length; i++) {
			circleSettingLable[i].setText(lableContent[i]);
		}

		circleSettingLable[0].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Splitting "" gives one empty element, so an empty list counts as 1; "a,b,c"
				// counts 3 and is refused.
				String[] labels = lableContext.split(",");
				if(!lableContext.equals("")){
					labelString = lableContext;
				}
				if(labels.length >= 3){
					Toast.makeText(context, "标签已满!", Toast.LENGTH_SHORT).show();
				}else{
					if("".equals(labelString))
						labelString = circleSettingLable[0].getText().toString();
					else
						labelString = labelString +","+circleSettingLable[0].getText().toString();
					
					// The returned string is ignored; the result reaches callers through
					// labelString and the listener.
					labelAdapte(labelString);
				}
				addLablePopup.dismiss();
			}
		});

		circleSettingLable[1].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] labels = lableContext.split(",");
				if(!lableContext.equals("")){
					labelString = lableContext;
				}
				if(labels.length >= 3){
					labelString = lableContext;
					Toast.makeText(context, "标签已满!", Toast.LENGTH_SHORT).show();
				}else{
					if("".equals(labelString))
						labelString = circleSettingLable[1].getText().toString();
					else
						labelString = labelString +","+circleSettingLable[1].getText().toString();

					labelAdapte(labelString);
				}
				addLablePopup.dismiss();	
			}
		});
		
		circleSettingLable[2].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] labels = lableContext.split(",");
				if(!lableContext.equals("")){
					labelString = lableContext;
				}
				if(labels.length >= 3){
					labelString = lableContext;
					Toast.makeText(context, "标签已满!", Toast.LENGTH_SHORT).show();
				}else{
					if("".equals(labelString))
						labelString = circleSettingLable[2].getText().toString();
					else
						labelString = labelString +","+circleSettingLable[2].getText().toString();
					labelAdapte(labelString);
				}
				addLablePopup.dismiss();
			}
		});
		
		circleSettingLable[3].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] labelss = lableContext.split(",");
				if(!lableContext.equals("")){
					labelString = lableContext;
				}
				if(labelss.length >= 3){
					Toast.makeText(context, "标签已满!", Toast.LENGTH_SHORT).show();
				}else{
					// This also counts adds made since construction, e.g. an empty constructor
					// list but labelString "a,b,c" is still refused.
					String[] labels = labelString.split(",");
					if(labels.length >= 3){
						Toast.makeText(context, "标签已满!", Toast.LENGTH_SHORT).show();
					}else{
						Intent intent=new Intent(context,CircleCreateLableActivity.class);
						((Activity) context).startActivityForResult(intent, REQUEST_CIRCLE_LABLE);
					}
				}
				addLablePopup.dismiss();
			}
		});		
	}
	
	/**
	 * Only the newest (last) entry is checked against earlier ones, e.g. "a,b,a" shows a toast and
	 * becomes "a,b".
	 */
	private String labelAdapte(String labels){
		String[] labelsSet = labels.split(",");	
		
		if(labelsSet.length <= 3){
			List<String> labelListTmp = Arrays.asList(labelsSet);
			List<String> labelList = new ArrayList<String>(labelListTmp);
			//新添标签若以依存在进行提醒
			for (int i = 0; i < labelList.size()-1; i++) {
				if (labelList.get(labelList.size()-1).equals(labelList.get(i))) {
					Toast.makeText(context, "已经有此标签!", Toast.LENGTH_SHORT).show();
					labelList.remove(labelList.size()-1);
					// At most three entries came in and one was removed, so only sizes 1 and 2 can
					// occur here.
					if(labelList.size() == 1){
						labels = labelList.get(0);
					}else if(labelList.size() == 2){
						labels = labelList.get(0)+","+labelList.get(1);
					}
					break;
				}
			}	
			labelString = labels;
			if(mListener != null){
				mListener.setData(labelString);             //回调函数                 
			}
		}else{
			// With more than three entries, the returned string is cut to the first three, but
			// neither labelString nor the listener is updated.
			Toast.makeText(context, "标签已满!", Toast.LENGTH_SHORT).show();
			labels = labelsSet[0]+","+labelsSet[1]+","+labelsSet[2];	
		}
		
		return labels;
		
	}
	
	/**
	 * Receives the whole comma-separated list after each accepted add.
	 */
	public interface OnPopupLableListener {
	    public void setData(String result);                      
	}	
}
