/*
 * ListView for nesting inside another list; it measures itself tall enough for all its rows.
 */
package com.alroria.busline.busrouteplan;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在另一个列表中的ListView：高度按全部行计算，不再自己滚动
 */
public class ListViewNesting extends ListView {
    public ListViewNesting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a huge size lets the list measure every row, so its height covers
        // all items; shifting right by 2 keeps the size inside the bits MeasureSpec leaves beside
        // the mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
