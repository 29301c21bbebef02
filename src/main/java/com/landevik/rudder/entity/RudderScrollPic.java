package com.landevik.rudder.entity;

/**
 * 首页滚动图片。
 */
public class RudderScrollPic {
}
