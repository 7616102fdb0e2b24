/*
 * Gives typed access to the activity_html layout. inflate builds the view tree with no parent, and
 * the binding keeps the FrameLayout root and the WebView found under id webView. Callers attach
 * getRoot() themselves, because inflation does not attach it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.solrerel.sis.R;

/** View binding of layout activity_html. */
public final class ActivityHtmlBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final WebView webView;

    private ActivityHtmlBinding(FrameLayout rootView, WebView webView) {
        this.rootView = rootView;
        this.webView = webView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityHtmlBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_html, null, false);
        // The cast expects the layout's root to be a FrameLayout; any other root type throws
        // ClassCastException here.
        return new ActivityHtmlBinding((FrameLayout) root, root.findViewById(R.id.webView));
    }
}
