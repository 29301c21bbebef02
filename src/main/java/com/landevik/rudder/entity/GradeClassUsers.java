package com.landevik.rudder.entity;

/**
 * 年级班级用户。
 */
public class GradeClassUsers {
}
