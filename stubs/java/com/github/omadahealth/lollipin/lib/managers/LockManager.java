// Stand-in for LolliPin's LockManager (com.github.omadahealth.lollipin, not served by the registry):
// written from the app's calls; holds the one AppLock that stores the passcode.
package com.github.omadahealth.lollipin.lib.managers;

import android.content.Context;

/**
 * Process-wide holder of the app's passcode lock. enableAppLock (given the app's PIN screen) sets
 * up the lock's storage; getAppLock gives the lock afterwards. Showing the PIN screen when the app
 * returns to the foreground is left to the app.
 */
public class LockManager<T extends AppLockActivity> {

    private static LockManager<? extends AppLockActivity> instance;

    private AppLock appLock;

    @SuppressWarnings("unchecked")
    public static <T extends AppLockActivity> LockManager<T> getInstance() {
        if (instance == null) {
            instance = new LockManager<T>();
        }
        return (LockManager<T>) instance;
    }

    public void enableAppLock(Context context, Class<T> activityClass) {
        appLock = new AppLock(context.getApplicationContext());
    }

    public AppLock getAppLock() {
        return appLock;
    }
}
