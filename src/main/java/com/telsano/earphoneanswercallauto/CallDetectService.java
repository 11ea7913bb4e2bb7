/*
 * Keeps a CallReceiver registered for phone-state broadcasts for as long as this service lives.
 * onCreate builds the filter and registers a fresh receiver, and onDestroy unregisters that same
 * instance. Bound clients in the same process get a local binder whose getService returns the
 * running service.
 */
package com.telsano.earphoneanswercallauto;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class CallDetectService extends Service {

    private static final String ACTION = "android.intent.action.PHONE_STATE";
    public class MyLocalBinder extends Binder {
        CallDetectService getService() {
            return CallDetectService.this;
        }
    }
    private final IBinder myBinder = new MyLocalBinder();
    private CallReceiver callReceiver;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter theFilter = new IntentFilter();
        theFilter.addAction(ACTION);

        callReceiver = new CallReceiver();

        registerReceiver(callReceiver, theFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This must pair with the registration in onCreate, because unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        unregisterReceiver(callReceiver);
    }
}
