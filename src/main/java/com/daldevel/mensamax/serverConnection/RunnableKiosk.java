/*
 * Loads the user's kiosk purchases for a date range and groups them by day on the user object.
 * run() requests "getKioskwaren" with the two formatted dates. verarbeiten() then empties the
 * user's day map and refills it from the returned array, with one KioskTag per billing day holding
 * its Kioskware items. Because the map is cleared first, a failed or malformed reply leaves the
 * user with no kiosk days instead of the old ones.
 */
package com.daldevel.mensamax.serverConnection;

import android.content.Context;

import com.daldevel.mensamax.R;
import com.daldevel.mensamax.core.MensaMax;
import com.daldevel.mensamax.core.ObjectHandling;
import com.daldevel.mensamax.objectClasses.KioskTag;
import com.daldevel.mensamax.objectClasses.Kioskware;
import com.daldevel.mensamax.objectClasses.Nutzer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.Date;

public class RunnableKiosk extends AbstractRunnable {
	private Nutzer nutzer;
	private Date vonDatum;
	private Date bisDatum;

	public RunnableKiosk(Context context, Nutzer nutzer, Date vonDatum, Date bisDatum) {
		this.context = context;
		this.nutzer = nutzer;
		this.vonDatum = vonDatum;
		this.bisDatum = bisDatum;
		this.updateMsg = this.context.getString(R.string.updateMessage_Kiosk_Start);
	}

	@Override
	public void run() {
		// Any exception is only logged, so verbindungserfolg keeps whatever value it had before
		// this run; the end message is set either way.
		try {
			verbindungserfolg = verarbeiten(this.getKioskWaren());
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.updateMsg = context.getString(R.string.updateMessage_Kiosk_Ende);
	}

	private String getKioskWaren() {
		String[] parameter = {ObjectHandling.dateToString(vonDatum), ObjectHandling.dateToString(bisDatum)};
		JSONConn json = new JSONConn(context, "getKioskwaren", parameter);
		return json.getJSONResult();
	}

	private boolean verarbeiten(String json) {
		boolean result;
		nutzer.getKioskTage().clear();

		try {
			JsonElement jelement = new JsonParser().parse(json);
			if(jelement.isJsonArray()) {
				JsonArray itemJsonArray = jelement.getAsJsonArray();
				for (JsonElement aItemJsonArray : itemJsonArray) {
					if (aItemJsonArray.isJsonObject()) {
						JsonObject jObject = aItemJsonArray.getAsJsonObject();
						// Entries missing any of the five fields are skipped silently and do not
						// make the whole reply fail.
						result = (jObject.has("ID")) &&
								(jObject.has("Bezeichnung")) &&
								(jObject.has("Datum")) &&
								(jObject.has("Anzahl")) &&
								(jObject.has("Einzelpreis"));
						if (result) {
							int aID = jObject.get("ID").getAsInt();
							String aBezeichnung = jObject.get("Bezeichnung").getAsString();
							// The same "Datum" text is parsed twice: stringToDate gives the day
							// key that groups items, and stringToCompleteDate gives the full date
							// stored on the item.
							Date aRechnungsDatum = ObjectHandling.stringToDate(jObject.get("Datum").getAsString());
							Date aDatum = ObjectHandling.stringToCompleteDate(jObject.get("Datum").getAsString());
							Double aAnzahl = jObject.get("Anzahl").getAsDouble();
							Double aEPreis = jObject.get("Einzelpreis").getAsDouble();
							Kioskware newKioskware = new Kioskware(aID, aBezeichnung, aDatum, aAnzahl, aEPreis);

							// Two items bought on the same day share one key, so the second is
							// added to the existing KioskTag instead of replacing it.
							if(nutzer.getKioskTage().containsKey(aRechnungsDatum)) {
								nutzer.getKioskTage().get(aRechnungsDatum).addKioskware(newKioskware);
							} else {
								KioskTag newTag = new KioskTag(aRechnungsDatum);
								newTag.addKioskware(newKioskware);
								nutzer.getKioskTage().put(aRechnungsDatum, newTag);
							}
						}
					}
				}
				// An empty array still counts as success and leaves the map empty.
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
		return MensaMax.RUNNABLES.Kiosk;
	}

}
