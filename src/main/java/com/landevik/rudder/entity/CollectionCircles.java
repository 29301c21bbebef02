/*
 * A basic circle record holding the circle id, its creator's user id, a name and a portrait.
 */
package com.landevik.rudder.entity;

public class CollectionCircles {

    private Integer id;
    private Integer createUserId;
    private String name;
    private String  portrait;

    // get&set
    public Integer getId() {
        return id;
    }
    public void setId(Integer Id) {
        id=Id;
    }

    public Integer getCreateUserId() {
        return createUserId;
    }

    /**
     * This writes createUserId; no setter is named after that field.
     */
    public void setUserId(Integer userId) {
        this.createUserId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String Name) {
        this.name=Name;;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

}
