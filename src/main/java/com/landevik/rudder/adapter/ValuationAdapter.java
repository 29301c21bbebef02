/*
 * Shows evaluation entries held as string maps. Each row gets a circular portrait, a signature
 * image, the receiver's name, a shortened creation time, and a category, text and rating parsed
 * from JSON content. The portrait URL comes from the logged-in user when receiveUserId matches
 * that user's id, and from the address book contact otherwise. Rows are recycled through a
 * ViewHolder stored as the view's tag.
 */
package com.landevik.rudder.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.rudder.manager.AddressBookManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ValuationAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Read on every getCount and getView call; a null list reports zero rows.
     */
    public List<Map<String, String>> mValuationList;
    
    public ValuationAdapter(Context context, List<Map<String, String>> valuationList) {
        this.mContext = context;
        this.mValuationList = valuationList;
    }

    @Override
    public int getCount() {
        return mValuationList == null ? 0 : mValuationList.size();
    }

    @Override
    public Object getItem(int position) {
        return mValuationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ValuationAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_valuation, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ValuationAdapter.ViewHolder) convertView.getTag();
        }

        Map<String, String> valuationInfo = mValuationList.get(position);
        String receiveUserId = valuationInfo.get("receiveUserId");
        // The portrait is only loaded for a numeric id. Otherwise the logoicon placeholder is shown.
        if (receiveUserId != null && TextUtils.isDigitsOnly(receiveUserId)) {
            String portraitUrl = "";
            // A match with the logged-in user's id uses that user's own portrait instead of an
            // address book lookup.
            if (Integer.valueOf(receiveUserId).equals(RudderSetting.getInstance().getUserInfo().getUser().getId())) {
                portraitUrl = RudderSetting.getInstance().getUserInfo().getUser().getPortrait();
            }else {
                ContactInformation contactInformation = AddressBookManager.getInstance()
                        .getContactInformation(Integer.valueOf(receiveUserId));
                // An unknown contact leaves portraitUrl as the empty string, the same value the
                // non-numeric branch passes.
                if (contactInformation != null) {
                    portraitUrl = contactInformation.getPortrait();
                }
            }
            UniversalImageLoadTool.disCirclePlay(portraitUrl, holder.portrait, R.drawable.logoicon, mContext);
        } else {
            UniversalImageLoadTool.disCirclePlay("", holder.portrait, R.drawable.logoicon, mContext);
        }
        // Built on each bind: signature images are cached in memory and on disk and decoded as
        // RGB_565, two bytes per pixel instead of four.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .build();
        ImageLoader.getInstance().displayImage(valuationInfo.get("signature"), holder.signName, options);
        // Reads the receiver's display name under the receiveUser key, while the portrait lookup
        // above uses receiveUserId.
        holder.name.setText(mValuationList.get(position).get("receiveUser"));

        String time = mValuationList.get(position).get("createtime");
        // Drops the last eight characters of createtime, which must be non-null and at least eight
        // characters long, e.g. a 19-character value keeps its first 11.
        holder.time.setText(time.substring(0,time.length()-8));

        String content = mValuationList.get(position).get("content");
        // content is JSON with category, content and rate fields. The text and rating are cleared
        // first, so a field that fails to parse stays empty.
        holder.category.setText("");
        holder.content.setText("");
        holder.rating.setRating(0);
        // Fields are set in order, so content without a rate field still shows its category and
        // text, with the rating left at 0.
        try {
            JSONObject jsonObject = new JSONObject(content);
            holder.category.setText(jsonObject.getString("category"));
            holder.content.setText(jsonObject.getString("content"));
            holder.rating.setRating(jsonObject.getInt("rate"));
        }catch (Exception e){
        }
        return convertView;
    }

    /**
     * Holds the seven child views of item_valuation; portrait is package-private while the others
     * are public.
     */
    public final class ViewHolder{

        public TextView name,category,content;
        public ImageView signName;
        public RatingBar rating;
        public TextView time;
        ImageView portrait;

        ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.valuation_item_name);
            category = (TextView) view.findViewById(R.id.valuation_item_category);
            content = (TextView) view.findViewById(R.id.valuation_item_content);
            signName = (ImageView) view.findViewById(R.id.valuation_item_signname);
            rating = (RatingBar) view.findViewById(R.id.valuation_item_rating);
            time = (TextView) view.findViewById(R.id.time);
            portrait = (ImageView) view.findViewById(R.id.valuation_child_portrait);
        }
    }
}
