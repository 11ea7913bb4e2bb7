package com.telsano.earphoneanswercallauto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;

/** The host's part of a run under Robolectric: the phone's contacts, the bound service and the launcher. */
class Host {
    static ServiceController<CallDetectService> service;

    /** Gives the phone's contacts, as name and number pairs, through a contacts provider. */
    static void contacts(final String... namesAndNumbers) {
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
                for (int i = 0; i < namesAndNumbers.length; i += 2) {
                    cursor.addRow(new Object[]{namesAndNumbers[i], namesAndNumbers[i + 1]});
                }
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] selectionArgs) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
                return 0;
            }
        });
    }

    /**
     * Starts the manifest's launcher activity, as the phone's launcher does. CallDetectService is
     * created first and its binder handed to bindService, which Robolectric does not do itself.
     */
    static ActivityController<MainActivity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(CallDetectService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CallDetectService.class), service.get().onBind(null));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(main, 0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<MainActivity> launcher = (Class<MainActivity>) Class.forName(name);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(launcher, main).setup();
        idle();
        return controller;
    }

    /** Waits for the background contact import to show n rows. */
    static RecyclerView awaitContacts(MainActivity activity, int n) throws InterruptedException {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_contacts);
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() < n; i++) {
            Thread.sleep(10);
        }
        idle();
        return list;
    }

    /** Runs the main thread's work, the next frame's layout included. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
