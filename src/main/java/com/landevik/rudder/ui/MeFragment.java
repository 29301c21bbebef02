package com.landevik.rudder.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.app.RudderApp;
import com.landevik.rudder.database.ChatProvider;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.entity.RudderUser;
import com.landevik.rudder.entity.UserInfo;
import com.landevik.util.AlbumHelper;
import com.landevik.util.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class MeFragment extends Fragment {
	/**
	 * Result codes that MyselfActivity is expected to return. They are compared in
	 * onActivityResult for request code 0.
	 */
	private final int RESULT_NAME_CHANGED = 1;
    private final int RESULT_PORTRAIT_CHANGED = 2;
    private final int RESULT_NAMEPORTRAIT_CHANGED = 3;
	
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    
    // 用户头像
 	private ImageView meHead;
 	// 用户名
 	private TextView usernameText;
 	// 昵称
 	private TextView nicknameText;
 	// 我
 	private RelativeLayout meMyelf;
 	// 我的空间
 	private RelativeLayout meMySpace;
 	// 通讯录
 	private RelativeLayout meContracts;
 	// 学科&班级
 	private RelativeLayout meGradeClass;
 	// 安全与隐私
 	private RelativeLayout meSafe;
 	// 收藏
 	private RelativeLayout meCollect;
 	// 问答
 	private RelativeLayout meAsk;
 	// 通讯录
 	private RelativeLayout meAddressBooks;
 	// 版本
 	private RelativeLayout mVersion;
 	// 版本号
 	private TextView versionText;
 	
    private View meView;
    private Context context;
    
    private DisplayImageOptions options;
    //头像显示pop
  	private PopupWindow headShowPopup;
    
    /**
     * Factory that stores both parameters in the arguments Bundle, so they survive fragment
     * re-creation. onCreate reads them back.
     */
    public static MeFragment newInstance(String param1, String param2) {
        MeFragment fragment = new MeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MeFragment() {
    	LogUtil.i(MeFragment.class, "MeFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	LogUtil.i(MeFragment.class, "onCreate");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        
        //创建头像显示的对象
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher)// 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.drawable.ic_launcher)// 设置图片加载或解码过程中发生错误显示的图片
            .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
            .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)// 将图片缩放至与控件尺寸一致
            .build();// 构建完成
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	LogUtil.i(MeFragment.class, "onCreateView");

		// context is taken from the inflated view. getVersion and the click handlers depend on it,
		// so initView and initData must run after this line.
		meView = inflater.inflate(R.layout.fragment_me, container, false);
		context = meView.getContext();
		initView();
		initData();
		// The popup is built after initData. The head click handler only uses it when tapped, by
		// which time it exists.
		initHeadShowPopupWindow(savedInstanceState);
		return meView;
    }
	/**
     * 获取当前应用程序的版本名称
     * @return String    当前应用程序的版本名称
     */
    public String getVersion(){
    	try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			String version = info.versionName;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			// Returns null when the package info cannot be read, and the version text is then set
			// to null.
			return null;
		}
    }
    
    /**
     *初始化控件
     */
    public void initView(){
    	//用户头像
		meHead = (ImageView)meView.findViewById(R.id.me_myself_head);
		//用户名
		usernameText = (TextView)meView.findViewById(R.id.me_myself_username);
		//版本号
		versionText = (TextView) meView.findViewById(R.id.me_version_tip);
		//昵称
		nicknameText = (TextView)meView.findViewById(R.id.me_myself_nickname);
		//我
		meMyelf = (RelativeLayout)meView.findViewById(R.id.me_myself_layout);
		//我的空间
		meMySpace = (RelativeLayout)meView.findViewById(R.id.me_myspace_layout);
		//通讯录
		meContracts = (RelativeLayout)meView.findViewById(R.id.me_contracts_layout);
		//学科&班级
		meGradeClass = (RelativeLayout)meView.findViewById(R.id.me_gradeclass_layout);
		//收藏
		meCollect = (RelativeLayout)meView.findViewById(R.id.me_collect_layout);
		//问答
		meAsk = (RelativeLayout)meView.findViewById(R.id.me_ask_layout);
		//版本
		mVersion = (RelativeLayout)meView.findViewById(R.id.me_version_layout);
    }
    
    /**
     *为控件进行赋值
     */
    public void initData(){
    	// The thumbnail is loaded only when user info exists. The lines below still dereference
    	// getUserInfo() unconditionally.
    	if (RudderSetting.getInstance().getUserInfo() != null) {
    		String headPath = RudderSetting.getInstance().getUserInfo().getUser().getPortrait();
    		// 用户头像
    		ImageLoader.getInstance().displayImage(AlbumHelper.getThumbFromAlbum(headPath), meHead, options);  
    	}
    	UserInfo userInfo = RudderSetting.getInstance().getUserInfo();
    	RudderUser rudderUser = userInfo.getUser();
    	//昵称
		nicknameText.setText(rudderUser.getNickname());
		//用户名
		usernameText.setText(rudderUser.getUsername());
		//版本
		versionText.setText(getVersion());
		//点击我事件
		meMyelf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,MyselfActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		
		meHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (headShowPopup != null && headShowPopup.isShowing()) {
					headShowPopup.dismiss();
				} else {
					WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
					// Dims the host window to fully transparent while the portrait popup is open.
					// The popup's dismiss listener restores alpha to 1.0.
					lp.alpha = 0.0f;
					lp.width = WindowManager.LayoutParams.FILL_PARENT; 
					lp.height = WindowManager.LayoutParams.FILL_PARENT; 
					getActivity().getWindow().setAttributes(lp);
					
					int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
					int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
					// Shifts the popup up from the decor view's bottom by half the screen height
					// plus half the width. This roughly centres the square image vertically: on a
					// 1080x1920 screen the offset is -960-540 = -1500.
					headShowPopup.showAsDropDown(getActivity().getWindow().getDecorView(), 0, -height/2-width/2);
				}
			}
		});
		
		//点击我的空间事件
		meMySpace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(meView.getContext(), PersonalSpaceActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userId", String.valueOf(RudderSetting.getInstance().getUserInfo().getUser().getId()));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		//点击通讯录事件
		meContracts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(meView.getContext(), ContactsActivity.class);
				startActivity(intent);
			}
		});
	    
		//学科&班级
		meGradeClass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(meView.getContext(), GradeClassActivity.class));
			}
		});

	    // 收藏  			
		meCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				Intent intent = new Intent(meView.getContext(), MeCollectActivity.class);
				startActivity(intent);
			}
		});

	    //问答
	    meAsk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(meView.getContext(), AskActivity.class);
				startActivity(intent);
				}
	    });
	      
	      	      
	    //版本
	    mVersion.setOnClickListener(new View.OnClickListener() {
	    	@Override
			public void onClick(View v) {
				Intent intent = new Intent(meView.getContext(), VersionInfoActivity.class);
				startActivity(intent);
				}
	    });
		
	    // 私信
	    meView.findViewById(R.id.me_message_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(meView.getContext(), MeMessageActivity.class);
				startActivity(intent);
			}
	    	
	    });
    }
    
    //初始化自定义头像显示弹出对象
  	private void initHeadShowPopupWindow(Bundle savedInstanceState){
  		View view = getLayoutInflater(savedInstanceState).inflate(R.layout.popup_photo_show, null);
  		headShowPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  		// Focusable plus outside-touchable with a background drawable lets a tap outside the popup
  		// or Back dismiss it.
  		headShowPopup.setFocusable(true);
  		ImageView head = (ImageView) view.findViewById(R.id.head_show);
  		
  		head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null != headShowPopup && headShowPopup.isShowing()) {
					headShowPopup.dismiss();
				}
			}
		});
  		
  		ViewGroup.LayoutParams para;
		para = head.getLayoutParams(); // 获取当前控件的布局对象
		int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		// Height is set to the screen width so the portrait displays as a square.
		para.height = width;// 使图片呈正方形显示
		
  		RudderSetting set = RudderSetting.getInstance();
  		ImageLoader.getInstance().displayImage(set.getUserInfo().getUser().getPortrait(), head, options);
		headShowPopup.setOutsideTouchable(true);
		headShowPopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
		headShowPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.alpha = 1.0f;
				getActivity().getWindow().setAttributes(lp);
			}
		});
    }
    
    @Override
    public void onResume(){
    	LogUtil.i(MeFragment.class, "onResume");
    	super.onResume();
    	refreshUnread();
    }
    
    /**
	 * Function:刷新私信未读提示
	 */
	public void refreshUnread(){
		ContentResolver cr = RudderApp.getAppContext().getContentResolver();
		// Counts unread private messages, i.e. chat rows whose status is 0.
		String[] MAIN_THREAD_PROJECTION_FROM = { "count(_id)" };
		String selection = "status = 0";
		Cursor cs = cr.query(ChatProvider.CONTENT_URI, MAIN_THREAD_PROJECTION_FROM, selection, null, null);
		cs.moveToFirst();
		int unreadMessageNumber = cs.getInt(0);
		if (unreadMessageNumber > 0) {
			meView.findViewById(R.id.unread_message_redpoint).setVisibility(View.VISIBLE);
			// The message tab (index 2) is told whether to show its unread badge. This requires mListener to be
			// attached, so the method is only valid between onAttach and onDetach.
			mListener.onFragmentInteraction(2, true);
		} else {
			meView.findViewById(R.id.unread_message_redpoint).setVisibility(View.INVISIBLE);
			mListener.onFragmentInteraction(2, false);
		}
		if (cs != null && !cs.isClosed()) {
			cs.close();
		}
	}
    
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
    	LogUtil.i(MeFragment.class, "onAttach");

        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener. It is also handed
            // this fragment right away.
            mListener = (OnFragmentInteractionListener) activity;
            mListener.onFragmentInteraction(this);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
    	LogUtil.i(MeFragment.class, "onDetach");
        super.onDetach();
        mListener = null;
    }
    
    /**
	 * Function:监听MyselfActivity
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled results leave the shown name and portrait unchanged. Empty returned values are
		// ignored too, so a blank result never wipes the current display.
		if(resultCode == Activity.RESULT_CANCELED){
			return;
		}
		switch(requestCode){
		case 0:
			if(resultCode == RESULT_NAME_CHANGED){
				String nickname = intent.getExtras().getString("nickname");
				if(!TextUtils.isEmpty(nickname)){
					nicknameText.setText(nickname);
				}
			}else if(resultCode == RESULT_PORTRAIT_CHANGED){
				String headPath = intent.getExtras().getString("headPath");
				if (!TextUtils.isEmpty(headPath)) {
					ImageLoader.getInstance().displayImage(AlbumHelper.getThumbFromAlbum(headPath), meHead, options);
				}
			}else if(resultCode == RESULT_NAMEPORTRAIT_CHANGED){
				Bundle nameAndPath = intent.getExtras();
				String nickname = nameAndPath.getString("nickname");
				String headPath = nameAndPath.getString("headPath");
				if(!TextUtils.isEmpty(nickname)){
					nicknameText.setText(nickname);
				}
				if(!TextUtils.isEmpty(headPath)){
					ImageLoader.getInstance().displayImage(AlbumHelper.getThumbFromAlbum(headPath), meHead, options);
				}
			}
		}
	}
}
