/*
 * Fetches the user's current and expected account balances and stores both on the user. run()
 * calls "getKontostaende" with no parameters, verarbeiten() writes the two values, and the end
 * message is set afterwards.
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

public class RunnableKontostand extends AbstractRunnable {
	private Nutzer nutzer;

	public RunnableKontostand(Context context, Nutzer nutzer) {
		this.nutzer = nutzer;
		this.context = context;
		this.verbindungserfolg = false;
		this.updateMsg = this.context.getString(R.string.updateMessage_Kontostand_Start);
	}

	@Override
	public void run() {
		verarbeiten(aktuellerKontostandJSON());
		this.updateMsg = context.getString(R.string.updateMessage_Kontostand_Ende);
	}

	private String aktuellerKontostandJSON() {
		String[] parameter = {};
		JSONConn json = new JSONConn(context, "getKontostaende", parameter);
		return json.getJSONResult();
	}

	private void verarbeiten(String json) {
		// Reset first so that only a reply parsed as a JSON object counts as success.
		verbindungserfolg = false;

		try {
			// The default "0" is stored for any balance the reply omits, and for both when the
			// reply is valid JSON but not an object.
			String AktKontostand = "0";
			String VorKontostand = "0";

			JsonElement jelement = new JsonParser().parse(json);
			if(jelement.isJsonObject()) {
				JsonObject jobject = jelement.getAsJsonObject();
				if(jobject.has("Aktuell")) {
					AktKontostand = jobject.get("Aktuell").getAsString();
				}
				if(jobject.has("Voraussichtlich")) {
					VorKontostand = jobject.get("Voraussichtlich").getAsString();
				}
				verbindungserfolg = true;
			}
			// Reached for any parsable reply; a syntax error skips both setters and leaves the old
			// balances in place.
			this.nutzer.setAktKontostand(AktKontostand);
			this.nutzer.setVorKontostand(VorKontostand);
		}catch(JsonSyntaxException e) {
			e.printStackTrace();
		}
	}

	@Override
	public MensaMax.RUNNABLES getUpdateKey() {
		return MensaMax.RUNNABLES.Kontostand;
	}
}
