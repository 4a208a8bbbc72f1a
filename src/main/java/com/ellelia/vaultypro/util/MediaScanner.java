/*
 * Passes a list of file paths to the system media scanner one at a time and tells a ScanCallback
 * when all of them are done. scan() opens the connection. onMediaScannerConnected starts the first
 * path, and each onScanCompleted starts the next, so only one scan is ever pending. After the last
 * path the client calls completeScan and drops the connection. disconnect() also marks the public
 * folder list dirty, so it is rebuilt later.
 */
package com.ellelia.vaultypro.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.ellelia.vaultypro.model.DataSet;

public class MediaScanner {
    private ImageSannerClient client = null;
    private ScanCallback callback;
    private MediaScannerConnection mediaScanConn = null;

    public MediaScanner(Context ctx, ScanCallback callback, String[] pathArray, String[] mimeTypes) {
        this.callback = callback;
        if (client == null)
            client = new ImageSannerClient(pathArray, mimeTypes);
        if (mediaScanConn == null)
            mediaScanConn = new MediaScannerConnection(ctx, client);

    }

    public void scan() {
        try {
            mediaScanConn.connect();
        } catch (Exception e) {
            LogManager.definedLog(LogManager.getTrace(e));
            // If connecting fails, the connection is dropped and connect is tried once more. An
            // exception from this second attempt is passed to the caller.
            mediaScanConn.disconnect();
            mediaScanConn.connect();
        }
    }

    public void disconnect() {
        DataSet.setPublicFoldListDirty(true);
        if (mediaScanConn.isConnected())
            mediaScanConn.disconnect();
    }

    // Scans the given paths one after another, notifying the callback when all are done
    class ImageSannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
        final String[] mPaths;
        final String[] mMimeTypes;
        int mNextPath;

        ImageSannerClient(String[] paths, String[] mimeTypes) {
            mPaths = paths;
            mMimeTypes = mimeTypes;
        }

        public void onMediaScannerConnected() {
            scanNextPath();
        }

        void scanNextPath() {
            // With an empty path array, the callback fires as soon as the connection opens and
            // nothing is scanned.
            if (mNextPath >= mPaths.length) {
                // notify the caller
                callback.completeScan();
                if (mediaScanConn.isConnected())
                    mediaScanConn.disconnect();
                return;
            }
            String mimeType = null;
            // A null mMimeTypes lets the scanner infer each type. When it is given, it is indexed
            // in step with mPaths, so it must be at least as long as mPaths.
            if (mMimeTypes != null) {
                mimeType = mMimeTypes[mNextPath];
            }
            String path = mPaths[mNextPath];
            mediaScanConn.scanFile(path, mimeType);
            mNextPath++;

        }

        public void onScanCompleted(String path, Uri uri) {
            scanNextPath();
        }
    }

    public static interface ScanCallback {
        void completeScan();
    }
}
