/*
 * Gives typed access to the activity_pdf_viewer layout. inflate parses the layout detached from
 * any parent, looks up the PDFView, progress bar and download button by id, and stores them with
 * the FrameLayout root in final fields. Callers read those fields directly and hand getRoot() to
 * setContentView or to a parent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.viewbinding.ViewBinding;

import com.github.barteksc.pdfviewer.PDFView;
import com.solrerel.sis.R;

/** View binding of layout activity_pdf_viewer. */
public final class ActivityPdfViewerBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final PDFView pdfView;
    public final ProgressBar progressBar;
    public final Button downloadButton;

    private ActivityPdfViewerBinding(FrameLayout rootView, PDFView pdfView, ProgressBar progressBar,
            Button downloadButton) {
        this.rootView = rootView;
        this.pdfView = pdfView;
        this.progressBar = progressBar;
        this.downloadButton = downloadButton;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityPdfViewerBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_pdf_viewer, null, false);
        // findViewById returns null when an id is missing from the layout, and the constructor
        // stores that null unchecked. The root cast fails if the layout's root is not a
        // FrameLayout.
        return new ActivityPdfViewerBinding((FrameLayout) root, root.findViewById(R.id.pdfView),
                root.findViewById(R.id.progressBar), root.findViewById(R.id.downloadButton));
    }
}
