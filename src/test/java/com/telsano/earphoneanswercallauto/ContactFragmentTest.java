/*
 * Robolectric tests of the contacts screen and its purchase. Each test registers three phone
 * contacts, launches the app and waits until the background import lists all three. The tests read
 * rows from the RecyclerView, press buy with IabHelper's test purchases on or off, and check the
 * Realm Contact flags and stored preferences that the screen writes. Test purchases are switched
 * off after each test, so a test that does not enable them gets the billing error.
 */
package com.telsano.earphoneanswercallauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import util.IabHelper;

@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {
    private Prefs mPrefs;
    private MainActivity mActivity;

    @Before
    public void start() throws Exception {
        // Given out of name order, so the sorted list must show Alice, Bruno, Chen.
        Host.contacts("Bruno", "222", "Alice", "111", "Chen", "333");
        open();
    }

    @After
    public void unpaid() {
        IabHelper.setTestPurchasesAllowed(false);
    }

    private void open() throws Exception {
        mActivity = Host.launch().get();
        mPrefs = MyApplication.getInstance().getmPref();
        Host.awaitContacts(mActivity, 3);
    }

    @Test
    public void phoneContactsAreListedByNameOnce() throws Exception {
        assertEquals(3, ((RecyclerView) view(R.id.rv_contacts)).getAdapter().getItemCount());
        assertEquals("Alice", text(row(0), R.id.tv_name));
        assertEquals("111", text(row(0), R.id.tv_phone_number));
        assertEquals("Chen", text(row(2), R.id.tv_name));
        // Once the import is done, only the screen's own Realm instance stays open.
        RealmConfiguration config = MyApplication.getInstance().config;
        // The count is polled for up to 200 × 10 ms = 2 seconds, because the import closes its
        // instances on another thread.
        for (int i = 0; i < 200 && Realm.getGlobalInstanceCount(config) > 1; i++) {
            Thread.sleep(10);
        }
        assertEquals(1, Realm.getGlobalInstanceCount(config));

        // Relaunching with a fourth contact must add only Aaron: 4 stored rows rather than 3 + 4 =
        // 7, with Aaron sorted to row 0.
        Host.contacts("Bruno", "222", "Alice", "111", "Chen", "333", "Aaron", "444");
        mActivity = Host.launch().get();
        Host.awaitContacts(mActivity, 4);
        assertEquals(4, Realm.getDefaultInstance().where(Contact.class).count());
        assertEquals("Aaron", text(row(0), R.id.tv_name));
    }

    @Test
    public void buyingUnpaidShowsTheErrorAndStaysLocked() {
        // Test purchases are off here, so the click reaches the unavailable-billing error.
        view(R.id.btn_buy).performClick();
        assertEquals("Error while purchase\nBilling service unavailable on device.", dialogMessage());
        assertFalse(view(R.id.rd_contacts).isEnabled());
        assertFalse(scIsApply(0).isEnabled());
        assertFalse(mPrefs.getBooleanValue(Constants.isPurchase, false));
    }

    @Test
    public void purchaseUnlocksCallerRuleAndContactSwitches() {
        IabHelper.setTestPurchasesAllowed(true);
        view(R.id.btn_buy).performClick();
        // Runs the main thread's pending work so the purchase is handled before the dialog is
        // read.
        Host.idle();
        assertEquals("Successfully Purchased", dialogMessage());
        assertEquals(View.GONE, view(R.id.ln_purchase).getVisibility());
        assertTrue(mPrefs.getBooleanValue(Constants.isPurchase, false));

        // The switch writes the first ("all") flag of Alice only.
        tap(scIsApply(0));
        assertFalse(contact("111").getFirstValue());
        assertTrue(contact("222").getFirstValue());

        // The "contacts" group shows and writes the second flag.
        contact("333").setSecondValue(false);
        // Choosing the group stores type_contact; Chen's second flag was cleared beforehand, so
        // his row at position 2 shows unchecked.
        view(R.id.rd_contacts).performClick();
        Host.idle();
        assertEquals(Constants.type_contact, mPrefs.getIntValue(Constants.selectContactType, -1));
        assertTrue(scIsApply(0).isChecked());
        assertFalse(scIsApply(2).isChecked());
        tap(scIsApply(1));
        assertFalse(contact("222").getSecondValue());
        assertTrue(contact("222").getFirstValue());
    }

    @Test
    public void storedGroupIsShownAndWrittenAfterRestart() throws Exception {
        // Stored before the relaunch, so the screen must read them at start: Alice's cleared third
        // flag shows as an unchecked switch.
        mPrefs.putBooleanValue(Constants.isPurchase, true);
        mPrefs.putIntValue(Constants.selectContactType, Constants.type_unknown);
        contact("111").setThirdValue(false);
        open();
        assertFalse(scIsApply(0).isChecked());
        tap(scIsApply(1));
        assertFalse(contact("222").getThirdValue());
        assertTrue(contact("222").getFirstValue());

        // With the purchase stored, the buy button answers with a toast.
        view(R.id.btn_buy).performClick();
        assertEquals("You have already purchase", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownedPurchaseIsRestoredAndResultsAreChecked() throws Exception {
        IabHelper.setTestPurchasesAllowed(true);
        view(R.id.btn_buy).performClick();
        // The app's data is cleared; the check at start finds the owned item.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.appStaticName, 0)
                .edit().remove(Constants.isPurchase).commit();
        open();
        assertTrue(view(R.id.rd_contacts).isEnabled());
        assertTrue(mPrefs.getBooleanValue(Constants.isPurchase, false));

        // The flag is cleared but the item is still owned: the screen starts locked, and a buy
        // click reports Already Purchased and unlocks it.
        mPrefs.putBooleanValue(Constants.isPurchase, false);
        open();
        assertFalse(view(R.id.rd_contacts).isEnabled());
        view(R.id.btn_buy).performClick();
        assertEquals("Already Purchased", dialogMessage());
        assertTrue(view(R.id.rd_contacts).isEnabled());

        mPrefs.putBooleanValue(Constants.isPurchase, false);
        open();
        // A wrong product id fails verification and text that is not JSON fails parsing, and both
        // leave the group locked; the app's own item then unlocks it.
        purchaseResult("{\"productId\":\"other\",\"developerPayload\":\"mypurchasetoken\"}");
        assertEquals("Failed to verify purchase data.", dialogMessage());
        purchaseResult("not json");
        assertEquals("Failed to parse purchase data.", dialogMessage());
        assertFalse(view(R.id.rd_contacts).isEnabled());
        purchaseResult("{\"productId\":\"" + Constants.item + "\",\"developerPayload\":\"mypurchasetoken\"}");
        assertEquals("Successfully Purchased", dialogMessage());
        assertTrue(view(R.id.rd_contacts).isEnabled());
    }

    private void purchaseResult(String json) {
        // Delivers a result the way the billing flow would, with request code 10001 and the
        // purchase JSON under INAPP_PURCHASE_DATA.
        mActivity.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", json));
    }

    private Contact contact(String number) {
        // Gives the first stored contact with that number, or null when none matches.
        return Realm.getDefaultInstance().where(Contact.class).equalTo("phoneNumber", number).findFirst();
    }

    /** A user's tap: the view is pressed while it is clicked. */
    private static void tap(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    private View view(int id) {
        return mActivity.findViewById(id);
    }

    private View row(int position) {
        RecyclerView list = (RecyclerView) view(R.id.rv_contacts);
        // The position must be laid out, since findViewHolderForAdapterPosition returns null
        // otherwise.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private SwitchCompat scIsApply(int position) {
        return (SwitchCompat) row(position).findViewById(R.id.sc_is_apply);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        // Only the most recent dialog is read, so each check sees the last message shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
