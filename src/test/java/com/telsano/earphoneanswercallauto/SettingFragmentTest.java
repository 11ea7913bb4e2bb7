/*
 * Robolectric tests of the settings screen. Each test launches the app through Host, toggles
 * switches and the delay spinner, and checks the values stored in Prefs and shown again after the
 * activity is recreated. One test follows the app switch through to the call service's binding and
 * its phone-state receiver. Another reruns MyApplication.onCreate to show that stored choices
 * survive its defaults.
 */
package com.telsano.earphoneanswercallauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private ActivityController<MainActivity> mController;
    private Prefs mPrefs;

    @Before
    public void start() throws Exception {
        Host.contacts();
        mController = Host.launch();
        mPrefs = MyApplication.getInstance().getmPref();
    }

    @Test
    public void launcherShowsSettingsAndContactsWithDefaults() {
        MainActivity activity = mController.get();
        // Every setting, the contact group, the list and the buy button must be shown together on
        // the launcher screen.
        for (int id : new int[]{R.id.sc_enable_app, R.id.sc_enable_earphone, R.id.sc_enable_blue_tooth,
                R.id.sp_delay_time, R.id.rg_select_contact, R.id.rv_contacts, R.id.btn_buy}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        // Fresh defaults: all three switches on, a 5 second delay and the all-callers group.
        assertTrue(switchOf(R.id.sc_enable_app).isChecked());
        assertTrue(switchOf(R.id.sc_enable_earphone).isChecked());
        assertTrue(switchOf(R.id.sc_enable_blue_tooth).isChecked());
        assertEquals(5, mPrefs.getIntValue(Constants.delay_time_set, 0));
        assertEquals(Constants.type_all, mPrefs.getIntValue(Constants.selectContactType, -1));
        assertNotNull(MyApplication.getInstance().config);
    }

    @Test
    public void appSwitchStoresAndBindsCallService() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent phoneState = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // The receiver exists only while the service runs.
        assertTrue(app.hasReceiverForIntent(phoneState));

        switchOf(R.id.sc_enable_app).performClick();
        assertFalse(mPrefs.getBooleanValue(Constants.isEnableApp, true));
        assertFalse(app.getUnboundServiceConnections().isEmpty());
        // No client is bound any more, so the system destroys the service.
        Host.service.destroy();
        assertFalse(app.hasReceiverForIntent(phoneState));

        // Counted before switching back on, so exactly one new binding shows the service was bound
        // again.
        int bound = app.getBoundServiceConnections().size();
        switchOf(R.id.sc_enable_app).performClick();
        assertTrue(mPrefs.getBooleanValue(Constants.isEnableApp, false));
        assertEquals(bound + 1, app.getBoundServiceConnections().size());
    }

    @Test
    public void deviceSwitchesAreStoredAndShownAgain() {
        switchOf(R.id.sc_enable_earphone).performClick();
        switchOf(R.id.sc_enable_blue_tooth).performClick();
        assertFalse(mPrefs.getBooleanValue(Constants.isEnableEarphone, true));
        assertFalse(mPrefs.getBooleanValue(Constants.isEnableBlueTooth, true));

        // The new activity can only show the switches off by reading the stored values.
        mController.recreate();
        assertFalse(switchOf(R.id.sc_enable_earphone).isChecked());
        assertFalse(switchOf(R.id.sc_enable_blue_tooth).isChecked());
        assertTrue(switchOf(R.id.sc_enable_app).isChecked());
    }

    @Test
    public void delayIsStoredAndShownAgain() {
        // Position 1 holds the 10 second entry; idling lets the selection listener store it.
        delay().setSelection(1);
        Host.idle();
        assertEquals(10, mPrefs.getIntValue(Constants.delay_time_set, 0));

        mController.recreate();
        Host.idle();
        // Restoring the selection after recreation must not overwrite the stored delay.
        assertEquals("10 seconds", delay().getSelectedItem());
        assertEquals(10, mPrefs.getIntValue(Constants.delay_time_set, 0));
    }

    @Test
    public void defaultsKeepTheUsersChoice() {
        mPrefs.putBooleanValue(Constants.isEnableApp, false);
        mPrefs.putIntValue(Constants.delay_time_set, 10);
        // Rerunning onCreate applies its defaults; stored keys keep their values, while the
        // untouched earphone key reads true.
        MyApplication.getInstance().onCreate();
        mPrefs = MyApplication.getInstance().getmPref();
        assertFalse(mPrefs.getBooleanValue(Constants.isEnableApp, true));
        assertEquals(10, mPrefs.getIntValue(Constants.delay_time_set, 0));
        assertTrue(mPrefs.getBooleanValue(Constants.isEnableEarphone, false));
    }

    private SwitchCompat switchOf(int id) {
        return (SwitchCompat) mController.get().findViewById(id);
    }

    private Spinner delay() {
        return (Spinner) mController.get().findViewById(R.id.sp_delay_time);
    }
}
