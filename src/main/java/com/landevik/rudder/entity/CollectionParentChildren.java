/*
 * A serializable record of one parent–child link, keyed by parent and child id, with an access
 * string and a main flag.
 */
package com.landevik.rudder.entity;

import java.io.Serializable;

/**
 * 家长关联的小孩信息
 */
public class CollectionParentChildren implements Serializable {
    /**
     * A fixed version id keeps serialized forms compatible as long as the fields stay the same.
     */
    private static final long serialVersionUID = 1L;
    private Integer id;
    private Integer parentId;
    private Integer childId;
    private String access;//能访问的端
    private String main;//1为主班级

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer id) {
        this.parentId = id;
    }

    public Integer getChildId() {
        return childId;
    }

    public void setChildId(Integer id) {
        this.childId = id;
    }

    /**
     * Returns the access field; the getter is spelled differently from the setter.
     */
    public String getAcess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getMain() {
        return main;
    }

    /**
     * Despite its parameter name, this sets main, not access.
     */
    public void setMain(String access) {
        this.main = access;
    }
}
