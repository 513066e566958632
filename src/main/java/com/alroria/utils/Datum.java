/*
 * Process-wide static holder for a status-bar color that defaults to the bus title color, plus a
 * user id and password. Each accessor reads or writes the shared static field directly, so the
 * values last only while the process lives.
 */
package com.alroria.utils;

public class Datum {
    public static String normalColor = CustomColor.BUS_TITLE_STATUSBAR;
    public static int userId;
    public static String password;

    public static String getNormalActivityStatusBarColor() {
        return normalColor;
    }

    public static void setNormalActivityStatusBarColor(String normalColor) {
        Datum.normalColor = normalColor;
    }

    public static int getUserId() {
        return Datum.userId;
    }

    public static void setUserId(int userId) {
        Datum.userId = userId;
    }

    public static String getPassword() {
        return Datum.password;
    }

    public static void setPassword(String password) {
        Datum.password = password;
    }
}
