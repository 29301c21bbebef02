/*
 * Models one circle post with its comments and likes, plus per-user liked and collected flags and
 * a local state number. The comment and like lists are created on demand by their getters and add
 * methods, so reads and adds through those methods never get null. The two delete methods remove
 * only the first entry whose id matches.
 */
package com.landevik.rudder.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 校园圈信息
 */
public class CollectionCircleMessage {
    /**
     * 本地使用状态
     */
    private int state = 0;
    private boolean isCollect; //是否被收藏
    private boolean isLike; //是否被点赞
    private Integer messageId;//数据库id
    private String userId;//用户唯一id
    private String nickname;//用户昵称
    private String portrait;//用户头像
    private RudderMessage rudderMessage;//信息内容
    private List<CollectionUserComment> rudderCircleComments;//该条信息的评论
    private List<CollectionUserAttention> rudderAttention;//该条信息的点赞

    public boolean getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(boolean isCollect) {
        this.isCollect = isCollect;
    }

    public boolean getIsLike() {
        return isLike;
    }

    public void setIsLike(boolean isLike) {
        this.isLike = isLike;
    }

    public Integer getMessageId() {
        return messageId;
    }

    public void setMessageId(Integer messageId) {
        this.messageId = messageId;
    }

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public RudderMessage getRudderMessage() {
        return rudderMessage;
    }

    public void setRudderMessage(RudderMessage rudderMessage) {
        this.rudderMessage = rudderMessage;
    }

    /**
     * A list set to null through the setter is replaced here by an empty one. The same list object
     * is then returned each time, so callers can add to it directly.
     */
    public List<CollectionUserComment> getRudderCircleComments() {
        if(rudderCircleComments == null){
            this.rudderCircleComments = new ArrayList<>();
        }
        return rudderCircleComments;
    }

    public void setRudderCircleComments(List<CollectionUserComment> rudderCircleComments) {
        this.rudderCircleComments = rudderCircleComments;
    }

    public void addRudderCircleComments(CollectionUserComment rudderCircleComment) {
        if(rudderCircleComments == null){
            this.rudderCircleComments = new ArrayList<>();
        }
        this.rudderCircleComments.add(rudderCircleComment);
    }

    /**
     * Scans from the front, removes by index, then breaks so the shifted list is not walked
     * further; with ids [4,7,7] and commentId 7, only the entry at index 1 is removed.
     */
    public void deleteRudderCircleComments(int commentId) {
        for (int i = 0; i < rudderCircleComments.size(); i++) {
            if (rudderCircleComments.get(i).getId() == commentId) {
                rudderCircleComments.remove(i);
                break;
            }
        }
    }

    public List<CollectionUserAttention> getRudderAttention() {
        if(rudderAttention==null){
            this.rudderAttention = new ArrayList<>();
        }
        return rudderAttention;
    }

    public void setRudderAttention(List<CollectionUserAttention> rudderAttention) {
        this.rudderAttention = rudderAttention;
    }

    public void addRudderAttention(CollectionUserAttention rudderAttention) {
        if(this.rudderAttention==null){
            this.rudderAttention = new ArrayList<>();
        }
        this.rudderAttention.add(rudderAttention);
    }

    /**
     * Uses the same first-match removal as for comments, applied to the like list.
     */
    public void deleteRudderAttention(int attentionId) {
        for (int i = 0; i < rudderAttention.size(); i++) {
            if (rudderAttention.get(i).getId() == attentionId) {
                rudderAttention.remove(i);
                break;
            }
        }
    }

    /**
     * Starts at 0 and changes only through setState.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

}
