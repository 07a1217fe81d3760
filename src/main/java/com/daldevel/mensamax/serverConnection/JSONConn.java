/*
 * Builds a GET URL for one server method, calls it over HTTPS and unwraps the reply. The
 * constructor fixes the user, a session record of that user's plaintext project, Einrichtung and
 * username, and the complete URL. getJSONResult then fetches the body through getJSONString and
 * readStream and hands it to extractDataFromJSON. Credentials leave encrypted through
 * CryptoSingleton, and reply fields are decrypted the same way and checked against the session
 * record before the payload is returned.
 */
package com.daldevel.mensamax.serverConnection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;

import com.daldevel.mensamax.core.CryptoSingleton;
import com.daldevel.mensamax.core.MensaMax;
import com.daldevel.mensamax.objectClasses.Nutzer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class JSONConn {
    /**
     * Package-visible fallback host: a getURLVonProjekt request whose project name matches none of
     * the cases below goes here.
     */
    static final String URL_MENSAHOME = "https://mensahome.de";
    private static final String URL_MENSAONLINE = "https://login.mensaonline.de";
    private static final String URL_MENSAWEB = "https://login.mensaweb.de";
    private static final String URL_MENSASERVICE = "https://login.mensaservice.de";
    private static final String URL_MENSAWELTEN = "https://mensawelten.de";

    private static final String LOCALHOST = "http://192.168.100.61/MensaMax_Android_JSONService/service1.svc/";
    /**
     * Path placed between host and method name, giving host + this + methodName + "/" + arguments.
     */
    private static final String JSON_SERVICE = "/Android44/Service1.svc/";

    private String httpGet;
    private Context context;
    private Nutzer user;
    private String methodName;
    /**
     * Identity snapshot taken at construction; a reply's payload is decrypted only if its
     * decrypted user fields match it.
     */
    private SessionCookie sessionObj;

    /**
     * Erstellt ein Objekt, mit dem Daten vom Server in Form eines JSONs abgerufen werden können.
     *
     * @param methodName Name der Klassenmethode, die auf dem Server aufgerufen werden soll.
     * @param args       Argumente, die der Methode auf dem Server übergeben werden müssen.
     */
    public JSONConn(Context context, String methodName, String[] args) {
        this.context = context;
        // Uses whichever user MensaMax reports as active; the second constructor takes the user
        // explicitly and otherwise does the same.
        this.user = MensaMax.getAktiverNutzer();
        this.sessionObj = new SessionCookie(this.user.getProjekt(), this.user.getEinrichtung(), this.user.getBenutzername());
        this.methodName = methodName;
        // Must run after methodName and user are assigned, since getHttpGet reads both.
        this.httpGet = getHttpGet(args);
    }

    public JSONConn(Context context, Nutzer aktiverNutzer, String methodName, String[] args) {
        this.context = context;
        this.user = aktiverNutzer;
        this.sessionObj = new SessionCookie(this.user.getProjekt(), this.user.getEinrichtung(), this.user.getBenutzername());
        this.methodName = methodName;
        this.httpGet = getHttpGet(args);
    }

    /**
     * Erstellt den HTTP Get String, der zum Aufruf der Serverschnittstelle gebraucht wird.
     *
     * @param args Argumente, die der Methode auf dem Server übergeben werden müssen.
     */
    private String getHttpGet(String[] args) {
        // For methodName "x" and args {"5","true"} the result is host + JSON_SERVICE + "x/" +
        // enc(project),enc(Einrichtung),enc(username),enc(password),versionName,5,true.
        String host = "";
        String argListe = "";

        // The host comes from args[0], so this method needs at least one argument; the loop below
        // still appends the project name as an argument.
        if (this.methodName.equals("getURLVonProjekt")) {
            String projekt = args[0];
            switch (projekt) {
                case "mensaonline":
                    host = URL_MENSAONLINE;
                    break;

                case "mensaweb":
                    host = URL_MENSAWEB;
                    break;

                case "mensaservice":
                    host = URL_MENSASERVICE;
                    break;

                case "mensawelten":
                    host = URL_MENSAWELTEN;
                    break;

                default:
                    host = URL_MENSAHOME;
                    break;
            }
        } else {
            // Every other method goes to the server URL stored on the user.
            host = this.user.getServerURL();
        }

        String httpGet = host + JSON_SERVICE + this.methodName + "/";

        try {
            argListe = this.verschluesseln(user.getProjekt()) + "," + this.verschluesseln(user.getEinrichtung())
                    + "," + this.verschluesseln(user.getBenutzername()) + "," + this.verschluesseln(user.getPasswort()) + ","
                    + this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
            // Removes line breaks from the encrypted parts so the URL stays on one line; the args
            // appended below are not touched.
            argListe = argListe.replace("\n", "");

        } catch (PackageManager.NameNotFoundException e) {
        }

        // If the version lookup threw, argListe is still empty here, so this yields a leading
        // comma with no credentials, e.g. ",5,true".
        for (String arg : args) {
            argListe += "," + arg;
        }

        // Args are appended as given, without encryption or URL encoding.
        return httpGet + argListe;
    }

    /**
     * Fragt einen Wert vom Server ab und liefert die ausgewerteten Daten.
     */
    public String getJSONResult() {
        // Blocking network call; in this document it is reached from runnables executed inside
        // AsyncThread.doInBackground.
        return this.extractDataFromJSON(this.getJSONString());
    }

    /**
     * Fragt einen String vom Server ab. Der String ist ein JSON und muss geparst werden.
     */
    private String getJSONString() {
        String jsonResult = "";

        try {
            //Verbindungsaufbau
            URL url = new URL(this.httpGet);
            HttpURLConnection urlConnection;
            // The cast requires the built URL to use https; the actual connection is made at
            // getInputStream.
            urlConnection = (HttpsURLConnection) url.openConnection();
            // Asks for an uncompressed body so the stream below can be read directly as text.
            urlConnection.setRequestProperty("Accept-Encoding", "identity");

            try {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                jsonResult = readStream(in);//Liest den Stream aus und übersetzt ihn in einen String.

            } finally {
                // In finally so the connection is released even when reading throws.
                urlConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Stays empty on a malformed URL or any I/O failure, and extractDataFromJSON then also
        // yields an empty string.
        return jsonResult;
    }

    /**
     * Liest den Inputstream aus und übersetzt ihn in einen String
     *
     * @param is Stream von dem ausgelesen werden soll
     */
    private String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(is));

        String s;
        try {
            // readLine drops line terminators, so a multi-line body is joined without separators.
            while ((s = r.readLine()) != null) {
                sb.append(s);
            }
            r.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Parsed den String vom Server bzw. in einen Sinnvollen String zur weiteren Auswertung.
     *
     * @return sinnvoller String
     */
    @SuppressLint("DefaultLocale")
    private String extractDataFromJSON(String result) {
        // Expects an object with "jUser" and "_jData". If jUser holds username, projectname and
        // einrichtung, those are decrypted and compared with the session ignoring case ("Max"
        // matches "max"); on a match the decrypted _jData is returned, otherwise the raw reply.
        // Non-object replies also come back raw, and any exception, such as jUser being null when
        // the key is absent, gives "".
        String returnVal;

        try {
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(result);

            if (element.isJsonObject()) {
                JsonObject jObject = element.getAsJsonObject();

                JsonElement jUser = jObject.get("jUser");
                JsonElement _jData = jObject.get("_jData");

                if (jUser.isJsonObject()) {//Es wude ein User zurückgeliefert
                    JsonObject jUserObject = jUser.getAsJsonObject();
                    String jData = _jData.getAsString();

                    //Den String extrahieren, der überprüft werden muss.
                    if (jUserObject != null && jUserObject.has("username") &&
                            jUserObject.has("projectname") && jUserObject.has("einrichtung")
                            ) {
                        String userName = jUserObject.get("username").getAsString();
                        String projectname = jUserObject.get("projectname").getAsString();
                        String einrichtung = jUserObject.get("einrichtung").getAsString();

                        // Decryption has to come first, since the session holds plaintext values.
                        projectname = this.entschluesseln(projectname);
                        einrichtung = this.entschluesseln(einrichtung);
                        userName = this.entschluesseln(userName);

                        //Objekt auf Übereinstimmung überprüfen
                        if (sessionObj.getUsername().toLowerCase().equals(userName.toLowerCase()) &&
                                sessionObj.getProjectname().toLowerCase().equals(projectname.toLowerCase()) &&
                                sessionObj.getEinrichtung().toLowerCase().equals(einrichtung.toLowerCase())
                                ) {

                            if (jData != null) {
                                returnVal = entschluesseln(jData);
                            } else {
                                returnVal = "server_fehler";
                            }

                        } else {
                            returnVal = result;
                        }
                    } else {
                        returnVal = result;
                    }
                } else {//jUser nicht vorhanden

                    // Without a user object, only this lookup has its payload decrypted; any other
                    // method gets the raw reply.
                    if (this.methodName.equals("getURLVonProjekt")) {
                        returnVal = entschluesseln(_jData.getAsString());
                    } else {
                        returnVal = result;
                    }
                }
            } else {
                returnVal = result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            returnVal = "";
        }

        return returnVal;
    }

    /**
     * Verschlüsselt den String
     *
     * @param text Zu verschlüsselnder String
     */
    private String verschluesseln(String text) {
        // Both helpers use the shared CryptoSingleton instance, one for outgoing credentials and
        // one for incoming reply fields.
        return CryptoSingleton.getInstance().encrypt(text);
    }

    private String entschluesseln(String text) {
        return CryptoSingleton.getInstance().decrypt(text);
    }


    /**
     * Hält die SessionData
     */
    private class SessionCookie {
        private String username;
        private String projectname;
        private String einrichtung;

        public SessionCookie(String projectname, String einrichtung, String username) {

            this.projectname = projectname;
            this.einrichtung = einrichtung;
            this.username = username;

        }

        public String getUsername() {
            return this.username;
        }

        public String getProjectname() {
            return this.projectname;
        }

        public String getEinrichtung() {
            return this.einrichtung;
        }
    }
}
