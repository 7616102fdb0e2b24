/*
 * Robolectric tests of PdfViewerActivity, each started with "url" and "prodName" extras. Local
 * files are written into the app's external documents directory and must reach PDFView as a
 * content URI from the app's FileProvider. Remote files are served by a JDK HttpServer on a free
 * loopback port and must be saved under the product name in external files. PDFView's renderer
 * cannot run on the JVM, so assertPdfShown uses reflection to read the source PDFView was handed
 * rather than what it drew. Other tests cover saving through MediaStore with a notification, and
 * the slide animations.
 */
package com.solrerel.sis.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.TranslateAnimation;

import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.source.UriSource;
import com.solrerel.sis.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;

/** The PDF viewer: local and remote PDFs, saving and sliding. */
@RunWith(RobolectricTestRunner.class)
public class PdfViewerActivityTest {
    /**
     * The bytes the tests use as a PDF. The download test compares them byte for byte with the
     * saved file.
     */
    private static final byte[] PDF = "%PDF-1.4\n%%EOF\n".getBytes();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps its roots in a static cache, while each test has new directories.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private PdfViewerActivity open(String url, String prodName) {
        Intent intent = new Intent(app, PdfViewerActivity.class).putExtra("url", url).putExtra("prodName", prodName);
        return Robolectric.buildActivity(PdfViewerActivity.class, intent).setup().get();
    }

    private PdfViewerActivity openLocalPdf() throws Exception {
        // The file name plan.pdf is also the DISPLAY_NAME that the save test expects in
        // MediaStore.
        File pdf = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "plan.pdf");
        Files.write(pdf.toPath(), PDF);
        // A local path needs no product name, so prodName is null.
        return open(pdf.getAbsolutePath(), null);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only the runtime class's own fields, not inherited ones, so a name
        // that lives in a superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Checks the viewer's state once a PDF is in hand, and returns the URI or file that PDFView.load()
     * was given (pdfium, which would then read it, has no JVM build).
     */
    private static Object assertPdfShown(PdfViewerActivity activity) throws Exception {
        PDFView pdfView = activity.findViewById(R.id.pdfView);
        assertEquals(View.VISIBLE, pdfView.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.downloadButton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        // Reads PDFView's decoding task and the document source it holds. If load was never
        // called, the task is null and the next lookup throws.
        Object source = field(field(pdfView, "decodingAsyncTask"), "docSource");
        // A UriSource keeps its target in uri; any other source is read through a field named
        // file.
        return field(source, source instanceof UriSource ? "uri" : "file");
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 seconds. Each round idles the main looper so
        // results posted from a background download get delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never became true within the rounds.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void localPdfOpensThroughTheFileProvider() throws Exception {
        PdfViewerActivity activity = openLocalPdf();
        Uri uri = (Uri) assertPdfShown(activity);
        assertEquals("content", uri.getScheme());
        // The authority is the app's package name followed by .fileprovider.
        assertEquals("com.solrerel.sis.fileprovider", uri.getAuthority());
    }

    @Test
    public void remotePdfIsDownloadedThenShown() throws Exception {
        // Makes the activity see external storage as mounted during the download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/brochure.pdf");
            // For a missing path, -1 as the length means no response body is sent.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? PDF.length : -1);
            if (found) exchange.getResponseBody().write(PDF);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            PdfViewerActivity activity = open(base + "/brochure.pdf", "Gold.pdf");
            // The download button becoming visible is the signal that the download finished and
            // the PDF was handed to PDFView.
            waitFor(() -> activity.findViewById(R.id.downloadButton).getVisibility() == View.VISIBLE);
            // The first external files directory, with the prodName extra as the file name.
            File downloaded = new File(app.getExternalFilesDirs(null)[0], "Gold.pdf");
            assertEquals(downloaded, assertPdfShown(activity));
            assertArrayEquals(PDF, Files.readAllBytes(downloaded.toPath()));

            PdfViewerActivity missing = open(base + "/missing.pdf", "Missing.pdf");
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // Only the prefix is checked, since the toast goes on to give details of the failure.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error in downloading file"));
            // After a failed download the button stays hidden, so there is nothing to save.
            assertEquals(View.GONE, missing.findViewById(R.id.downloadButton).getVisibility());
        } finally {
            // stop(0) shuts the server down at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void savingCopiesIntoDownloadsAndNotifies() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PdfViewerActivity activity = openLocalPdf();
        activity.findViewById(R.id.downloadButton).performClick();

        // With the permission granted, saving shows this toast, inserts a MediaStore row named
        // after the local file, and posts notification 135 on the "Pdf Channel" channel.
        assertEquals("Download Complete", ShadowToast.getTextOfLatestToast());
        assertEquals("plan.pdf", shadowOf(app.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("Pdf Channel"));
        assertEquals("Pdf Channel", shadowOf(notifications).getNotification(135).getChannelId());

        // Denying the permission and clicking again must open the app-settings dialog instead of
        // saving.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.findViewById(R.id.downloadButton).performClick();
        assertEquals("pub.devrel.easypermissions.AppSettingsDialogHolderActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void slidesAnimateTheView() throws Exception {
        PdfViewerActivity activity = openLocalPdf();
        View view = new View(activity);
        view.setVisibility(View.GONE);
        // slideUp makes a GONE view visible and sets a translate animation. slideDown then
        // replaces it with a different TranslateAnimation.
        activity.slideUp(view);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(view.getAnimation() instanceof TranslateAnimation);
        TranslateAnimation up = (TranslateAnimation) view.getAnimation();
        activity.slideDown(view);
        assertTrue(view.getAnimation() instanceof TranslateAnimation && view.getAnimation() != up);
    }
}
