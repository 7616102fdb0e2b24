/*
 * Robolectric tests of what HtmlActivity does with each JsBridge call. Each test starts the
 * activity fresh and takes the bridge the page registered as LoginJsInterface. It then calls one
 * bridge method and idles the main looper, because the bridge delivers values with postValue.
 * Where the activity reads localStorage, answerStorage plays the page: it checks the script
 * evaluated last and feeds that script's callback a JSON value, so answers must come in the order
 * the activity asks. The PDF test installs PrintingWebView so a plan PDF is actually written, and
 * its failing flag turns the write into a failure.
 */
package com.solrerel.sis.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.webkit.WebView;

import com.solrerel.sis.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.login.JsBridge;
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

/** The jobs that the main page starts through its bridge. */
@RunWith(RobolectricTestRunner.class)
public class HtmlActivityTest {
    private HtmlActivity activity;
    private ShadowWebView page;
    private JsBridge bridge;

    /**
     * Plays the renderer's part for PdfDownloader's off-screen page: the page finishes loading and
     * its print adapter writes a PDF.
     */
    @Implements(WebView.class)
    public static class PrintingWebView extends ShadowWebView {
        /**
         * Static, so the test can switch it without reaching the shadow instance. It is reset in a
         * finally block so later writes succeed again.
         */
        static boolean failing;
        @RealObject
        private WebView webView;

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // Calling super keeps ShadowWebView's record of the load. onPageFinished is then
            // called on the same thread, so the whole PDF chain runs before loadDataWithBaseURL
            // returns and no looper idling is needed for it.
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            getWebViewClient().onPageFinished(webView, baseUrl);
        }

        @Implementation
        protected PrintDocumentAdapter createPrintDocumentAdapter(String name) {
            // A minimal adapter. Layout finishes at once with a document info named after the
            // file. Write either reports "disk full" while failing is set, or writes the 15-byte
            // text below and reports success.
            return new PrintDocumentAdapter() {
                @Override
                public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                        CancellationSignal signal, LayoutResultCallback callback, Bundle extras) {
                    callback.onLayoutFinished(new PrintDocumentInfo.Builder(name).build(), true);
                }

                @Override
                public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal signal, WriteResultCallback callback) {
                    if (failing) {
                        callback.onWriteFailed("disk full");
                        return;
                    }
                    try {
                        // Writes straight to the descriptor PdfDownloader opened. That code closes
                        // it in the callback invoked next.
                        new FileOutputStream(destination.getFileDescriptor()).write("%PDF-1.4\n%%EOF\n".getBytes());
                        callback.onWriteFinished(pages);
                    } catch (IOException e) {
                        callback.onWriteFailed(e.toString());
                    }
                }
            };
        }
    }

    @Before
    public void startMainScreen() {
        // Built without an intent, so the activity starts as it would from the launcher, with no
        // extras.
        activity = Robolectric.buildActivity(HtmlActivity.class).setup().get();
        page = shadowOf((WebView) activity.findViewById(R.id.webView));
        bridge = (JsBridge) page.getJavascriptInterface("LoginJsInterface");
    }

    private void grantNotifications() {
        // Granting POST_NOTIFICATIONS first lets the activity go straight to the job. The
        // permission request path is covered in deniedNotificationsLeadToTheAppSettingsDialog.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    private void idle() {
        // Runs the main-thread tasks that are due, which includes delivering posted LiveData
        // values to observers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the page's localStorage read that the app asked last, as the page's JavaScript would. */
    private void answerStorage(String key, String json) {
        // The script text is matched exactly, so a change in the key or its quoting on the
        // activity side fails here. Only the most recently evaluated script can be answered.
        assertEquals("localStorage.getItem(\"" + key + "\")", page.getLastEvaluatedJavascript());
        // Values are JSON, as evaluateJavascript returns them: "\"Ann\"" is the string Ann.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue(json);
    }

    /** The page hands over a plan, and answers the agent and product names that the app reads. */
    private void requestPlanPdf() {
        bridge.downloadPdf("<h1>Plan</h1>");
        idle();
        // Agent name first, product name second, matching the order in which the activity reads
        // them.
        answerStorage("popupAgentName", "\"Ann\"");
        answerStorage("ProductName", "\"Gold\"");
    }

    @Test
    public void loadingShowsAndHidesTheDialog() {
        bridge.showLoading(true);
        idle();
        assertTrue(activity.getDialog().isShowing());
        bridge.showLoading(false);
        idle();
        assertFalse(activity.getDialog().isShowing());
    }

    @Test
    @Config(shadows = PrintingWebView.class)
    public void planHtmlBecomesAPdfThatTheViewerOpens() {
        grantNotifications();
        requestPlanPdf();

        // getNextStartedActivity removes the intent it returns, so the null check after the
        // failing run sees only what that run started.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), viewer.getComponent().getClassName());
        File pdf = new File(viewer.getStringExtra("url"));
        assertTrue(pdf.length() > 0);
        assertEquals(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), pdf.getParentFile());
        // The name is agent, product, then 8 digits and 6 digits joined by underscores. The digits
        // are not pinned to any clock value here.
        assertTrue(pdf.getName().matches("Ann_Gold_\\d{8}_\\d{6}\\.pdf"));

        // The second request gets the same storage answers, but the write fails, so the expected
        // outcome is a toast and no viewer.
        PrintingWebView.failing = true;
        try {
            requestPlanPdf();
        } finally {
            PrintingWebView.failing = false;
        }
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void brochureOpensTheViewerWithItsUrlAndProductName() {
        grantNotifications();
        bridge.openBrochure("http://127.0.0.1/brochure.pdf");
        idle();
        // A brochure reads only ProductName, so one answer completes the request.
        answerStorage("ProductName", "\"Gold\"");

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("http://127.0.0.1/brochure.pdf", viewer.getStringExtra("url"));
        // The JSON quotes are removed: "\"Gold\"" arrives as Gold.
        assertEquals("Gold", viewer.getStringExtra("prodName"));

        // An empty URL must give a toast and start nothing.
        bridge.openBrochure("");
        idle();
        assertEquals("No url found", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deniedNotificationsLeadToTheAppSettingsDialog() {
        ShadowActivity screen = shadowOf(activity);
        // Both bridge calls that need notifications are tried in turn on the same activity.
        // POST_NOTIFICATIONS is not granted, so each one asks for it.
        Runnable[] requests = {() -> bridge.downloadPdf("<h1>Plan</h1>"), () -> bridge.openBrochure("http://127.0.0.1/b.pdf")};
        for (Runnable request : requests) {
            request.run();
            idle();
            ShadowActivity.PermissionsRequest asked = screen.getLastRequestedPermission();
            assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);
            // Feeds the denial back as the system would, since Robolectric shows no permission
            // dialog of its own.
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED});
            idle();
            // After a denial, the activity opens the permissions library's app-settings dialog,
            // which runs in its own holder activity.
            assertEquals(AppSettingsDialogHolderActivity.class.getName(),
                    screen.getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void socialUrlOpensTheSocialMediaScreen() {
        bridge.openSocialMedia("http://127.0.0.1/social");
        idle();
        Intent social = shadowOf(activity).getNextStartedActivity();
        assertEquals(SocialMediaActivity.class.getName(), social.getComponent().getClassName());
        assertEquals("http://127.0.0.1/social", social.getStringExtra("socialMediaUrl"));
    }

    @Test
    public void updateOpensTheStoreListingAndFinishes() {
        bridge.updateApp();
        idle();
        // The store listing is opened through a market URI carrying the app's package id, checked
        // through the intent's data.
        assertEquals("market://details?id=com.solrerel.sis",
                shadowOf(activity).getNextStartedActivity().getData().toString());
        // isFinishing becomes true once finish() has been called, even though the activity is not
        // yet destroyed.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeFinishesTheScreen() {
        bridge.closeApp();
        idle();
        assertTrue(activity.isFinishing());
    }
}
