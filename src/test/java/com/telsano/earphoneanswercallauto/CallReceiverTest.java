/*
 * Robolectric tests of the call path. PHONE_STATE broadcasts are sent through the application;
 * after the set delay, AcceptCallActivity must be started, and its key events are read back from
 * the shadow AudioManager. Each test starts with no contacts and a wired headset on, and ends with
 * an idle broadcast so that the next test starts from no call. The last test drives
 * PhonecallReceiver directly with a list of states.
 */
package com.telsano.earphoneanswercallauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import io.realm.Realm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {
    private Application mApp;
    private AudioManager mAudio;
    private Prefs mPrefs;

    @Before
    public void start() throws Exception {
        Host.contacts();
        // Launching binds CallDetectService, so the phone-state broadcasts have a receiver.
        Host.launch();
        mApp = RuntimeEnvironment.getApplication();
        mAudio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        mPrefs = MyApplication.getInstance().getmPref();
        mAudio.setWiredHeadsetOn(true);
    }

    @After
    public void hangUp() {
        phone(TelephonyManager.EXTRA_STATE_IDLE);
    }

    /**
     * Alice's stored number in the contact test is 111; idling lets the receiver handle the
     * broadcast before the test goes on.
     */
    private void phone(String state) {
        mApp.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "111"));
        Host.idle();
    }

    private void passSeconds(int seconds) {
        // Advances the paused main looper's clock and runs whatever falls due, which is what
        // releases the answer delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private Intent answered() {
        // Consumes the intent, so the next call returns the following start or null.
        return shadowOf(mApp).getNextStartedActivity();
    }

    /** Rings, waits longer than any delay and tells whether the call was answered. */
    private boolean answers() {
        // 11 seconds is above both delays used here, 5 and 10; ending with idle matters because a
        // repeated ringing state is ignored.
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        passSeconds(11);
        boolean answered = answered() != null;
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        return answered;
    }

    @Test
    public void ringingWithEarphoneIsAnsweredAfterTheDelay() {
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        // Default delay of 5 seconds: nothing at 4, and the activity at 4 + 1 = 5.
        passSeconds(4);
        assertNull(answered());
        passSeconds(1);
        Intent intent = answered();
        assertEquals(AcceptCallActivity.class.getName(), intent.getComponent().getClassName());

        Robolectric.buildActivity(AcceptCallActivity.class, intent).setup();
        List<KeyEvent> keys = shadowOf(mAudio).getDispatchedMediaKeyEvents();
        assertEquals(2, keys.size());
        assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, keys.get(0).getKeyCode());
        assertEquals(KeyEvent.ACTION_DOWN, keys.get(0).getAction());
        assertEquals(KeyEvent.ACTION_UP, keys.get(1).getAction());
    }

    @Test
    public void endOfAnsweredCallClosesAcceptCallActivity() {
        // Only the close broadcast can finish this activity. Ringing then idle is a missed call
        // and must leave it open, while an answered call's end closes it.
        ActivityController<AcceptCallActivity> accept = Robolectric.buildActivity(AcceptCallActivity.class).setup();
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(accept.get().isFinishing());

        phone(TelephonyManager.EXTRA_STATE_RINGING);
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(accept.get().isFinishing());
    }

    @Test
    public void rulesDecideWhichCallsAreAnswered() {
        // Each rule is turned off and checked on its own; the earphone rule stays off, so the
        // Bluetooth part below rests on the Bluetooth rule alone.
        mPrefs.putBooleanValue(Constants.isEnableApp, false);
        assertFalse(answers());
        mPrefs.putBooleanValue(Constants.isEnableApp, true);

        mPrefs.putBooleanValue(Constants.isEnableEarphone, false);
        assertFalse(answers());

        mAudio.setWiredHeadsetOn(false);
        assertFalse(answers());

        // Bluetooth, with a 10 second delay.
        mAudio.setBluetoothA2dpOn(true);
        // 9 seconds gives nothing, and 9 + 1 = 10 starts the activity.
        mPrefs.putIntValue(Constants.delay_time_set, 10);
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        passSeconds(9);
        assertNull(answered());
        passSeconds(1);
        assertEquals(AcceptCallActivity.class.getName(), answered().getComponent().getClassName());
        phone(TelephonyManager.EXTRA_STATE_IDLE);

        mPrefs.putBooleanValue(Constants.isEnableBlueTooth, false);
        assertFalse(answers());
        mPrefs.putBooleanValue(Constants.isEnableBlueTooth, true);
    }

    @Test
    public void boughtCallerRuleFollowsTheContactFlags() {
        mPrefs.putBooleanValue(Constants.isPurchase, true);
        mPrefs.putIntValue(Constants.selectContactType, Constants.type_contact);
        // With type_contact, 111 is answered only once a stored contact matches it.
        assertFalse(answers());

        final Contact contact = new Contact("Alice", "111");
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(contact);
            }
        });
        assertTrue(answers());

        mPrefs.putIntValue(Constants.selectContactType, Constants.type_all);
        // As the asserts show, type_all follows the first flag and type_unknown the third.
        contact.setFirstValue(false);
        assertFalse(answers());

        mPrefs.putIntValue(Constants.selectContactType, Constants.type_unknown);
        assertTrue(answers());
        contact.setThirdValue(false);
        assertFalse(answers());
    }

    @Test
    public void phonecallReceiverFollowsEachCall() {
        final List<String> events = new ArrayList<>();
        PhonecallReceiver receiver = new PhonecallReceiver() {
            protected void onIncomingCallReceived(Context ctx, String number, Date start) {
                events.add("received " + number);
            }

            protected void onIncomingCallAnswered(Context ctx, String number, Date start) {
                events.add("answered " + number);
            }

            protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
                events.add("ended " + number);
            }

            protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
                events.add("outgoing");
            }

            protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
                events.add("outgoing ended");
            }

            protected void onMissedCall(Context ctx, String number, Date start) {
                events.add("missed " + number);
            }
        };
        // Ringing then idle gives missed; two rings in a row give one received; ringing, off-hook,
        // idle give answered and ended; off-hook from idle then idle give an outgoing call and its
        // end.
        String[] states = {TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE,
                TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING,
                TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE,
                TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE};
        for (String state : states) {
            // Called directly, so the intent needs no action.
            receiver.onReceive(mApp, new Intent().putExtra(TelephonyManager.EXTRA_STATE, state)
                    .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "222"));
        }
        assertEquals("[received 222, missed 222, received 222, answered 222, ended 222, outgoing, outgoing ended]",
                events.toString());
    }
}
