package com.ellelia.vaultypro.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.model.Media;

import java.util.Iterator;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads media thumbnails on one background thread and caches them by media path. A stub icon is
 * shown until the thumbnail is ready.
 */
public class ImageLoader {

    //the simplest in-memory cache implementation
    private ConcurrentHashMap<String, Bitmap> cache = new ConcurrentHashMap<String, Bitmap>();

    //stores list of images to download
    PhotosQueue photosQueue = new PhotosQueue();

    /**
     * There is only one worker thread. It is replaced in queuePhoto only after it has been
     * interrupted or has ended, because a Thread can be started only once.
     */
    PhotosLoader photoLoaderThread = new PhotosLoader();

    final int stub_id = R.drawable.icon;

    public ImageLoader(Context context) {
        //Make background thread run at low priority, to avoid impacting other UI activities.
        photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
    }

    /**
     * A cached path is displayed at once. Otherwise a task is queued and the stub is shown. get
     * can still return null if clearCache empties the map between containsKey and get.
     */
    public void displayImage(Media media, ImageView imageView) {
        if (cache.containsKey(media.getPath())) {
            Bitmap bitmap = cache.get(media.getPath());

            if(bitmap == null){
                imageView.setImageResource(stub_id);
            }else{
                imageView.setImageBitmap(bitmap);
            }
        } else {
            queuePhoto(media, imageView);
            imageView.setImageResource(stub_id);
        }
    }

    /**
     * Clean runs first, so a reused ImageView has at most one pending task. The queue is a stack,
     * so the most recent request loads first.
     */
    private void queuePhoto(Media media, ImageView imageView) {
        //This ImageView may be used for other images before. So there may be some old tasks in the queue. We need to clean them.
        photosQueue.Clean(imageView);

        PhotoToLoad p = new PhotoToLoad(media, imageView);

        // notifyAll must hold the monitor of photosToLoad, which is also the lock the worker waits
        // on.
        synchronized (photosQueue.photosToLoad) {
            photosQueue.photosToLoad.push(p);
            photosQueue.photosToLoad.notifyAll();
        }

        // If starting the thread throws, start is retried once while the thread is still NEW. A
        // second failure is only logged.
        try{
            //start thread if it's not started yet
            if (photoLoaderThread.getState() == Thread.State.NEW)
                photoLoaderThread.start();
            else if (photoLoaderThread.isInterrupted() || !photoLoaderThread.isAlive()) {
                //start a new thread if photoLoaderThread is interrupted or ended already
                photoLoaderThread = new PhotosLoader();
                //Make background thread run at low priority, to avoid impacting other UI activities.
                photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
                photoLoaderThread.start();
            }
        }catch (Exception e){
            LogManager.definedLog("ArrayIndexOutOfBoundsException happened in Thread.getState, try again");
            LogManager.definedLog(LogManager.getTrace(e));
            try{
                if(photoLoaderThread.getState()==Thread.State.NEW)
                    photoLoaderThread.start();
            }catch(Exception e1){
                LogManager.definedLog("The second time ArrayIndexOutOfBoundsException happened in Thread.getState, ignore");
            }
        }
    }

    /**
     * Interrupting the worker wakes it from wait() or ends the loop after its current task.
     */
    public void stopThread() {
        if (!photoLoaderThread.isInterrupted())
            photoLoaderThread.interrupt();
    }

    /**
     * Every cached bitmap is recycled before the map is cleared. Views still showing one of them
     * keep a recycled bitmap.
     */
    public void clearCache() {
        if (cache != null) {
            Iterator it = cache.values().iterator();
            while (it.hasNext()){
                Bitmap bitmap = (Bitmap)it.next();
                CommonUtils.recycleBitmap(bitmap);
            }
            cache.clear();
        }
        stopThread();
    }

    //Task for the queue
    private class PhotoToLoad {
        public Media media;
        public ImageView imageView;

        public PhotoToLoad(Media m, ImageView i) {
            media = m;
            imageView = i;
        }
    }

    /**
     * Clean compares views by reference. The index advances only when nothing was removed, because
     * remove shifts later entries down.
     */
    class PhotosQueue {
        private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();

        //removes all instances of this ImageView
        public void Clean(ImageView image) {
            synchronized (photosToLoad) {
                for (int j = 0; j < photosToLoad.size(); ) {
                    if (photosToLoad.get(j).imageView == image)
                        photosToLoad.remove(j);
                    else ++j;
                }
            }
        }
    }

    /**
     * Pops the newest task and builds its thumbnail. Any Exception or Error, such as
     * OutOfMemoryError, is logged and the task is dropped. A null result is not cached, so a later
     * displayImage queues that path again.
     */
    class PhotosLoader extends Thread {
        public void run() {
            try {
                while (true) {

                    //wait for image loading tasks; the check holds the lock so no notify is lost
                    synchronized (photosQueue.photosToLoad) {
                        if (photosQueue.photosToLoad.size() == 0)
                            photosQueue.photosToLoad.wait();
                    }

                    if (photosQueue.photosToLoad.size() != 0) {
                        PhotoToLoad photoToLoad;

                        synchronized (photosQueue.photosToLoad) {
                            // Clean may have emptied the stack since the check above.
                            if (photosQueue.photosToLoad.size() == 0)
                                continue;
                            photoToLoad = photosQueue.photosToLoad.pop();
                        }

                        Bitmap bmp = null;

                        //load image from file into bitmap
                        try {
                            bmp = ThumbnailUtils.createMediaThumbnail(photoToLoad.media);
                        } catch (Exception e) {
                            LogManager.definedLog(LogManager.getTrace(e));
                        } catch (Error e) {
                            LogManager.definedLog(LogManager.getTrace(e));
                        }

                        if (bmp == null)
                            continue;

                        cache.put(photoToLoad.media.getPath(), bmp);
                        // The bitmap is cached either way, but it is shown only if the view's tag
                        // still equals this path. A view recycled for other media keeps its newer
                        // request. The tag must be a String.
                        if (((String) photoToLoad.imageView.getTag()).equals(photoToLoad.media.getPath())) {
                            BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad.imageView);
                            // The view's context must be an Activity, because views may only be
                            // changed on the UI thread.
                            Activity a = (Activity) photoToLoad.imageView.getContext();
                            a.runOnUiThread(bd);
                        }
                    }
                    // Thread.interrupted clears the flag. The loop stops only after the current
                    // task is finished.
                    if (Thread.interrupted())
                        break;
                }
            } catch (InterruptedException e) {
                //don't do anything
            }
        }
    }

    //Used to display bitmap in the UI thread
    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        ImageView imageView;

        public BitmapDisplayer(Bitmap b, ImageView i) {
            bitmap = b;
            imageView = i;
        }

        public void run() {
            if (bitmap != null)
                imageView.setImageBitmap(bitmap);
            else
                imageView.setImageResource(stub_id);

        }
    }
}
