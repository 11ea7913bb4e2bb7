/*
 * Settings screen that mirrors three on/off options and an answer delay to Prefs and keeps a
 * binding to CallDetectService. onCreateView loads Prefs, then initView attaches listeners before
 * initData restores the stored state, so restoring each switch fires its listener and writes the
 * same value back. Restoring the enable switch this way also binds the service. isBound turns true
 * only when the connection callback arrives, and is cleared on unbind, either when the enable
 * switch is turned off or in onDestroy.
 */
package com.telsano.earphoneanswercallauto;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;

public class SettingFragment extends Fragment {
    private View rootView;
    private SwitchCompat scEnable;
    private SwitchCompat scEnableEarphone;
    private SwitchCompat scEnableBluetooth;
    private Spinner spDelayTime;
    private Context mContext;
    private Prefs mPref;
    CallDetectService myService;
    /**
     * Set only by the connection callbacks and the unbind paths; it stays false between
     * bindService and onServiceConnected.
     */
    boolean isBound = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        mPref = MyApplication.getInstance().getmPref();
        initView();
        initData();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intent = new Intent(mContext, CallDetectService.class);
        // Binds regardless of the stored enable flag; the only unbinds are in the enable switch
        // listener and in onDestroy.
        mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }


    private void initView() {
        scEnable = (SwitchCompat) rootView.findViewById(R.id.sc_enable_app);
        scEnableEarphone = (SwitchCompat) rootView.findViewById(R.id.sc_enable_earphone);
        scEnableBluetooth = (SwitchCompat) rootView.findViewById(R.id.sc_enable_blue_tooth);
        spDelayTime = (Spinner) rootView.findViewById(R.id.sp_delay_time);
        spDelayTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // Position 0 stores 5 seconds and any other position stores 10; this can also fire
                // for the selection made in initData.
                if (pos == 0) {
                    mPref.putIntValue(Constants.delay_time_set, 5);
                } else {
                    mPref.putIntValue(Constants.delay_time_set, 10);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        scEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The preference is saved before binding, so it reflects the switch even if
                // binding has not completed.
                mPref.putBooleanValue(Constants.isEnableApp, b);

                if (b) {
                    if (!isBound) {
                        Intent intent = new Intent(mContext, CallDetectService.class);
                        mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
                    }
                } else {
                    if (isBound) {
                        // isBound is cleared here because onServiceDisconnected is only called
                        // when the connection is lost unexpectedly, not after unbindService.
                        mContext.unbindService(mServiceConnection);
                        isBound = false;
                    }
                }
            }
        });
        scEnableEarphone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mPref.putBooleanValue(Constants.isEnableEarphone, b);
            }
        });
        scEnableBluetooth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mPref.putBooleanValue(Constants.isEnableBlueTooth, b);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mServiceConnection is set at construction and not reassigned, so isBound decides whether
        // to unbind.
        if (isBound && mServiceConnection != null) {
            mContext.unbindService(mServiceConnection);
            isBound = false;
        }
    }

    private void initData() {
        // A stored false leaves the switch as inflated from the layout; setting true triggers the
        // listeners attached in initView.
        if (mPref.getBooleanValue(Constants.isEnableApp, false)) {
            scEnable.setChecked(true);
        }
        if (mPref.getBooleanValue(Constants.isEnableEarphone, false)) {
            scEnableEarphone.setChecked(true);
        }
        if (mPref.getBooleanValue(Constants.isEnableBlueTooth, false)) {
            scEnableBluetooth.setChecked(true);
        }
        String[] items = new String[]{"5 seconds", "10 seconds"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_dropdown_item, items);
        spDelayTime.setAdapter(adapter);
        // Any stored value other than 5 selects the 10-second entry.
        int delayTime = mPref.getIntValue(Constants.delay_time_set, 5);
        if (delayTime == 5) {
            spDelayTime.setSelection(0);
        } else {
            spDelayTime.setSelection(1);
        }

    }

    /**
     * The same object is used for every bind and unbind call, so each unbindService matches a
     * binding made with it.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast requires the binder to be the service's local binder, so the service must
            // run in the same process.
            CallDetectService.MyLocalBinder binder = (CallDetectService.MyLocalBinder) service;
            myService = binder.getService();
            isBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            isBound = false;
        }
    };
}
