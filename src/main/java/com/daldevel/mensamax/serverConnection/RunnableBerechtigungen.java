/*
 * Fetches the user's permissions with the server method ladeBerechtigungen and copies them onto
 * the given Nutzer. run() fills a fresh Berechtigungen in verarbeiten, lets it derive the allowed
 * fragments and attaches it to the user. It then switches to the end message, which AsyncThread
 * shows after run() returns. The success flag only says whether the reply was a JSON object.
 */
package com.daldevel.mensamax.serverConnection;

import android.content.Context;

import com.daldevel.mensamax.R;
import com.daldevel.mensamax.core.MensaMax;
import com.daldevel.mensamax.core.ObjectHandling;
import com.daldevel.mensamax.objectClasses.Berechtigungen;
import com.daldevel.mensamax.objectClasses.Helper.Frist;
import com.daldevel.mensamax.objectClasses.Helper.MGrEinst;
import com.daldevel.mensamax.objectClasses.Nutzer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.Date;

/**
 * Aufruf:
 * RunnableBerechtigungen runnBerechtigung = new RunnableBerechtigungen(context, nutzer);
 * AsyncThread asyncThread = new AsyncThread(context, runnBerechtigung, null);
 * asyncThread.execute();
 */
public class RunnableBerechtigungen extends AbstractRunnable {
    /**
     * Updated in place at the end of run(), so the caller's reference sees the new permissions.
     */
    private Nutzer nutzer;

    /**
     * Erstellt einen neuen Thread, welcher eine Änderung der Nutzerrechte abfragt und anschliessend
     * das Nutzerobjekt aktualisiert.
     *
     * @param context Activity Context
     * @param nutzer  Nutzer dessen Berechtigungen abgefragt werden sollen
     */
    public RunnableBerechtigungen(Context context, Nutzer nutzer) {
        this.context = context;
        this.nutzer = nutzer;
        // Stays false unless run() completes and verarbeiten reports success.
        this.verbindungserfolg = false;
        this.updateMsg = this.context.getString(R.string.updateMessage_Berechtigung_Start);
    }

    @Override
    public void run() {

        Berechtigungen berechtigungen = new Berechtigungen();
        // Parsing must finish before setErlaubteFragments so the fragments are derived from the
        // received flags.
        verbindungserfolg = this.verarbeiten(berechtigungen, this.aktuelleBerechtigungenJSON());
        berechtigungen.setErlaubteFragments(context);
        // Assigned even when parsing failed; the user then gets the Berechtigungen defaults plus
        // any sections applied before the failure.
        this.nutzer.setBerechtigungen(berechtigungen);

        updateMsg = this.context.getString(R.string.updateMessage_Berechtigung_Ende);
    }

    @Override
    public MensaMax.RUNNABLES getUpdateKey() {
        return MensaMax.RUNNABLES.Berechtigung;
    }

    /**
     * Fragt die Berechtigungen des Nutzer vom Server ab
     *
     * @return JSON mit den zusammengefassten Berechtigungen
     */
    private String aktuelleBerechtigungenJSON() {
        // No method-specific arguments; JSONConn still sends the encrypted credentials and the app
        // version.
        String[] jSonArgs = {};

        JSONConn jsonConn = new JSONConn(this.context, "ladeBerechtigungen", jSonArgs);
        return jsonConn.getJSONResult();
    }

    /**
     * Verarbeitet den JSON-String vom Server
     *
     * @param berechtigungen Zu befüllendes Berechtigungsdaten
     * @param result         JSON des Servers
     * @return True, wenn das JSON akzeptiert wurde
     */
    private boolean verarbeiten(Berechtigungen berechtigungen, String result) {
        // Each top-level section is optional and checked with has(). Inside a present section, the
        // keys are read directly and must exist with the expected types. Malformed JSON makes the
        // parser throw JsonSyntaxException, and the method returns false.
        boolean returnVal = false;

        try {
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(result);

            // A reply that is not an object, such as the empty string JSONConn returns after a
            // failure, gives false with nothing filled.
            if (element.isJsonObject()) {
                JsonObject jObject = element.getAsJsonObject();

                //Speiseplan
                if (jObject.has("Speiseplan")) {
                    // Unlike most sections, which are single booleans, Speiseplan is an object
                    // with separate Read and Write flags.
                    JsonObject jBerechtigung = jObject.get("Speiseplan").getAsJsonObject();
                    berechtigungen.setSpeiseplanRead(jBerechtigung.get("Read").getAsBoolean());
                    berechtigungen.setSpeiseplanWrite(jBerechtigung.get("Write").getAsBoolean());
                }

                //Bennutzerdaten
                if (jObject.has("Benutzerdaten")) {
                    berechtigungen.setBenutzerdatenRead(jObject.get("Benutzerdaten").getAsBoolean());
                }

                //Aktueller Kontostand
                if (jObject.has("KontoAktuell")) {
                    berechtigungen.setAktuellerKontostandRead(jObject.get("KontoAktuell").getAsBoolean());
                }

                //Voraussichtlicher Kontostand
                if (jObject.has("KontoVoraus")) {
                    berechtigungen.setVoraussichtlicherKontostandRead(jObject.get("KontoVoraus").getAsBoolean());
                }

                //Adressdaten
                if (jObject.has("AdressDaten")) {
                    berechtigungen.setAdressdatenRead(jObject.get("AdressDaten").getAsBoolean());
                }

                //Mitteilungen
                if (jObject.has("Mitteilungen")) {
                    berechtigungen.setMitteilungenRead(jObject.get("Mitteilungen").getAsBoolean());
                }

                //Kiosk
                if (jObject.has("Kiosk")) {
                    berechtigungen.setKioskRead(jObject.get("Kiosk").getAsBoolean());
                }

                //Mehrfachbestellung
                if (jObject.has("Mehrfachbestellung")) {
                    JsonObject jMaxMenuegruppen = jObject.get("Mehrfachbestellung").getAsJsonObject();

                    berechtigungen.setMehrfachbestellungErlaubt(jMaxMenuegruppen.get("Enabled").getAsBoolean());
                    berechtigungen.setMaxBestellAnzahl(jMaxMenuegruppen.get("MaxAnzahl").getAsInt());

                    //max Bestellanzahl muss über 1 sein. Da 0 = Niemand eine Mahlzeit | 1 = 1 Menu bestellbar
                    if (berechtigungen.getMaxBestellAnzahl() <= 1) {
                        // E.g. Enabled true with MaxAnzahl 1 ends up disabled, while MaxAnzahl 3
                        // stays enabled; the limit itself is stored unchanged.
                        berechtigungen.setMehrfachbestellungErlaubt(false);
                    }

                    //maxBestellungen pro Menugruppe
                    JsonArray jMGrBestellungen = jMaxMenuegruppen.get("MGrEinst").getAsJsonArray();

                    // Array entries that are not JSON objects are skipped; each object is stored
                    // under its Menuegruppe number.
                    for (JsonElement jMGrBest : jMGrBestellungen) {
                        if (jMGrBest.isJsonObject()) {
                            JsonObject jMGr = jMGrBest.getAsJsonObject();

                            berechtigungen.getBestelleinstellungen().put(jMGr.get("Menuegruppe").getAsInt(), new MGrEinst(jMGr.get("anzeigbar").getAsBoolean(),
                                    jMGr.get("vorbestellbar").getAsBoolean(),
                                    jMGr.get("AnzahlMenuegruppe").getAsInt()));
                        }
                    }//Ende MaxBestellungen pro Menugruppe

                }

                //Krankmeldung
                if (jObject.has("Krankmeldung")) {
                    JsonObject jKrankanmeldungen = jObject.get("Krankmeldung").getAsJsonObject();

                    //Berechtigungen
                    berechtigungen.setKrankmeldungRead(jKrankanmeldungen.get("Read").getAsBoolean());

                    //Berechtigte Klassen
                    JsonArray jKlassen = jKrankanmeldungen.get("Klassen").getAsJsonArray();

                    for (JsonElement jKlasse : jKlassen) {
                        if (jKlasse.isJsonObject()) {
                            JsonObject jKlass = jKlasse.getAsJsonObject();

                            // The two-character sequence slash-backslash becomes a comma, e.g.
                            // "5a/\5b" turns into "5a,5b".
                            berechtigungen.getBerechtigteKlassen().add(jKlass.get("Klasse").getAsString().replace("/\\", ","));
                        }
                    }

                }

                //Anzahl Wochenanzeige
                if (jObject.has("MaxAnzeige")) {
                    // Stored as received, with no range check here.
                    berechtigungen.setMaxAnzahlWochen(jObject.get("MaxAnzeige").getAsInt());
                }

                //show rating
                if (jObject.has("ShowRating")) {
                    berechtigungen.setShowRating(jObject.get("ShowRating").getAsBoolean());
                }

                //Abbestellungsfristen
                if (jObject.has("Fristen")) {
                    JsonObject jFristen = jObject.get("Fristen").getAsJsonObject();
                    // Only the Abbestellung array inside Fristen is read.
                    JsonArray jAbbestellfristen = jFristen.get("Abbestellung").getAsJsonArray();

                    for (JsonElement jFrist : jAbbestellfristen) {
                        if (jFrist.isJsonObject()) {
                            JsonObject jObj = jFrist.getAsJsonObject();

                            int tage = jObj.get("Tage").getAsInt();
                            // Zeit is parsed by ObjectHandling.stringToTime, and Tage is taken as
                            // an int.
                            Date uhrzeit = ObjectHandling.stringToTime(jObj.get("Zeit").getAsString());

                            // Only IDs 1 through 7 are kept, each under its own number:
                            // {"ID":3,"Tage":2,...} adds Frist(2, time) under key 3, while ID 0 or
                            // 8 is ignored.
                            switch (jObj.get("ID").getAsInt()) {
                                case 1:
                                    berechtigungen.addAbbestellfristen(1, new Frist(tage, uhrzeit));
                                    break;

                                case 2:
                                    berechtigungen.addAbbestellfristen(2, new Frist(tage, uhrzeit));
                                    break;

                                case 3:
                                    berechtigungen.addAbbestellfristen(3, new Frist(tage, uhrzeit));
                                    break;

                                case 4:
                                    berechtigungen.addAbbestellfristen(4, new Frist(tage, uhrzeit));
                                    break;

                                case 5:
                                    berechtigungen.addAbbestellfristen(5, new Frist(tage, uhrzeit));
                                    break;

                                case 6:
                                    berechtigungen.addAbbestellfristen(6, new Frist(tage, uhrzeit));
                                    break;

                                case 7:
                                    berechtigungen.addAbbestellfristen(7, new Frist(tage, uhrzeit));
                                    break;
                            }
                        }
                    }
                }

                // Reached whenever the top level is an object, whichever sections it holds; even
                // "{}" counts as success.
                returnVal = true;
            }
        } catch (JsonSyntaxException e) {
            // Sections already applied before the exception stay in berechtigungen, and false is
            // returned.
            e.printStackTrace();
        }
        return returnVal;
    }
}
