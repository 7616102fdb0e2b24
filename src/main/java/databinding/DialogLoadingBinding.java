/*
 * Binds dialog_loading, whose root view is itself the ProgressBar. inflate casts the inflated root
 * directly, and getRoot returns it; there are no child lookups.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.ProgressBar;

import androidx.viewbinding.ViewBinding;

import com.solrerel.sis.R;

/** View binding of layout dialog_loading. */
public final class DialogLoadingBinding implements ViewBinding {
    private final ProgressBar rootView;

    private DialogLoadingBinding(ProgressBar rootView) {
        this.rootView = rootView;
    }

    @Override
    public ProgressBar getRoot() {
        return rootView;
    }

    public static DialogLoadingBinding inflate(LayoutInflater inflater) {
        // Throws ClassCastException if the layout's root is not a ProgressBar.
        return new DialogLoadingBinding((ProgressBar) inflater.inflate(R.layout.dialog_loading, null, false));
    }
}
