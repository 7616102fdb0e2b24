/*
 * Robolectric tests of SocialMediaActivity. With a "socialMediaUrl" extra, the URL is loaded and
 * the progress bar shows until the installed client reports the page finished; then the bar hides
 * and the WebView shows. Without the extra, a toast says the URL is invalid and nothing is loaded.
 */
package com.solrerel.sis.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The social-media screen. */
@RunWith(RobolectricTestRunner.class)
public class SocialMediaActivityTest {

    @Test
    public void loadsTheUrlAndShowsThePageWhenItFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialMediaActivity.class)
                .putExtra("socialMediaUrl", "http://127.0.0.1/social");
        SocialMediaActivity activity = Robolectric.buildActivity(SocialMediaActivity.class, intent).setup().get();
        ShadowWebView page = shadowOf(activity.getBinding().webView);
        assertEquals("http://127.0.0.1/social", page.getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.getBinding().progressBar.getVisibility());

        // ShadowWebView renders nothing, so the test calls onPageFinished by hand on the client
        // the activity installed.
        page.getWebViewClient().onPageFinished(activity.getBinding().webView, "http://127.0.0.1/social");
        assertEquals(View.GONE, activity.getBinding().progressBar.getVisibility());
        assertEquals(View.VISIBLE, activity.getBinding().webView.getVisibility());
    }

    @Test
    public void withoutAUrlShowsInvalidUrl() {
        // Built without an intent, so the socialMediaUrl extra is absent.
        SocialMediaActivity activity = Robolectric.buildActivity(SocialMediaActivity.class).setup().get();
        assertEquals("Invalid Url !", ShadowToast.getTextOfLatestToast());
        // A null last URL confirms that loadUrl was never called.
        assertEquals(null, shadowOf(activity.getBinding().webView).getLastLoadedUrl());
    }
}
