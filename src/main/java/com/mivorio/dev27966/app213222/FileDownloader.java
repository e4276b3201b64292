/*
 * Runs file downloads one intent at a time on the IntentService worker thread, and broadcasts
 * DOWNLOADING, PROGRESS, DOWNLOADED, ERROR and CANCELLED intents to any receiver. onHandleIntent
 * reads the source URI, target path and options from the extras, calls downloadFile, and reports
 * the outcome. downloadFile holds a Wi-Fi lock while Downloader.download transfers the data
 * through a fresh DownloadTask. Cancellation arrives through onStartCommand on the main thread, or
 * through onDestroy. Either one sets the volatile cancelled flags on the service and on the
 * current task, which the worker reads.
 */
package com.mivorio.dev27966.app213222;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    public static final String BROADCAST_DOWNLOADED = "com.mivorio.dev27966.app213222.FileDownloader.broadcast.DOWNLOADED";
    public static final String BROADCAST_DOWNLOADING = "com.mivorio.dev27966.app213222.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_ERROR = "com.mivorio.dev27966.app213222.FileDownloader.broadcast.ERROR";
    public static final String BROADCAST_CANCELLED = "com.mivorio.dev27966.app213222.FileDownloader.broadcast.CANCELLED";
    public static final String BROADCAST_PROGRESS = "com.mivorio.dev27966.app213222.FileDownloader.broadcast.PROGRESS";

    public static final String ACTION_CANCEL = "com.mivorio.dev27966.app213222.FileDownloader.action.CANCEL";

    public static final String EXTRA_FROM_URI = "com.mivorio.dev27966.app213222.extra.FROM_URI";
    public static final String EXTRA_TO_PATH = "com.mivorio.dev27966.app213222.extra.TO_PATH";
    public static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev27966.app213222.extra.ACCEPT_HEADER";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev27966.app213222.extra.UNACCEPTABLE_MIME_TYPES";
    public static final String EXTRA_OVERWRITE = "com.mivorio.dev27966.app213222.extra.OVERWRITE";
    public static final String EXTRA_AUTOPLAY = "com.mivorio.dev27966.app213222.extra.AUTOPLAY";
    public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev27966.app213222.extra.ERROR_MESSAGE";
    public static final String EXTRA_PROGRESS_BYTES = "com.mivorio.dev27966.app213222.extra.PROGRESS_BYTES";
    public static final String EXTRA_TOTAL_BYTES = "com.mivorio.dev27966.app213222.extra.TOTAL_BYTES";

    /**
     * URI of the download the worker most recently took. The worker thread writes it and
     * onStartCommand reads it on the main thread to decide whether a cancel targets this download.
     */
    private volatile String fromUri;
    private volatile boolean cancelled;
    /**
     * Replaced for each download and stored before Downloader.download starts, so a cancel
     * arriving mid-transfer reaches the running task.
     */
    volatile DownloadTask task;

    public FileDownloader() {
        super("FileDownloader");
    }

    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection unacceptableTypes,
                              boolean overwrite) {
        if(fromUri == null || toPath == null) return null;
        File file = new File(toPath);
        if(file.isDirectory()) {
            String filename = URLUtil.guessFileName(fromUri, null, null);
            if(filename == null) throw new IllegalArgumentException("Could not determine filename.");
            file = new File(file, filename);
        }
        // An existing file is returned without a DOWNLOADING broadcast, so the caller reports
        // DOWNLOADED straight away.
        if(!overwrite && file.exists()) return file;

        // Non-reference-counted, so the single release in finally undoes the acquire. If acquire
        // throws UnsupportedOperationException, the error is logged and the download runs without
        // the lock.
        WifiManager.WifiLock wifiLock = ((WifiManager)getSystemService(WIFI_SERVICE)).createWifiLock(
                WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
        try {
            if(wifiLock != null) {
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();
                }
                catch(UnsupportedOperationException t) {
                    t.printStackTrace();
                }
            }


            String absolutePath = file.getAbsolutePath();
            Intent intent = new Intent();
            intent.setAction(BROADCAST_DOWNLOADING);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_FROM_URI, fromUri);
            intent.putExtra(EXTRA_TO_PATH, absolutePath);
            sendBroadcast(intent);

            task = new DownloadTask(this, fromUri);
            Downloader.download(fromUri, file, acceptHeader, unacceptableTypes, task);
            return file;
        }
        catch(IOException e) {
            e.printStackTrace();
            sendErrorBroadcast(fromUri, e.getMessage());
            return null;
        }

        finally {
            // Runs on every exit, including exceptions other than IOException, so the lock is
            // never left held.
            if(wifiLock != null && wifiLock.isHeld()) wifiLock.release();
        }
    }

    private void sendCancelledBroadcast(String fromUri) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    private void sendErrorBroadcast(String fromUri, String error) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_ERROR_MESSAGE, error);
        sendBroadcast(intent);
    }

    /**
     * Carries the bytes received so far and the expected total as longs, keyed by the source URI.
     */
    final void sendProgressBroadcast(String fromUri, long bytes, long totalBytes) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PROGRESS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_PROGRESS_BYTES, bytes);
        intent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        // tell a running download to stop
        if(task != null) task.cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // a CANCEL was handled in onStartCommand; it reaches the queue only to keep the start ids in order
        if(ACTION_CANCEL.equals(intent.getAction())) return;
        fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        ArrayList<String> unacceptableTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // Overwrite defaults to true when the extra is absent.
        boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);
        // The error broadcast may carry a null URI here.
        if(fromUri == null || toPath == null) {
            sendErrorBroadcast(fromUri, "Invalid Parameters");
            return;
        }
        File file = downloadFile(fromUri, toPath, acceptHeader, unacceptableTypes, overwrite);
        // A set flag wins over a returned file, so a cancelled download reports CANCELLED instead
        // of DOWNLOADED.
        if (cancelled) {
            sendCancelledBroadcast(fromUri);
            return;
        }
        // Null here means downloadFile has already broadcast the error.
        if(file == null) return;
        boolean autoPlay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
        String absolutePath = file.getAbsolutePath();
        Intent i = new Intent();
        i.setAction(BROADCAST_DOWNLOADED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FROM_URI, fromUri);
        i.putExtra(EXTRA_TO_PATH, absolutePath);
        i.putExtra(EXTRA_AUTOPLAY, autoPlay);
        sendBroadcast(i);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            String action = intent.getAction();
            if(action != null && action.equals(ACTION_CANCEL)) {
                String uri = intent.getStringExtra(EXTRA_FROM_URI);
                // a cancel without a URI cancels whatever is downloading
                if(uri == null || uri.length() > 0 && uri.equals(fromUri)) {
                    cancelled = true;
                    if(task != null) task.cancelled = true;
                    sendCancelledBroadcast(fromUri);
                    // stopSelf without a start id ends the service even when other downloads are
                    // queued behind this one.
                    stopSelf();
                }
            }
        }
        // The superclass queues every intent for the worker, CANCEL included, and returns its
        // redelivery mode.
        return super.onStartCommand(intent, flags, startId);
    }
}
