/*
 * Binds activity_social_media in the same way: one detached inflation, then the WebView and
 * ProgressBar are looked up by id under the FrameLayout root and kept in final fields. Each lookup
 * therefore happens once, not on every access.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.viewbinding.ViewBinding;

import com.solrerel.sis.R;

/** View binding of layout activity_social_media. */
public final class ActivitySocialMediaBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final WebView webView;
    public final ProgressBar progressBar;

    private ActivitySocialMediaBinding(FrameLayout rootView, WebView webView, ProgressBar progressBar) {
        this.rootView = rootView;
        this.webView = webView;
        this.progressBar = progressBar;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivitySocialMediaBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_social_media, null, false);
        // findViewById is generic, so each result is cast to the parameter type at this call. A
        // view of the wrong class under one of these ids throws ClassCastException here.
        return new ActivitySocialMediaBinding((FrameLayout) root, root.findViewById(R.id.webView),
                root.findViewById(R.id.progressBar));
    }
}
