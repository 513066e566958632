/*
 * Shared constants: a log tag, chat item direction codes (left 1, right 2) and send-state codes
 * (sending 3, error 4, success 5).
 */
package com.alroria.utils;

public class Constants {
	public static final String TAG = "rance";

	/**
	 * ChatItem的类型--->从左边进入
	 */
	public static final int CHAT_ITEM_TYPE_LEFT = 1;

	/**
	 * ChatItem的类型--->从右边进入
	 */
	public static final int CHAT_ITEM_TYPE_RIGHT = 2;

	/**
	 * ChatItem的状态--->发送中
	 */
	public static final int CHAT_ITEM_SENDING = 3;

	/**
	 * ChatItem的状态--->发送发生错误
	 */
	public static final int CHAT_ITEM_SEND_ERROR = 4;

	/**
	 * ChatItem的状态--->发送成功
	 */
	public static final int CHAT_ITEM_SEND_SUCCESS = 5;

}
