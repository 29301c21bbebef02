/*
 * Turns incoming push events, each identified by a numeric type code string, into status-bar
 * notifications for subclasses of this abstract service. notifyClient first picks the screen a tap
 * should open and stores it as a PendingIntent in a field. setNotification then reads that field
 * while building the notification, so the two steps must run in this order and they share state
 * through pdIntent and notifyBuilder. Notifications are posted with the type code as tag and id 0,
 * and the cancel methods remove them by the same key.
 */
package com.landevik.rudder.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.landevik.messaging.entity.IMMessage;
import com.landevik.rudder.R;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.GroupInfo;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.ui.AbsenceInfoActivity;
import com.landevik.rudder.ui.ChatActivity;
import com.landevik.rudder.ui.CircleCommentActivity;
import com.landevik.rudder.ui.ClassNoticeActivity;
import com.landevik.rudder.ui.CurriculumActivity;
import com.landevik.rudder.ui.FileApproveActivity;
import com.landevik.rudder.ui.GroupChatActivity;
import com.landevik.rudder.ui.HomeworkActivity;
import com.landevik.rudder.ui.SchoolAlbumActivity;
import com.landevik.rudder.ui.SchoolNewsActivity;
import com.landevik.rudder.ui.SchoolNoticeActivity;
import com.landevik.rudder.ui.ScoreActivity;
import com.landevik.rudder.ui.SecurityActivity;
import com.landevik.rudder.ui.SecurityNoticeActivity;
import com.landevik.rudder.ui.SystemNoticeActivity;
import com.landevik.rudder.ui.ValuationActivity;
import com.landevik.util.LogUtil;

/**
 * 该Service是模块内service的基类，目前负责消息通知的处理。
 */
public abstract class BaseService extends Service {
	/**
	 * Used as the wake lock tag passed to newWakeLock in onCreate.
	 */
	private static final String APP_NAME = "大于众学";// 大于众学

	/**
	 * Partial wake lock created in onCreate and held only while a notification is built and posted
	 * in notifyClient; it is null until onCreate runs.
	 */
	private PowerManager.WakeLock wakeLock = null;// 电源控制
	private NotificationManager notificationManager = null;// 通知管理器对象
	@Deprecated
	private Notification notification = null; // 通知消息对象
	/**
	 * Each flagged notifyClient call assigns it, to null for codes with no target screen, before
	 * setNotification copies it into the builder as the content intent.
	 */
	private PendingIntent pdIntent = null;// 通知的事件处理intent
	/**
	 * Rebuilt on every setNotification call and left null when the code has no title, which
	 * notifyClient takes as the signal to post nothing.
	 */
	private NotificationCompat.Builder notifyBuilder;
	private Intent openintent; // 点击通知时打开的intent

	/**
	 * 初始化Notification（状态栏提示用得Notification）的相关参数
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Both system services are fetched once here, and notifyClient depends on them, so it
		// assumes onCreate has already run.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running while the screen may stay off.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, APP_NAME);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; the restart
		// delivers a null intent, which this method does not read anyway.
		return START_STICKY;
	}

	/**
	 * 产生Notification消息，即接受消息后状态栏提示
	 * 
	 */
	public void notifyClient(boolean flag, String notifyType, final ContactInformation senderInfo,int receiverId) {
		// When flag is false nothing happens. Otherwise the type code picks the target activity:
		// group codes attach the GroupInfo looked up by receiverId, and personal codes attach
		// senderInfo, so each of those arguments matters only for its own group of codes.
		if (flag) {
			switch (notifyType) {
				case "23":
				case "20":
				case "22":
				case "21": {// 群组消息
					LogUtil.i(BaseService.class, "noticeReceived: GROUP_MESSAGE");
					openintent = new Intent(BaseService.this, GroupChatActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP makes a tap bring an existing instance of the target
					// activity in the task to the front, finishing the activities above it instead
					// of stacking a new copy.
					openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					GroupInfo groupInfo = AddressBookManager.getInstance().getGroupInfo(receiverId);
					openintent.putExtra("GroupInfo", groupInfo);
					// Request code 0 with FLAG_CANCEL_CURRENT discards any earlier matching
					// PendingIntent. PendingIntent matching ignores extras, so without this flag a
					// previous group's extras would be reused instead of the new GroupInfo.
					pdIntent = PendingIntent.getActivity(BaseService.this, 0, openintent, PendingIntent.FLAG_CANCEL_CURRENT);
					break;
				}
				case "13":
				case "10":
				case "12":
				case "11":
				case "14": {// 个人消息
					LogUtil.i(BaseService.class, "noticeReceived: NORMAL_MESSAGE");
					openintent = new Intent(BaseService.this, ChatActivity.class);
					openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					openintent.putExtra("CHAT_USER_INFOR", senderInfo);
					pdIntent = PendingIntent.getActivity(BaseService.this, 0, openintent, PendingIntent.FLAG_CANCEL_CURRENT);
					break;
				}
				case "40": {// 学校通知
					LogUtil.i(BaseService.class, "noticeReceived: SCHOOL_NOTICE");
					openintent = new Intent(BaseService.this, SchoolNoticeActivity.class);
					openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Flag 0 returns an existing matching PendingIntent unchanged, which makes no
					// difference here because no extras are attached.
					pdIntent = PendingIntent.getActivity(BaseService.this, 0, openintent, 0);
					break;
				}
				case "44":
				case "45":
				case "41":
				case "42": {// 系统通知
					LogUtil.i(BaseService.class, "noticeReceived: SYSTEM_NOTICE");
					openintent = new Intent(BaseService.this, SystemNoticeActivity.class);
					openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					pdIntent = PendingIntent.getActivity(BaseService.this, 0, openintent, PendingIntent.FLAG_CANCEL_CURRENT);
					break;
				}
				case "34": {// 位置报警
					openintent = new Intent(BaseService.this, SecurityNoticeActivity.class);
					openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					pdIntent = PendingIntent.getActivity(BaseService.this, 0, openintent, 0);
					break;
				}
				case "35": {// 安全定位
					LogUtil.i(BaseService.class, "noticeReceived: POSITION_REPORT");
					openintent = new Intent(BaseService.this, SecurityActivity.class);
					openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					pdIntent = PendingIntent.getActivity(BaseService.this, 0, openintent, 0);
					break;
				}
				case "50":
				case "51": { // 请假
					LogUtil.i(BaseService.class, "noticeReceived: ABSENCE");
					openintent = new Intent(BaseService.this, AbsenceInfoActivity.class);
					openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					pdIntent = PendingIntent.getActivity(BaseService.this, 0, openintent, 0);
					break;
				}
				case "53": { // 评价
					LogUtil.i(BaseService.class, "noticeReceived: VALUE");
					openintent = new Intent(BaseService.this, ValuationActivity.class);
					openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					pdIntent = PendingIntent.getActivity(BaseService.this, 0, openintent, 0);
					break;
				}
				case "52": { // 作业
					LogUtil.i(BaseService.class, "noticeReceived: HOMEWORK");
					openintent = new Intent(BaseService.this, HomeworkActivity.class);
					openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					pdIntent = PendingIntent.getActivity(BaseService.this, 0, openintent, 0);
					break;
				}
				case "56": { // 班级通知
					LogUtil.i(BaseService.class, "noticeReceived: CLASS_NOTICE");
					openintent = new Intent(BaseService.this, ClassNoticeActivity.class);
					openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					pdIntent = PendingIntent.getActivity(BaseService.this, 0, openintent, 0);
					break;
				}
				case "58": { // 成绩
					LogUtil.i(BaseService.class, "noticeReceived: SCORE");
					openintent = new Intent(BaseService.this, ScoreActivity.class);
					openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					pdIntent = PendingIntent.getActivity(BaseService.this, 0, openintent, 0);
					break;
				}
				case "54": { // 文件审批
					LogUtil.i(BaseService.class, "noticeReceived: FILE_APPROVE");
					openintent = new Intent(BaseService.this, FileApproveActivity.class);
					openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					pdIntent = PendingIntent.getActivity(BaseService.this, 0, openintent, 0);
					break;
				}
				case "57": { // 课程表
					LogUtil.i(BaseService.class, "noticeReceived: CURRICULUM");
					openintent = new Intent(BaseService.this, CurriculumActivity.class);
					openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					pdIntent = PendingIntent.getActivity(BaseService.this, 0, openintent, 0);
					break;
				}
				case "46": {// 学校新闻
					LogUtil.i(BaseService.class, "noticeReceived: SCHOOL_NEWS");
					openintent = new Intent(BaseService.this, SchoolNewsActivity.class);
					openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					pdIntent = PendingIntent.getActivity(BaseService.this, 0, openintent, 0);
					break;
				}
				case "47": {// 学校相册
					LogUtil.i(BaseService.class, "noticeReceived: SCHOOL_NEWS");
					openintent = new Intent(BaseService.this, SchoolAlbumActivity.class);
					openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					pdIntent = PendingIntent.getActivity(BaseService.this, 0, openintent, 0);
					break;
				}
				case "62": {// 圈子评论
					LogUtil.i(BaseService.class, "noticeReceived: SCHOOL_NEWS");
					openintent = new Intent(BaseService.this, CircleCommentActivity.class);
					openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					pdIntent = PendingIntent.getActivity(BaseService.this, 0, openintent, 0);
					break;
				}
				// Codes such as 24, 43 and 64 also land here and still get a notification, just
				// with no tap action. Code 55, and codes that setNotification does not know, get
				// no notification at all.
				case "55":
				default: // 其他类型不设置点击事件
					pdIntent = null;
					break;
			}// switch end
			// Held so the CPU cannot sleep partway through building and posting; acquire and
			// release are paired within this single call.
			wakeLock.acquire();

			// Must follow the switch, since setNotification copies the pdIntent chosen above into
			// the builder.
			setNotification(notifyType);
			if (null != notifyBuilder) {
				// Tag is the type code and id is 0, so a new notification of the same type
				// replaces the previous one instead of adding another; cancelNotification(String)
				// removes it by that tag.
				notificationManager.notify(notifyType, 0, notifyBuilder.build());
				// The stored time feeds the 30-second quiet window in setNotification, and it is
				// updated only when something was actually posted.
				Preferences.setLastNotifyTime(System.currentTimeMillis());
			}
			wakeLock.release();
		}
	}// notifyClient

	/**
	 * 设置通知消息路由，点击状态栏显示通知
	 */
	private void setNotification(String notifyType) {

		// Maps the type code to a title and builds a notification with fixed text, icon and the
		// tap action from pdIntent. The result is returned through notifyBuilder, which is set to
		// null for codes without a title.
		notifyBuilder = new NotificationCompat.Builder(BaseService.this);
        String notifyContentTitle = "";

		switch (notifyType) {
			case "23":
			case "20":
			case "22":
			case "21":
			// Code 24 gets a title here although notifyClient gives it no target screen, so it
			// posts without a tap action.
			case "24": {// 群组消息
				notifyContentTitle = "新的群组消息";
				break;
			}
			case "13":
			case "10":
			case "12":
			case "11":
			case "14":
			// Code 62 opens CircleCommentActivity in notifyClient but is titled as a personal
			// message here.
			case "62": {// 个人消息
				notifyContentTitle = "新的个人消息";
				break;
			}
			case "40": // 校园通知
				notifyContentTitle = "新的校园通知";
				break;
			case "46": // 校园新闻
				notifyContentTitle = "新的校园新闻";
                break;
            case "47": // 校园相册
                notifyContentTitle = "新的校园相册";
                break;
			case "41":
			case "42":
			// Code 35 opens SecurityActivity in notifyClient yet is titled as a system notice.
			case "35":
			case "43":
			case "44":
			case "45": // 系统消息
				notifyContentTitle = "新的系统通知";
				break;
			case "34": // 位置报警
				notifyContentTitle = "新的位置报警";
				break;
			case "50": // 收到的请假请求
				notifyContentTitle = "新的请假消息";
				break;
			case "51": // 请假回执
				notifyContentTitle = "请假消息已处理";
				break;
			case "53": // 评价
				notifyContentTitle = "新的评价消息";
				break;
			case "52": // 作业
				notifyContentTitle = "新的作业";
				break;
			case "56": // 班级通知
				notifyContentTitle = "新的班级通知";
				break;
			case "58": // 成绩
				notifyContentTitle = "新的成绩";
				break;
			case "54": // 文件审批
				notifyContentTitle = "新的文件审批";
				break;
			case "57": // 课程表
				notifyContentTitle = "新的课程表";
				break;
			case "64": // 机构通知
				notifyContentTitle = "新的教育机构消息";
				break;
			default:
				// Nulling the builder is how code 55 and unknown codes suppress posting in
				// notifyClient.
				notifyBuilder = null;
				break;
		}// switch end

        if (null != notifyBuilder) {
            notifyBuilder.setContentTitle(notifyContentTitle);
            notifyBuilder.setContentText("点击查看");
            notifyBuilder.setSmallIcon(R.drawable.logoicon);
            // Auto-cancel removes the notification once the user taps it.
            notifyBuilder.setAutoCancel(true);
            notifyBuilder.setContentIntent(pdIntent);
	        // When a notification with the same tag and id is already showing, the replacement
	        // updates it without sounding again.
	        notifyBuilder.setOnlyAlertOnce(true);
	        // Sound, vibration and lights are requested only when more than 30000 ms have passed
	        // since the last post. For example, a post 45 s after the previous one alerts, while
	        // one 20 s after it appears silently.
	        if ((System.currentTimeMillis() - Preferences.getLastNotifyTime()) > 30000L) {
		        notifyBuilder.setDefaults(Notification.DEFAULT_ALL);
	        }
        }
	}// setNotification

	/**
	 * Uses the same code-to-title mapping as the single-argument version, with these differences:
	 * the title wording for 40 differs, 46 and 47 get no title, and it does not set
	 * only-alert-once.
	 */
	private void setNotification(String notifyType, IMMessage chatMsg) {

        notifyBuilder = new NotificationCompat.Builder(BaseService.this);
        String notifyContentTitle = "";

        switch (notifyType) {
            case "23":
            case "20":
            case "22":
            case "21":
            case "24": {// 群组消息
                notifyContentTitle = "新的群组消息";
                break;
            }
            case "13":
            case "10":
            case "12":
            case "11":
            case "14":
            case "62": {// 个人消息
                notifyContentTitle = "新的个人消息";
                break;
            }
            case "40": // 校园通知
                notifyContentTitle = "新的学校通知";
                break;
            case "41":
            case "42":
            case "35":
            case "43":
            case "44":
            case "45": // 系统消息
                notifyContentTitle = "新的系统通知";
                break;
            case "50": // 收到的请假请求
                notifyContentTitle = "新的请假消息";
                break;
            case "51": // 请假回执
                notifyContentTitle = "请假消息已处理";
                break;
            case "53": // 评价
                notifyContentTitle = "新的评价消息";
                break;
            case "52": // 作业
                notifyContentTitle = "新的作业";
                break;
            case "56": // 班级通知
                notifyContentTitle = "新的班级通知";
                break;
            case "58": // 成绩
                notifyContentTitle = "新的成绩";
                break;
            case "54": // 文件审批
                notifyContentTitle = "新的文件审批";
                break;
            case "57": // 课程表
                notifyContentTitle = "新的课程表";
                break;
            case "64": // 机构通知
                notifyContentTitle = "新的教育机构消息";
                break;
            // Unlike the other overload, the builder stays non-null here, so an unknown code
            // yields a notification with an empty title.
            default:
                break;
        }// switch end

        if (null != notifyBuilder) {
            notifyBuilder.setContentTitle(notifyContentTitle);
            notifyBuilder.setContentText("点击查看");
            notifyBuilder.setSmallIcon(R.drawable.logoicon);
            notifyBuilder.setAutoCancel(true);
            notifyBuilder.setContentIntent(pdIntent);
	        // Inside the 30-second window the elapsed time is logged and the defaults are left
	        // unset, so the notification appears without sound or vibration.
	        if ((System.currentTimeMillis() - Preferences.getLastNotifyTime()) < 30000L) {
		        LogUtil.e("time", System.currentTimeMillis() - Preferences.getLastNotifyTime());
	        } else {
                notifyBuilder.setDefaults(Notification.DEFAULT_ALL);
            }
        }
	}

	/**
	 * 取消所有的通知
	 * 
	 */
	public void cancelNotification() {
		// The null check covers calls made before onCreate has run.
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
	}

	/**
	 * 取消相同的普通通知
	 * 
	 * @param id
	 *            消息的标识id
	 */
	public void cancelNotification(String id) {
		if (notificationManager != null) {
			// Id 0 matches what notifyClient posts, so passing a type code removes that type's
			// notification.
			notificationManager.cancel(id, 0);
		}
	}

	/**
	 * 取消相同的普通通知
	 * 
	 * @param id
	 *            消息的标识id
	 */
	public void cancelNotification(String id, int notifiType) {
		if (notificationManager != null) {
			// The second argument is used as the notification id, so a notification from
			// notifyClient matches only when it is 0.
			notificationManager.cancel(id, notifiType);
		}
	}

}
