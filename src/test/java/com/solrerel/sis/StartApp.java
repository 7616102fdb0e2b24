/*
 * Runs the app's start outside a test runner. main runs the start test through JUnitCore, prints
 * each failure's stack trace, and exits with 0 on success or 1 otherwise. start finds the launcher
 * class by name from the launch intent instead of naming it in code, builds and resumes it under
 * Robolectric, and prints the application class, the launcher's state, the loaded URL and the
 * bridge's class.
 */
package com.solrerel.sis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The README's start command (not a test): Robolectric, the app's host here, starts the application
 * and the launcher activity that the manifest names, as Android would, and this prints what the
 * main screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public static void main(String[] args) {
        // Running the class through JUnitCore keeps @RunWith in effect, so Robolectric's sandbox
        // and the app manifest are in place. Calling start() directly would have neither.
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // The exit code lets a shell command tell success from failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher is not an Activity, so
        // that mismatch surfaces on this line.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        // Expects the launcher's layout to hold a WebView under id webView; a launcher without one
        // fails here.
        ShadowWebView page = shadowOf((WebView) screen.findViewById(R.id.webView));
        System.out.println("application: " + app.getClass().getName());
        System.out.println("launcher:    " + launcher.getName() + " ("
                + ((AppCompatActivity) screen).getLifecycle().getCurrentState() + ")");
        System.out.println("page:        " + page.getLastLoadedUrl());
        // getJavascriptInterface returns null when nothing is registered under that name, and
        // getClass then throws NullPointerException.
        System.out.println("bridge:      LoginJsInterface -> "
                + page.getJavascriptInterface("LoginJsInterface").getClass().getName());
    }
}
