/*
 * Drives one AbstractRunnable through the AsyncTask lifecycle. The dialog opens on the UI thread,
 * run() executes on the worker thread, and the runnable's update key and message are pushed to the
 * dialog before and after. The listener, if any, then receives the runnable's success flag.
 */
package com.daldevel.mensamax.serverConnection;

import android.content.Context;
import android.os.AsyncTask;

import com.daldevel.mensamax.core.MensaMax;

/**
 * Führt einen AbstractRunnable im Hintergrund aus und zeigt währenddessen einen Fortschrittsdialog an.
 */
public class AsyncThread extends AsyncTask<Object, Integer, String> {
    private AbstractRunnable task;
    private OnPostExecuteListener listener;
    private Context context;

    public AsyncThread(Context context, AbstractRunnable runnable, OnPostExecuteListener listener) {
        this.task = runnable;
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        MensaMax.showProgressDialog(context);
    }

    @Override
    protected String doInBackground(Object... params) {
        // Called with no values only to make onProgressUpdate run on the UI thread, showing the
        // starting message while run() works.
        publishProgress();
        task.run();
        return "Complete";
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        MensaMax.updateProgressDialogMessage(this.context, this.task.getUpdateKey(), this.task.getUpdateMessage());
    }

    @Override
    protected void onPostExecute(String result) {
        // Repeated after run() because a runnable may replace updateMsg, as RunnableBerechtigungen
        // does with its end message.
        MensaMax.updateProgressDialogMessage(this.context, this.task.getUpdateKey(), this.task.getUpdateMessage());
        MensaMax.dismissProgressDialog();
        if(this.listener != null) {
            this.listener.onPostExecute(task.isErfolgreich());
        }
    }
}
