/*
 * Loads the user's personal, address and contact data and copies it onto the user. run() requests
 * "meineDaten", and verarbeitung() reads up to three nested objects: "MeineDaten", "AdressDaten"
 * and "KontakDaten". Each section is optional and is applied only when all its fields are present.
 * A partial section changes nothing for that group, while the other groups still update.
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

public class RunnablePersDaten extends AbstractRunnable {
	private Nutzer nutzer;

	public RunnablePersDaten(Context context, Nutzer nutzer) {
		this.context = context;
		this.nutzer = nutzer;
		this.verbindungserfolg = false;
		this.updateMsg = this.context.getString(R.string.updateMessage_PersDaten_Start);
	}

	@Override
	public void run() {
		this.verbindungserfolg = verarbeitung(this.persDatenJSON());
		this.updateMsg = context.getString(R.string.updateMessage_PersDaten_Ende);
	}

	private String persDatenJSON() {
		String[] parameter = {};
		JSONConn json = new JSONConn(context, "meineDaten", parameter);
		return json.getJSONResult();
	}

	private boolean verarbeitung(String json) {
		boolean result;
		try {
			JsonElement element = new JsonParser().parse(json);
			if(element.isJsonObject()) {
				JsonObject jObject = element.getAsJsonObject();
				if(jObject.has("MeineDaten")) {
					JsonObject meineDaten = jObject.get("MeineDaten").getAsJsonObject();
					// result is overwritten by each section's check and then by the final
					// assignment, so the returned value never depends on these checks.
					result = (
							meineDaten.has("Nachname")) &&
							(meineDaten.has("Vorname")) &&
							(meineDaten.has("Titel")) &&
							(meineDaten.has("Geburtsdatum"));
					// Titel and the birth date are taken as plain text; no date parsing happens
					// here.
					if(result) {
						this.nutzer.setNachname(meineDaten.get("Nachname").getAsString());
						this.nutzer.setVorname(meineDaten.get("Vorname").getAsString());
						this.nutzer.setTitel(meineDaten.get("Titel").getAsString());
						this.nutzer.setGeburtsdatum(meineDaten.get("Geburtsdatum").getAsString());
					}
				}
				if(jObject.has("AdressDaten")) {
					JsonObject meineDaten = jObject.get("AdressDaten").getAsJsonObject();
					// HausNrZusatz is required too, so an address without that key is skipped
					// entirely, even if street and town are given.
					result = (
							(meineDaten.has("Ort")) &&
							(meineDaten.has("PLZ")) &&
							(meineDaten.has("Strasse")) &&
							(meineDaten.has("HausNr")) &&
							(meineDaten.has("HausNrZusatz"))
					);
					if(result) {
						this.nutzer.setOrt(meineDaten.get("Ort").getAsString());
						this.nutzer.setPlz(meineDaten.get("PLZ").getAsString());
						this.nutzer.setStrasse(meineDaten.get("Strasse").getAsString());
						this.nutzer.setHausNr(meineDaten.get("HausNr").getAsString());
						this.nutzer.setHausNrZusatz(meineDaten.get("HausNrZusatz").getAsString());
					}
				}
				// The key is spelled "KontakDaten" and must match the server's spelling exactly.
				if(jObject.has("KontakDaten")) {
					JsonObject meineDaten = jObject.get("KontakDaten").getAsJsonObject();
					result = (
							(meineDaten.has("Telefon")) &&
							(meineDaten.has("Handy")) &&
							(meineDaten.has("Fax")) &&
							(meineDaten.has("Email"))
							);
					if(result) {
						this.nutzer.setTelefon(meineDaten.get("Telefon").getAsString());
						this.nutzer.setHandy(meineDaten.get("Handy").getAsString());
						this.nutzer.setFax(meineDaten.get("Fax").getAsString());
						this.nutzer.setEmail(meineDaten.get("Email").getAsString());
					}
				}
				// Any top-level JSON object counts as success, even one with none of the three
				// sections; in that case the user keeps its old values.
				result = true;
			} else result = false;
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	@Override
	public MensaMax.RUNNABLES getUpdateKey() {
		return MensaMax.RUNNABLES.PersDaten;
	}

}
