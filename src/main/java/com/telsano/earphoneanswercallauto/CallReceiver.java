/*
 * Reacts to phone-state events that arrive through the PhonecallReceiver callbacks, and on an
 * incoming call decides whether to auto-answer. The decision reads the feature switches and the
 * delay from Prefs and, once the feature is purchased, a per-contact flag from Realm. If a wired
 * headset or Bluetooth A2DP route is active and its switch is on, unLock runs after the delay.
 * unLock wakes the screen and opens an activity, and below Lollipop it also sends a headset-hook
 * key event through acceptCall. When the incoming call ends, a broadcast tells listeners to close.
 */
package com.telsano.earphoneanswercallauto;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;

import io.realm.Realm;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class CallReceiver extends PhonecallReceiver {
    /**
     * These are created fresh on each qualifying incoming call and read later by unLock when the
     * delayed task runs, so a second call before the delay expires replaces them.
     */
    private KeyguardManager keyguardManager;
    private PowerManager.WakeLock wl;
    private KeyguardManager.KeyguardLock lock;
    private PowerManager powerManager;
    private Prefs mPrefs;
    private boolean isEnableApp = false;
    private boolean isEnableEarphone = false;
    private boolean isEnableBluetooth = false;
    private int delayTime;
    private static final String TAG = "Phone call";

    @Override
    protected void onIncomingCallReceived(final Context ctx, String number, Date start) {
        Log.e("TAG", "Incoming call from " + number);
        // Settings are read again on every call, so changes saved by the UI apply to the next
        // call. Every switch defaults to off and the delay defaults to 5 seconds.
        mPrefs = MyApplication.getInstance().getmPref();
        isEnableApp = mPrefs.getBooleanValue(Constants.isEnableApp, false);
        isEnableEarphone = mPrefs.getBooleanValue(Constants.isEnableEarphone, false);
        isEnableBluetooth = mPrefs.getBooleanValue(Constants.isEnableBlueTooth, false);

        delayTime = mPrefs.getIntValue(Constants.delay_time_set, 5);

        Realm realm = Realm.getDefaultInstance();
        // isAvaiable starts true, so without a purchase every caller qualifies and the contact
        // filter is skipped.
        boolean isAvaiable = true;
        Boolean isPurchase = mPrefs.getBooleanValue(Constants.isPurchase, false);
        if(isPurchase){
            int type = mPrefs.getIntValue(Constants.selectContactType, Constants.type_all);
            // The lookup is an exact match on the stored phoneNumber string, so the incoming
            // number must be formatted the same way as the number saved from the contacts
            // provider.
            Contact contact = realm.where(Contact.class).equalTo("phoneNumber", number).findFirst();
            // The selected list decides which flag counts. For all, firstValue is used and unknown
            // callers are allowed. For contacts only, secondValue is used and unknown callers are
            // rejected. For anything else, thirdValue is used and unknown callers are allowed. For
            // example, type_contact with a number not in Realm sets isAvaiable to false.
            if(type == Constants.type_all){
                if(contact != null){
                    isAvaiable = contact.getFirstValue();
                }
            }else if(type == Constants.type_contact){
                if(contact == null) {
                    isAvaiable = false;
                }else{
                    isAvaiable = contact.getSecondValue();
                }
            }else{
                if(contact != null){
                    isAvaiable = contact.getThirdValue();
                }
            }
        }
        // The Realm is closed before any delayed work is scheduled, after the contact flag has
        // already been copied into the primitive isAvaiable.
        realm.close();

        if (isEnableApp && isAvaiable) {
            AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            keyguardManager = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
            powerManager = (PowerManager) ctx
                    .getSystemService(Context.POWER_SERVICE);
            wl = powerManager.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
            lock = keyguardManager.newKeyguardLock("abc");

            // A wired headset wins over Bluetooth: if both are connected, only the earphone switch
            // is consulted, and if neither route qualifies nothing is scheduled. For example, a
            // delayTime of 5 posts unLock 5000 ms later.
            if (audio.isWiredHeadsetOn() && isEnableEarphone) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        unLock(ctx);
                    }
                }, delayTime * 1000);
            } else if (audio.isBluetoothA2dpOn() && isEnableBluetooth) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        unLock(ctx);
                    }
                }, delayTime * 1000);
            }
        }

    }

    @Override
    protected void onIncomingCallAnswered(Context ctx, String number, Date start) {
    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
        // Broadcasts the close_activity_intent action so that receivers registered for it can
        // close their screens once the incoming call is over.
        Intent in = new Intent(Constants.close_activity_intent);
        ctx.sendBroadcast(in);
    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {

    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {

    }

    @Override
    protected void onMissedCall(Context ctx, String number, Date start) {

    }

    private void unLock(Context ctx) {
        // The lock was created with FULL_WAKE_LOCK and ACQUIRE_CAUSES_WAKEUP, so acquiring it
        // turns the screen on before the activity is launched.
        wl.acquire(0);
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // Both branches from Lollipop up open AcceptCallActivity. Older releases open MainActivity
        // and then simulate the headset button through acceptCall.
        if (currentapiVersion >= android.os.Build.VERSION_CODES.N) {
            Intent intent = new Intent(ctx.getApplicationContext(),
                    AcceptCallActivity.class);
            // NEW_TASK is needed because the start comes from a non-activity context.
            // REORDER_TO_FRONT brings an existing instance forward instead of stacking another
            // one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            ctx.startActivity(intent);
        } else if (currentapiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(ctx.getApplicationContext(),
                    AcceptCallActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            ctx.startActivity(intent);
            wl.release();
        } else {
            Intent intent = new Intent(ctx.getApplicationContext(),
                    MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            ctx.startActivity(intent);
            wl.release();
            acceptCall(ctx);
        }
    }

    private void ReadCPUinfo() {
        String result = "";
        ProcessBuilder cmd;
        try {
            String[] args = {"/system/bin/radiooptions", "8"};
            cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[1];
            while (in.read(re) != -1) {
                result = result + new String(re);
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception e) {

        }
        Log.e("TAG", "Read CPUInfo = " + result);
    }

    private void acceptCall(final Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The shell command runs on a worker thread so the caller is not blocked. It injects a
            // HEADSETHOOK key event through the input command.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        Runtime.getRuntime().exec("input keyevent " + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK));
                    } catch (IOException e) {
                        // Runtime.exec(String) had an I/O problem, try to fall back
                        String enforcedPerm = "android.permission.CALL_PRIVILEGED";
                        // If exec throws, this sends a down event and then an up event for the
                        // media button as ordered broadcasts, delivered only to receivers holding
                        // CALL_PRIVILEGED.
                        Intent btnDown = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(
                                Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                        Intent btnUp = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(
                                Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));

                        ctx.sendOrderedBroadcast(btnDown, enforcedPerm);
                        ctx.sendOrderedBroadcast(btnUp, enforcedPerm);
                    }
                }
            });
            thread.start();
        } else {
            // Only an ACTION_UP key event is sent on this path, with no receiver permission.
            Intent intent2 = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent2.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
            ctx.sendOrderedBroadcast(intent2, null);
        }

    }
}
