/*
 * Publishes the running application object through a static field, set in onCreate and null before
 * that.
 */
package com.elvator.notepad;

import android.support.multidex.MultiDexApplication;

public class NPAppliction extends MultiDexApplication {
    public static NPAppliction INSTANCE;

    public static NPAppliction getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
    }
}
