package com.landevik.messaging.constants;

/**
 * IM服务组件常量类
 */
public interface IMConstants {
    // bean名称
    class BeanName {
        /**
         * Bean name keys; they must match the names under which the beans are registered.
         */
        public static final String HEARTBEAT_KEY = "heartbeat";

        public static final String DEFAULT_SESSION_MANAGER = "defaultSessionManager";

    }

    class SessionStatus {

        public static final int STATUS_OK = 0; // 在线

        public static final int STATUS_CLOSED = 1; // 下线，断开连接
    }

    // session属性
    class SessionAttribute {
        public static final String CHANNEL = "channel";

        public static final String UUID = "UUID";

        public static final String DEVICE = "device";

        public static final String HOST = "host";

        /**
         * The session attribute that holds the account is stored under the key "account", not
         * "sessionKey".
         */
        public static final String SESSION_KEY = "account";

        public static final String KICKOFF = "kickoff";

        public static final String HEARTBEAT = "heartbeat";

        public static final String BINDTIME = "bindTime";

        public static final String DEVICE_ID = "deviceId";
    }

    // 请求标示key
    class RequestKey {

        public static final String CLIENT_BIND = "client_bind"; // 绑定

        public static final String CLIENT_LOGOUT = "client_logout";// 终端登出

        public static final String CLIENT_HEARTBEAT = "client_heartbeat"; // 心跳检测

        public static final String MESSAGE_SEND = "message_send";// 消息发送

        public static final String SET_READ = "set_read"; // 更新群消息读取

        /**
         * Unlike the other keys, this value is camel case and is not prefixed with client_ or
         * message_.
         */
        public static final String SESSION_CLOSED = "sessionClosedHander";
    }

}
