/*
 * Starts a fresh Thread for each execute and uses one main-looper Handler, shared by all
 * instances, to hand each result back to the main thread.
 */
package com.sybenex.android.mop.internal;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground on a worker thread between onPreExecute (on the caller's thread) and
 * onPostExecute (on the main thread). Unlike AsyncTask, one instance may be executed again, each
 * execute starting a new run.
 */
public abstract class AsyncThread<P, R> {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    protected void onPreExecute() {
    }

    protected abstract R doInBackground(P param);

    protected void onPostExecute(R result) {
    }

    /**
     * onPreExecute finishes before the thread starts. If doInBackground throws, the thread ends
     * and onPostExecute is never posted. Runs started by repeated calls overlap, and their results
     * arrive in the order they complete.
     */
    public void execute(final P param) {
        onPreExecute();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final R result = doInBackground(param);
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        }, getClass().getSimpleName()).start();
    }
}
