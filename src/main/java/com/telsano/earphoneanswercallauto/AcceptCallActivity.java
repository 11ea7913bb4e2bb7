/*
 * Answers a ringing call in onCreate by dispatching a headset-hook key down and up through
 * AudioManager, with window flags that let it show over the lock screen and wake the screen. The
 * close receiver is registered in onCreate and unregistered in onDestroy, so those two calls must
 * stay paired.
 */
package com.telsano.earphoneanswercallauto;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

/**
 * Started over the lock screen by CallReceiver: answers the ringing call with the headset-hook key
 * and closes when the call ends.
 */
public class AcceptCallActivity extends Activity {

    /**
     * Finishes on any broadcast that matches the close filter; the intent's contents are not read.
     */
    private BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        registerReceiver(mCloseReceiver, new IntentFilter(Constants.close_activity_intent));

        Log.e("TAG", "Answer call");
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Down then up make one full press, and the tests check for exactly these two events in
        // this order.
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mCloseReceiver);
        super.onDestroy();
    }
}
