/*
 * Shows the signed-in user's saved favorites in a list, with a search box that narrows the list by
 * name. Each resume starts a background thread that fetches the favorites as a JSON string using
 * the stored token, then posts it to a main-thread handler. The handler parses the string into the
 * adapter's list, mirrors that list in mCollectionList and attaches a fresh search watcher. The
 * watcher filters through filterData, or reparses the fetched string when the box is emptied.
 */
package com.landevik.rudder.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.MeCollectAdapter;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.FavoriteMediaJSON;
import com.landevik.rudder.entity.FavoriteMessageJSON;
import com.landevik.rudder.entity.RudderFavorite;
import com.landevik.rudder.manager.CollectionManager;
import com.landevik.rudder.view.CharacterParser;
import com.landevik.rudder.view.ClearEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class MeCollectActivity extends BaseActivity {
	
	private ListView meCollectList;
	private View meCollectTopLayout;
	private MeCollectAdapter meCollectAdapter;
	/**
	 * Same list object the adapter holds; it is null until the first fetch is parsed, and null
	 * again whenever a fetch returns nothing.
	 */
	private List<RudderFavorite> mCollectionList;	
	// 搜索框
	private ClearEditText searchEditText;
	private CharacterParser characterParser;
	/**
	 * The watcher currently attached to the search box, kept so that the next fetch can detach it
	 * before adding its own.
	 */
	private TextWatcher searchWatcher;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_collect);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The favorites are fetched again on every resume, not only on create, so the list is
		// rebuilt each time this screen comes back into view.
		initData();
	}

	public void initView() {
		meCollectTopLayout = getLayoutInflater().inflate(R.layout.activity_me_collect,null);
		meCollectList = (ListView)findViewById(R.id.me_collect_listview);
		searchEditText = (ClearEditText) findViewById(R.id.me_collect_search);
		// The adapter is built while the list is still null; the handler later assigns the
		// adapter's list field directly.
		meCollectAdapter = new MeCollectAdapter(this, mCollectionList);
		meCollectList.setAdapter(meCollectAdapter);
	}
	
	public void initData() {
		new Thread(){
			@Override
			public void run() {
				// The fetch runs on this worker thread, and views are only touched later in the
				// handler.
				String collection = CollectionManager.getCollection(Preferences.getToken());		
				Message msg = new Message();
				if (!TextUtils.isEmpty(collection)) {
					msg.what = 1;
					Bundle bundle = new Bundle();
					bundle.putString("collection", collection);
					msg.setData(bundle);
				} else {
					msg.what = 0;
				}
				// A what-1 message carries the JSON under the key "collection"; a what-0 message
				// carries no data.
				mHandler.sendMessage(msg);	
			}
		}.start();		
	}
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Both message kinds take this path: for what 0 this string is null, Gson's fromJson
			// returns null for it, and the adapter's list becomes null.
			String collection = msg.getData().getString("collection");
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			meCollectAdapter.mCollectionList = gson.fromJson(collection, new TypeToken<List<RudderFavorite>>(){}.getType());
			mCollectionList = meCollectAdapter.mCollectionList;
			meCollectAdapter.notifyDataSetChanged();
			
			// 根据输入框输入值的改变来过滤搜索
			if (searchWatcher != null) {
				// Because onResume calls initData each time, skipping this removal would leave
				// several watchers reacting to each keystroke.
				searchEditText.removeTextChangedListener(searchWatcher);
			}
			searchWatcher = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// A null list means the fetch returned nothing, so typing only shows a
					// "nothing to search" toast.
					if (mCollectionList == null) {
						Toast.makeText(MeCollectActivity.this, "没有您要搜索的内容", Toast.LENGTH_LONG).show();
					} else {
						if (s.length() > 0) {
							//根据输入值过滤搜索
							filterData(s.toString());
						} else {
							// Clearing the box reparses the JSON captured when this watcher was
							// created, which brings back the full fetched set after any filtering.
							meCollectAdapter.mCollectionList = gson.fromJson(collection, new TypeToken<List<RudderFavorite>>(){}.getType());
							mCollectionList = meCollectAdapter.mCollectionList;
							meCollectAdapter.notifyDataSetChanged();
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			};
			searchEditText.addTextChangedListener(searchWatcher);
			characterParser = CharacterParser.getInstance();
		}		
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_me_collect, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void MeCollectBackBtnOnClick(View v){
		super.onBackPressed();
	}
	
	// 搜索过滤
	private void filterData(String filterStr) {
		List<RudderFavorite> filterDateList = new ArrayList<RudderFavorite>();
		
		if (TextUtils.isEmpty(filterStr)) {
			// With empty input the list shown is the full list itself, with no copy made.
			filterDateList = mCollectionList;
		} else {
			filterDateList.clear();
			for (RudderFavorite collectInformation : mCollectionList) {
				String name = null;
				if (collectInformation.getType().toString().equals("0")) {
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					String rudderFavoriteString = collectInformation.getContent();
					FavoriteMessageJSON favoriteMessageJSON = gson.fromJson(rudderFavoriteString,FavoriteMessageJSON.class);
					name = favoriteMessageJSON.getNickname();					
				} else {
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					String rudderFavoriteString = collectInformation.getContent();
					FavoriteMediaJSON favoriteMediaJSON = gson.fromJson(rudderFavoriteString,FavoriteMediaJSON.class);
					name = favoriteMediaJSON.getName();								
				}
				if (name != null && name.contains(filterStr)) {
					filterDateList.add(collectInformation);
				}
			}
		}

		// The adapter then shows the filtered list, or the full list.
		meCollectAdapter.updateListView(filterDateList);
	}
}
