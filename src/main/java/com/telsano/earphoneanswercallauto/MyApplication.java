/*
 * Sets up, once per process start, the default Realm configuration and the shared Prefs, keeps a
 * static reference to itself for other classes, and seeds preference defaults.
 */
package com.telsano.earphoneanswercallauto;

import android.app.Application;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class MyApplication extends Application {
    public RealmConfiguration config;
    private Prefs mPref;
    private static MyApplication _instance;


    @Override
    public void onCreate() {
        super.onCreate();
        _instance = this;
        Realm.init(this);
        // When the stored schema no longer matches, the database file is deleted and recreated,
        // losing saved contacts instead of migrating them.
        config = new RealmConfiguration.Builder().name("default1.realm").deleteRealmIfMigrationNeeded().schemaVersion(8).build();
        Realm.setDefaultConfiguration(config);
        mPref = new Prefs();
        initDefaultValue();
    }

    public static synchronized MyApplication getInstance() {
        return _instance;
    }

    public Prefs getmPref() {
        return mPref;
    }


    /**
     * Writes only keys that are absent, so values the user changed survive restarts; on a first
     * run the app, earphone and Bluetooth switches start on, with a 5-second delay.
     */
    private void initDefaultValue() {
        if (!mPref.isContainKey(Constants.isEnableApp)) {
            mPref.putBooleanValue(Constants.isEnableApp, true);
        }
        if (!mPref.isContainKey(Constants.isEnableEarphone)) {
            mPref.putBooleanValue(Constants.isEnableEarphone, true);
        }
        if (!mPref.isContainKey(Constants.isEnableBlueTooth)) {
            mPref.putBooleanValue(Constants.isEnableBlueTooth, true);
        }
        if (!mPref.isContainKey(Constants.delay_time_set)) {
            mPref.putIntValue(Constants.delay_time_set, 5);
        }
        if (!mPref.isContainKey(Constants.selectContactType)) {
            mPref.putIntValue(Constants.selectContactType, Constants.type_all);
        }
    }
}
