/*
 * Checks that the received and sent chat-row view holders bind views from their real inflated
 * layouts and release them on unbind. Each test inflates one row layout, builds the holder from
 * it, and passes the holder with its unbinder to check. check inspects the public View-typed
 * fields by reflection before and after unbinding.
 */
package com.alroria.adapter.holder;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.view.LayoutInflater;
import android.view.View;

import butterknife.Unbinder;

import com.alroria.smartcity.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatRowTest {
    private static View row(int layout) {
        return LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null);
    }

    /**
     * getFields sees only public fields, so views held in non-public fields are not checked. Each
     * public view must be set before unbind and null after it, and a second unbind must throw
     * IllegalStateException.
     */
    private static void check(Object holder, Unbinder unbinder) throws Exception {
        Field[] views = holder.getClass().getFields();
        for (Field f : views) {
            if (View.class.isAssignableFrom(f.getType())) assertNotNull(f.getName(), f.get(holder));
        }
        unbinder.unbind();
        for (Field f : views) {
            if (View.class.isAssignableFrom(f.getType())) assertNull(f.getName(), f.get(holder));
        }
        try {
            unbinder.unbind();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void receivedRowBindsAndUnbinds() throws Exception {
        ChatAcceptViewHolder h = new ChatAcceptViewHolder(row(R.layout.item_chat_accept));
        check(h, h.unbinder);
    }

    @Test
    public void sentRowBindsAndUnbinds() throws Exception {
        ChatSendViewHolder h = new ChatSendViewHolder(row(R.layout.item_chat_send));
        assertNotNull(h.chatItemProgress);
        check(h, h.unbinder);
    }
}
