/*
 * One image with its id, file path, thumbnail path and a selection flag that starts false.
 */
package com.landevik.rudder.entity;

import java.io.Serializable;

public class ImageItem implements Serializable{
    public String imageId;
    public String imagePath;
    public String thumbnailPath;
    public  boolean isSelected = false;
}
