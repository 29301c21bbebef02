package com.landevik.rudder.entity;

/**
 * 用户与圈子的关系。
 */
public class RudderUserCircle {
}
