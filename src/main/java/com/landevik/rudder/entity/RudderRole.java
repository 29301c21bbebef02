package com.landevik.rudder.entity;

/**
 * 用户角色（UserInfo.role）。
 */
public class RudderRole {
}
