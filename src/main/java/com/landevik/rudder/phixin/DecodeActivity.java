/*
 * Shows a received secret message whose content is JSON holding a carrier picture path, a password
 * and the hidden text. The picture is split into a 4×4 grid, and each tap adds one letter for the
 * cell that was hit. When the letters typed so far equal the stored password, the hidden text
 * appears after a short animation. The touch listener, back handling and the show and hide methods
 * all share inputState, pwdStringTemp and the view fields. clearInput must run before the first
 * tap, because it creates the buffer the taps append to.
 */
package com.landevik.rudder.phixin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landevik.messaging.entity.IMImage;
import com.landevik.messaging.entity.IMMessage;
import com.landevik.rudder.R;
import com.landevik.rudder.ui.BaseActivity;
import com.landevik.util.LogUtil;
import com.landevik.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 负责秘信的接收端的显示和交互
 */
public class DecodeActivity extends BaseActivity {

	private Context context;
	/**
	 * Holds the letters typed so far; it is null until clearInput creates it, and every reset
	 * replaces it with an empty buffer.
	 */
	private StringBuffer pwdStringTemp = null;
	private ImageView clickEffect = null;
	private ImageView showView = null;
	private String path = null;
	private IMImage encodedImage = null;
	private IMMessage enCodedMessage = null;
	private String decodedMessage = null;
	private int inputState = 0;		//0--初始化状态  1--接收密码输入状态  2--接收结束
	private static final int INPUT_NONE = 0;
	private static final int INPUT_PROCESS = 1;
	private static final int INPUT_COMPLETE = 2;
	private TextView showSecretText = null;
	private Bitmap image = null;
	/**
	 * Parsed message content, read for the keys picPath, password and content.
	 */
	private Map<String , String> mapContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
		setContentView(R.layout.activity_decode);
		context = this;

		// Message parsing runs before view setup because init_view loads the picture from path and
		// the touch listener reads mapContent.
		init_message();
		init_view();
	}

	@Override
	protected void onDestroy() {
		// Frees the bitmap's pixels once, skipping the call when it was never set or is already
		// recycled.
		if (image != null && image.isRecycled() == false)
		{
			image.recycle ();
			image = null;
		}
		super.onDestroy();
	}

	/**
	 * 当接收到一条秘密信息时,获取该信息 
	 */
	private void init_message(){

		// Expects the message as a Serializable under IMMessage inside a Bundle extra named
		// Bundle; without it the user is told and the activity is closed.
		Bundle mbundle = getIntent().getBundleExtra("Bundle");
		if(mbundle != null && mbundle.getSerializable("IMMessage") != null)
		{
			enCodedMessage = (IMMessage)mbundle.getSerializable("IMMessage");
			String secrectString = enCodedMessage.getContent();
			Gson gson = new Gson();
			// 内容以'-'开头时去掉首尾各一个字符
			if(secrectString.charAt(0) == '-')
				secrectString = secrectString.substring(1,secrectString.length() - 1);
			// Gson turns the JSON object into a map; picPath becomes the URI given to the image
			// loader.
			mapContent = gson.fromJson(secrectString, new TypeToken<Map<String , Object>>(){}.getType());
			path = mapContent.get("picPath");
		}else {
			ToastUtil.showShort(this, "获取待解密信息失败");
			finish();
		}
		encodedImage = new IMImage(path);
	}

	// 初始化载体图片
	private void init_image() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher) // 设置图片 Uri 为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_launcher) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.build(); // 创建配置过得 DisplayImageOption 对象
		// Loads asynchronously with memory and disk caching; a missing or failing URI shows the
		// launcher icon instead.
		ImageLoader.getInstance().displayImage(path,
				(ImageView) findViewById(R.id.decode_showview), options);
	}

	// 初始化界面以及按钮功能
	private void init_view() {
		init_image();

		showSecretText = (TextView) findViewById(R.id.decode_ziyou_secret);
		// Lets long secret text scroll inside the TextView.
		showSecretText.setMovementMethod(new ScrollingMovementMethod());
		clickEffect = (ImageView) findViewById(R.id.decode_effectview);
		showView = (ImageView) findViewById(R.id.decode_showview);

		// 添加输入密码点击监听
		showView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Only a press counts as a tap, and taps are ignored once the password has
				// matched.
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& inputState != INPUT_COMPLETE) {
					inputState = INPUT_PROCESS;
					float touchX = event.getX();
					float touchY = event.getY();
					float imageWidth = showView.getWidth();
					float imageHeight = showView.getHeight();
					
					// touchIndex即是用户触摸到的图片部分在图片整体中的编号
					int touchIndex = (int) (touchX / ((imageWidth + 0.00) / 4))
							+ (int) (touchY / ((imageHeight + 0.00) / 4)) * 4;
					LogUtil.i(DecodeActivity.class, "touchIndex is： " + touchIndex);
					// Maps index 0 to 15 onto the letters a to p, so index 6 appends 'g'.
					pwdStringTemp.append((char) (touchIndex + 'a'));

					// 在点击位置显示一个图标进行视觉反馈
					RelativeLayout.LayoutParams parms = (android.widget.RelativeLayout.LayoutParams) clickEffect
							.getLayoutParams();
					// Centres the marker on the touch point.
					int showX = (int) (touchX - (parms.width / 2.0));
					int showY = (int) (touchY - (parms.height / 2.0));

					// Clamps the marker inside the view: with a 60-pixel-wide marker, a touch at
					// x=10 gives 10−30 = −20, which is raised to 0; near the right edge the value
					// is capped at the view width minus 60.
					showX = showX < 0 ? 0 : showX;
					showY = showY < 0 ? 0 : showY;
					showX = showX > (imageWidth - parms.width) ? (int) (imageWidth - parms.width)
							: showX;
					showY = showY > (imageHeight - parms.height) ? (int) (imageHeight - parms.height)
							: showY;
					
					LogUtil.i(DecodeActivity.class, "Show X is： " + showX + "   Y is： " + showY);

					parms.leftMargin = showX;
					parms.topMargin = showY;
					clickEffect.setLayoutParams(parms);
					clickEffect.setVisibility(View.VISIBLE);

						// The whole typed sequence is compared after every tap, so a match needs
						// exactly the password with no extra leading taps; a wrong sequence keeps
						// growing until back resets it.
						String extraPassword=mapContent.get("password");
						if(extraPassword.equals(pwdStringTemp.toString())){
							showSecretText();
							inputState = INPUT_COMPLETE;	
						}
				}
				// Returning true consumes every touch event on the picture.
				return true;
			}
		});

		// 隐藏私信按钮
		findViewById(R.id.decode_ziyou_hideinfo).setOnClickListener(
			new OnClickListener() {
				public void onClick(View v) {
					// Resets the input and the view before closing.
					clearInput();
					showImage();
					finish();
				}
			});
		// 返回键
        findViewById(R.id.decode_back_btn).setOnClickListener(
        	new OnClickListener(){
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
        	});
        // 删除键
        findViewById(R.id.decode_del_btn).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {

				String title = "提示";
				String message = "即将删除该消息，确定删除吗？";
				final String deleteString = "删除";
				final String notDeleteString = "不删除";
				String cancelString = "取消";
				final CharSequence[] sequences ={deleteString,cancelString,notDeleteString};
				// Delete closes the activity, Don't delete goes through onBackPressed, and Cancel
				// only dismisses the dialog.
				new AlertDialog.Builder(DecodeActivity.this).setTitle(title)
				.setMessage(message)
				.setPositiveButton(deleteString, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						finish();
					}
				})
				.setNeutralButton(notDeleteString,new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onBackPressed();
					}
				})
				.setNegativeButton(cancelString, new DialogInterface.OnClickListener() 
				{
					 @Override
					public void onClick(DialogInterface dialog, int which) {}
				}).create().show();
			}
		});
        
		// Creates the password buffer and sets the picture-only view; this must stay after the
		// findViewById calls above, because showImage uses those fields.
		clearInput();
		showImage();
	}

	// 当返回键被按的时候,如果正在输入密码,则取消
	@Override
	public void onBackPressed() {
		// While taps are in progress, back discards them and restores the picture instead of
		// leaving.
		if (inputState == INPUT_PROCESS) {
			clearInput();
			showImage();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 清空输入密码时用到的参数
	 */
	private void clearInput() {
		inputState = INPUT_NONE;
		pwdStringTemp = new StringBuffer();
		decodedMessage = null;
	}

    // 将输入的密码传入解码程序进行解密,如果解密成功则显示出秘密信息,并返回true
    private boolean decode(StringBuffer input) {
        try {
            // Decrypts with the typed letters; an empty result or any exception counts as failure.
            decodedMessage = new String(encodedImage.decrypt(input.toString()));
            if (!"".equals(decodedMessage)) {
                showSecretText();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

	// 显示秘密信息
	private void showSecretText() {
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this,
				R.anim.clickanim);
		// Plays the tap animation on the marker, and the reveal follows 1.5 seconds later.
		clickEffect.startAnimation(hyperspaceJumpAnimation);

		// The Handler is created on the UI thread, where the touch listener calls this method, so
		// handleMessage runs there; the Timer fires on its own thread, which must not touch views
		// directly.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					showView.setAlpha(50);
					findViewById(R.id.decode_tiptext)
							.setVisibility(View.GONE);
					clickEffect.setVisibility(View.GONE);
					// The hidden text comes from the map's content key, not from decryption.
					showSecretText.setText(mapContent.get("content"));
					showSecretText.setVisibility(View.VISIBLE);
					findViewById(R.id.decode_codeoperate).setVisibility(
							View.VISIBLE);
					break;
				}
			}
		};

		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				// One-shot: the timer cancels itself after its single run so its thread ends.
				timer.cancel();
			}
		};

		timer.schedule(timerTask, 1500);
	}

	// 清空秘密信息以及操作按钮等,显示图片
	private void showImage() {
		// Restores full opacity after the reveal dimmed the picture to alpha 50.
		showView.setAlpha(255);
		showView.setVisibility(View.VISIBLE);
		findViewById(R.id.decode_tiptext).setVisibility(
				View.INVISIBLE);
		clickEffect.setVisibility(View.GONE);
		// Clears any shown secret text before hiding the text view.
		showSecretText.setText(null);
		showSecretText.setVisibility(View.GONE);
		findViewById(R.id.decode_codeoperate)
				.setVisibility(View.INVISIBLE);
	}
}
