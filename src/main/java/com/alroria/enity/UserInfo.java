/*
 * Static holder for the current account and password, both starting as empty strings until set.
 */
package com.alroria.enity;

/**
 * 当前登录用户：账号和密码由MsgService从本地保存的登录信息中设置
 */
public class UserInfo {
    private static String account = "";
    private static String password = "";

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        UserInfo.account = account;
    }

    public static String getPassword() {
        return password;
    }

    public static void setPassword(String password) {
        UserInfo.password = password;
    }
}
