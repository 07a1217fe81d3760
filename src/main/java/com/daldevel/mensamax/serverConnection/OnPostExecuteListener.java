package com.daldevel.mensamax.serverConnection;

/**
 * Called on the UI thread after the progress dialog has been dismissed.
 */
public interface OnPostExecuteListener {

    /**
     * Diese Methode wird automatisch aufgerufen, wenn der Thread beendet wurde. Es besteht zudem
     * die Möglichkeit, auf den erfolgreichen Ablauf des AsyncThreads zu reagieren
     *
     * @param isErfolgreich erfolgreicher Durchlauf des AsyncThreads
     */
    void onPostExecute(Boolean isErfolgreich);
}
