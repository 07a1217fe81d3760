package com.daldevel.mensamax.serverConnection;

import android.content.Context;

import com.daldevel.mensamax.core.MensaMax;

/**
 * Base class for work run by AsyncThread. Subclasses set updateMsg and verbindungserfolg, and
 * AsyncThread reads them before and after run().
 */
public abstract class AbstractRunnable implements Runnable{
    protected Context context;
    protected boolean verbindungserfolg;
    protected String updateMsg;

    /**
     * Liefert Wahr, wenn die Ausführung des Threads erfolgreich war
     */
    Boolean isErfolgreich() {
        // Autoboxed from the field, which is false until a subclass sets it.
        return verbindungserfolg;
    }

    /**
     * Liefert den Schlüssel, unter dem der Fortschrittsdialog aktualisiert wird
     */
    abstract MensaMax.RUNNABLES getUpdateKey();

    /**
     * liefert den aktuellen Text für den Updatetext
     */
    String getUpdateMessage() {
        return updateMsg;
    }
}
