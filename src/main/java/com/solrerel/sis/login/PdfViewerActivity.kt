/*
 * Shows a PDF in a viewer and lets the user save a copy to the public Downloads folder. onCreate
 * initialises PRDownloader, then loadPdfFromIntent picks a source: a "url" extra holding the
 * package name is opened as a local file through a FileProvider content URI, and any other value
 * is downloaded into app storage, after which DownloadCallback opens the saved file. Both routes
 * set filepath and uriPath and call showPdfView, which reveals the viewer and the download button.
 * The button runs downloadPdf, which copies filepath into Downloads and then posts a notification.
 */
package com.solrerel.sis.login

import android.Manifest
import android.app.DownloadManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.solrerel.sis.R
import databinding.ActivityPdfViewerBinding
import pub.devrel.easypermissions.AppSettingsDialog
import java.io.File
import java.io.FileInputStream
import java.io.OutputStream

class PdfViewerActivity : AppCompatActivity() {
    private lateinit var binding: ActivityPdfViewerBinding
    private lateinit var uriPath: Uri
    /**
     * Source file for downloadPdf. Because it is lateinit, reading it before either loading route
     * assigns it throws, and downloadPdf's catch turns that into a toast.
     */
    lateinit var filepath: File

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPdfViewerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        PRDownloader.initialize(applicationContext)
        loadPdfFromIntent()
        setupClickListeners()
    }

    private fun loadPdfFromIntent() {
        // Calling toString() on a missing extra yields the text "null", so a missing url takes the
        // download branch instead of failing here.
        val url = intent.getStringExtra("url").toString()
        // A value containing the package name is taken as a path inside this app's own storage,
        // and FileProvider throws if that path is outside its configured roots.
        if (url.contains("com.solrerel.sis")) {
            filepath = File(url)
            uriPath = FileProvider.getUriForFile(this, "${packageName}.fileprovider", filepath)
            showPdfView()
            loadPdfFromUri(uriPath)
        } else {
            // prodName becomes the stored file's name, and later the display name of the copy in
            // Downloads.
            val prodName = intent.getStringExtra("prodName").toString()
            downloadAndOpen(url, getDownloadDirectory(this), prodName)
        }
    }

    private fun loadPdfFromUri(uri: Uri) {
        // Loads with the viewer's defaults and reports completion to onLoadComplete.
        binding.pdfView.fromUri(uri).defaultPage(0).onLoad(::onLoadComplete)
            .onPageError(::onUriLoadError).load()
    }

    /**
     * Unlike the URI route, pages swipe horizontally and double-tap is off.
     */
    private fun loadPdfFromFile(file: File) {
        binding.pdfView.fromFile(file).password(null).defaultPage(0).swipeHorizontal(true)
            .enableDoubletap(false).enableSwipe(true).onPageError(::onFileLoadError).load()
    }

    private fun downloadAndOpen(url: String, dirPath: String, fileName: String) {
        // The callback keeps a reference to the activity so it can update the screen when the file
        // is written.
        PRDownloader.download(url, dirPath, fileName).build().start(DownloadCallback(dirPath, fileName, this))
    }

    private class DownloadCallback(
        private val dirPath: String,
        private val fileName: String,
        private val activity: PdfViewerActivity
    ) : OnDownloadListener {
        override fun onError(error: Error?) {
            Toast.makeText(activity, "Error in downloading file : $error", Toast.LENGTH_LONG).show()
        }

        override fun onDownloadComplete() {
            // Rebuilds the exact path PRDownloader wrote to from the same directory and name.
            val file = File(dirPath, fileName)
            activity.uriPath = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", file)
            activity.showPdfView()
            activity.loadPdfFromFile(file)
            // filepath is set only after the view is shown, so a tap between these calls would
            // still find it unassigned.
            activity.filepath = file
        }
    }

    private fun getDownloadDirectory(context: Context): String {
        val fileDir: File = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            // Index 0 is the app-specific directory on primary external storage, so no storage
            // permission is needed to write it.
            ContextCompat.getExternalFilesDirs(context.applicationContext, null)[0]
        } else {
            context.applicationContext.filesDir // The fallback location
        }
        return fileDir.absolutePath
    }

    private fun setupClickListeners() {
        binding.downloadButton.setOnClickListener { downloadPdf() }
    }

    private fun downloadPdf() {
        var inputStream: FileInputStream? = null
        var outputStream: OutputStream? = null
        try {

            // From Android 10 the copy goes through MediaStore, which places it under Downloads by
            // RELATIVE_PATH without needing a file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val resolver = contentResolver
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, filepath.name)
                    put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                }
                val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
                // A null row or stream throws a NullPointerException here, which the catch below
                // reports as a toast.
                outputStream = resolver.openOutputStream(uri!!)!!
                inputStream = FileInputStream(filepath)
                inputStream.copyTo(outputStream, 1024)
                outputStream.flush()
            } else {
                val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                val fileName = filepath.name
                val targetPath = "$path/$fileName"
                val uri = Uri.parse("file://$targetPath")
                outputStream = contentResolver.openOutputStream(uri)!!
                inputStream = FileInputStream(filepath)
                inputStream.copyTo(outputStream, 1024)
                outputStream.flush()
            }
            // Closed before notifying so the copy is complete when the user opens it.
            outputStream.close()
            inputStream.close()
            showDownloadNotification()
            Toast.makeText(this, "Download Complete", Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            Toast.makeText(this, "Something Went Wrong !!", Toast.LENGTH_LONG).show()
        } finally {
            // A failure midway leaves the streams open; closing a closed stream does nothing.
            outputStream?.close()
            inputStream?.close()
        }

    }

    private fun showDownloadNotification() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the one passed to the builder below. Creating a channel
            // with an existing id does not add a second channel.
            val channel = NotificationChannel("Pdf Channel", "Met Premium Next", NotificationManager.IMPORTANCE_DEFAULT).apply {
                description = "Pdf Downloaded"
            }
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
        val intent = Intent().apply {
            action = DownloadManager.ACTION_VIEW_DOWNLOADS
        }
        // PendingIntent for the intent that will be launched when notification is tapped
        val pendingIntent: PendingIntent = PendingIntent.getActivity(this, 0, intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        val builder = NotificationCompat.Builder(this, "Pdf Channel").apply {
            setSmallIcon(R.mipmap.ic_launcher)
            setContentTitle("Met Premium Next")
            setContentText("Pdf Downloaded")
            priority = NotificationCompat.PRIORITY_DEFAULT
            setContentIntent(pendingIntent) // Set the PendingIntent
            setAutoCancel(true) // Dismiss the notification when tapped
        }
        with(NotificationManagerCompat.from(this)) {
            // Without the notification permission it opens the app settings dialog instead; the
            // file has already been copied either way.
            if (ContextCompat.checkSelfPermission(application, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                // The fixed id means each new save replaces the previous notification instead of
                // adding another.
                notify(135, builder.build())
            } else {
                AppSettingsDialog.Builder(this@PdfViewerActivity)
                    .build()
                    .show()
            }
        }

    }

    private fun onLoadComplete(pageCount: Int) {
    }

    private fun onUriLoadError(page: Int, throwable: Throwable) {
        Toast.makeText(this, "Error at page: $page", Toast.LENGTH_LONG).show()
    }

    private fun onFileLoadError(page: Int, throwable: Throwable) {
        Toast.makeText(this, "Error at page: $page", Toast.LENGTH_LONG).show()
    }

    fun slideDown(view: View) {
        // Moves the view down by its own height over 500 ms. fillAfter keeps it there, but its
        // visibility is left unchanged.
        val animate = TranslateAnimation(0f, 0f, 0f, view.height.toFloat())
        animate.duration = 500
        animate.fillAfter = true
        view.startAnimation(animate)
    }

    fun slideUp(view: View) {
        // Made visible first so the slide from one view height below back into place can be seen.
        view.visibility = View.VISIBLE
        val animate = TranslateAnimation(0f, 0f, view.height.toFloat(), 0f)
        animate.duration = 500
        animate.fillAfter = true
        view.startAnimation(animate)
    }

    fun showPdfView() {
        // Hides the spinner once a document is ready, for both the local and the downloaded route.
        binding.progressBar.visibility = View.GONE
        binding.pdfView.visibility = View.VISIBLE
        binding.downloadButton.visibility = View.VISIBLE
    }
}
