/*
 * One folder of images, with its name and image list; count is a separate field that starts at 0
 * and is not derived from the list.
 */
package com.landevik.rudder.entity;

import java.util.List;

/**
 * 图片集合（代表文件夹）
 */
public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
