/*
 * Groups the messaging protocol's string constants into nested interfaces: circle post types,
 * packet type codes, status codes, result texts, and the key names used in request and response
 * maps. Every field is implicitly public, static and final, so values are read through the nested
 * name, for example MessageConstants.RequestParam.CONTENT, which IMImage uses as a map key. All
 * values are Strings, so matching must compare text with equals; "10" matches only "10", never
 * "010" or the integer 10.
 */
package com.landevik.messaging.constants;

public interface MessageConstants
{
	/**
	 * Post type codes for a circle entry. The same texts "1" and "2" also appear in ResultType
	 * with other meanings, so a bare value means nothing without knowing which field it came from.
	 */
	public interface CircleMessageType
	{
		/**
		 * 圈子类型:图文消息
		 */
		String TEXT_IMAGE = "1";
		
		/**
		 * 圈子类型:视频分享
		 */
		String SHARE_VIDEO = "2";
		
	}
	
	/**
	 * Type codes that label each packet. They fall in number ranges but are not declared in order:
	 * personal messages use 10 to 14, group messages 20 to 24 (each group code is its personal
	 * counterpart plus ten), position packets 30 to 35, and notices and pushes 40 upward, with
	 * CURRICULUM "57" declared after INSTITUTION_MESSAGE "64". CLIENT_HEARTBEAT is the only
	 * non-numeric value and is a separate code from HEARTBEAT "4", so a check for one will not
	 * match the other. FORMAT_ERROR and KICK_OFF here ("5", "6") differ from the same names in
	 * ResultCode ("403", "999"), so the enclosing interface must be named.
	 */
	public interface ResultType
	{
		/**
		 * 心跳包
		 */
		String CLIENT_HEARTBEAT = "client_heartbeat";
		
		/**
		 * 应答包
		 */
		String REQUEST_RESPONSE = "0";

		/**
		 * 登陆包
		 */
		String LOGIN_RESPONSE = "1";

		/**
		 * 发送消息应答包
		 */
		String MESSAGE_RESPONSE = "2";

		/**
		 * 心跳包
		 */
		String HEARTBEAT = "4";

		/**
		 * 语句格式错误
		 */
		String FORMAT_ERROR = "5";
		
		/**
		 * 被踢下线
		 */
		String KICK_OFF = "6";

		/**
		 * 请求用户位置
		 */
		String ASK_POSITION = "30";

		/**
		 * 返回用户位置
		 */
		String RETURN_POSITION = "31";

		/**
		 * 用户安全范围设置
		 */
		String POSITION_SETTING = "33";

		/**
		 * 用户安全范围越界警告
		 */
		String POSITION_WARN = "34";
		
		/**
		 * 请求的用户位置
		 */
		String POSITION_REPORT = "35";
		
		/**
		 * 个人普通消息--文本
		 */
		String NORMAL_MESSAGE_TEXT = "10";

		/**
		 * 个人普通消息--图片
		 */
		String NORMAL_MESSAGE_PIC = "11";

		/**
		 * 个人普通消息--音频
		 */
		String NORMAL_MESSAGE_AUD = "12";

		/**
		 * 个人普通消息--文件
		 */
		String NORMAL_MESSAGE_FILE = "13";

		/**
		 * 个人加密消息--图片
		 */
		String NORMAL_ENCRYPTION_PIC = "14";
		
		/**
		 * 群消息--普通消息--文本
		 */
		String GROUP_MESSAGE_TEXT = "20";

		/**
		 * 群消息--普通消息--图片
		 */
		String GROUP_MESSAGE_PIC = "21";

		/**
		 * 群消息--普通消息--语音
		 */
		String GROUP_MESSAGE_AUD = "22";

		/**
		 * 群消息--普通消息--文件
		 */
		String GROUP_MESSAGE_FILE = "23";
		
		/**
		 * 群消息--普通消息--加密图片
		 */
		String GROUP_ENCRYPTION_PIC = "24";
		
		/**
		 * 系统通知--好友验证信息
		 */
		String  VERIFY_MESSAGE = "41";
		
		/**
		 * 系统通知--好友验证回复信息
		 */
		String  VERIFY_REBACK = "42";
		
		/**
		 * 系统通知--被好友删除
		 */
		String  FRIEND_DELETE = "43";
		
		/**
		 * 系统通知--群被删除
		 */
		String  GROUP_DELETE = "44";
		
		/**
		 * 系统通知--圈子被删除
		 */
		String  CIRCLE_DELETE = "45";
		
		/**
		 * 推送消息--校园新闻
		 */
		String  SCHOOL_NEWS = "46";
		
		/**
		 * 推送消息--校园相册
		 */
		String  SCHOOL_ALBUM = "47";
		
		/**
		 * 朋友圈点赞
		 */
		String  CIRCLE_ZAN = "48";
		
		/**
		 * 校园新闻被删除
		 */
		String  SCHOOL_NEWS_DELETE = "49";
		
		/**
		 * 缺勤申请
		 */
		String  ABSENCE = "50";
		
		/**
		 * 缺勤结果回复
		 */
		String  ABSENCE_RESULT = "51";
		
		/**
		 * 作业下发
		 */
		String  HOMEWORK = "52";
		
		/**
		 * 作业评价
		 */
		String  VALUATION = "53";
		
		/**
		 * 文件审批
		 */
		String  FILE_APPROVE = "54";
		
		/**
		 * 文件审批结果回复
		 */
		String  FILE_APPROVE_RESULT = "55";
		
		/**
		 * 成绩单发布
		 */
		String  SCORE = "58";
		
		/**
		 * 学校信息发布
		 */
		String  INSTITUTION_MESSAGE = "64";
		
		/**
		 * 课程表更新
		 */
		String CURRICULUM = "57";
		
		/**
		 * 班级年级通知
		 */
		String GRADE_CLASS_NOTICE = "56";
		/**
		 * 朋友圈滚动图片更新
		 */
		String SCROLLPIC = "61";
		
		/**
		 * 评论回复
		 */
		String COMMENT_BACK = "62";
		
		/**
		 * 学校通知
		 */
		String SCHOOL_NOTICE = "40";
		
		/**
		 * 版本升级
		 */
		String VERSION = "99";
		
		/**
		 * 非好友消息请求被拒绝
		 */
		String NOT_FRIEND = "108";
	}
	
	/**
	 * Three-digit status strings: 200 and 206 mark success, 206 meaning the query returned
	 * nothing; 400, 403 to 406 and 500 mark request or server errors; 100 to 107 and 111 cover
	 * specific failures such as a wrong password or a Redis fault; KICK_OFF uses 999.
	 */
	public interface ResultCode
	{
		/**
		 * 成功访问
		 */
		String SUCCESS = "200";
		
		/**
		 * 成功访问，但是查询结果为空
		 */
		String SUCCESS_NULL = "206";
		
		/**
		 * 用户访问出错
		 */
		String ERROR = "400";

		/**
		 * 未授权
		 */
		String NO_AUTH = "404";

		/**
		 * 格式错误
		 */
		String FORMAT_ERROR = "403";

		/**
		 * 缺少Key
		 */
		String KEY_ERROR = "405";

		/**
		 * 缺少UUID、RequestID
		 */
		String UUID_REQUESTID_NULL = "406";

		/**
		 * 被踢下线
		 */
		String KICK_OFF = "999";

		/**
		 * 使用Exception时用户提示异常
		 */
		String EXCEPTION = "500";

		/**
		 * 密码错误
		 */
		String PWD_ERROR = "100";

		/**
		 * SQL执行异常
		 */
		String SQL_ERROR = "101";
		
		/**
		 * 已是好友
		 */
		String FRIEND_ALREADY = "102";

		/**
		 * 重复验证
		 */
		String VERFFICATION_ALREADY = "103";
		
		/**
		 * Redis异常
		 */
		String REDIS_ERROR = "104";
		
		/**
		 * 验证次数超上限
		 */
		String NUM_ERROR = "105";
		
		/**
		 * 个人请求发布达到上限
		 */
		String PUBLISH_LIMIT = "106";
		
		/**
		 * 消息推送失败
		 */
		String PUSH_ERROR = "107";
		
		 /**
		  * 取消收藏
		  */
		String CANCLE_COLLECT = "111";
	}

	/**
	 * Default result texts in Chinese for success, error and an empty result, the last matching
	 * the meaning of ResultCode.SUCCESS_NULL.
	 */
	public interface ResultMessage
	{
		/**
		 * 正常请求结果
		 */
		String MESSAGE_SUCCESS = "成功";

		/**
		 * 异常请求结果
		 */
		String MESSAGE_ERROR = "错误";

		/**
		 * 空查询请求
		 */
		String MESSAGE_NULL = "结果为空";
	}
	
	/**
	 * Key names for fields in request and response maps. The Java name and the key text do not
	 * always match, such as SESSION_KEY, whose key is "account", and POSITION_TIME, whose key is
	 * "reportTime"; code must send the string value. Keys are case-sensitive and mostly camelCase,
	 * with exceptions like "positionrange", "groupname", "needreport" and "UUID", so a different
	 * capitalisation names a different key. PUBLISH_LIMIT here is the key "publishLimit",
	 * unrelated to ResultCode.PUBLISH_LIMIT "106".
	 */
	public interface RequestParam
	{
		/**
		 * 房间/隐身模式 Y(隐身)/N (非隐身)
		 */
		String FORBIDDEN = "forbidden";
	
		/**
		 * 摄像头 Y(打开)/N (关闭)
		 */
		String DEVICE = "device";
		/**
		 * 社区创建者id
		 */
		String CREATEUSERID ="createUserId";
		
		/**
		 * 设备类型转换代码 1 web/2 移动客户端/3 PC客户端/4 其他
		 */
		String CHANNEL = "channel";

		/**
		 * 上线类型
		 */
		String PUSH_MESSAGE = "pushMessage";

		/**
		 * 主会话KEY
		 */
		String SESSION_KEY = "account";

		/**
		 * 命令代码
		 */
		String SYSTEM_KEY = "systemKey";

		/**
		 * 操作用户帐号
		 */
		String USERNAME = "username";

		/**
		 * 操作用户密码
		 */
		String PASSWORD = "password";

		/**
		 * 发送者ID
		 */
		String SENDER = "sender";

		/**
		 * 接收者ID
		 * */
		String RECEIVER = "receiver";

		/**
		 * 经纬度
		 * */
		String POSITION = "position";

		/**
		 * 位置ID
		 */
		String POSITION_ID = "positionId";

		/**
		 * 联系人组id
		 * */
		String CONTACTGROUP_ID = "contactGroupId";

		/**
		 * 内容ID
		 */
		String MESSAGE_ID = "messageId";

		/**
		 * 时间
		 */
		String TIME = "time";

		/**
		 * 时间
		 */
		String POSITION_TIME = "reportTime";

		/**
		 * 内容
		 */
		String CONTENT = "content";

		/**
		 * 文本
		 */
		String TEXT = "text";

		/**
		 * 长度
		 */
		String LENGTH = "length";

		/**
		 * 密钥
		 */
		String KEY = "key";

		/**
		 * 请求结果
		 */
		String RESULT = "result";
		
		/**
		 * 设备代码
		 */
		String DEVICE_ID = "deviceId";
		
		/**
		 * 联系信息ID
		 */
		String CONTENT_ID = "contentId";
		
		/**
		 * 范围
		 */
		String POSITION_RANGE = "positionrange";
		
		/**
		 * 用户群名称
		 */
		String GROUPNAME = "groupname";

		/**
		 * 用户群ID
		 */
		String GROUP_ID = "groupId";
		
		/**
		 * 非好友在线检查id
		 */
		String ONLYME = "onlyMe";
		
		/**
		 * 社区名称
		 */
		String CIRCLENAME = "circlename";
		
		/**
		 * 社区ID
		 */
		String CIRCLE_ID = "circleId";
		
		/**
		 * ID
		 */
		String ID = "id";
		
		/**
		 * ID集
		 */
		String IDS = "ids";
		
		/**
		 * 昵称
		 */
		String NICKNAME = "nickname";
		
		/**
		 * 用户组ID
		 */
		String USER_GROUP_ID = "userGroupId";
		
		/**
		 * 用户ID
		 */
		String USER_ID = "userId";
		
		/**
		 * 创建时间
		 */
		String CREATETIME = "createTime";
		
		/**
		 * 是否需要反馈
		 * */
		String NEEDREPORT = "needreport";
		
		/**
		 * 关注ID
		 */
		String ATTENTION_ID = "attentionId";
		
		/**
		 * 收藏ID
		 */
		String FAVOURITE_ID = "favouriteId";
		
		/**
		 * 是否同意
		 */
		String ISAGREE = "isAgree";
		
		/**
		 * 是否在线
		 */
		String AVAILABLE = "available";
		
		/**
		 * 照片
		 */
		String PORTRAIT = "portrait";
		
		/**
		 * 时间范围
		 */
		String TIME_RANGE = "timeRange";
		
		/**
		 * 描述信息(内容)
		 */
		String DESCRIPTION = "description";
		
		/**
		 * ACCESS CODE
		 */
		String ACCESS = "access";
		
		/**
		 * 发言人ID
		 */
		String SPEAKER_ID = "speakerId";
		
		/**
		 * 听众ID
		 */
		String LISTENER_ID = "listenerId";
		
		/**
		 * 听众
		 */
		String LISTENER = "listener";
		
		/**
		 * 媒体流ID
		 */
		String MEDIA_ID = "mediaId";
		
		/**
		 * 媒体流类型：如视频或音频
		 */
		String MEDIA_TYPE = "mediaType";
		
		/**
		 * 发言人
		 */
		String SPEAKER = "speaker";
		
		/**
		 * 容量
		 */
		String CAPACITY = "capacity";
		
		/**
		 * TRACE
		 */
		String TRACE = "trace";
		 
		/**
		 * 起始
		 */
		String START = "start";
		
		/**
		 * 结束
		 */
		String END = "end";
		
		/**
		 * 视频ID
		 */
		String VIDEO_ID = "videoId";
		
		/**
		 *录像分段ID 
		 */
		String VIDEO_PART_ID = "videoPartId";
		
		/**
		 * 录音ID
		 */
		String AUDIO_ID = "audioId";
		
		/**
		 * 录音段ID
		 */
		String AUDIO_PART_ID = "audioPartId";
		
		/**
		 * 朋友圈ID
		 */
		String CIRCLE_MESSAGE_ID = "circleMessageId";
		
		/**
		 * 家长ID
		 */
		String PARENT_ID = "parentId";
		
		/**
		 * 上传限制
		 */
		String ADD_LIMIT = "addLimit";
		
		/**
		 * 类型
		 */
		String TYPE = "type";
		
		/**
		 * 好友分组ID
		 */
		String FRIEND_GROUP_ID = "friendGroupId";
		
		/**
		 * 目标ID
		 */
		String TARGET_ID = "targetId";
		
		/**
		 * 分享记录ID
		 */
		String SHARE_ID = "shareId";
		
		/**
		 * 每月发布条数上限
		 */
		String PUBLISH_LIMIT = "publishLimit";
		
		/**
		 * 验证ID
		 */
		String VERIFICATION_ID = "verificationId";
		
		/**
		 * 评论主体ID
		 */
		String COMMENT_ID = "commentId";
		
		/**
		 * 评论ID
		 */
		String UUID = "UUID";

		/**
		 * 名称
		 */
		String NAME = "name";
		
		/**
		 * 电话
		 */
		String PHONE = "phone";
		
		/**
		 * 标签
		 */
		String LABELS = "labels";
		
		/**
		 * 分类ID
		 */
		String CATEGORY_ID = "categoryId";
	}
}
