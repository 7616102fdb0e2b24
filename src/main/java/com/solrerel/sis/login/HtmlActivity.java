/*
 * Shows the bundled InputPlans page in a WebView and carries out the native actions that the page
 * asks for. The page gets a JsBridge built on HtmlViewModel, and observeViewModel maps each
 * LiveData of that view model to one action: toggling a loading dialog, opening the store listing,
 * building a PDF, opening a brochure or social page, or closing. The PDF and brochure actions
 * first check requiredPermissions. If one is missing, they request the set, and the launcher
 * callbacks resume the same action once all are granted. File and viewer names come from the
 * page's localStorage.
 */
package com.solrerel.sis.login;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import app.login.HtmlViewModel;
import app.login.JsBridge;
import app.login.LoginRepository;
import app.login.LoginViewModelFactory;
import app.login.PdfDownloader;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import databinding.ActivityHtmlBinding;
import databinding.DialogLoadingBinding;

import pub.devrel.easypermissions.AppSettingsDialog;

import org.json.JSONException;
import org.json.JSONTokener;

import androidx.activity.result.ActivityResultLauncher;

public final class HtmlActivity extends AppCompatActivity {
    private ActivityHtmlBinding binding;
    private HtmlViewModel viewModel;
    /**
     * Set in onCreate. Reads go through getDialog, which throws while the field is still null.
     */
    public Dialog dialog;
    private boolean dialogDismissed;

    // runtime permission
    private final String[] requiredPermissions;
    /**
     * Both arrays hold the same single notification permission. The constructor picks one of them
     * or an empty array.
     */
    private String[] defaultPermissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};
    private String[] postNotificationPermissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};

    // downloading permission
    private final ActivityResultLauncher<String[]> downloadPermissionLauncher;
    /**
     * Holds the HTML from the latest getPdfHtml update, so the download permission callback can
     * still render it after the request.
     */
    private String pdfHtml;
    /**
     * Both names are filled from localStorage by readAgentName or openBrochure, and they are empty
     * strings until then.
     */
    private String agentName;
    private String productName;

    // navigate to brochure
    private final ActivityResultLauncher<String[]> brochurePermissionLauncher;
    /**
     * Holds the latest URL from getExternalUrl, so onBrochurePermissionResult can open it after
     * the grant.
     */
    private String brochureUrl;

    /**
     * The launchers are registered here, during construction, because registerForActivityResult
     * must be called before the activity is started. Field initializers have already run, so
     * defaultPermissions is set when it is read below.
     */
    public HtmlActivity() {
        // Each lambda passes the activity to a static handler, along with the result map from
        // permission name to granted flag.
        downloadPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> onDownloadPermissionResult(this, result));

        brochurePermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> onBrochurePermissionResult(this, result));

        pdfHtml = "";
        agentName = "";
        productName = "";

        // runtime permission: notifications need a runtime grant from API 33 on
        String[] permissions = defaultPermissions;
        // Example: API 34 uses the post-notification array, API 33 keeps the default one, and
        // below 33 the array is empty. For an empty array, hasPermissions returns true, so actions
        // run with no request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            permissions = postNotificationPermissions;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[0];
        }

        // The field is final, so one set serves both the PDF path and the brochure path for the
        // activity's whole life.
        requiredPermissions = permissions;
    }

    /**
     * The dialog is built before observeViewModel, because the loading observer shows and
     * dismisses it through getDialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityHtmlBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The repository gets the application context rather than the activity. ViewModelProvider
        // keeps the same HtmlViewModel across configuration changes.
        viewModel = new ViewModelProvider(this, new LoginViewModelFactory(new LoginRepository(getApplicationContext()))).get(HtmlViewModel.class);

        dialog = new Dialog(this);
        // The no-title feature has to be requested before the dialog's content is set, which
        // happens a few lines below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        // Fails at once with a clear error if the dialog has no window, instead of failing later
        // on a null.
        Intrinsics.checkNotNull(window);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Because the dialog is not cancelable, back presses and outside touches leave it open;
        // the loading observer is the only place that dismisses it.
        getDialog().setCancelable(false);

        DialogLoadingBinding dialogBinding = DialogLoadingBinding.inflate(getLayoutInflater());
        getDialog().setContentView(dialogBinding.getRoot());

        // back button
        getOnBackPressedDispatcher().addCallback(this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        // Back is passed to the page's goBack function. While this enabled
                        // callback is registered, the system back action does not finish the
                        // activity.
                        binding.webView.evaluateJavascript("javascript:goBack()", null);
                    }
                });

        observeViewModel();

        // webview
        setUpWebView();
    }

    // ---------- UI ----------

    private void setUpWebView() {
        // Both settings are needed: the page runs scripts, and readAgentName and openBrochure read
        // its localStorage.
        binding.webView.getSettings().setDomStorageEnabled(true);
        binding.webView.getSettings().setJavaScriptEnabled(true);
        // Passing true also clears disk-cached files, so the assets are fetched fresh.
        binding.webView.clearCache(true);

        WebView.setWebContentsDebuggingEnabled(false);

        binding.webView.setWebViewClient(new PageLoadClient());
        binding.webView.loadUrl("file:///android_asset/metPremium/InputPlans.html");

        // A JsBridge built on the view model is exposed to page scripts under the name
        // LoginJsInterface.
        binding.webView.addJavascriptInterface(new JsBridge(viewModel), "LoginJsInterface");
    }

    /**
     * Each observer is tied to this activity's lifecycle, so values arrive only while it is at
     * least started, and the observers are removed on destroy.
     */
    private void observeViewModel() {
        viewModel.getLoadingState().observe(this, new FunctionObserver((Function1<Boolean, Unit>) isLoading -> {
            if (isLoading) {
                getDialog().show();
            } else {
                getDialog().dismiss();
                if (!dialogDismissed) {
                    dialogDismissed = true;
                }
            }
            return Unit.INSTANCE;
        }));

        viewModel.getUpdateTrigger().observe(this, new FunctionObserver((Function1<String, Unit>) url -> {
            // The URL value is ignored; any update opens the store listing for this package and
            // then closes the screen.
            openStoreListing();
            return Unit.INSTANCE;
        }));

        viewModel.getPdfHtml().observe(this, new FunctionObserver((Function1<String, Unit>) html -> {
            // The HTML is stored before the check, since the permission callback receives only the
            // result map.
            pdfHtml = html;
            if (hasPermissions(requiredPermissions)) {
                readAgentName();
            } else {
                downloadPermissionLauncher.launch(requiredPermissions);
            }
            return Unit.INSTANCE;
        }));

        viewModel.getExternalUrl().observe(this, new FunctionObserver((Function1<String, Unit>) url -> {
            // The URL is kept for the same reason, so the brochure callback can reopen it.
            brochureUrl = url;
            if (hasPermissions(requiredPermissions)) {
                openBrochure(brochureUrl);
            } else {
                brochurePermissionLauncher.launch(requiredPermissions);
            }
            return Unit.INSTANCE;
        }));

        viewModel.getSocialUrl().observe(this, new FunctionObserver((Function1<String, Unit>) url -> {
            // SocialMediaActivity reads this URL from the socialMediaUrl extra and loads it.
            Intent intent = new Intent(this, SocialMediaActivity.class);
            intent.putExtra("socialMediaUrl", url);
            startActivity(intent);
            return Unit.INSTANCE;
        }));

        viewModel.getCloseTrigger().observe(this, new FunctionObserver((Function1<String, Unit>) url -> {
            // Any close value ends the activity; the value itself is unused.
            finish();
            return Unit.INSTANCE;
        }));
    }

    // ---------- Permissions ----------

    private boolean hasPermissions(String[] permissions) {
        // Returns false at the first permission that is not granted. An empty array returns true.
        for (String permission: permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    // ---------- Open Pdf ----------

    private void readAgentName() {
        // The product name is read inside the agent-name callback, so both fields are set before
        // the file name is built. evaluateJavascript returns values JSON-encoded, so both are
        // decoded first.
        binding.webView.evaluateJavascript(
                "localStorage.getItem(\"popupAgentName\")", agentJson -> {
                    // on agent name loaded
                    agentName = storedName(agentJson);
                    binding.webView.evaluateJavascript("localStorage.getItem(\"ProductName\")", productJson -> {
                        // on product name loaded
                        productName = storedName(productJson);

                        // download pdf
                        String fileName = agentName + "_" + productName + "_"
                                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Calendar.getInstance().getTime()) + ".pdf";
                        // Example: agent A and product P give A_P_ followed by a yyyyMMdd_HHmmss
                        // timestamp and then .pdf. Locale.US keeps the digits ASCII whatever the
                        // device locale.
                        PdfDownloader downloader = new PdfDownloader(this);
                        downloader.setBaseUrl("file:///android_asset/metPremium/assets/");
                        // The file is written into the app-specific external Documents folder. The
                        // first callback handles failure, and the second receives the written
                        // file.
                        downloader.createPdf(
                                new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), fileName),
                                pdfHtml, e -> {
                                    // unable to create the pdf
                                    Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                                    return Unit.INSTANCE;
                                },
                                file -> {
                                    // file downloaded
                                    Intent intent = new Intent(this, PdfViewerActivity.class);
                                    // Here the viewer gets a local file path under url, while
                                    // openBrochure passes the page's URL under the same key.
                                    intent.putExtra("url", file.getAbsolutePath());
                                    startActivity(intent);
                                    return Unit.INSTANCE;
                                }
                        );
                    });
                }
        );
    }

    private static String storedName(String json) {
        // A stored string arrives in double quotes and a missing key as null; a slash would make
        // the name a path.
        try {
            Object value = new JSONTokener(json).nextValue();
            // Example: the raw text "A/B" in quotes decodes to A/B and returns A_B. The raw text
            // null decodes to JSONObject.NULL, which is not a String, so the result is empty.
            return value instanceof String ? ((String) value).replace('/', '_') : "";
        } catch (JSONException e) {
            // Malformed JSON also gives an empty name, so callers always receive a string.
            return "";
        }
    }

    /**
     * Reads the current product name on every call, then starts PdfViewerActivity with the URL and
     * that name as prodName.
     */
    private void openBrochure(String url) {
        if (url != null && !url.isEmpty()) {
            binding.webView.evaluateJavascript(
                    "localStorage.getItem(\"ProductName\")", productJson -> {
                        productName = storedName(productJson);
                        Intent intent = new Intent(this, PdfViewerActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("prodName", productName);
                        startActivity(intent);
                    }
            );
        } else {
            Toast.makeText(this, "No url found", Toast.LENGTH_LONG).show();
        }
    }

    // ---------- Open Store ----------

    private void openStoreListing() {
        String packageName = getPackageName();
        try {
            // The market scheme opens the store app. If no app handles it, the web listing is
            // started instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException unused) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
        // finish runs after either intent starts, so the update path leaves this screen.
        finish();
    }

    /**
     * Any single denial opens the app settings dialog and stops. An empty map, or a map where
     * every permission is granted, opens the stored brochureUrl.
     */
    private static void onBrochurePermissionResult(HtmlActivity activity, Map<String, Boolean> permissions) {
        if (!permissions.isEmpty()) {
            for (Map.Entry<String, Boolean> permission : permissions.entrySet()) {
                if (!permission.getValue()) {
                    // a permission was denied: send the user to the app settings
                    new AppSettingsDialog.Builder(activity).build().show();
                    return;
                }
            }
        }

        activity.openBrochure(activity.brochureUrl);
    }

    /**
     * Applies the same denial rule as the brochure handler, but resumes by reading the names and
     * building the PDF from the stored pdfHtml.
     */
    private static void onDownloadPermissionResult(HtmlActivity activity, Map<String, Boolean> permissions) {
        if (!permissions.isEmpty()) {
            for (Map.Entry<String, Boolean> permission : permissions.entrySet()) {
                if (!permission.getValue()) {
                    // a permission was denied: send the user to the app settings
                    new AppSettingsDialog.Builder(activity).build().show();
                    return;
                }
            }
        }

        activity.readAgentName();
    }

    // ---------- dialog ----------

    public final Dialog getDialog() {
        // The dialog is returned once onCreate has set it. Otherwise
        // throwUninitializedPropertyAccessException throws, so the null return is never reached.
        if (dialog != null) return dialog;

        Intrinsics.throwUninitializedPropertyAccessException("dialog");
        return null;
    }

    public final void setDialog(Dialog dialog) {
        // Rejects null, so the field stays non-null once set.
        Intrinsics.checkNotNullParameter(dialog, "<set-?>");
        this.dialog = dialog;
    }
}
