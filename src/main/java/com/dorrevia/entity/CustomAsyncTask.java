package com.dorrevia.entity;

import android.os.Handler;
import android.os.Looper;

/**
 * Instead of run method we recommend you to use doInBackground() method
 * You must implement this method
 *
 */
public abstract class CustomAsyncTask extends Thread {
    /**
     * Receives the progress and completion posts; it must be bound to a Looper, the main one
     * unless supplied through setHandler.
     */
    private Handler handler;
    private volatile boolean isCanceled;

    /**
     * override this method if you want to execute something
     * before start doInBackground() method which it means
     * when you call start() method this method will executed first
     */
    protected void onPreExecute() {

    }

    /**
     * override this method to handle the end of doInBackground() method;
     * it runs on the handler's thread after doInBackground() has finished
     */
    protected void onPostExecute() {

    }

    /**
     * @param value we would override this method for update UI; it runs on the handler's thread
     *              each time publishProgress() is called
     */
    protected void onProgressUpdate(Object value) {

    }

    /**
     * here we do our background stuff
     */
    protected abstract void doInBackground();

    /**
     * call this method from doInBackground()
     * to pass value to onProgressUpdate(value) on the handler's thread
     *
     * @param value to transfer data into other Thread
     */
    protected final void publishProgress(final Object value) {
        // Updates requested after cancel() are dropped, not queued.
        if (isCanceled())
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(value);
            }
        });
    }

    /**
     * marks this task as canceled
     */
    public void cancel() {
        isCanceled = true;
    }

    /**
     * @return isCanceled
     */
    public final boolean isCanceled() {
        return isCanceled;
    }

    /**
     * Handler need Looper to be started
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Without a supplied handler, the task can only start from the main thread; elsewhere start()
     * throws before onPreExecute runs.
     */
    private void initHandler() {
        if (handler != null) return;

        if (Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalStateException("You must initialize this Task from UI thread or provide a handler by setHandler() befor start this Task");

        handler = new Handler();
    }

    /**
     * onPostExecute is posted even after cancel(); cancelling only stops progress updates.
     */
    @Override
    final public void run() {
        doInBackground();

        handler.post(new Runnable() {
            @Override
            public void run() {
                onPostExecute();
            }
        });
    }

    @Override
    final public synchronized void start() {
        initHandler();

        onPreExecute();

        super.start();
    }
}
