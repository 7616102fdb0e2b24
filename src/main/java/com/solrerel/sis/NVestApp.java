/*
 * Application class extending b_2. Its onCreate first runs the base class setup and then passes
 * the application to a_2.l. Companion holds nothing but its constructors.
 */
package com.solrerel.sis;

import kotlin.jvm.internal.DefaultConstructorMarker;

import R.a_2;
import R.b_2;

public final class NVestApp extends b_2 {
    public static final Companion Companion = new Companion(null);
    private static final String TAG = NVestApp.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        a_2.l(this);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
