package com.alroria.nettySocket;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.alroria.server.MsgService;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

/**
 * Handles inbound string frames and forwards each to MsgService.handler: what 1 carries data,
 * what 3 signals the connection is up, and what 0 that the server closed it.
 */
public class MyClientHandler extends SimpleChannelInboundHandler<String> {

	private String TAG = "智慧城市";

	private Context context;

	public MyClientHandler(final Context context) {
		this.context = context;
	}

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, String msg)
			throws Exception {
		try {
			Log.i(TAG, "收到的数据：-" + msg + "--");
			// Trim first so leading and trailing whitespace and line breaks are gone before the
			// regex cleanup below.
			msg = msg.trim();
			// 去掉JSON结构符号之间多余的空白和换行
			msg = msg.replaceAll("\\{\\s+\"", "\\{\"").replaceAll(":\\s+\"", ":\"")
					.replaceAll(":\\s+\\[", ":\\[")
					.replaceAll(",\\s+\"", ",\"").replaceAll("\"\\s+\\}", "\"\\}")
					.replaceAll(",\\s+\\{", ",\\{").replaceAll("\\[\\s+\\{", "\\[\\{")
					.replaceAll("\\}\\s+\\]", "\\}\\]")
					.replaceAll("\\]\\s+\\}", "\\]\\}").replaceAll("\n","");

			// Exceptions are logged and swallowed here, so one bad frame does not reach the
			// pipeline's exception handling.
			Message message = new Message();
			message.what = 1;
			message.obj = msg;
			// 发送消息给MsgService
			MsgService.handler.sendMessage(message);
		} catch (Exception e) {
			Log.e(TAG, "-接收出错-" + e.toString() + "--");
			e.printStackTrace();
		}
	}

	/**
	 * 通道一被激活时候所调用的方法
	 */
	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		System.out.println("Client active");
		Log.i(TAG, "-Client active-");
		// Notifies MsgService before passing the event on down the pipeline.
		Message message = new Message();
		message.what = 3;
		// 发送消息给MsgService
		MsgService.handler.sendMessage(message);

		super.channelActive(ctx);
	}

	/**
	 * 当连接断开的时候触发这个方法
	 */
	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		System.out.println("Client close ");
		Log.i(TAG, "-Client close -");
		Message message = new Message();
		message.what = 0;
		// A close made by NettySocket.destroy, which shuts the loop down, is not reported.
		if (!ctx.channel().eventLoop().isShuttingDown()) {
			// 发送消息给MsgService
			MsgService.handler.sendMessage(message);
		}

		super.channelInactive(ctx);
	}
}
