/*
 * Scans QR codes from the camera: the camera is opened in onResume and released in onPause,
 * preview starts once both the camera and the surface exist, and preview frames are decoded until
 * one succeeds, whose text is returned as the result extra before finishing.
 */
package com.alroria.smartcity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 二维码扫描：相机预览帧交给 zxing 解码，识别到的文字以 "result" 返回
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    Camera camera;
    private Camera.Size previewSize;
    private SurfaceHolder holder;
    /**
     * Set by the surface callbacks; together with camera being non-null it decides whether
     * onResume or surfaceCreated starts the preview, since either may run first.
     */
    private boolean hasSurface;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView surfaceView = new SurfaceView(this);
        holder = surfaceView.getHolder();
        holder.addCallback(this);
        setContentView(surfaceView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
        // Frame size read once per open; onPreviewFrame uses it to read the raw frame bytes.
        previewSize = camera.getParameters().getPreviewSize();
        camera.setPreviewCallback(this);
        if (hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the callback first stops frames arriving for a released camera; camera is
        // nulled so surfaceCreated will not start preview on it.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // NV21 的前 width*height 字节即亮度
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width,
                previewSize.height, 0, 0, previewSize.width, previewSize.height, false);
        Result result;
        try {
            // HybridBinarizer turns the luminance plane into black and white; a frame without a
            // readable code throws a ReaderException subclass.
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return; // 本帧没有二维码，继续扫描
        }
        // Stops further frame callbacks so no later frame decodes and finishes again before
        // onPause releases the camera.
        camera.setPreviewCallback(null);
        setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
        finish();
    }
}
