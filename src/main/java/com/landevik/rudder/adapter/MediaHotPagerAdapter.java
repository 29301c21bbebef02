/*
 * Shows the hot media items of one type as an endlessly swipeable ViewPager carousel. The
 * constructor keeps only the items whose type byte matches and whose name is set, and builds one
 * page View per item through newPage. It then pads the set with extra copies, so that whenever any
 * item matches there are at least four distinct Views. getCount reports a huge count, and pageAt
 * folds each pager position onto those Views by modulo; instantiateItem attaches the View and
 * destroyItem detaches it. Tapping a cover sends a message to the supplied Handler carrying the
 * item's index in the source list.
 */
package com.landevik.rudder.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.entity.CollectionHotMedia;
import com.landevik.util.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MediaHotPagerAdapter extends PagerAdapter {
	private LayoutInflater mLi;
	private int count=0;
	private int curPosition = 0;
	/**
	 * Receives the click messages built in newPage, so it must be non-null by the time a cover is
	 * tapped.
	 */
	Handler curmessageHandler=null;
	/**
	 * Holds one page per kept item, in source order. Once it holds more than three pages, pageAt
	 * indexes it directly.
	 */
	ArrayList<View> previews=null;
	/**
	 * Holds the padded page list, which pageAt uses for three items or fewer. It stays null when
	 * the constructor gets a null list, and getCount then reports zero pages.
	 */
	ArrayList<View> views=null;
	
	public MediaHotPagerAdapter(Context context, ArrayList<CollectionHotMedia> hotMediaMessages, Handler messageHandler, int type) {
		curmessageHandler=messageHandler;
		mLi = LayoutInflater.from(context);
		previews = new ArrayList<View>();
		count=0;
		if(null!=hotMediaMessages)
		{
			Boolean firsthas=false;
			int firstpositon=0;
			int lastposition=0;
			int secondposition=0;
			// Items whose type byte differs from type, or whose name is null, get no page.
			// firstpositon, secondposition and lastposition record the source indexes of the
			// first, second and last kept items.
			for(int i=0; i<hotMediaMessages.size(); i++)
			{
				LogUtil.i(MediaHotPagerAdapter.class, "dev hotmediamessages = "+hotMediaMessages.size());
				if(hotMediaMessages.get(i).gettype().byteValue()==type)
				{
					if(null!=hotMediaMessages.get(i).getname())
					{
						if(!firsthas)
						{
							firsthas=true;
							firstpositon=i;
						}
						lastposition=i;
						count++;
						if(count==2) secondposition=i;
						View view = newPage(hotMediaMessages, i);
						previews.add(view);
					}
				}			
			}
			
			// wrap the pages with a copy of the last page in front and of the first page behind for circular paging
			if(previews.size()>1)
			{
				views=new ArrayList<View>();
				// The copy is a newly built View because a View can have only one parent, and the
				// pager may hold the copy and the original at once.
				View view = newPage(hotMediaMessages, lastposition);
				if(null!=view)views.add(view);
				for(int m=0; m<previews.size(); m++)
					views.add(previews.get(m));
				// The trailing extra page repeats the first item. For three items at source
				// indexes 2, 5 and 7, views holds pages for 7, 2, 5, 7, 2, 5.
				view = newPage(hotMediaMessages, firstpositon);
				views.add(view);
				// The sixth page makes the list two whole cycles of the three items, so modulo six
				// keeps their order across the wrap. With only five pages, position 5 would fold
				// to index 0 and show the last item twice in a row.
				if(previews.size()==3) views.add(newPage(hotMediaMessages, secondposition));
			}
			else
			{
				// A single item is shown on four copies of its page.
				views=previews;
				// Three more Views of the same item bring the count to four. With no kept item,
				// views stays empty and getCount reports zero.
				if(previews.size()==1) for(int j=0; j<3; j++) views.add(newPage(hotMediaMessages, firstpositon));
			}
					
		}	
	}
	@Override 
	public boolean isViewFromObject(View arg0, Object arg1) { 
		return arg0==arg1; 
	} 
	@Override 
		public int getCount() { 
		if(null==views||views.size()==0) return 0;
		// A huge count lets the user swipe on indefinitely. Positions are folded onto the pages
		// by pageAt.
		return Integer.MAX_VALUE;
	} 
	
	/**
	 * Returns the position passed to the latest instantiateItem call, which may be a neighbour
	 * being prepared rather than the page on screen.
	 */
	public int getPosition() {
		return curPosition;
	}
	
	/**
	 * Example: with five items, position 12 maps to previews index 2.
	 */
	private View pageAt(int position) {
		if(previews.size()>3) return previews.get(position % previews.size());
		return views.get(position % views.size());
	}
	
	/** The page of the item at source index i; its click reports i. */
	private View newPage(ArrayList<CollectionHotMedia> hotMediaMessages, final int i) {
		View view = mLi.inflate(R.layout.hotmedia_image,null);
		TextView hotname = (TextView) view.findViewById(R.id.hotmedia_name);
		hotname.setText(hotMediaMessages.get(i).getname());
		ImageView coverpic = (ImageView) view.findViewById(R.id.hotmedia_cover);
		// With an empty cover URL no load starts, and the ImageView keeps what the layout gives
		// it.
		if(!TextUtils.isEmpty(hotMediaMessages.get(i).getCover())) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
			ImageLoader.getInstance().displayImage(hotMediaMessages.get(i).getCover(), coverpic, options);
		}
		coverpic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("dev viewpager clicked="+i);
				Message msg = new Message();
				msg.what = 4659;
				// This is the index in the constructor's list, not the pager position.
				msg.arg1 = i;
				curmessageHandler.sendMessage(msg);
			}
		});
		return view;
	}
	
	@Override 
	public void destroyItem(ViewGroup container, int position, Object object) { 
		// Removes the View that pageAt yields, which is the same object that instantiateItem
		// returned for this position.
		container.removeView(pageAt(position));
		return;
	}
	@Override 
	public Object instantiateItem(ViewGroup container, int position) { 
		curPosition = position;

		LogUtil.i(MediaHotPagerAdapter.class, "dev container pos="+position+ ":"+views.size());
		if(views.size()==0)return null;
		if(views.size()!=0){
			// The parent check skips addView when the View is already attached, since adding a
			// View that has a parent throws. New pages go in at index 0.
			if(views.size()!= 0 && !((ViewPager) container).equals(pageAt(position).getParent())){
				 ((ViewPager) container).addView(pageAt(position), 0);
			}	
			return pageAt(position);
		}
		else {
			return null;
		}
		
	} 


}
