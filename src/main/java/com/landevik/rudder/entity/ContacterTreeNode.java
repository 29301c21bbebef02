package com.landevik.rudder.entity;

/**
 * 联系人树型结构
 */
public class ContacterTreeNode  {
}
