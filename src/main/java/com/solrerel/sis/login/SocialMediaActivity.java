/*
 * Shows the page whose URL arrives in the socialMediaUrl extra, with JavaScript and DOM storage
 * on. When loading finishes, the progress bar is hidden and the WebView is shown. A missing or
 * empty URL gives a toast, and nothing is loaded. The binding is reached through getBinding, which
 * works only after onCreate has set it.
 */
package com.solrerel.sis.login;

import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import databinding.ActivitySocialMediaBinding;

public final class SocialMediaActivity extends AppCompatActivity {
    /**
     * The field is public, but getBinding is the access path that throws if onCreate has not set
     * it yet.
     */
    public ActivitySocialMediaBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setBinding(ActivitySocialMediaBinding.inflate(this.getLayoutInflater()));
        this.setContentView(this.getBinding().getRoot());
        String socialMediaUrl = this.getIntent().getStringExtra("socialMediaUrl");
        // TextUtils.isEmpty is true for both null and an empty string.
        if(!TextUtils.isEmpty(socialMediaUrl)) {
            this.loadSocialMediaPage(socialMediaUrl);
        } else {
            Toast.makeText(this, "Invalid Url !", Toast.LENGTH_LONG).show();
        }

    }

    private void loadSocialMediaPage(final String url) {
        this.getBinding().webView.getSettings().setDomStorageEnabled(true);
        this.getBinding().webView.getSettings().setJavaScriptEnabled(true);
        this.getBinding().webView.clearCache(true);
        WebView.setWebContentsDebuggingEnabled(false);
        // An anonymous client is used only for its finish hook, and it swaps visibility once the
        // page has loaded.
        WebViewClient client = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                super.onPageFinished(view, pageUrl);
                SocialMediaActivity.this.getBinding().progressBar.setVisibility(View.GONE);
                SocialMediaActivity.this.getBinding().webView.setVisibility(View.VISIBLE);
            }
        };
        this.getBinding().webView.setWebViewClient(client);
        this.getBinding().webView.loadUrl(url);
    }

    public final ActivitySocialMediaBinding getBinding() {
        // Throws an UninitializedPropertyAccessException instead of returning null, so callers
        // never see a null binding.
        if(this.binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }

        return this.binding;
    }

    public final void setBinding(ActivitySocialMediaBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "<set-?>");
        this.binding = binding;
    }
}
