/*
 * Horizontal strip that, when inflated from XML, fills itself with 1200 ImageViews cycling through
 * nine drawable resources; the one-argument constructor adds none.
 */
package com.landevik.rudder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landevik.rudder.R;

public class MyGallery extends LinearLayout {
	private Context mContext;
	private AttributeSet mAttributeSet;
	private LayoutParams imageViewParams;
	
	private int[] mDrawableResource = new int[]{
			R.drawable.test3,
			R.drawable.test2,
			R.drawable.test3,
			R.drawable.test4,
			R.drawable.test5,
			R.drawable.test6,
			R.drawable.test7,
			R.drawable.test8,
			R.drawable.default_school_cover
			
	};
	private int[] mDrawableResourceId = new int[]{
			0,
			1,
			2,
			3,
			4,
			5,
			6,
			7,
			8
	};

	public MyGallery(Context context) {
		super(context);
		mContext = context;
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		mAttributeSet = attrs;
		addBottomImageView();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	 private void addBottomImageView(){
		 // One LayoutParams object is shared by every child, so changing it affects all of them;
		 // each child has the same weight of 2.
		 imageViewParams  = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		 imageViewParams.gravity = Gravity.CENTER_VERTICAL;
		 imageViewParams.weight = 2;
		 int num = 40 * 30;
		 setOrientation(LinearLayout.HORIZONTAL);
		 for(int i = 0; i < num; i++){
			 // Each image is created with the strip's own attribute set, so it receives the same
			 // XML attributes.
			 ImageView idelImg = new ImageView(mContext, mAttributeSet);
			 idelImg.setLayoutParams(imageViewParams);
			 idelImg.setScaleType(ImageView.ScaleType.FIT_XY);
			 // The index wraps modulo the array length: child 10 gets entry 10 % 9 = 1.
			 idelImg.setImageResource(mDrawableResource[i % mDrawableResource.length]);
			 addView(idelImg);
		 }
	 }
}
