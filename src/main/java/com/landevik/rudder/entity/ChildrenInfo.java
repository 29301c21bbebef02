/*
 * Wraps the parent–child link list that RudderSetting parses from stored JSON; the list may be
 * null when nothing was stored.
 */
package com.landevik.rudder.entity;

import java.util.ArrayList;

public class ChildrenInfo {
    private ArrayList<CollectionParentChildren> childrens;

    public ArrayList<CollectionParentChildren> getChildrens() {
        return childrens;
    }

    public void setChildrens(ArrayList<CollectionParentChildren> childrens) {
        this.childrens = childrens;
    }
}
