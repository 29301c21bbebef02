/*
 * Shows the members of the current circle in a grid, one cell per member with portrait and display
 * name; tapping a cell opens that member's PersonalSpaceActivity. When the signed-in user created
 * the circle held in RudderSetting, getCount adds one extra cell at index size(). That cell shows
 * the add icon and starts InviteFriendActivity for result with request code 1, passing
 * contactIdList. Both getCount and getView read the creator id and user id from the RudderSetting
 * singleton, so the circle and the user info must already be loaded.
 */
package com.landevik.rudder.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.rudder.ui.InviteFriendActivity;
import com.landevik.rudder.ui.PersonalSpaceActivity;

import java.util.ArrayList;
import java.util.List;

//通过该类，构建好各个图片和人名的位置
public class CircleContactsGridAdapter extends BaseAdapter {
    /**
     * Shown as a grid of members followed, for the circle creator, by one extra cell for the invite button. A null list
     * given to a constructor is replaced by an empty one, so this field is never null after
     * construction.
     */
    public List<ContactInformation> mCircleUsers;
    /**
     * The invite cell casts this to Activity for startActivityForResult, so it must be an Activity
     * when the user is the creator.
     */
    private Context ctx;
    //已选择的好友的id的集合，传给邀请好友页面
    private ArrayList<Integer> contactIdList;

    public CircleContactsGridAdapter(Context context, List<ContactInformation> circleUsers, ArrayList<Integer> contactIdList) {
        this.ctx = context;
        this.contactIdList = contactIdList;
        if (circleUsers != null) {
            mCircleUsers = circleUsers;
        } else {
            mCircleUsers = new ArrayList<ContactInformation>();
        }
    }

    /**
     * Leaves contactIdList null, so an invite started from this adapter carries a null
     * contactIdList extra.
     */
    public CircleContactsGridAdapter(Context context, List<ContactInformation> circleUsers) {
        this.ctx = context;
        if (circleUsers != null) {
            mCircleUsers = circleUsers;
        } else {
            mCircleUsers = new ArrayList<ContactInformation>();
        }
    }

    @Override
    public int getCount() {
        // The extra cell, present only for the circle creator, is the invite button. getItem(size())
        // would be out of range for it, so callers must not fetch that position.
        boolean isCreator = RudderSetting.getInstance().getRudderCircle().getCreateUserId().equals(RudderSetting.getInstance().getUserInfo().getUser().getId());
        // Example: 3 members give 4 cells for the creator and 3 for anyone else.
        return mCircleUsers == null ? 0 : mCircleUsers.size() + (isCreator ? 1 : 0); //设置+按钮也为想要显示的
    }

    @Override
    public Object getItem(int position) {
        return mCircleUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is ignored, so no listener or
        // image from another position needs clearing.
        View view = View.inflate(ctx, R.layout.item_circle_contacts_gridview, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.circle_contacts_user_portrait);
        TextView userName = (TextView) view.findViewById(R.id.circle_contacts_user_name);
        //只有当前用户是圈的创建者时，可显示出邀请好友按钮
        if (RudderSetting.getInstance().getRudderCircle().getCreateUserId().equals(RudderSetting.getInstance().getUserInfo().getUser().getId())) {
            //单独设置邀请按钮
            if (mCircleUsers != null && position == mCircleUsers.size()) {
                //最后一个位置是邀请好友按钮
                imageView.setImageResource(R.drawable.add_persion_new);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ctx, InviteFriendActivity.class);
                        intent.putIntegerArrayListExtra("contactIdList", contactIdList);
                        ((Activity) ctx).startActivityForResult(intent, 1);
                    }
                });
            }
        }
        //如果没有圈成员，那么只会显示图片
        if (mCircleUsers.size() != 0 && position <= mCircleUsers.size() - 1) {
            // A null member leaves its cell blank and without a click listener.
            if (mCircleUsers.get(position) != null) {
                UniversalImageLoadTool.disCirclePlay(mCircleUsers.get(position).getPortrait(), imageView, R.drawable.default_circle_icon, ctx);
                userName.setText(mCircleUsers.get(position).getShowname());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ctx, PersonalSpaceActivity.class);
                        Bundle bundle = new Bundle();
                        // The member id is passed as a string extra.
                        bundle.putString("userId", String.valueOf(mCircleUsers.get(position).getId()));
                        bundle.putString("type", "CircleContactsActivity");
                        intent.putExtras(bundle);
                        ctx.startActivity(intent);
                    }
                });
            }
        }
        return view;
    }
}
