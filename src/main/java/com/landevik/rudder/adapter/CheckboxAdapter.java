/*
 * Lists strings as rows of the item_circle_check layout, each showing its string beside a download
 * icon. It also keeps a parallel list of flags, one per string and all false at first, which
 * callers read through getChecked; nothing here changes them. A null list gives zero rows and no
 * flag list.
 */
package com.landevik.rudder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landevik.rudder.R;

import java.util.ArrayList;

public class CheckboxAdapter extends BaseAdapter{
	
	private LayoutInflater inflater = null;
	
	private Context context = null;
	
	private int count = 0;
	
	private int curPosition = 0;
	
	private ArrayList<String> BoxString = null;
	
	private ArrayList<Boolean> checked = null;

    public CheckboxAdapter(Context context, ArrayList<String> BoxString){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.BoxString = BoxString ;
        // checked stays null when no list is given, so getChecked then returns null.
        if(this.BoxString != null) {
            this.checked = new ArrayList<Boolean>();
            for(int i=0;i<this.BoxString.size();i++) {
                checked.add(false);
            }

        }
    }

    public ArrayList<Boolean> getChecked(){
    	return checked;
    }
    
	@Override
	public int getCount() {
		return BoxString != null ? BoxString.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Throws for an out-of-range position or a null list.
		return BoxString.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is never reused.
        RelativeLayout relativeLayout = (RelativeLayout)inflater.inflate(R.layout.item_circle_check, null);
       
        TextView attachment_name  = (TextView)relativeLayout.findViewById(R.id.tv_name);
        ImageView download = (ImageView)relativeLayout.findViewById(R.id.iv_download);
        
        attachment_name.setText(BoxString.get(position));
		download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
        return relativeLayout;
	}

}
