/*
 * Screen for choosing which callers may be auto-answered and for buying the feature that unlocks
 * that choice. onCreateView opens a Realm, lists the stored contacts sorted by name, and starts a
 * background import of the device's phone contacts into Realm. The radio group saves the selected
 * list type to Prefs, which CallReceiver reads on each call, and the buttons stay disabled until
 * Prefs records a purchase. Billing is set up in onStart, and the stored purchase state is queried
 * only when Prefs has none. Every accepted purchase goes through updatePurchased, which saves the
 * flag and enables the list controls.
 */
package com.telsano.earphoneanswercallauto;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.internal.zzs;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import util.IabHelper;
import util.IabResult;
import util.Inventory;
import util.Purchase;

public class ContactFragment extends Fragment {
    private View rootView;
    private Context mContext;
    private Realm mRealm;
    private RadioGroup rgSelectContact;
    private RecyclerView rvContact;
    private Prefs mPrefs;
    private RadioButton rdAllContact;
    private RadioButton rdContact;
    private RadioButton rdUnknown;
    private Button btnBuy;
    private LinearLayout lnPurchase;
    private boolean isPurchase;

    /**
     * The helper is created in onStart, then disposed and set to null in onDestroy.
     */
    private IabHelper mHelper;
    private String base64EncodedPublicKey;
    private static String myproduct_id;
    private static int REQUEST_CODE = 10001;
    /**
     * This string is sent with each purchase and compared when the purchase returns. A purchase
     * whose payload differs is not accepted as the full version.
     */
    private static final String DEVELOPER_PAYLOAD = "mypurchasetoken";
    private ContactRecycleViewAdapter mAdapter;
    private final int CODE_GET_CONTACT = 1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onDestroy() {
        // The billing helper is disposed before the fragment is torn down. The Realm opened in
        // onCreateView, which backs mResults and the adapter, is closed last.
        disposeBillingHelper();
        super.onDestroy();
        mRealm.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contact, container, false);

        mPrefs = MyApplication.getInstance().getmPref();
        mRealm = Realm.getDefaultInstance();
        initView();
        initData();

        // This query is asynchronous, so the results start empty and fill in later. On this looper
        // thread the live results also update as the import thread commits rows.
        mResults = mRealm.where(Contact.class).findAllSortedAsync("name");

        mAdapter = new ContactRecycleViewAdapter(mContext, mRealm, mResults);
        // The adapter gets the saved list type before it is attached, the same value initData used
        // to check a radio button.
        mAdapter.setSelectPostion(mPrefs.getIntValue(Constants.selectContactType, Constants.type_all));
        rvContact.setAdapter(mAdapter);
        rvContact.setHasFixedSize(true);
        rvContact.setLayoutManager(new LinearLayoutManager(mContext));

        //get contact from mobile and add to realm
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs off the main thread because reading the contacts provider and writing
                // Realm can be slow. It opens and closes its own Realm because Realm instances are
                // bound to the thread that opened them.
                ArrayList<Contact> contactList = getContact();
                Realm realm = Realm.getDefaultInstance();

                RealmQuery<Contact> query = realm.where(Contact.class);
                long contactCount = query.count();

                // The import runs only when the provider has more rows than Realm holds. For
                // example, 120 phone rows against 100 stored contacts imports each missing number,
                // while 100 against 100 skips the loop entirely. A number repeated in the provider
                // is found after its first insert, so it is added once.
                if (contactList.size() > contactCount) {
                    for (Contact aContact : contactList) {
                            Contact contactExist = realm.where(Contact.class).equalTo("phoneNumber", aContact.getPhoneNumber()).findFirst();
                            if (contactExist == null) {
                                // Each missing contact is written in its own transaction.
                                addDataToRealm(realm, aContact);
                            }
                    }
                }
                realm.close();
            }
        }).start();

        return rootView;
    }

    private void initView() {
        // The purchase flag is cached here for the buy button's click check.
        isPurchase = mPrefs.getBooleanValue(Constants.isPurchase, false);
        btnBuy = (Button) rootView.findViewById(R.id.btn_buy);
        lnPurchase = (LinearLayout) rootView.findViewById(R.id.ln_purchase);
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPurchase) {
                    Toast.makeText(mContext, "You have already purchase", Toast.LENGTH_LONG).show();
                } else {
                    // flagEndAsync clears any async operation the helper still marks as running,
                    // so that launchPurchaseFlow does not refuse to start.
                    if (mHelper != null) mHelper.flagEndAsync();
                    mHelper.launchPurchaseFlow(getActivity(), Constants.item, REQUEST_CODE, mPurchaseFinishedListener, DEVELOPER_PAYLOAD);
                }
            }
        });
        rgSelectContact = (RadioGroup) rootView.findViewById(R.id.rg_select_contact);
        rvContact = (RecyclerView) rootView.findViewById(R.id.rv_contacts);

        rdAllContact = (RadioButton) rootView.findViewById(R.id.rd_all_contacts);
        rdContact = (RadioButton) rootView.findViewById(R.id.rd_contacts);
        rdUnknown = (RadioButton) rootView.findViewById(R.id.rd_unknown);

        // The listener is attached before initData checks the saved button, so that programmatic
        // check writes the same type back. At that point mAdapter is still null, so only Prefs is
        // touched.
        rgSelectContact.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rd_all_contacts) {
                    Log.e("TAG", "Select 0");
                    updateSelectType(Constants.type_all);
                } else if (checkedId == R.id.rd_contacts) {
                    Log.e("TAG", "Select 1");
                    updateSelectType(Constants.type_contact);
                } else {
                    Log.e("TAG", "Select 2");
                    updateSelectType(Constants.type_unknown);
                }
            }
        });

        // Without a purchase, the purchase panel is shown and all three buttons are disabled, so
        // the stored type cannot be changed from this screen.
        if (!isPurchase) {
            lnPurchase.setVisibility(View.VISIBLE);
            rdAllContact.setEnabled(false);
            rdContact.setEnabled(false);
            rdUnknown.setEnabled(false);
        } else {
            rdAllContact.setEnabled(true);
            rdContact.setEnabled(true);
            rdUnknown.setEnabled(true);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        initInApp();
    }

    private void initInApp() {
        base64EncodedPublicKey = mContext.getString(R.string.base64EncodedPublicKey);
        mHelper = new IabHelper(mContext, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);
        // startSetup is asynchronous. The inventory query waits for its callback and runs only
        // when setup succeeds and Prefs holds no purchase answer yet, so once a true or false is
        // stored the query is not repeated.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d("TAG", "In-app Billing setup failed: " + result);
                } else {
                    Log.d("TAG", "In-app Billing is set up OK");
                    if (!mPrefs.isContainKey(Constants.isPurchase)) {
                        checkPurchase();
                    }
                }
            }
        });
    }

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("PAY", "Query inventory finished.");
            // Nothing is recorded if the helper was disposed in the meantime or no inventory came
            // back, which leaves Prefs without the key so the next setup queries again.
            if (mHelper == null || inventory == null) return;

            // Do we have the premium upgrade?
            Purchase purchase = inventory.getPurchase(Constants.item);
            // The full version needs both an owned item and a matching developer payload; if
            // either is missing, false is stored.
            Boolean isFullVersion = (purchase != null && verifyDeveloperPayload(purchase));
            Log.d(zzs.TAG, "User is " + (isFullVersion ? "PREMIUM" : "NOT PREMIUM"));
            Log.e("PAY", "Purchase = " + purchase);
            if (isFullVersion) {
                mPrefs.putBooleanValue(Constants.isPurchase, true);
                updatePurchased();
            } else {
                mPrefs.putBooleanValue(Constants.isPurchase, false);
            }
        }

    };

    private void checkPurchase() {
        List<String> skus = new ArrayList<>();
        skus.add(Constants.item);
        mHelper.queryInventoryAsync(true, skus, mGotInventoryListener);
    }

    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

        return DEVELOPER_PAYLOAD.equals(payload);
    }

    private void updatePurchased() {
        lnPurchase.setVisibility(View.GONE);
        mPrefs.putBooleanValue(Constants.isPurchase, true);
        rdAllContact.setEnabled(true);
        rdContact.setEnabled(true);
        rdUnknown.setEnabled(true);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String purchaseData;
        // The returned purchase data is checked directly here. Request 10001 equals REQUEST_CODE,
        // and a cancelled result or a missing data intent is ignored.
        if (requestCode == 10001 && data != null) {
            purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            if (resultCode == Activity.RESULT_OK) {

                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    String payload = jo.optString("developerPayload");
                    // The purchase counts only when its productId is Constants.item and its
                    // developerPayload equals DEVELOPER_PAYLOAD.
                    if (Constants.item.equals(sku) && DEVELOPER_PAYLOAD.equals(payload)) {
                        updatePurchased();
                        alert("Successfully Purchased");
                    } else {
                        alertError("Failed to verify purchase data.");
                    }

                } catch (JSONException e) {
                    // Malformed purchase data ends in the parse-error alert, and nothing is saved.
                    alertError("Failed to parse purchase data.");
                    e.printStackTrace();
                }

            }
        }
    }

    // Callback when purchases is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // A failure with response 7 is handled like a success and unlocks the feature; any
            // other failure only shows the message. On success, only a purchase of Constants.item
            // unlocks it.
            if (result.isFailure()) {
                if (result.getResponse() == 7) {
                    updatePurchased();
                    alert("Already Purchased");
                    Log.e("PAY", "Purchase = " + purchase + " response =");
                } else {
                    alertError("Error while purchase\n" + result.getMessage());
                }
            } else if (purchase.getSku().equals(Constants.item)) {
                Log.e("PAY", "Purchase = " + purchase);
                updatePurchased();
                alert("Successfully Purchased");
            }

        }
    };


    /**
     * Any exception from dispose is swallowed, and mHelper is set to null either way, so the
     * inventory listener's null check ignores callbacks that arrive later.
     */
    private void disposeBillingHelper() {
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (Exception e) {
                try {
                    throw new Exception("Some error");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        mHelper = null;
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(mContext);
        bld.setTitle("In App Purchase");
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        // Unlike alertError, the success dialog cannot be dismissed with back; only OK closes it.
        bld.setCancelable(false);
        bld.create().show();
    }

    void alertError(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(mContext);
        bld.setTitle("In App Purchase");
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    private void updateSelectType(int type) {
        // The type is saved to Prefs first, so CallReceiver sees it on the next call even while no
        // adapter exists yet.
        mPrefs.putIntValue(Constants.selectContactType, type);
        if (mAdapter != null) {
            mAdapter.setSelectPostion(type);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps the saved type to a radio button. Any value other than type_all or type_contact checks
     * the unknown button, matching CallReceiver's else branch.
     */
    private void initData() {
        int type = mPrefs.getIntValue(Constants.selectContactType, Constants.type_all);
        if (type == Constants.type_all) {
            rdAllContact.setChecked(true);
        } else if (type == Constants.type_contact) {
            rdContact.setChecked(true);
        } else {
            rdUnknown.setChecked(true);
        }
    }

    RealmResults<Contact> mResults;

    private void addDataToRealm(Realm realm, final Contact model) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // insertOrUpdate is keyed on phoneNumber, so writing a number that already exists
                // overwrites its row and resets its name and flags to the model's values.
                realm.insertOrUpdate(model);
            }
        });

    }

    protected final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CODE_GET_CONTACT && mResults != null) {
            }
        }
    };

    /**
     * Reads every phone row from the contacts provider and builds one Contact per number, so a
     * person with two numbers yields two entries. A null cursor returns an empty list.
     */
    private ArrayList<Contact> getContact() {
        ArrayList<Contact> contacts = new ArrayList<>();

        Cursor phones = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);

        if (phones != null) {
            while (phones.moveToNext()) {
                String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                Contact objContact = new Contact(name, phoneNumber);
                contacts.add(objContact);
                Log.e("TAG", "Add new contact name = " + name + "contact phone = " + phoneNumber);
            }
            phones.close();
        }
        return contacts;
    }

}
