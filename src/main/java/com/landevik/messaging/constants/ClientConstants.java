package com.landevik.messaging.constants;

/**
 * IM客户端常量类
 */
public interface ClientConstants {

    /**
     * Type tags for verification requests.
     */
    class Verification {
        public static final int FRIEND_TYPE = 0; //交友验证信息

        public static final int GROUP_TYPE = 1; // 群交互验证信息

        public static final int CIRCLE_TYPE = 2; // 圈子交互验证信息
    }

    class ResponseCode {
        public static final int SUCCESS = 1; // 验证成功

        public static final int FAILURE = 0; //验证失败

        /**
         * Means the item was already verified, as opposed to success or failure.
         */
        public static final int VERFFICATION_ALREADY = -1; // 已验证
    }

    class Offset {
        public static final int OFFSET = 10; // 偏移量
    }

    class CircleSetting {
        public static final int PUBLISH_TYPE = 1 ;   // 圈子发布验证
        public static final int ADD_TYPE = 2 ;    //  圈子成员邀请验证
    }

    class AbsenceType{
        public static final String ABSENCE_CREATE = "ABSENCE_CREATE";
        public static final String ABSENCE_AUDIT = "ABSENCE_AUDIT";
    }

    class Security {
        public static final String SECURITY_ACCESS = "SECURITY_ACCESS" ; //冒牌验证
    }

}
