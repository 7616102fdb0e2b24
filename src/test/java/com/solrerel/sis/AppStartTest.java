/*
 * Robolectric tests of app start. The first test resolves the manifest's launcher intent and
 * drives HtmlActivity through setup. Through ShadowWebView it then inspects the page URL, the web
 * client and the JavaScript interface that the activity installed. It also checks the loading
 * dialog's content and that a back press is handed to the page's goBack(). The second test checks
 * that the generated data-binding mapper lists the base adapters' mapper first among its
 * dependencies.
 */
package com.solrerel.sis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;


import com.solrerel.sis.login.HtmlActivity;
import com.solrerel.sis.login.PageLoadClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import app.login.JsBridge;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The manifest's application and launcher start, and the main page is set up. */
    @Test
    public void appStartsOnTheMainPage() {
        NVestApp app = (NVestApp) RuntimeEnvironment.getApplication();
        // The intent comes from the manifest's launcher entry. It is null if no launcher activity
        // is declared, and then the next line throws NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HtmlActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs create, start, postCreate, resume and visible in order, which is why the
        // state checked below is RESUMED.
        ActivityController<HtmlActivity> controller = Robolectric.buildActivity(HtmlActivity.class, launch).setup();
        HtmlActivity activity = controller.get();
        assertEquals("RESUMED", activity.getLifecycle().getCurrentState().name());
        assertSame(app, activity.getApplication());

        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(webView);
        // ShadowWebView renders nothing, so this is the URL the activity asked to load, not a page
        // that actually loaded.
        assertEquals("file:///android_asset/metPremium/InputPlans.html", page.getLastLoadedUrl());
        assertTrue(page.getWebViewClient() instanceof PageLoadClient);
        assertTrue(page.getJavascriptInterface("LoginJsInterface") instanceof JsBridge);
        ViewGroup dialogContent = activity.getDialog().findViewById(android.R.id.content);
        // The dialog's content frame holds the view the dialog was given as its first child.
        assertTrue(dialogContent.getChildAt(0) instanceof ProgressBar);

        // The back press goes through the dispatcher, so a registered callback can take it before
        // the activity would finish. The next assertion expects that callback to forward it to the
        // page.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("javascript:goBack()", page.getLastEvaluatedJavascript());
    }

    /** The app's data-binding mapper hands on to the base adapters' mapper. */
    @Test
    public void dataBinderMapperHandsOnToBaseAdapters() {
        // The base class returns an empty list unless a mapper overrides collectDependencies, and
        // then get(0) throws. So the test also fails when no dependency is named.
        assertTrue(new DataBinderMapperImpl().collectDependencies().get(0)
                instanceof androidx.databinding.library.baseAdapters.DataBinderMapperImpl);
    }
}
