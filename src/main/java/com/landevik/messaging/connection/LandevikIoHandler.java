package com.landevik.messaging.connection;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.landevik.messaging.entity.IMMessage;
import com.landevik.messaging.entity.PushMessage;
import com.landevik.rudder.app.Preferences;
import com.landevik.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

/**
 *  mina IO处理类
 */
public class LandevikIoHandler extends IoHandlerAdapter {

	/**
	 * Eagerly created singleton; the constructor is private, so every session handler and every
	 * listener registration share this one instance.
	 */
	private static LandevikIoHandler instance = new LandevikIoHandler();
	
	/**
	 * Static, so listeners registered through any reference are shared process-wide. It is a
	 * copy-on-write list: adding or removing a listener while a dispatch loop iterates it does not
	 * disturb that loop.
	 */
	private static List<LandevikConnectionListener> connectionListenerList ;

	static {
		
		// At class initialisation the field is still null, so this clear never runs; the list
		// always starts empty.
		if (connectionListenerList != null && !connectionListenerList.isEmpty()){
			connectionListenerList.clear() ;
		}
		
		connectionListenerList = new CopyOnWriteArrayList<>();
	}

	private LandevikIoHandler() {}
	
	public static LandevikIoHandler getInstance(){ return instance;}
	
	
	/**
	 * The same listener can be added twice and will then be notified twice per event; remove drops
	 * only one occurrence.
	 */
	public void addConnectionListener (LandevikConnectionListener connectionListener){
		connectionListenerList.add(connectionListener) ;
	} ;
	
	public void removeConnectionListener (LandevikConnectionListener connectionListener){
		connectionListenerList.remove(connectionListener) ;
	} ;
	
	public void connectFailed (){
		for (LandevikConnectionListener connectionListener : connectionListenerList){
			connectionListener.connectFailed() ;
		} ;
		
	} ;

	public void connected (){
		for (LandevikConnectionListener connectionListener : connectionListenerList){
			connectionListener.connected() ;
		} ;
	} ;


	@Override
	public void sessionCreated(IoSession session) throws Exception {
		
		LogUtil.i(LandevikIoHandler.class,"sessionCreated");
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {

		LogUtil.i(LandevikIoHandler.class,"sessionOpened");

	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {

		LogUtil.i(LandevikIoHandler.class,"sessionClosed");
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status)
			throws Exception {
		LogUtil.i(LandevikIoHandler.class,"sessionIdle");
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		LogUtil.i(LandevikIoHandler.class,"exceptionCaught:" + cause.toString());
	}

	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		// Records arrival time before parsing, so even a frame that later fails to parse or has an
		// unknown type counts as activity.
		com.landevik.rudder.app.Preferences.setLastMessageTime(System.currentTimeMillis());
        // This Gson date format uses 12-hour "hh", unlike the 24-hour "HH" used for createtime
        // below.
        Gson gson=new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create(); 
        
        // A null result from fromJson (for example an empty payload) makes getType() throw here,
        // and the exception goes back to MINA's exceptionCaught.
        PushMessage pushMessage = gson.fromJson(message.toString(), PushMessage.class) ;
        LogUtil.d(LandevikIoHandler.class, "response : " + pushMessage.getType());
        Date messageReceivedDate ;
        // If createtime is missing or not "yyyy-MM-dd HH:mm:ss", the local receive time is used
        // instead, so chat messages always carry a date.
        try {
        	SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        	messageReceivedDate = sdf.parse(pushMessage.getCreatetime());
        } catch (Exception e){
        	messageReceivedDate = new Date() ;
        }

        // The type is a numeric string from the server; a null type throws NullPointerException in
        // the switch.
        switch (pushMessage.getType()) {
        	case "1":{ LogUtil.i(LandevikIoHandler.class,"LOGIN_RESPONSE;"  + "\n" + "code: " + pushMessage.getCode());
				// Only code "200" counts as a successful login; any other code, including null, is
				// passed unchanged to loginFailed.
				if ("200".equals(pushMessage.getCode())) {
					// A non-empty content on login success is the new token; an empty one keeps
					// the stored token.
					if (!TextUtils.isEmpty(pushMessage.getContent())) {
						Preferences.setToken(pushMessage.getContent());
					}
					for (LandevikConnectionListener connectionListener : connectionListenerList){
						connectionListener.logined() ;
					}
				} else {
					for (LandevikConnectionListener connectionListener : connectionListenerList){
						connectionListener.loginFailed(pushMessage.getCode()) ;
					}
				}
			}break ;
        	case "6":{ LogUtil.i(LandevikIoHandler.class,"messageReceived: KICK_OFF") ;
				for (LandevikConnectionListener connectionListener : connectionListenerList){
					connectionListener.kickOff() ;
				}
			}break ;

			case "30":{ LogUtil.i(LandevikIoHandler.class,"ASK_POSITION");

				for (LandevikConnectionListener connectionListener : connectionListenerList) {
					connectionListener.location(pushMessage.getContent());
				}
			} break ;
			case "31":{ LogUtil.i(LandevikIoHandler.class,"RETURN_POSITION");
				for (LandevikConnectionListener connectionListener : connectionListenerList) {
					connectionListener.processMessage("31",0,pushMessage.getContent());
				}
			} break ;
			case "33":{ LogUtil.i(LandevikIoHandler.class,"POSITION_SETTING");
			for (LandevikConnectionListener connectionListener : connectionListenerList) {
				connectionListener.processMessage("33",0,pushMessage.getContent());
			}
		} break ;
        	case "2":{
				// Codes 108 and 109 are ignored silently; any other non-200 response to a sent
				// message is treated like a kick-off.
				if ("200".equals(pushMessage.getCode())){
					for (LandevikConnectionListener connectionListener : connectionListenerList) {
						connectionListener.processMessageResponse(pushMessage);
					}
					LogUtil.i(LandevikIoHandler.class, "messageReceived: MESSAGE_RESPONSE");
				} else if ("108".equals(pushMessage.getCode())||"109".equals(pushMessage.getCode())){

				} else {

					for (LandevikConnectionListener connectionListener : connectionListenerList){
						connectionListener.kickOff() ;
					}

				}

			}break ;
        	case "10":{
        		LogUtil.i(LandevikIoHandler.class, "messageReceived: NORMAL_MESSAGE_TEXT");
				// The message is stored in a single field and then handed over by signal, not
				// passed in the Message. If two frames arrive before the handler runs, both
				// dispatches see only the latest message.
				imMessage = new IMMessage();
				imMessage.setMessageId(pushMessage.getId());
				imMessage.setFromMe(false);
				imMessage.setType("10");
				imMessage.setCreatetime(messageReceivedDate);
				imMessage.setContent(pushMessage.getContent());
				// Integer.valueOf throws NumberFormatException on a null or non-numeric sender id,
				// and the message is then dropped.
				imMessage.setUserId(Integer.valueOf(pushMessage.getSendUserId()));
				imHandler.obtainMessage(0, imMessage).sendToTarget();
			}break ;
        	case "14":{
        		LogUtil.i(LandevikIoHandler.class, "messageReceived: NORMAL_MESSAGE_PIC");
				imMessage = new IMMessage();
				imMessage.setMessageId(pushMessage.getId());
				imMessage.setFromMe(false);
				imMessage.setType(pushMessage.getType());
				imMessage.setCreatetime(messageReceivedDate);
				// Removes the first and last character of the content, e.g. "[abc]" becomes "abc".
				// Content shorter than two characters throws StringIndexOutOfBoundsException.
				String tmpContent = pushMessage.getContent().substring(1,pushMessage.getContent().length() - 1) ;
				imMessage.setContent(tmpContent);
				imMessage.setUserId(Integer.valueOf(pushMessage.getSendUserId()));
				imHandler.obtainMessage(0, imMessage).sendToTarget();
			}break ;
        	case "11":{ LogUtil.i(LandevikIoHandler.class, "messageReceived: NORMAL_MESSAGE_PIC");
				imMessage = new IMMessage();
				imMessage.setMessageId(pushMessage.getId());
				imMessage.setFromMe(false);
				imMessage.setType(pushMessage.getType());
				imMessage.setCreatetime(messageReceivedDate);
				imMessage.setContent(pushMessage.getContent());
				imMessage.setUserId(Integer.valueOf(pushMessage.getSendUserId()));
				imHandler.obtainMessage(0, imMessage).sendToTarget();
			}break ;
        	case "12":{ LogUtil.i(LandevikIoHandler.class, "messageReceived: NORMAL_MESSAGE_AUD");

			}break ;
        	case "13":{ LogUtil.i(LandevikIoHandler.class, "messageReceived: NORMAL_MESSAGE_FILE") ;

			}break ;
        	// group message
        	case "20":{ LogUtil.i(LandevikIoHandler.class, "messageReceived: GROUP_MESSAGE_TEXT");
				imMessage = new IMMessage();
				imMessage.setMessageId(pushMessage.getId());
				imMessage.setFromMe(false);
				imMessage.setType(pushMessage.getType());
				imMessage.setCreatetime(messageReceivedDate);
				imMessage.setContent(pushMessage.getContent());
				imMessage.setGroupId(Integer.valueOf(pushMessage.getGroupId()));
				imMessage.setUserId(Integer.valueOf(pushMessage.getSendUserId()));
				imHandler.obtainMessage(0, imMessage).sendToTarget();
			}break ;
        	case "21":{ LogUtil.i(LandevikIoHandler.class, "messageReceived: GROUP_MESSAGE_PIC");
				imMessage = new IMMessage();
				imMessage.setMessageId(pushMessage.getId());
				imMessage.setFromMe(false);
				imMessage.setType(pushMessage.getType());
				imMessage.setCreatetime(messageReceivedDate);
				imMessage.setContent(pushMessage.getContent());
				imMessage.setGroupId(Integer.valueOf(pushMessage.getGroupId()));
				imMessage.setUserId(Integer.valueOf(pushMessage.getSendUserId()));
				imHandler.obtainMessage(0, imMessage).sendToTarget();
			}break ;
        	case "22":{ LogUtil.i(LandevikIoHandler.class, "messageReceived: GROUP_MESSAGE_AUD");

			}break ;
        	case "23":{ LogUtil.i(LandevikIoHandler.class, "messageReceived: GROUP_MESSAGE_FILE");

			}break ;
        		
			case "24":{ LogUtil.i(LandevikIoHandler.class, "messageReceived: GROUP_ENCRYPTION_PIC");
				imMessage = new IMMessage();
				imMessage.setMessageId(pushMessage.getId());
				imMessage.setFromMe(false);
				imMessage.setType(pushMessage.getType());
				imMessage.setCreatetime(messageReceivedDate);
				// Strips the outer pair of characters as in type 14, with the same minimum length
				// of two.
				String tmpContentGroup = pushMessage.getContent().substring(1,pushMessage.getContent().length() - 1) ;
				imMessage.setContent(tmpContentGroup);
				imMessage.setGroupId(Integer.valueOf(pushMessage.getGroupId()));
				imMessage.setUserId(Integer.valueOf(pushMessage.getSendUserId()));
				imHandler.obtainMessage(0, imMessage).sendToTarget();
			}break ;
        	// Has no sender: only the group id is set, so the user id stays at IMMessage's
        	// default.
        	case "64":{ 
        		imMessage = new IMMessage() ;
				imMessage.setMessageId(pushMessage.getId());
				imMessage.setFromMe(false);
				imMessage.setType(pushMessage.getType());
				imMessage.setCreatetime(messageReceivedDate);
				imMessage.setGroupId(Integer.valueOf(pushMessage.getGroupId()));
				imMessage.setContent(pushMessage.getContent());
				imHandler.obtainMessage(0, imMessage).sendToTarget();
        	}break ;
        	
        	// view related
        	case "40" :
        	case "46" :
        	case "49" :
        	case "47" :
        	case "56" :
        	case "41" :
        	case "42" :
        	case "43" :
        	case "44" :
        	case "45":
        	case "50" :
        	case "51" :
        	case "57" :
			case "52" :
			case "53" :
			case "58" :
			case "54" :
			case "55" :
			case "35":
			case "34":{

				for (LandevikConnectionListener connectionListener : connectionListenerList){
					connectionListener.processPushNotice(pushMessage) ;
				} ;

			}break ;

			case "62" :
			case "48" :{

				for (LandevikConnectionListener connectionListener : connectionListenerList){
					connectionListener.processCommentNotice(pushMessage) ;
				} ;

			} break;
			
        	// Unknown types are only logged, and listeners are not notified.
        	default: LogUtil.i(LandevikIoHandler.class, "messageReceived: " + pushMessage.getType()) ;

        }
	}

	private IMMessage imMessage;
	// 将收到的即时消息分发给各监听者
	private Handler imHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message travels in its own Message, so one arriving right after another is not lost.
			if (msg.obj != null) {
				
				for (LandevikConnectionListener connectionListener : connectionListenerList){
					connectionListener.processMessage((IMMessage) msg.obj) ;
				} ;
			}
		}
	};

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		LogUtil.i(LandevikIoHandler.class,"messageSent" + message.toString());
	}

	@Override
	public void inputClosed(IoSession session) throws Exception {
		// Closes the whole session immediately once the peer shuts its input, so the connection is
		// not left half-open; the isClosing check avoids a repeated close.
		if (!session.isClosing()){
			session.close(true);
		}
		LogUtil.i(LandevikIoHandler.class,"inputClosed");
		
	}
	
}
