/*
 * Keeps one shared XMPP connection (through Smack) alive and feeds received chat messages into
 * storage and the UI. `init` builds a TLS TCP connection once, then starts a watchdog thread that
 * checks every 3 s and a heartbeat thread that pings every 59 s. Connection-closed and
 * ping-failure callbacks set `connectOk` to false, and the watchdog then rebuilds the connection
 * and logs in again. `login` starts the background service and authenticates on a worker thread.
 * `saveInComingMessage` attaches one listener that converts, filters and stores each stanza and
 * hands it to the first registered `OnEvent`. Both threads stay idle while the cached IM user name
 * is empty, which `logout` brings about by clearing the cache.
 */
package com.talrivan.message.manager;

import com.talrivan.action.utils.ActionConstant;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.util.LogUtils;
import com.talrivan.action.activities.MainActivity;
import com.talrivan.action.base.BaseApplication;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.manager.ActionDetailDb;
import com.talrivan.message.chat.AMessageHandler;
import com.talrivan.message.core.AMChatService;
import com.talrivan.message.core.AMessage;
import com.talrivan.message.core.OnEvent;
import com.talrivan.message.db.ActionChatDb;
import com.talrivan.message.db.ActionConversation;
import com.talrivan.message.db.ActionMessage;
import com.talrivan.message.utils.AMCallBack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.sasl.provided.SASLPlainMechanism;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;

/**
 * 聊天的管理类
 */
public class AMChatManager {
	private static AMChatManager instance = null;
	public AbstractXMPPConnection connection;
	/**
	 * Created lazily by `registerEventListener`; incoming messages are delivered only to the entry
	 * at index 0.
	 */
	public  List<OnEvent> events;
	
	private HashMap<String, Chat> chats = new HashMap<String, Chat>();;

	private boolean isInit = false;
	/**
	 * Written by connection and ping callbacks and read by the watchdog thread; false makes the
	 * watchdog do a full disconnect, connect and login on its next pass.
	 */
	public boolean connectOk = true;
	public boolean serviceSatart = false;
	/** the incoming-message listener goes on the connection once, however often the service starts */
	private boolean incomingListened = false;

	public ExecutorService msgCountThreadPool = Executors
			.newSingleThreadExecutor();;
	public ExecutorService lastMessageThreadPool = Executors
			.newSingleThreadExecutor();;
	public Context context;
	public static AMChatManager getInstance() {
		if (instance == null) {
			synchronized (AMChatManager.class) {
				if (instance == null) {
					instance = new AMChatManager();
				}
			}
		}
		return instance;
	}
	/**
	 * 获取会话
	 * @return
	 */
	public ActionConversation getConversation(int playId){
		// Delegates to `ActionConversationManager`, which may load the conversation from the
		// database on first access.
		return ActionConversationManager.getInstance().getActionConversation(playId);
	}
	
	public AMessage getAMMessage(String msgId){
		return ActionConversationManager.getInstance().getMessage(msgId);
	}
	/**
	 * 发送消息
	 */
	public void sendMessage(ActionMessage message,AMCallBack amCallBack){
		AMessageHandler.getInstance().sendMessage(message, null, amCallBack);
	}
	/**
	 * 注销监听
	 * @param listener
	 */
	public void unRegisterEventListener(OnEvent listener) {
		// Before an Activity is removed, the application is added back as a fallback. For example,
		// [ChatActivity] becomes [BaseApplication] once ChatActivity unregisters.
		if(listener instanceof Activity){ // 防止异常，当无注册的监听者的时候，启动主程序的监听
			if(events!= null && !events.contains(BaseApplication.getInstannce())){
				events.add(BaseApplication.getInstannce());
			}
		}
		
		if (events != null && events.contains(listener)) {
			events.remove(listener);
		}
	}

	/**
	 * 注册监听
	 * @param listener
	 */
	public void registerEventListener(OnEvent listener) {
		if(events == null){
			events=new ArrayList<OnEvent>();
		}
		// An Activity displaces the application fallback, so [BaseApplication] becomes [Activity].
		// The new listener is appended, so it receives messages only if it ends up first.
		if(listener instanceof Activity){
			if(events.contains(BaseApplication.getInstannce())){
				events.remove(BaseApplication.getInstannce());  // 移除主页面的Receive
			}
		}
		if (!events.contains(listener)) {
			events.add(listener);
		}
	}
	/**
	 * 保存接收到的消息
	 */
	public void saveInComingMessage() {
		// The no-argument `Handler` binds to the calling thread's Looper, so this method must run
		// on a thread that has one (such as the main thread).
		final Handler   handler=new Handler(){
			 public void handleMessage(Message msg) { 
				    super.handleMessage(msg); 
				    switch (msg.what) { 
				    	  case 1://回调消息，刷新ui
				    		  ActionMessage message = (ActionMessage) msg.obj;
				    		  if(events!= null && events.size() > 0){
				    			  events.get(0).onEvent(message); 
				    		  }
				            break; 
				         } 
			 };
		};
		// If the connection is still null, nothing is attached and the flag stays false, so a
		// later call can attach the listener.
		if (AMChatManager.getInstance().connection != null && !incomingListened) {
			incomingListened = true;
			ChatManager chatmanager = ChatManager
					.getInstanceFor(AMChatManager.getInstance().connection);
			chatmanager.addChatListener(new ChatManagerListener() {
				@Override
				public void chatCreated(Chat chat, boolean createdLocally) {
					chat.addMessageListener(new ChatMessageListener() {
						@Override
						public void processMessage(Chat chat,
								org.jivesoftware.smack.packet.Message message) {
							// Stanzas without a body are ignored.
							if (message.getBody() != null) {
								Message replyMessage = new Message();
								//接收消息
								final ActionMessage action = ActionMessage.createReceivedMessage(message);
								List<Integer> playIds = ActionDetailDb.getInstance().getPlayIdExitList();
								// Messages for plays in the exit list are dropped entirely: they
								// are neither stored nor passed to listeners.
								if(!playIds.contains(action.getPlayId())){ //如果退出列表中没有该剧则保存
									AMChatManager.getInstance().getConversation(action.getPlayId()).addAMessage(action);
									ActionConversationManager.getInstance().saveMessage(action);
									List<Integer> deletePlayIds = ActionDetailDb.getInstance().getPlayIdDeleteList();
									// A play the user had deleted is taken off the delete list
									// when a new message arrives, and the main screen refreshes
									// its unread marker.
									if(deletePlayIds.contains(action.getPlayId())){ //如果删除列表中有该消息则刷新小红点
										ActionDetailDb.getInstance().removePlayIdFromDeleteList(action.getPlayId());
										if(MainActivity.mainActivity != null){
											MainActivity.mainActivity.getuiMessageRefresh();
										}
									}
									replyMessage.obj = action;
									replyMessage.what = 1;
									// Posting through the handler makes `onEvent` run on the
									// handler's thread rather than on Smack's listener thread.
									handler.sendMessage(replyMessage);
									
								}
							}
						}
					});
				}
			});
		}

	}

	
	
	
	
	/**
	 * 初始化方法
	 * 
	 * @param serviceName
	 */
	public void init(String serviceName) {
		// Runs only once; `isInit` is set at the end, after the threads and listeners exist.
		if (!isInit) {
			
			context= BaseApplication.getInstannce().context;
			
			XMPPTCPConnectionConfiguration.Builder builder=XMPPTCPConnectionConfiguration.builder();
			builder.setServiceName(serviceName);
			builder.setHost(ActionConstant.XMPP_HOST);
			builder.setDebuggerEnabled(true);
			builder.setPort(ActionConstant.XMPP_PORT);
			// TLS is required and PLAIN is registered; SCRAM-SHA-1 is allowed and DIGEST-MD5 is
			// blocked for SASL negotiation.
			builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);//要求tls加密
			SASLMechanism mechanism=new SASLPlainMechanism();
			SASLAuthentication.registerSASLMechanism(mechanism);// 启动sasl用户名密码验证码
			SASLAuthentication.unBlacklistSASLMechanism("SCRAM-SHA-1");
			SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");
			
			
			connection = new XMPPTCPConnection(builder.build());
			
			//保证xmpp后台持久连接
			new Thread() {
				// Never exits; every exception is swallowed so the loop keeps running.
				public void run() {
					while (true) {
						try {
							sleep(3000);
							if (TextUtils.isEmpty(ActionCache.getInstance().getIMUserName())) {
								continue; // 退出登录后不再重连，直到再次登录
							}
							Log.d("connect", "thread  info con: "
									+ connection.isConnected());
							if (!connectOk) {
								connection.disconnect();
								connection.connect();
								connectOk = true;
								String userName=ActionCache.getInstance().getIMUserName();
								String pwd = ActionCache.getInstance().getIMPassWord();
								if(!TextUtils.isEmpty(userName)){
									// Logs in with the part before '@', so "bob@host" becomes
									// "bob".
									login(userName.split("@")[0], pwd);
								}
								continue; // 登录刚刚发起，本轮再登录一次会失败并停止服务
							}

							if (!connection.isConnected()) {
								connection.connect();
							}

							Log.d("connect", "thread  info isAuthenticated: "
									+ connection.isAuthenticated());

							// Covers the case where the socket is up but the session is not
							// authenticated.
							if (!connection.isAuthenticated()) {
								String userName=ActionCache.getInstance().getIMUserName();
								String pwd = ActionCache.getInstance().getIMPassWord();
								if(!TextUtils.isEmpty(userName)){
									login(userName.split("@")[0], pwd);
								}
							}
						} catch (InterruptedException e) {

						} catch (XMPPException e) {

						} catch (IOException e) {

						} catch (SmackException e) {

						}
					}
				};
			}.start();

			// 监听器主要判断当监听断开时，尝试重连
			if (connection != null) {
				connection.addConnectionListener(new ConnectionListener() {

					// A clean close only sets the flag and leaves the rebuild to the watchdog; a
					// close on error also starts an immediate connect.
					@Override
					public void connectionClosed() {
						LogUtils.e("connectionClosed...........");
						connectOk = false;
					}

					@Override
					public void connectionClosedOnError(Exception e) {
						LogUtils.e("connectionClosedOnError...........");
						connectOk = false;
						connect();
					}

					@Override
					public void reconnectingIn(int seconds) {

					}

					@Override
					public void reconnectionFailed(Exception e) {
						LogUtils.e("reconnectionFailed...........");
					}

					@Override
					public void reconnectionSuccessful() {
						connectOk = true;
					}

					@Override
					public void authenticated(XMPPConnection xmppConnection, boolean resumed) {

					}

					@Override
					public void connected(XMPPConnection xmppConnection) {

					}

				});
			}

			// 尝试重连
			connect();
			// Smack's own automatic reconnection runs alongside the watchdog.
			final ReconnectionManager reconnectionManager=ReconnectionManager.getInstanceFor(connection);
			reconnectionManager.enableAutomaticReconnection();
			if (connection != null) {
				 final PingManager pingManager=PingManager.getInstanceFor(connection);
				pingManager.registerPingFailedListener(new PingFailedListener(){

					@Override
					public void pingFailed() {
						connectOk = false;
						connect();
					}
					
				});
				
				// Heartbeat: pings the server about once a minute while a user is cached. A failed
				// ping reaches `pingFailed` above.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						while (true) {
							try {
								if (!TextUtils.isEmpty(ActionCache.getInstance().getIMUserName())) {
									pingManager.pingMyServer(); // 退出登录后不再心跳
								}
							} catch (SmackException.NotConnectedException e) {
								e.printStackTrace();
							}

							try {
								Thread.sleep(59000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
			}
			// Called only after the connection and its threads are set up.
			AMessageHandler.getInstance().onInit();
			isInit = true;
		}
	}

	/**
	 * 尝试连接
	 */
	public void connect() {
		// Returns immediately; the connect happens on a new thread and its failures are only
		// printed or swallowed.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (!connection.isConnected()) {
						connection.connect();
					}
				} catch (SmackException e) {

				} catch (IOException e) {
					e.printStackTrace();
				} catch (XMPPException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 是否已经连上，用于可以用户心跳判断tcp连接可以查看该函数用户判断已经登陆用户的tcp连接是否断开，如果断开需要重新连接
	 * 
	 * @return
	 */
	public boolean isConnected() {
		// Has a side effect: when disconnected it starts an asynchronous connect and still returns
		// false for this call.
		if (connection != null) {
			if (!connection.isConnected()) {
				connect();
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * 启动连接服务
	 */
	public void doStartService() {

		// The flag is set even when `context` is null and no service is started.
		serviceSatart = true;

		if (context != null) {
			Intent intent = new Intent(context, AMChatService.class);
			context.startService(intent);
		}
	}

	/**
	 * 终止连接服务
	 */
	public void doStopService() {

		serviceSatart = false;
		
		try {

			if (context != null) {
				Intent intent = new Intent(context, AMChatService.class);
				context.stopService(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 登录
	 * 
	 * @param user
	 * @param password
	 * @return
	 */
	public boolean login(final String user, final String password) {

		// Returns false when not connected (which also triggers a connect). True means a login was
		// started or the session was already authenticated, not that login succeeded; a failed
		// login stops the service.
		doStartService();

		if (!isConnected()) {
			return false;
		} else {
			if (!connection.isAuthenticated()) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							connection.login(user, password, "android");
						} catch (XMPPException e) {
							doStopService();
							e.printStackTrace();
						} catch (SmackException e) {
							doStopService();
							e.printStackTrace();
						} catch (IOException e) {
							doStopService();
							e.printStackTrace();
						}
					}
				}).start();
			}
			return true;
		}
	}

	/**
	 * 退出登录
	 */
	public void logout() {
		// The connection is closed only if it is up, but both caches are cleared in every case.
		if (isConnected()) {
			connection.disconnect();
			AMessageHandler.getInstance().onDestroy();
		}
		ActionConversationManager.getInstance().clear();
		ActionCache.getInstance().clear();
	}
	/**
	 * 设置消息已经被听过
	 * @param message
	 */
	public void setMessageListened(ActionMessage message){
		// Goes through `tranformToAMessage`, which also turns a SENDING status on the message back
		// into CREATE.
		ActionChatDb.getInstance().setMessageListened(ActionMessage.tranformToAMessage(message));
	}
	/**
	 * 是否已经登录
	 * @return
	 */
	public boolean isAuthenticated() {
		return connection != null ? connection.isAuthenticated() : false;
	}


}
