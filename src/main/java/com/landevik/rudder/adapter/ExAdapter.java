/*
 * Feeds an expandable contacts list whose first two groups are fixed and whose remaining groups
 * come from contact categories. Group 0 lists the user's groups with a composite portrait for each
 * group. Group 1 lists education institutions. Each group from index 2 up maps to
 * contactsGroupInfos and contactInformationLists at the group index minus 2. Portrait URLs for
 * group 0 arrive later through setPortraitUrls, which triggers a rebind. Group and child views
 * both store their group and child index as view tags, with -1 as the child index on group rows.
 */
package com.landevik.rudder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.entity.CollectionInstitution;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.ContactsGroupInfo;
import com.landevik.rudder.entity.GroupInfo;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.rudder.view.GroupPortraitView;

import java.util.ArrayList;
import java.util.List;

public class ExAdapter extends BaseExpandableListAdapter {

    /**
     * Context used to get the inflater service and passed to the image loader.
     */
    private Context exlistview;                            //上下文
    private List<GroupInfo> groupInfos;
    private List<ContactsGroupInfo> contactsGroupInfos;
    private GroupPortraitView member_image;
    private List<CollectionInstitution> institutions;
    private List<List<ContactInformation>> contactInformationLists;
    //头像集合
    private List<String> memberHeadList;
    /**
     * Per-row member lists for group 0, indexed like groupInfos; null until setPortraitUrls is
     * called.
     */
    private ArrayList<List<ContactInformation>> headMemberLists;

    public ExAdapter(Context elv, List<GroupInfo> groupInfos,
                     List<ContactsGroupInfo> contactsGroupInfos,
                     List<List<ContactInformation>> contactInformationLists,
                     List<CollectionInstitution> institutions) {
        exlistview = elv;
        this.groupInfos = groupInfos;
        this.contactInformationLists = contactInformationLists;
        this.contactsGroupInfos = contactsGroupInfos;
        this.institutions = institutions;
        // updateDate swaps the two contact lists for new outer lists, so later changes to the
        // caller's outer lists do not reach the adapter.
        this.updateDate();
        memberHeadList = new ArrayList<>();
    }


    /**
     * Stores the member lists and calls notifyDataSetChanged, so visible group-0 rows rebind and
     * pick up their portraits.
     */
    public void setPortraitUrls(ArrayList<List<ContactInformation>> headMemberLists) {
        this.headMemberLists = headMemberLists;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds both contact lists as new ArrayLists holding the same element references, taking
     * one category for each member list. contactsGroupInfos must be non-null and at least that
     * long or get(i) throws. Extra categories are dropped: 4 categories with 3 member lists keep
     * 3, giving 5 groups. A null member list skips the copy and leaves both fields as passed in.
     */
    private void updateDate() {
        if(contactInformationLists != null) {
            List<List<ContactInformation>> contactInformationLists1 = new ArrayList<List<ContactInformation>>();
            List<ContactsGroupInfo> contactsGroupInfos1 = new ArrayList<ContactsGroupInfo>();
            for (int i = 0; i < this.contactInformationLists.size(); i++) {
                contactInformationLists1.add(this.contactInformationLists.get(i));
                contactsGroupInfos1.add(this.contactsGroupInfos.get(i));
            }
            this.contactInformationLists = contactInformationLists1;
            this.contactsGroupInfos = contactsGroupInfos1;
        }
    }

    //一级标题
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) exlistview
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.member_listview, null);
        }
        //设置二级标题所对应的一级
        view.setTag(R.string.contact_tag_group, groupPosition);
        // -1 under the child key marks this view as a group header; getChildView stores the real
        // child index under the same key.
        view.setTag(R.string.contact_tag_child, -1);
        TextView title = (TextView) view.findViewById(R.id.content_001);
        ImageView image = (ImageView) view.findViewById(R.id.tubiao);

        // Positions 0 and 1 have fixed titles ("my groups", "my education institutions"). Later
        // positions read the category at position minus 2, so position 3 shows
        // contactsGroupInfos.get(1).
        if (groupPosition == 0) {
            title.setText("我的群组");
        } else if (groupPosition == 1) {
            title.setText("我的教育机构");
        } else {
            title.setText(contactsGroupInfos.get(groupPosition - 2).getName());
        }

        // Set on every bind, because a recycled view may come from a row in the other expansion
        // state.
        if (isExpanded) {
            image.setBackgroundResource(R.drawable.arrow);
        } else {
            image.setBackgroundResource(R.drawable.arrow_down);
        }
        return view;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Groups 0 and 1 return their whole list, while later groups return a single category
        // object.
        return groupPosition == 0 ? groupInfos : groupPosition == 1 ? institutions : contactsGroupInfos.get(groupPosition - 2);
    }

    @Override
    public int getGroupCount() {
        // Two fixed groups plus one per category: 3 categories give 5 groups, and a null list
        // gives 2.
        return contactsGroupInfos != null ? contactsGroupInfos.size() + 2 : 2;
    }

    //二级清单
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) exlistview
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.member_childitem, null);
        }
        //设置二级标题所对应的一级及自己的值
        view.setTag(R.string.contact_tag_group, groupPosition);
        view.setTag(R.string.contact_tag_child, childPosition);
        TextView title = (TextView) view.findViewById(R.id.child_text);
        ImageView child_image = (ImageView) view.findViewById(R.id.child_image);
        GroupPortraitView member_image = (GroupPortraitView) view.findViewById(R.id.gpv);

        if (groupPosition == 0) {
            title.setText(groupInfos.get(childPosition).getName());
            // This branch shows the composite portrait and hides the single image; the other
            // branches do the reverse, so a recycled view always ends up with the right one
            // visible.
            member_image.setVisibility(View.VISIBLE);
            child_image.setVisibility(View.GONE);
            // Portraits are set only once headMemberLists has data, and it then needs an entry at
            // every childPosition of group 0. memberHeadList is one field reused across rows: it
            // is cleared and refilled with this row's URLs before being handed to the view.
            if (headMemberLists != null && headMemberLists.size() > 0) {
                memberHeadList.clear();
                for (int i = 0; i < headMemberLists.get(childPosition).size(); i++) {
                    memberHeadList.add(headMemberLists.get(childPosition).get(i).getPortrait());
                }
                member_image.setPortraitUrls(memberHeadList);
            }
        } else if (groupPosition == 1) {
            title.setText(institutions.get(childPosition).getName());
            member_image.setVisibility(View.GONE);
            child_image.setVisibility(View.VISIBLE);
            UniversalImageLoadTool.disCirclePlay(institutions.get(childPosition).getPortrait(), child_image,
                    R.drawable.ic_launcher, exlistview);
        } else {
            member_image.setVisibility(View.GONE);
            child_image.setVisibility(View.VISIBLE);
            // A non-empty remark takes precedence; a null or empty remark falls back to
            // getShowname.
            if (!TextUtils.isEmpty(contactInformationLists.get(groupPosition - 2).get(childPosition).getRemark())) {
                title.setText(contactInformationLists.get(groupPosition - 2).get(childPosition).getRemark());
            } else {
                title.setText(contactInformationLists.get(groupPosition - 2).get(childPosition).getShowname());
            }
            UniversalImageLoadTool.disCirclePlay(contactInformationLists.get(groupPosition - 2).
                    get(childPosition).getPortrait(), child_image, R.drawable.ic_launcher, exlistview);
        }

        return view;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the child index alone, so children at the same index in different groups share
        // an id.
        return childPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object resultObject = null;
        if (groupPosition == 0) {
            // Groups 0 and 1 return null when their list is null. Groups from 2 up have no null
            // check and need contactInformationLists filled.
            if (groupInfos != null)
                resultObject = groupInfos.get(childPosition);
        } else if (groupPosition == 1) {
            if (institutions != null)
                resultObject = institutions.get(childPosition);
        } else {
            resultObject = contactInformationLists.get(groupPosition - 2)
                    .get(childPosition);
        }
        return resultObject;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts 0 for any null list, including a null inner list for a category group.
        int num = 0;
        if (groupPosition == 0) {
            if (groupInfos != null) {
                num = groupInfos.size();
            }
        } else if (groupPosition == 1) {
            if (institutions != null)
                num = institutions.size();
        } else if (contactInformationLists != null) {
            if (contactInformationLists.get(groupPosition - 2) != null) {
                num = contactInformationLists.get(groupPosition - 2).size();
            }
        }

        return num;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child in every group is selectable.
        return true;
    }

}
