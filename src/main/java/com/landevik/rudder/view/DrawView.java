/*
 * Finger-drawing pad: touches build a Path of quadratic segments, each finished stroke is painted
 * into an off-screen bitmap, and onDraw shows that bitmap with the unfinished stroke on top. clean
 * replaces the bitmap, its Canvas and the path, which onTouchEvent, onDraw and getCache all share.
 */
package com.landevik.rudder.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 个人的画板
 *
 */
public class DrawView extends  View{
	/**
	 * Screen density; at 2.0 the 300-unit side becomes (int)(600 + 0.5) = 600 px.
	 */
	private float scale ;
	/**
	 * Previous touch point, used as the control point of the next curve segment.
	 */
	private float preX;
	private float preY;
	private Path path;
	// 定义和创建画笔
	private Paint paint = null;
	
	private Paint bmpPaint = new Paint();
	private final int VIEW_WIDTH = 300;
	private final int VIEW_HEIGHT = 300;
	Bitmap cacheBitmap = null;  
    Canvas cacheCanvas = null;  
	public DrawView(Context context, AttributeSet set) {
		super(context, set);
		scale = context.getResources().getDisplayMetrics().density;
		cacheBitmap = Bitmap.createBitmap((int)(VIEW_WIDTH*scale+0.5f), (int)(VIEW_HEIGHT*scale+0.5f), Config.ARGB_8888);  
        cacheCanvas = new Canvas();  
        path = new Path();  
        cacheCanvas.setBitmap(cacheBitmap); 
		paint = new Paint(Paint.DITHER_FLAG);
		// 设置画笔颜色
		paint.setColor(Color.BLACK);
		// 设置画笔风格
		paint.setStyle(Paint.Style.STROKE);
		// 设置笔宽
		paint.setStrokeWidth(20);
		paint.setAntiAlias(true);
		paint.setDither(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// 获得触摸位置
		float x = event.getX();
		float y = event.getY();
		// DOWN starts a subpath, MOVE curves from the previous point to this one, and UP paints
		// the stroke into the bitmap and clears the path so it is not drawn twice.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.moveTo(x, y);
			preX = x;
			preY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			path.quadTo(preX, preY, x, y);
			preX = x;
			preY = y;
			break;
		case MotionEvent.ACTION_UP:
			//绘制到bitmap上
			cacheCanvas.drawPath(path, paint);  
            path.reset();
			break;
		default:
			break;
		}
		invalidate();
		// Returning true consumes DOWN, so the MOVE and UP events of the gesture keep arriving.
		return true;
	}
	
	public Bitmap getCache(){
		return cacheBitmap;
	}

	@Override
	public void onDraw(Canvas canvas) {
		bmpPaint.reset();
        // The live path is drawn after the bitmap so it shows above the committed strokes.
        canvas.drawBitmap(cacheBitmap, 0, 0, bmpPaint);  
        //draw path  
        canvas.drawPath(path, paint);
	}

	public void clean() {
		if (cacheBitmap != null)
			cacheBitmap.recycle();
		cacheBitmap = Bitmap.createBitmap((int)(VIEW_WIDTH*scale+0.5f), (int)(VIEW_HEIGHT*scale+0.5f), Config.ARGB_8888);  
        cacheCanvas = new Canvas();  
        path = new Path();  
        cacheCanvas.setBitmap(cacheBitmap);  
		postInvalidate();   //刷新View
	}
}
