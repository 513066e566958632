/*
 * Sort entry for a contact, holding its letters group string.
 */
package com.alroria.utils;

/**
 * 联系人排序项：letters 为拼音首字母（"#"、"@" 为特殊分组）
 */
public class SortModel {
    private String letters;

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }
}
