package com.landevik.rudder.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landevik.messaging.constants.Constants;
import com.landevik.rudder.R;
import com.landevik.rudder.adapter.SchoolNewsAdapter;
import com.landevik.rudder.database.NoticeProvider;
import com.landevik.rudder.entity.RudderScrollPic;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.entity.UserInfo;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;

import java.util.List;

/**
 * 校园页：轮播图、学校通知/班级通知/校园相册入口（带未读提示）和校园新闻
 */
public class SchoolFragment extends Fragment {

	private OnFragmentInteractionListener mListener;
	private View schoolView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		schoolView = inflater.inflate(R.layout.fragment_school, container, false);
		initBanner();
		schoolView.findViewById(R.id.school_notice_layout).setOnClickListener(new EntryClickListener(SchoolNoticeActivity.class));
		schoolView.findViewById(R.id.school_class_notice_layout).setOnClickListener(new EntryClickListener(ClassNoticeActivity.class));
		schoolView.findViewById(R.id.school_album_layout).setOnClickListener(new EntryClickListener(SchoolAlbumActivity.class));
		schoolView.findViewById(R.id.school_news_more).setOnClickListener(new EntryClickListener(SchoolNewsActivity.class));
		UserInfo userInfo = RudderSetting.getInstance().getUserInfo();
		if (userInfo != null && userInfo.getSchool() != null) {
			ListView newsList = (ListView) schoolView.findViewById(R.id.school_news_listview);
			newsList.setAdapter(new SchoolNewsAdapter(getActivity(), userInfo.getSchool().getId()));
		}
		return schoolView;
	}

	/**
	 * 轮播图：登录时保存的学校滚动图片，新闻类图片点击打开新闻详情
	 */
	private void initBanner() {
		final List<RudderScrollPic> scrollPics = RudderSetting.getInstance().getScrollPicList();
		final TextView bannerTitle = (TextView) schoolView.findViewById(R.id.school_banner_title);
		ViewPager banner = (ViewPager) schoolView.findViewById(R.id.school_banner);
		if (scrollPics == null || scrollPics.isEmpty()) {
			return;
		}
		bannerTitle.setText(scrollPics.get(0).getTitle());
		banner.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return scrollPics.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				final RudderScrollPic scrollPic = scrollPics.get(position);
				ImageView imageView = new ImageView(container.getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				UniversalImageLoadTool.disPlay(scrollPic.getUrl(), imageView, container.getContext());
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Constants.scrollPicType.NEWS.equals(scrollPic.getType())) {
							Intent intent = new Intent(getActivity(), SchoolNewsDetailActivity.class);
							intent.putExtra("newsId", scrollPic.getNewsId());
							intent.putExtra("newsTitle", scrollPic.getTitle());
							startActivity(intent);
						}
					}
				});
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		banner.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				bannerTitle.setText(scrollPics.get(position).getTitle());
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshUnread();
	}

	/**
	 * Function:刷新各入口的未读提示，并通知主界面校园页的未读提示
	 */
	public void refreshUnread() {
		if (schoolView == null) {
			return;
		}
		int unread = showUnread(NoticeProvider.NoticeConstants.SCHOOL_NOTICE, R.id.school_notice_redpoint)
				+ showUnread(NoticeProvider.NoticeConstants.CLASS_NOTICE, R.id.school_class_notice_redpoint)
				+ showUnread(NoticeProvider.NoticeConstants.SCHOOL_ALBUM, R.id.school_album_redpoint)
				+ showUnread(NoticeProvider.NoticeConstants.SCHOOL_NEWS, R.id.school_news_redpoint);
		if (mListener != null) {
			mListener.onFragmentInteraction(0, unread > 0);
		}
	}

	/**
	 * 统计一类通知的未读数，并显示或隐藏对应的红点
	 */
	private int showUnread(int category, int redPointId) {
		int unread = 0;
		Cursor cs = schoolView.getContext().getContentResolver().query(
				ContentUris.withAppendedId(NoticeProvider.CONTENT_URI, category),
				new String[] { "count(_id)" }, "read_status = 0", null, null);
		if (cs != null) {
			if (cs.moveToFirst()) {
				unread = cs.getInt(0);
			}
			cs.close();
		}
		schoolView.findViewById(redPointId).setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);
		return unread;
	}

	private class EntryClickListener implements View.OnClickListener {
		private final Class<?> target;

		EntryClickListener(Class<?> target) {
			this.target = target;
		}

		@Override
		public void onClick(View v) {
			startActivity(new Intent(getActivity(), target));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mListener = (OnFragmentInteractionListener) activity;
		mListener.onFragmentInteraction(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}
}
