package com.alroria.nettySocket;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alroria.server.MsgService;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.InetSocketAddress;

/**
 * Static single-connection TCP client. All state is shared, so only one connection exists at a
 * time.
 */
public class NettySocket {

	public static final String HOST = System.getProperty("smartcity.host", "10.0.0.222");

	public static int PORT = 23000;

	public static int MSG_REC = 2748;

	private static Context context;

	private static String TAG = "智慧城市";

	private static String end = "\r\n";

	private static Channel mChannel;

	private static ChannelFuture cf;

	private static NioEventLoopGroup group;

	private static final long RETRY_DELAY = 3000;

	/**
	 * Stores the context and starts connecting on a new thread.
	 */
	public static void init(final Context context) {
		NettySocket.context = context;
		connected();
	}

	public static Thread socketServer;

	public static void connected() {
		try {
			// connect runs off the caller's thread because cf.sync() blocks until the connect
			// attempt completes.
			socketServer = new Thread() {
				@Override
				public void run() {
					connect();
				}
			};
			socketServer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void connect() {
		while (true) {
			group = new NioEventLoopGroup();
			try {
				Bootstrap bootstrap = new Bootstrap();
				bootstrap.group(group);
				bootstrap.channel(NioSocketChannel.class);
				bootstrap.handler(new MyClientInitializer(context));
				bootstrap.option(ChannelOption.SO_KEEPALIVE, true); // 长连接
				bootstrap.option(ChannelOption.TCP_NODELAY, true); // 快发
				// Start the client.
				cf = bootstrap.connect(new InetSocketAddress(
						HOST, PORT));
				// Blocks until the TCP connect finishes. A failure throws into the catch below.
				mChannel = cf.sync().channel();
				return;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "-服务器无法连接，准备重连服务器-");
				// Shuts down the failed attempt's group and tries again on this thread after
				// RETRY_DELAY, until one attempt succeeds; destroy's interrupt, in sync or in the
				// pause, ends the retries.
				group.shutdownGracefully();
				if (e instanceof InterruptedException) {
					return;
				}
				try {
					Thread.sleep(RETRY_DELAY);
				} catch (InterruptedException stop) {
					return;
				}
			}
		}
	}

	/**
	 * Shows a toast only for messages whose what equals MSG_REC, and ignores the rest.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_REC) {
				Toast.makeText(context, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	public static void sendMessage(final String msg) {

		// Sends run on the Looper this handler was bound to when the class was loaded.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					Log.i(TAG, "-发送的数据：" + msg + "-");
					// Each message is terminated with "\r\n" as its line delimiter.
					mChannel.writeAndFlush(msg + end);
					mChannel.read();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "-数据无法发送到服务器-");
					// writeAndFlush is asynchronous, so only exceptions thrown here, such as a
					// null mChannel, reach this catch. Only w2b commands report the failure to
					// MsgService.
					if (msg.contains("\"cmd\":\"w2b\"")) {
						Message message = new Message();
						message.what = 6;
						// 发送消息给MsgService
						MsgService.handler.sendMessage(message);
					}
				}
			}
		});
	}

	/**
	 * Does nothing until connect has created group. The shutdown is posted on mHandler and then handed to the
	 * channel's event loop, so the messages already passed to sendMessage (such as the logout) are written first.
	 * Where a reconnect failed, that loop is gone and the group, unless its failed attempt shut it down, takes it.
	 */
	public static void destroy() {
		final NioEventLoopGroup g = group;
		if (g != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					EventLoopGroup loop = mChannel != null && !mChannel.eventLoop().isShuttingDown() ? mChannel.eventLoop() : g;
					if (!loop.isShuttingDown()) {
						loop.execute(new Runnable() {
							@Override
							public void run() {
								g.shutdownGracefully();// 断开连接
							}
						});
					}
				}
			});
			socketServer.interrupt();
		}
	}
}
