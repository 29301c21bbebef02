/*
 * Process-wide holder of the current user's settings, built from Preferences. The constructor
 * reads each stored JSON string (user info, scroll pictures, circle list, current circle and
 * children) plus the circle id, parses them with Gson and keeps the results. The setters change
 * only this in-memory copy. updateSetting replaces the shared instance with a new one read from
 * Preferences, so values set here but not saved there are dropped, and callers still holding the
 * old instance keep seeing old data. getAccess checks a permission code, such as those in Access,
 * against the user's access list.
 */
package com.landevik.rudder.entity;

import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.manager.CircleManager;
import com.landevik.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RudderSetting {

    private int circleId = 0;
    //安保组件孩子id
    private int safeChildId;
    //离校组件孩子id
    private int leaveChildId;
    private int commentSpeakerPosition;

    /**
     * 单例
     */
    private static RudderSetting instance= new RudderSetting();
    /**
     * Null when no user-info JSON is stored, because Gson returns null for null input; getAccess
     * checks for this.
     */
    private UserInfo userInfo;
    private List<RudderScrollPic> scrollPicList;
    private ChildrenInfo childrenInfo;
    private RudderCircle rudderCircle;//当前圈子信息

    private List<CollectionCircles> collectionBasicInformations;//圈子列表

    /**
     * 私有构造函数
     * 所有数据从本地获取，更新数据时只要更新到本地就可以
     */
    private RudderSetting(){
        String userInfoJson = Preferences.getUserInfo();
        // The HH pattern is 24-hour, so 13:00 follows this format.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        this.userInfo = gson.fromJson(userInfoJson,UserInfo.class);
        String scrollPicJson = Preferences.getScrollPic();
        // The TypeToken keeps the generic element type, so Gson builds RudderScrollPic objects
        // rather than maps.
        Type listtype = new TypeToken<LinkedList<RudderScrollPic>>(){}.getType();
        this.scrollPicList = gson.fromJson(scrollPicJson,listtype);
        // listtype is reused, so it must be reassigned to the circle type before the circle-list
        // JSON is parsed.
        listtype = new TypeToken<LinkedList<CollectionCircles>>(){}.getType();
        String circleListJson = Preferences.getCircleList();
        this.collectionBasicInformations = gson.fromJson(circleListJson,listtype);
        circleId = Preferences.getCircleId();
        String circleInfo = Preferences.getRudderCircle();
        this.rudderCircle = gson.fromJson(circleInfo, RudderCircle.class);
        // The stored current circle is marked as attended on every load; a missing circle stays
        // null.
        if(rudderCircle!=null) {
            rudderCircle.setAttention(true);
        }

        String childInfoJson =Preferences.getChildInfo();
        // Only the children parse is inside the try. Malformed children JSON is logged and leaves
        // childrenInfo null, while malformed JSON in the earlier parses throws out of the
        // constructor.
        try {
            //解析获取到的孩子信息
            Type listType = new TypeToken<ArrayList<CollectionParentChildren>>() {
            }.getType();
            Gson gsonChild = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            ArrayList<CollectionParentChildren> childrens = gsonChild.fromJson(childInfoJson, listType);
            // With no stored children JSON there is no exception, so a ChildrenInfo is still
            // created, holding a null list.
            ChildrenInfo childrenInfo = new ChildrenInfo();
            childrenInfo.setChildrens(childrens);
            this.childrenInfo = childrenInfo;
            LogUtil.i(RudderSetting.class, "kim get childrenInfo=" + this.childrenInfo.getChildrens());
        }catch (Exception e){
            LogUtil.e(CircleManager.class,"fail to getchildrenInfo:"+e.toString());
        }
    }

    /**
     * Returns whichever instance is current; after updateSetting, later calls return the new one.
     */
    public static RudderSetting getInstance(){
        return instance;
    }

    //修改完需要刷新一下
    public static void updateSetting(){
        // The new object reads everything from Preferences again. Values set only through setters
        // on the old instance are lost, and safeChildId, leaveChildId and commentSpeakerPosition
        // restart at 0.
        instance = new RudderSetting();
    }

    /**
     * 获取用户个人信息
     * @return 返回用户个人信息
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }


    public List<RudderScrollPic> getScrollPicList() {
        return scrollPicList;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public ChildrenInfo getChildrenInfo() {
        return childrenInfo;
    }

    public void setChildrenInfo(ChildrenInfo childrenInfo) {
        this.childrenInfo = childrenInfo;
    }

    public List<CollectionCircles> getCollectionBasicInformations() {
        return collectionBasicInformations;
    }

    public void setCollectionBasicInformations(List<CollectionCircles> collectionBasicInformations) {
        this.collectionBasicInformations = collectionBasicInformations;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public int getSafeChildId() {
        return safeChildId;
    }

    public void setSafeChildId(int safeChildId) {
        this.safeChildId = safeChildId;
    }

    public int getLeaveChildId() {
        return leaveChildId;
    }

    public void setLeaveChildId(int leaveChildId) {
        this.leaveChildId = leaveChildId;
    }

    public int getCommentSpeakerPosition() {
        return commentSpeakerPosition;
    }

    public void setCommentSpeakerPosition(int commentSpeakerPosition) {
        this.commentSpeakerPosition = commentSpeakerPosition;
    }

    public RudderCircle getRudderCircle() {
        return rudderCircle;
    }

    public void setRudderCircle(RudderCircle rudderCircle) {
        this.rudderCircle = rudderCircle;
    }

    /**
     * Returns true on the first exact, case-sensitive match, skipping null entries, and false when
     * there is no user info or no match. For example, the list [null, "ARRANGE_WORK"] with
     * function "ARRANGE_WORK" returns true at index 1.
     */
    public Boolean getAccess(String function){
        if (userInfo != null){
            List<String> accessStrs = userInfo.getAccessList();
            for (int i=0;i<accessStrs.size();i++){
                if (accessStrs.get(i) != null){
                    if (accessStrs.get(i).equals(function)){
                       return true;
                    }
                }
            }
        }
        return false;
    }
}
