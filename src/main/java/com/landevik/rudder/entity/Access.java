package com.landevik.rudder.entity;

/**
 * 权限标识常量
 */
public class Access {

    /**
     * 管理班级权限
     */
    //班级管理
    public static final String CLASS_MANAGER = "CLASSMANAGER";
    //班级考勤
    public static final String CLASS_ABSENCE = "ABSENCEMANAGER";
    //班级作业
    public static final String CLASS_HOMEWORK = "HOMEWORKMANAGER";
    //班级课程表
    public static final String CLASS_CURRICULUM = "CURRICULUMMANAGER";
    //班级估值
    public static final String CLASS_VALUATION = "VALUATIONMANAGER";
    //班级信息发布
    public static final String CLASS_NOTICE_SEND = "SENDGRADECLASSANNOUNCEMENT";

    /**
     *老师班级权限
     */
    //考勤审批
    public static final String CLASS_ABSENCE_TEACHER = "ABSENCE_AUDIT";
    //布置作业
    public static final String CLASS_HOMEWORK_TEACHER = "ARRANGE_WORK";
    //课程表
    public static final String CLASS_CURRICULUM_TEACHER = "CLASSTEACHER_CHECK_CURRICULUM";
    //德育评分
    public static final String CLASS_SCORE_TEACHER = "CLASSTEACHER_CHECK_SCORE";
    //德育估值
    public static final String CLASS_VALUE_TEACHER = "TEACHER_CHECK_VALUATION";

    /**
     *学生班级权限
     */
    //完成作业
    public static final String CLASS_HOMEWORK_STUDENT = "STUDENT_CHECK_HOMEWORK";
    //学生德育分数
    public static final String CLASS_SCORE_STUDENT = "STUDENT_CHECK_SCORE";
    //班例行课程表
    public static final String CLASS_CURRICULUM_STUDNET = "STUDENT_CHECK_CURRICULUM";
    //德育估值
    public static final String CLASS_VALUE_STUDENT = "STUDENT_CHECK_VALUATION";

    /**
     * 家长班级权限
     */
    //家长班级信息
    public static final String CLASS_NOTICE = "CHECK_CLASS_NOTICE";
    //家长考勤
    public static final String CLASS_ABSENCE_PARENT = "ABSENCE_CREATE";
    //孩子作业
    public static final String CLASS_HOMEWORK_PARENT = "PARENT_CHECK_HOMEWORK";
    //孩子德育分数
    public static final String CLASS_SCORE_PARENT = "PARENT_CHECK_SCORE";
    //孩子课程
    public static final String CLASS_CURRICULUM_PARENT = "PARENT_CHECK_CURRICULUM";
    //孩子估值
    public static final String CLASS_VALUE_PARENT = "PARENT_CHECK_VALUATION";

    /**
     * 学校权限
     */
    //审核公告
    public static final String SCHOOL_FILE_AUDIT = "FILE_AUDIT";
    //审核校园通知
    public static final String SCHOOL_NOTICE = "CHECK_SCHOOL_ANNOUNCEMENT";
    //学校新闻管理
    public static final String SCHOLL_NEWS = "NEWS_MANAGER";
    //学校相册管理
    public static final String SCHOLL_ALBUM = "ALBUMMANAGER";

    /**
     * 安保权限
     */
    //消息推送到安保
    public static final String CLASS_SECURATE = "SECURATE";
    //需要位置信息
    public static final String CLASS_NEED_POSITION = "NEED_POSITION";
    //安保回复
    public static final String CLASS_SECURATE_REPORT = "SECURATE_REPORT";
    //安保访问
    public static final String CLASS_SECURATE_ACCESS = "SECURITY_ACCESS";
}
