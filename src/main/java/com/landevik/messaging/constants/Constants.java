package com.landevik.messaging.constants;

/**
 * 可配置化业务常量
 */
public interface Constants {

    /**
     * 圈子缩略图尺寸
     */
    class CircleThumbnail {
        public static final int height = 100;

        public static final int width = 100;
    }

    /**
     * 校园相册缩略图尺寸
     */
    class SchoolAlbumThumbnail {
        public static final int height = 100;

        public static final int width = 100;
    }

    /**
     * 标签分类
     */
    class LabelType {
        public static final int USER_LABEL = 1;// 用户标签

        public static final int GROUP_LABEL = 2;// 群标签

        public static final int CIRCLE_LABEL = 3; // 圈子标签
    }

    /**
     * 跑马灯公告栏
     */
    class scrollPicType {
        public static final String NEWS = "1";// 新闻
    }

    /**
     * 审核状态
     */
    class FileApproveResult {
        public static final int NOT_AUDIT = 0;// 未审核

        public static final int PASSED = 1;// 审核通过

        public static final int NOT_PASSED = 2;// 不通过
    }

    /**
     * 用户登录状态
     */
    class UserStatus {
        public static final boolean STATUS = true;// 上线

        public static final boolean UNSTATUS = false;// 离线
    }

    /**
     * 用户账号可用性
     */
    class UserAvailable {
        public static final boolean AVAILABLE = true;// 可用

        public static final boolean UNAVAILABLE = false;// 不可用
    }

    /**
     * 教学班+组织机构用户删除标志
     */
    class UserClassAvailable {
        /**
         * TRUE here means deleted, which is the reverse of UserAvailable. The inline comments
         * describe this correctly even though the names suggest otherwise.
         */
        public static final boolean AVAILABLE = true;// 不可用已删除

        public static final boolean UNAVAILABLE = false;// 可用
    }

    /**
     * 标签来源
     */
    class Label {
        /**
         * These boxed Byte constants should be compared with equals, not ==, when checking values
         * read from entities.
         */
        public static final Byte SYSTEM = 0;

        public static final Byte SYSTEM_GERERATOR = 1;

        public static final Byte USER_CUSTOMER = 2;
    }

    /**
     * 群类型
     */
    class GroupType {
        public static final Byte SYSTEM = 0;

        public static final Byte CUSTOMER = 1;
    }

    /**
     * 圈子类型
     */
    class CircleType {
        public static final Byte SYSTEM = 0;

        public static final Byte CUSTOMER = 1;
    }

    /**
     * 广播标志
     */
    class Broadcast {
        public static final boolean BROADCAST = true;

        public static final boolean PRIVATE = false;
    }

    /**
     * 未读标志
     */
    class Unread {
        public static final boolean UNREAD = true;

        public static final boolean READ = false;
    }

    /**
     * 文件存储桶名称
     */
    class BucketName {
        public static final String PIC_TMP = "rudder-pic-tmp";

        public static final String PIC = "rudder-pic";

        /**
         * Unlike the other bucket names, this one contains a semicolon.
         */
        public static final String PIC_THUMB = "rudder-pic;thumb";

        public static final String AUDIO = "rudder-audio";

        public static final String VIDEO = "rudder-video";

        public static final String FILE = "rudder-file";
    }

    /**
     * 校园公告
     */
    class AnnouncementType {
        public static final Byte SCHOOLANNOUNCEMENT = 0;// 校园公告

        public static final Byte CLASSANNOUNCEMENT = 1;// 班级公告
    }

    /**
     * 公告发送范围
     */
    class AnnouncementSendType {
        public static final Byte ALLMEMBERS = 0;// 所有人

        public static final Byte ALLTEACHERS = 1;// 所有教师

        public static final Byte ALLPAERENTS = 2;// 所有家长

        public static final Byte ALLSTUDENTS = 3;// 所有学生

        public static final Byte SELECTEDPERSON = 4;// 选定人
    }

    /**
     * 学校类型
     */
    class SchoolType {

        public static final Byte PUBLIC = 0;// 公立学校

        public static final Byte PRIVATE = 1;// 民办学校
    }

    /**
     * ACCESSTOKEN操作权限
     */
    class AccessGroup {
        public static final Byte SYSTEM = 1;

        public static final Byte SCHOOL = 2;

        public static final Byte INSTITUTION = 3;
    }

    /**
     * 默认角色名称
     */
    class DefaultRoleName {
        public static final String SYSTEMMANAGER = "系统管理员";

        public static final String SCHOOLMANAGER = "学校管理员";

        public static final String INSTITUTIONMANAGER = "教育机构管理员";

        public static final String TEACHER = "教师";

        public static final String STUDENT = "学生";

        public static final String PARENT = "家长";
    }

    /**
     * 默认角色
     */
    class DefaultRoleId {

        /**
         * These ids match the order of DefaultRoleName, from system manager (1) to parent (6).
         */
        public static final int SYSTEMMANAGER = 1;

        public static final int SCHOOLMANAGER = 2;

        public static final int INSTITUTIONMANAGER = 3;

        public static final int TEACHER = 4;

        public static final int STUDENT = 5;

        public static final int PARENT = 6;
    }

    class RoleType {
        public static final Byte SYSTEMDEFAULT = 0;

        public static final Byte SYSTEMCUSTOMER = 1;

        public static final Byte SCHOOLCUSTOMER = 2;

        public static final Byte INSTITUTIONCUSTOMER = 3;
    }

    /**
     * 默认探测范围
     */
    class PositionSetting {
        public static final Integer POSITIONRANGE = 10;
    }

    /**
     * 数值
     */
    class Number {
        public static final Integer INT_0 = 0 ;
        public static final Integer INT_10= 10 ;
        public static final Integer INT_403 = 403 ;
    }

    /**
     * 通用状态标志
     */
    class Common {
        public static final String STATUS_0 = "0";
        public static final String STATUS_1 = "1";
        public static final String STATUS_2 = "2";
        public static final String STATUS_3 = "3";
        public static final String TYPR_1 = "1";
        public static final String TYPR_2 = "2";
        public static final String TYPR_9 = "9";

    }

    /**
     * 用户类型
     */
    class User {
        public static final String User = "User";// 查询用户信息

        public static final Integer SUCCESS_CODE = 1; // 操作成功

        public static final Integer ERROR_CODE = 0; // 操作失败

        /**
         * The initial password for created accounts.
         */
        public static final String DEFAULT_PASSWORD = "123456";//默认密码

        public static final Byte MALE = 1;// 男性

        public static final Byte FEMALE = 0;// 女性
    }

    /**
     * 学生用户信息下标
     */
    class Student {
        /**
         * Column indexes for a student import row. For example, index 6 is the phone column, so a
         * row needs at least 8 cells to include MAIL.
         */
        public static final Integer NAME = 0; //姓名

        public static final Integer SEX = 1;  //性别

        public static final Integer STUDENTCODE = 2;  //学号

        public static final Integer IDENTITY = 3; //身份证号

        public static final Integer ADDRESS = 4;  //地址

        public static final Integer GRADECLASS = 5;   //班级

        public static final Integer PHONE = 6; //手机

        public static final Integer MAIL = 7; // 邮箱
    }

    /**
     * 职工用户信息下标
     */
    class SchoolWorker {
        /**
         * Column indexes for a staff import row, numbered 0 to 9.
         */
        public static final Integer NAME = 0;//姓名

        public static final Integer SEX = 1;// 性别

        public static final Integer IDENTITY = 2;// 身份证

        public static final Integer PHONE = 3;// 手机

        public static final Integer MAIL = 4; // 邮箱

        public static final Integer ROLE = 5;// 角色

        public static final Integer EMPNO = 6;//职工号

        public static final Integer SUBJECT = 7;//教学科目

        public static final Integer GRADECLASS = 8;//教学班级

        public static final Integer SUPERVISOR = 9;//管理者

    }

    /**
     * 学校信息下标
     */
    class School {
        /**
         * Column indexes for a school import row, numbered 0 to 8. Columns 3 to 8 describe the
         * supervisor.
         */
        public static final Integer SCHOOLNAME = 0;// 学校名称

        public static final Integer SCHOOLADDRESS = 1;// 学校地址

        public static final Integer TYPE = 2;// 学校类型

        public static final Integer SUPERVISOR = 3;// 主管

        public static final Integer SEX = 4;// 性别

        public static final Integer PHONE = 5;// 电话

        public static final Integer MAIL = 6;// 邮箱

        public static final Integer IDENTITY = 7;// 身份证

        public static final Integer ADDRESS = 8;//地址
    }

    /**
     *  家长信息下标
     */
    class Parent {

        /**
         * Column indexes for a parent import row, numbered 0 to 11. Columns 9 to 11 identify the
         * linked child.
         */
        public static final Integer NAME = 0; // 姓名

        public static final Integer SEX = 1; // 性别

        public static final Integer IDENTITY = 2; // 身份证

        public static final Integer PHONE = 3; // 手机

        public static final Integer MAIL = 4; // 邮箱

        public static final Integer ADDRESS = 5; // 地址

        public static final Integer ORGANIZATION = 6; // 机构

        public static final Integer COMMITTEE = 7; //委员会

        public static final Integer MAIN = 8; // 主要家长

        public static final Integer CHILDNAME = 9; // 孩子姓名

        public static final Integer CHILDIDENTITY = 10; // 孩子身份证

        public static final Integer CHILDSTUDENTCODE = 11; //孩子学号
    }
}
