/*
 * Service that plays the bundled silent raw track in a loop while started, and returns
 * START_STICKY so the system restarts it after killing it.
 */
package com.alroria.server;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.alroria.smartcity.R;

/**
 * 后台循环播放无声音乐，保持进程存活
 */
public class PlayerMusicService extends Service {
    private MediaPlayer mMediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.silent);
        mMediaPlayer.setLooping(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Makes repeated start commands harmless: a player already playing keeps its position.
        if (!mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop then release frees the player created in onCreate.
        mMediaPlayer.stop();
        mMediaPlayer.release();
    }
}
