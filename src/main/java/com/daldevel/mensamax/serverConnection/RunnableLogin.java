/*
 * Logs a user in in two steps. First it asks for the server URL of a project, trying the names in
 * SERVER_TO_CALL one after another until a reply carries a "URL" field. Only when that lookup
 * succeeds does it send "login" and check the reply. zaehler picks the project name used by each
 * lookup.
 */
package com.daldevel.mensamax.serverConnection;

import android.content.Context;

import com.daldevel.mensamax.R;
import com.daldevel.mensamax.core.MensaMax;
import com.daldevel.mensamax.objectClasses.Nutzer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.Locale;

public class RunnableLogin extends AbstractRunnable {
	private static final String[] SERVER_TO_CALL = {"mensahome", "mensaservice", "mensaonline", "mensaweb", "mensawelten"};
	private Nutzer nutzer;
	private int zaehler;

	public RunnableLogin(Context context, Nutzer nutzer) {
		this.context = context;
		this.nutzer = nutzer;
		this.zaehler = 0;
		this.verbindungserfolg = false;
		this.updateMsg = this.nutzer.getBenutzername() + " " + this.context.getString(R.string.updateMessage_Login_Start);
	}

	@Override
	public void run() {
		// The && short-circuits, so no login request is sent when the URL lookup fails.
		verbindungserfolg = extractServerURL(this.getUrlVonProjektJSON()) && login();
		this.updateMsg = this.nutzer.getBenutzername() + " " + context.getString(R.string.updateMessage_Login_Ende);
	}

	private String getUrlVonProjektJSON() {
		String[] parameter = new String[1];
		parameter[0] = SERVER_TO_CALL[zaehler];
		JSONConn json = new JSONConn(context, nutzer, "getURLVonProjekt", parameter);
		return json.getJSONResult();
	}

	private Boolean extractServerURL(String json) {
		JsonElement jelement;
		boolean result;
		try {
			jelement = new JsonParser().parse(json);
			if(jelement.isJsonObject()) {
				JsonObject jobject = jelement.getAsJsonObject();
				if(jobject.has("ServerVersion")) {
					this.nutzer.setServerVersion(jobject.get("ServerVersion").getAsString());
				}
				if(jobject.has("URL")) {
					String url = jobject.get("URL").getAsString();
					// An empty URL is replaced by a fixed default and still succeeds. "NoProject"
					// stores an empty URL and fails without trying other names. Any other value is
					// kept as it is.
					switch (url) {
						case "":
							url = "https://kantine-portal.example";
							result = true;
							break;
						case "NoProject":
							url = "";
							result = false;
							break;
						default:
							result = true;
					}
					this.nutzer.setServerURL(url);
					return result;
				}
			}
			// no URL in the answer: try the next project
			this.zaehler++;
			// With five names this makes at most five lookups; a syntax error stops the search at
			// once.
			if (this.zaehler < SERVER_TO_CALL.length) return extractServerURL(this.getUrlVonProjektJSON());
		}catch(JsonSyntaxException e) {
			e.printStackTrace();
		}

		return false;
	}

	private boolean login() {
		String[] parameter = {};
		JSONConn json = new JSONConn(context, nutzer, "login", parameter);
		String resultJSON = json.getJSONResult();

		// The reply must be the word true in any letter case: "TRUE" passes, but "true " with a
		// trailing space does not.
		boolean result = resultJSON.toLowerCase(Locale.GERMAN).equals("true");
		// A failed login turns off automatic login for this user.
		if(!result) nutzer.setAutoLogin(false);
		return result;
	}

	@Override
	public MensaMax.RUNNABLES getUpdateKey() {
		return MensaMax.RUNNABLES.Login;
	}
}
