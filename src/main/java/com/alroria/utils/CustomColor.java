/*
 * Hex color strings for status bars; the fields are static but not final.
 */
package com.alroria.utils;

public class CustomColor {
    public static String BUS_TITLE_STATUSBAR = "#0099ff";
    public static String CONTACT_TITLE_STATUSBAR = "#1d1d1d";

}
