/*
 * Loads the sick notes for one class into the user's list. run() requests "Krankmeldungen" with
 * the class label as its only parameter. verarbeiten() then empties the list and adds one
 * Krankmeldung for each complete entry of the returned array. Since the list is cleared before
 * parsing, a failed request leaves it empty.
 */
package com.daldevel.mensamax.serverConnection;

import android.content.Context;

import com.daldevel.mensamax.R;
import com.daldevel.mensamax.core.MensaMax;
import com.daldevel.mensamax.objectClasses.Krankmeldung;
import com.daldevel.mensamax.objectClasses.Nutzer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

public class RunnableKrankmeldung extends AbstractRunnable {
	private Nutzer nutzer;
	private String klasseBezeichnung;

	public RunnableKrankmeldung(Context context, Nutzer nutzer, String klasseBezeichnung) {
		this.context = context;
		this.nutzer = nutzer;
		this.klasseBezeichnung = klasseBezeichnung;
		this.updateMsg = this.context.getString(R.string.updateMessage_Krankmeldung_Start);
	}

	@Override
	public void run() {
		verbindungserfolg = verarbeiten(this.getKrankmeldungJSON());
		this.updateMsg = context.getString(R.string.updateMessage_Krankmeldung_Ende);
	}

	private String getKrankmeldungJSON() {
		String[] parameter = {klasseBezeichnung};
		JSONConn json = new JSONConn(context, "Krankmeldungen", parameter);
		return json.getJSONResult();
	}

	private boolean verarbeiten(String json) {
		boolean result;
		nutzer.getKrankmeldungen().clear();

		try {
			JsonElement jelement = new JsonParser().parse(json);
			if(jelement.isJsonArray()) {
				JsonArray itemJsonArray = jelement.getAsJsonArray();
				for (JsonElement aItemJsonArray : itemJsonArray) {
					if (aItemJsonArray.isJsonObject()) {
						JsonObject jObject = aItemJsonArray.getAsJsonObject();
						// Entries lacking first name, last name or reason are skipped, not
						// reported.
						result = (jObject.has("Vorname")) &&
								(jObject.has("Nachname")) &&
								(jObject.has("Grund"));
						if (result) {
							String vorname = jObject.get("Vorname").getAsString();
							String nachname = jObject.get("Nachname").getAsString();
							String grund = jObject.get("Grund").getAsString();
							// Entries are appended in the order of the array, and identical
							// entries are all kept.
							nutzer.getKrankmeldungen().add(new Krankmeldung(vorname, nachname, grund));
						}
					}
				}
				// Success only requires a top-level array; an empty one gives an empty list and
				// true.
				result = true;
			}else result = false;
		}catch(JsonSyntaxException e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	@Override
	public MensaMax.RUNNABLES getUpdateKey() {
		return MensaMax.RUNNABLES.Krankmeldung;
	}
}
