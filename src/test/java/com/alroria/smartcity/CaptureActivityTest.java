/*
 * Checks that CaptureActivity keeps reading camera preview frames until one decodes as a QR code.
 * It then expects the activity to finish with RESULT_OK and the decoded text in the "result"
 * extra. The frames are built by hand as NV21 buffers and pushed in through the shadow camera's
 * preview callback.
 */
package com.alroria.smartcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    /** NV21 frame of the 640x480 preview: white, with the QR code of text in the middle when text != null */
    private static byte[] frame(String text) throws Exception {
        // NV21 is a full-size luma plane (640*480 bytes) followed by chroma half that size, so the
        // buffer is 640*480*3/2 = 460800 bytes; only the luma plane is drawn on.
        byte[] f = new byte[640 * 480 * 3 / 2];
        // Luma 255 is white, giving the first frame the blank background that must not yield a
        // result.
        Arrays.fill(f, (byte) 255);
        if (text != null) {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++)
                for (int x = 0; x < 300; x++)
                    if (m.get(x, y)) f[(y + 90) * 640 + x + 170] = 0;
        }
        return f;
    }

    @Test
    public void scanGoesOnUntilAFrameHoldsAQrCode() throws Exception {
        CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        shadowOf(a.camera).invokePreviewCallback(frame(null));
        assertFalse(a.isFinishing());
        shadowOf(a.camera).invokePreviewCallback(frame("http://127.0.0.1/dev?id=7"));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("http://127.0.0.1/dev?id=7", shadowOf(a).getResultIntent().getStringExtra("result"));
    }
}
