/*
 * Composite avatar: nine square ImageViews are laid out as a 3x3 grid inside a RelativeLayout and
 * covered by an overlay that paints a thick ring in the overlay colour over everything outside a
 * circle, so the grid looks round. The constructor reads size, colour and default background from
 * XML, builds the grid, then adds the overlay last so it draws above the images. setPortraitUrls
 * fills the cells in index order, loading up to nine URLs and giving the remaining cells the
 * default background.
 */
package com.landevik.rudder.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.landevik.rudder.R;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupPortraitView extends RelativeLayout {
	private static String TAG = GroupPortraitView.class.getSimpleName();
	private Context mContext;
	private ArrayList<String> mPortraitUrls;
	private int spacing_px;
	private int overlayColor;
	private Drawable imgBgDefault;
	/**
	 * Side of the whole avatar in pixels, from group_width or 40 px when that attribute is absent;
	 * each cell is a third of it.
	 */
	private float mWidth_px;
	private ArrayList<ImageView> imageViews;

	public GroupPortraitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setCustomAttributes(attrs);
	}


	private void setCustomAttributes(AttributeSet attrs){
		TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.groupPortraitView);
		spacing_px = 1;
		mWidth_px = a.getDimension(R.styleable.groupPortraitView_group_width, 40);
		overlayColor = a.getColor(R.styleable.groupPortraitView_overlay_color, Color.WHITE);
		imgBgDefault = a.getDrawable(R.styleable.groupPortraitView_img_bg_default);
		a.recycle();
		initPortraitImageView();
		addOverlay();
	}

	private void initPortraitImageView(){
		imageViews = new ArrayList<ImageView>();

		ImageView imgV0 = new ImageView(mContext);
		// Ids are needed because the later cells position themselves relative to these views.
		imgV0.setId(R.id.portrait0);
		// The cast applies before the division, so a 40.0 px width gives 40 / 3 = 13 px cells and
		// a 39 px grid.
		LayoutParams layoutParams0 = new LayoutParams((int)mWidth_px/3, (int)mWidth_px/3);
		imgV0.setLayoutParams(layoutParams0);
		imgV0.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageViews.add(imgV0);

		ImageView imgV1 = new ImageView(mContext);
		imgV1.setId(R.id.portrait1);
		LayoutParams layoutParams1 = new LayoutParams((int)mWidth_px/3, (int)mWidth_px/3);
		layoutParams1.addRule(RIGHT_OF, R.id.portrait0);
		imgV1.setLayoutParams(layoutParams1);
		imgV1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageViews.add(imgV1);

		ImageView imgV2 = new ImageView(mContext);
		imgV2.setId(R.id.portrait2);
		LayoutParams layoutParams2 = new LayoutParams((int)mWidth_px/3, (int)mWidth_px/3);
		layoutParams2.addRule(RIGHT_OF, R.id.portrait1);
		imgV2.setLayoutParams(layoutParams2);
		imgV2.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageViews.add(imgV2);

		ImageView imgV3 = new ImageView(mContext);
		imgV3.setId(R.id.portrait3);
		LayoutParams layoutParams3 = new LayoutParams((int)mWidth_px/3, (int)mWidth_px/3);
		layoutParams3.addRule(BELOW, R.id.portrait0);
		imgV3.setLayoutParams(layoutParams3);
		imgV3.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageViews.add(imgV3);

		ImageView imgV4 = new ImageView(mContext);
		imgV4.setId(R.id.portrait4);
		LayoutParams layoutParams4 = new LayoutParams((int)mWidth_px/3, (int)mWidth_px/3);
		// ALIGN_TOP keeps cells 4 and 5 on the second row; RIGHT_OF alone would leave them at the
		// top edge.
		layoutParams4.addRule(ALIGN_TOP, R.id.portrait3);
		layoutParams4.addRule(RIGHT_OF, R.id.portrait3);
		imgV4.setLayoutParams(layoutParams4);
		imgV4.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageViews.add(imgV4);

		ImageView imgV5 = new ImageView(mContext);
		imgV5.setId(R.id.portrait5);
		LayoutParams layoutParams5 = new LayoutParams((int)mWidth_px/3, (int)mWidth_px/3);
		layoutParams5.addRule(ALIGN_TOP, R.id.portrait3);
		layoutParams5.addRule(RIGHT_OF, R.id.portrait4);
		imgV5.setLayoutParams(layoutParams5);
		imgV5.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageViews.add(imgV5);

		ImageView imgV6 = new ImageView(mContext);
		imgV6.setId(R.id.portrait6);
		LayoutParams layoutParams6 = new LayoutParams((int)mWidth_px/3, (int)mWidth_px/3);
		layoutParams6.addRule(BELOW, R.id.portrait3);
		imgV6.setLayoutParams(layoutParams6);
		imgV6.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageViews.add(imgV6);

		ImageView imgV7 = new ImageView(mContext);
		imgV7.setId(R.id.portrait7);
		LayoutParams layoutParams7 = new LayoutParams((int)mWidth_px/3, (int)mWidth_px/3);
		layoutParams7.addRule(ALIGN_TOP, R.id.portrait6);
		layoutParams7.addRule(RIGHT_OF, R.id.portrait6);
		imgV7.setLayoutParams(layoutParams7);
		imgV7.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageViews.add(imgV7);

		ImageView imgV8 = new ImageView(mContext);
		imgV8.setId(R.id.portrait8);
		LayoutParams layoutParams8 = new LayoutParams((int)mWidth_px/3, (int)mWidth_px/3);
		layoutParams8.addRule(ALIGN_TOP, R.id.portrait6);
		layoutParams8.addRule(RIGHT_OF, R.id.portrait7);
		imgV8.setLayoutParams(layoutParams8);
		imgV8.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageViews.add(imgV8);

		// Children are added in index order, the same order setPortraitUrls fills them.
		for(int i = 0; i < 9; i++){
			this.addView(imageViews.get(i));
		}
	}

	public void setPortraitUrls(@NonNull List<String> mPortraitUrls){
		for(int i = 0; i < 9; i++){
			// Clearing first stops an earlier image from staying in a cell while a new one loads
			// or when the cell gets no URL.
			imageViews.get(i).setImageDrawable(null);
			// URLs beyond the ninth are ignored; a shorter or null list leaves the later cells
			// with the default background.
			if(mPortraitUrls!=null && i<mPortraitUrls.size()){
				UniversalImageLoadTool.disPlay(mPortraitUrls.get(i), imageViews.get(i), mContext);
			}else{
				// setBackground exists only from API 16, so older versions use the deprecated
				// setBackgroundDrawable.
				if(Build.VERSION.SDK_INT<16)imageViews.get(i).setBackgroundDrawable(imgBgDefault);
				else imageViews.get(i).setBackground(imgBgDefault);
			}
		}

	}

	private void addOverlay(){
		MyOverlayView overlayView = new MyOverlayView(mContext);
		RelativeLayout.LayoutParams layoutParams = new LayoutParams((int)mWidth_px , (int)mWidth_px);
		overlayView.setLayoutParams(layoutParams);
		this.addView(overlayView);
	}

	private class MyOverlayView extends View{
		private Paint paint = new Paint();

		public MyOverlayView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The ring's inner edge sits about half the 10dp value inside the inscribed circle and
			// its outer edge the same amount beyond the corners, so the square corners are
			// covered.
			float cx = mWidth_px/2;
			float cy = mWidth_px/2;
			// Stroke = half diagonal - half side + 10dp; for w = 40, half diagonal = sqrt(400 +
			// 400) ≈ 28.28, so stroke ≈ 8.28 + 10dp.
			float strokeWidth = (float) Math.sqrt(mWidth_px/2*mWidth_px/2 + mWidth_px/2*mWidth_px/2) - mWidth_px/2 
					+ DensityUtil.dip2px(mContext, 10);
			paint.setColor(overlayColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			paint.setAntiAlias(true);
			// The stroke is centred on the radius, so for w = 40 the radius is about 24.14 and the
			// edges fall near 20 - 5dp and 28.28 + 5dp.
			float radius = mWidth_px/2 + strokeWidth/2 - DensityUtil.dip2px(mContext, 10) / 2;
			canvas.drawCircle(cx, cy, radius, paint);
		}
	}
}
