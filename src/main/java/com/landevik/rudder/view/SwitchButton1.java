/*
 * Builds an on/off switch from three stacked children: a background track image, a text view whose
 * background fades in when on, and a toggle knob drawn on top. Touches on the track or knob go
 * through one GestureDetector, and a tap, long press or horizontal fling each flip the state
 * through on() or off(). Those two methods animate the knob and the on-state background and then
 * notify the listener. setChecked uses the same two methods, so code and touch changes share one
 * path. The knob's visible position comes from fill-after translate animations, not from layout
 * rules.
 */
package com.landevik.rudder.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landevik.rudder.R;

public class SwitchButton1 extends RelativeLayout implements GestureDetector.OnGestureListener, View.OnTouchListener {


    private TextView view_text_on;


    private ImageView image_btn;

    private ImageView toggle_btn;

    private Drawable image_drawable;

    private Drawable toggle_drawable;

    private RelativeLayout.LayoutParams toggle_params;


    /**
     * Current state; on() and off() set it before calling the listener, so the listener sees the
     * new value.
     */
    private boolean isChecked = false;


    private static final int MIN_OFFSET = 0;



    private OnCheckedChangeListener checkedChangeImpl;

    private GestureDetector gestureDetector;


    private TranslateAnimation switch_on;

	private TranslateAnimation switch_off;

	private AlphaAnimation bg_on;

	private AlphaAnimation bg_off;

	public SwitchButton1(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d(this.toString(), "SwitchButton(Context context, AttributeSet attrs)" + attrs.toString());
		// Order matters: initAnimation reads the intrinsic widths of the drawables that initView
		// loads, so initView must run first.
		initView();
		initAnimation();
		initText(context,attrs);
	}

    public SwitchButton1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.d(this.toString(), "SwitchButton(Context context, AttributeSet attrs, int style)" + attrs.toString());
        initView();
        initAnimation();
        initText(context,attrs);
    }

    public SwitchButton1(Context context) {
        super(context);
        Log.d(this.toString(), "SwitchButton(Context context)");
        // No attribute set is given here, so initText is not called.
        initView();
        initAnimation();
    }

    public void initText(Context context, AttributeSet attrs){
    	// Obtains the switchbutton styled attributes and recycles them at once without reading any
    	// value.
    	context.obtainStyledAttributes(attrs, R.styleable.switchbutton).recycle();
    }

	
	
	/**
	 * 处理控件显示
	 */
	private void initView() {
		gestureDetector=new GestureDetector(this);
		image_drawable=getContext().getResources().getDrawable(R.drawable.bg);
		toggle_drawable=getContext().getResources().getDrawable(R.drawable.toggle);
		
		toggle_btn=new ImageView(getContext());
		toggle_btn.setBackgroundDrawable(toggle_drawable);
		toggle_params=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		
		view_text_on=new TextView(getContext());
		view_text_on.setVisibility(View.GONE);
		view_text_on.setBackgroundResource(R.drawable.on_bg);
		// The on-state background is sized to the track drawable's intrinsic size so it covers the
		// whole track.
		LayoutParams texton_params=new LayoutParams(image_drawable.getIntrinsicWidth(),image_drawable.getIntrinsicHeight());
		view_text_on.setLayoutParams(texton_params);

		
		// isChecked is still false when a constructor calls initView, so the knob starts aligned
		// left with a fully opaque text background that stays GONE.
		if(isChecked){
			view_text_on.setVisibility(View.VISIBLE);
			toggle_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			view_text_on.getBackground().setAlpha(0);
		}else{
			toggle_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			view_text_on.getBackground().setAlpha(255);
		}
		
		toggle_btn.setLayoutParams(toggle_params);
		
		image_btn=new ImageView(getContext());
		image_btn.setBackgroundDrawable(image_drawable);
		image_btn.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		
		toggle_btn.setOnTouchListener(this);
		toggle_btn.setLongClickable(true);
		
		image_btn.setOnTouchListener(this);
		image_btn.setLongClickable(true);
		
		// Add order sets drawing order: track first, on-state text in the middle, knob last so it
		// draws over both.
		addView(image_btn);
		addView(view_text_on);
		addView(toggle_btn);
	}
	
	/**
	 * 处理动画显示
	 */
	private void initAnimation() {
		// The knob slides from x 0 to track width minus knob width; with a 100 px track and a 40
		// px knob it ends 60 px right. Fill-after keeps it there, because its layout still places
		// it at the left.
		switch_on=new TranslateAnimation(0,image_drawable.getIntrinsicWidth()-toggle_drawable.getIntrinsicWidth(),0,0);
		switch_on.setDuration(200);
		switch_on.setFillAfter(true);

		// Slides back from that right offset to x -1, one pixel left of the layout position.
		switch_off=new TranslateAnimation(image_drawable.getIntrinsicWidth()-toggle_drawable.getIntrinsicWidth(),-1,0,0);
		switch_off.setDuration(200);
		switch_off.setFillAfter(true);

		bg_on=new AlphaAnimation(0, 1);
		bg_on.setDuration(600);
		bg_on.setFillAfter(true);


		// A 1 ms fade to transparent hides the on-state background almost at once, while bg_on
		// fades it in over 600 ms.
		bg_off=new AlphaAnimation(1, 0);
		bg_off.setDuration(1);
		bg_off.setFillAfter(true);

		
	}
	
	
	
	/**
	 * 设置监听
	 */
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		
		checkedChangeImpl = listener;
	}
	
	public void setChecked(boolean state) {
		// Only a real change animates and notifies; on() and off() already set isChecked, so the
		// assignment below repeats that value.
		if(isChecked != state) {
			if(isChecked) {
				off();
			} else {
				on();
			}
			isChecked = state;
		}
	}
	
	public boolean getChecked() {
		return isChecked;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Runs after super so the children get measured, then forces this view to the track
		// drawable's intrinsic size whatever the parent offers.
		setMeasuredDimension(image_drawable.getIntrinsicWidth(), image_drawable.getIntrinsicHeight());
		
	}

	
	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		// Events from either child image go to the detector; any other view gets false.
		if (v == toggle_btn || v == image_btn) {
			result = gestureDetector.onTouchEvent(event);
		}
		return result;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		Log.d("onDown", "onDown: " + this.isChecked);
		// Returning true consumes ACTION_DOWN so the detector keeps receiving the rest of the
		// gesture; otherwise tap, fling and long press would not fire.
		return true;
	}

    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.d("onFling", "onFling: " + this.isChecked + " " + (e1.getX() - e2.getX()));
        // Any nonzero horizontal difference between start and end toggles, in either direction; a
        // fling from x 50 to x 80 on an off switch turns it on.
        if(e1.getX() - e2.getX() != 0f) {
            if (isChecked) {
                off();
            } else {
                on();
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Log.d("onLongPress", "onLongPress: " + this.isChecked);
        // A long press toggles the same way a tap does.
        if(isChecked){
            off();
        }else{
            on();
        }
    }

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {


	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
        if(isChecked){
            off();
        }else{
            on();
        }
		return false;
	}
	

	private void on(){
		// Fresh params carry no alignment rule, so the knob's layout position is top-left and only
		// the fill-after animation moves it right.
		toggle_params=null;
		toggle_params=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		toggle_btn.setLayoutParams(toggle_params);
		
		toggle_btn.startAnimation(switch_on);

		view_text_on.startAnimation(bg_on);
		view_text_on.setVisibility(View.VISIBLE);
		
		isChecked=true;
		
		/**
		 * 监听在on后执行
		 */
		try {
			checkedChangeImpl.checkedChange(isChecked);
		} catch (RuntimeException e) {
		}
	}
	
	private void off(){
		toggle_params=null;
		toggle_params=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		toggle_btn.setLayoutParams(toggle_params);
		
		toggle_btn.startAnimation(switch_off);
		
		// The text view stays VISIBLE; bg_off with fill-after keeps its background transparent.
		view_text_on.startAnimation(bg_off);
		
		
		isChecked=false;
		
		/**
		 * 监听在off后执行
		 */
		try {
			checkedChangeImpl.checkedChange(isChecked);
		} catch (RuntimeException e) {
		}
	}
	
	public interface OnCheckedChangeListener {
		public abstract void checkedChange(boolean isChecked);
	}
}
