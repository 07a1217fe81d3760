/*
 * Cancels one menu item for one date on the server. run() sends the menu id, date and confirmation
 * flag through JSONConn, then parses the reply and keeps its Abbestellung value for
 * getServerAntwort. Executed through AsyncThread, whose listener receives the success flag.
 */
package com.daldevel.mensamax.serverConnection;

import android.content.Context;

import com.daldevel.mensamax.R;
import com.daldevel.mensamax.core.MensaMax;
import com.daldevel.mensamax.core.ObjectHandling;
import com.daldevel.mensamax.objectClasses.EssensMenu;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.Date;

public class RunnableAbbestellen extends AbstractRunnable {
    private EssensMenu essensMenu;
    private Date datum;
    private boolean blnConfirmed;
    private String serverAntwort;

    public RunnableAbbestellen(Context context, EssensMenu essen, Date zeitpunkt, boolean blnConfirmed) {
        this.context = context;
        this.essensMenu = essen;
        this.datum = zeitpunkt;
        this.blnConfirmed = blnConfirmed;
        // Set here so AsyncThread's first progress update already has text to show.
        this.updateMsg = this.context.getString(R.string.updateMessage_Abbestellen);
    }

    @Override
    public void run() {
        this.verbindungserfolg = verarbeiten(essenAbbestellenJSON());
    }

    @Override
    public MensaMax.RUNNABLES getUpdateKey() {
        return MensaMax.RUNNABLES.Abbestellen;
    }

    /**
     * Bestellt die Essensposition zum gespeicherten Datum ab.
     *
     * @return Rückmeldung vom Server
     */
    private String essenAbbestellenJSON() {
        // Order matters: menu id, the date formatted by ObjectHandling.dateToString, then the flag
        // as "true" or "false"; JSONConn appends them after the credentials.
        String[] args = {String.valueOf(this.essensMenu.getId()), ObjectHandling.dateToString(this.datum),
                String.valueOf(this.blnConfirmed)};

        JSONConn jsonConn = new JSONConn(this.context, "essenAbbestellen", args);
        return jsonConn.getJSONResult();
    }

    /**
     * Verarbeitet die Abbetellungsmeldung
     *
     * @param result JSON Abbestellungsrückmeldung
     * @return True, wenn der Server eine Abbestellungsrückmeldung geliefert hat
     */
    private boolean verarbeiten(String result) {
        // Reset before parsing so a reply without the key, or one that is not an object, leaves
        // the answer at "false".
        this.serverAntwort = "false";
        boolean returnVal = false;

        try {
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(result);

            if (element.isJsonObject()) {
                JsonObject jObject = element.getAsJsonObject();

                if (jObject.has("Abbestellung")) {
                    this.serverAntwort = jObject.get("Abbestellung").getAsString();
                    // Success depends only on the key being present, not on its value.
                    returnVal = true;
                } else {
                    returnVal = false;
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return returnVal;
    }

    /**
     * Meaningful after run() has finished, e.g. inside the OnPostExecuteListener callback.
     */
    public String getServerAntwort() {
        return this.serverAntwort;
    }
}
