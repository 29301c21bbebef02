/*
 * Shows the stored chat messages of one institution, which is passed in the intent under
 * INSTITUTION_INFO. The messages are read from ChatProvider with an AsyncQueryHandler, and the
 * returned cursor feeds InstitutionChatAdapter. The cursor is kept so onDestroy can close it, and
 * the destroyed flag covers a query that finishes after the screen is gone.
 */
package com.landevik.rudder.ui;

import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.InstitutionChatAdapter;
import com.landevik.rudder.database.ChatProvider;
import com.landevik.rudder.entity.CollectionInstitution;

public class InstitutionChatActivity extends BaseActivity {
	public static final String INSTITUTION_INFO = "institution_info";
	/**
	 * Columns fetched by the query, also handed to the adapter along with the cursor.
	 */
	private static final String[] PROJECTION_FROM = new String[] {
			"_id", "date",
			"from_me",
			"group_id",
			"content",
			"type", "status" };
	private CollectionInstitution institution;
	private ListView listView;
	private InstitutionChatAdapter adapter;
	private Cursor chatCursor;
	private boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_institution_chat);
		institution = (CollectionInstitution) getIntent().getSerializableExtra(
				INSTITUTION_INFO);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Set before the cursor is closed, so a query result that arrives later is closed instead
		// of being attached.
		destroyed = true;
		if (chatCursor != null) {
			chatCursor.close();
			chatCursor = null;
		}
		super.onDestroy();
	}
	
	public void onDetailClick(View v){
    	Intent intent = new Intent(this,InstitutionInfoActivity.class);
    	// Passes the same institution under the key that InstitutionInfoActivity reads.
    	intent.putExtra(INSTITUTION_INFO, institution);
    	startActivity(intent);
    }
	
	public void onBackClick(View v){
		super.onBackPressed();
	}
	
	private void initView(){
		((TextView)findViewById(R.id.chat_title_text)).setText(institution.getName());
		//初始化原来的聊天信息
		listView = (ListView) this.findViewById(R.id.chat_listview);
		// For an institution with id 12 this builds "(group_id = 12)AND(type = 64)".
		String selection = "(" + "group_id" + " = "
				+ institution.getId() + ")" + "AND" + "(" + "type"
				+ " = " + 64 + ")";
		AsyncQueryHandler asyncQuery = new AsyncQueryHandler(
				getContentResolver()) {
			@Override
			protected void onQueryComplete(int token, Object cookie,
					Cursor cursor) {
				if (destroyed) {
					if (cursor != null) {
						cursor.close();
					}
					return;
				}
				chatCursor = cursor;
				adapter = new InstitutionChatAdapter(InstitutionChatActivity.this,
						cursor, PROJECTION_FROM);
				listView.setAdapter(adapter);
				listView.setFocusable(false);
				// Selects the last row of the cursor.
				listView.setSelection(adapter.getCount() - 1);
			}
		};
		asyncQuery.startQuery(0, null, ChatProvider.CONTENT_URI, PROJECTION_FROM,
				selection, null, null);
	}
}
