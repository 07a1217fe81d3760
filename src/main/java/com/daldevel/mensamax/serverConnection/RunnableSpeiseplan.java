/*
 * Loads the canteen menu plan for one calendar week for a user from a JSON web service and
 * rebuilds the user's plan map from it. run fetches the raw JSON through essensplanJSON.
 * verarbeiten then clears the user's map, hands the first element of the top-level array to
 * verarbeiteSpeiseplan, and pads missing weekdays with empty days. verarbeiteSpeiseplan turns each
 * day object into either a locked day with a note or a menu added to that day's EssensTag. The
 * success flag and the update message from AbstractRunnable are set at the end of run.
 */
package com.daldevel.mensamax.serverConnection;

import android.content.Context;

import com.daldevel.mensamax.R;
import com.daldevel.mensamax.core.MensaMax;
import com.daldevel.mensamax.core.ObjectHandling;
import com.daldevel.mensamax.objectClasses.EssensMenu;
import com.daldevel.mensamax.objectClasses.EssensTag;
import com.daldevel.mensamax.objectClasses.Nutzer;
import com.daldevel.mensamax.objectClasses.Speise;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Runnable, um den Speiseplan einer Kalenderwoche über einen Webservice zu laden.
 */
public class RunnableSpeiseplan extends AbstractRunnable {

	/**
	 * Week number and year sent to the service; they also date the empty days when the response
	 * contains no days.
	 */
	private int kalenderwoche, jahr;
	private Nutzer nutzer;

	/**
	 * verbindungserfolg starts false, so the runnable reports failure until run has finished
	 * processing; updateMsg holds the start text until then.
	 */
	public RunnableSpeiseplan(Context context, Nutzer nutzer, int kalenderwoche, int jahr) {
		this.context = context;
		this.nutzer = nutzer;
		this.kalenderwoche = kalenderwoche;
		this.jahr = jahr;
		this.verbindungserfolg = false;

		this.updateMsg = this.context.getString(R.string.updateMessage_Speiseplan_Start);
	}

	public void run() {
			// The flag is true only when the response parsed as a JSON array, even if that array
			// held no days.
			this.verbindungserfolg = verarbeiten(essensplanJSON());
			this.updateMsg = this.context.getString(R.string.updateMessage_Speiseplan_Ende);
	}

	@Override
	public MensaMax.RUNNABLES getUpdateKey() {
		return MensaMax.RUNNABLES.Speiseplan;
	}


	private String essensplanJSON() {
		// The week comes before the year in the request parameters.
		String[] param = {Integer.toString(kalenderwoche), Integer.toString(jahr)};
		JSONConn conn = new JSONConn(context, "speiseplan", param);
		return conn.getJSONResult();
	}

	private boolean verarbeiten(String jsonResult) {
		// Clearing first means a failed or empty response leaves no days from an earlier week
		// behind.
		nutzer.getSpeiseplan().clear();
		try {
			// parsing string to json array
			JsonParser parser = new JsonParser();
			JsonElement obj = parser.parse(jsonResult);

			if (obj.isJsonArray()) {

				JsonArray jsonArray = obj.getAsJsonArray();
				// Only the first element of the outer array is read; any further elements are
				// ignored.
				if (jsonArray.size() > 0) {
					// für jede Woche
					verarbeiteSpeiseplan(jsonArray.get(0));

				}
				// A partial week is filled using the date of the first entry, so every padded day
				// falls in that entry's week.
				if (nutzer.getSpeiseplan().size() < 7 && !nutzer.getSpeiseplan().isEmpty()) {
					// Tage füllen
					for (int i = 1; i <= 7; i++) {
						if (!nutzer.getSpeiseplan().containsKey(i)) {
							// leerer Tag anlegen
							Calendar cal = Calendar.getInstance(Locale.GERMANY);
							cal.setTime(nutzer.getSpeiseplan().firstEntry().getValue().getDatum());
							// With Locale.GERMANY the week starts on Monday, so i = 1 (Sunday)
							// moves to the end of the week and i = 2 (Monday) to its start.
							cal.set(Calendar.DAY_OF_WEEK, i);
							EssensTag essensTag = new EssensTag(cal.getTime(), false);
							nutzer.getSpeiseplan().put(essensTag.getWochentagIndex(),
									essensTag);
						}
					}
				}
				if (nutzer.getSpeiseplan().isEmpty() && nutzer.getSpeiseplan().size() == 0) {
					for (int i = 1; i <= 7; i++) {
						// leerer Tag anlegen
						Calendar cal = Calendar.getInstance(Locale.GERMANY);
						// clear drops the current time, so only the year, week and weekday set the
						// date, giving midnight on that day.
						cal.clear();
						cal.set(Calendar.YEAR, jahr);
						cal.set(Calendar.WEEK_OF_YEAR, kalenderwoche);
						cal.set(Calendar.DAY_OF_WEEK, i);
						EssensTag essensTag = new EssensTag(cal.getTime(), false);
						nutzer.getSpeiseplan().put(essensTag.getWochentagIndex(),
								essensTag);
					}
				}
				return true;
			}
		}
		catch (JsonSyntaxException e) {
			// A syntax error returns false and leaves the plan map empty.
			e.printStackTrace();
		}
		return false;
	}

	private void verarbeiteSpeiseplan(JsonElement obj) {
		try {
			if (!obj.isJsonArray()) return;

			// für jeden Tag
			for (JsonElement essensTagJSON : obj.getAsJsonArray()) {

				if (!essensTagJSON.isJsonObject()) continue;
				JsonObject essensTagObj = essensTagJSON.getAsJsonObject();

				// Stays -1 for locked days, where no rating is read.
				float note = -1;
				TreeMap<Speise.SPEISEART, Speise> speisen = new TreeMap<Speise.SPEISEART, Speise>();
				Date datum;
				boolean sperrtag;
				String sperrbemerkung;
				String menugruppe;
				String preis;
				int menuID;
				boolean anzeigbar;
				int menugruppeID;
				int RF;
				int anzahl;
				int bestellID;
				int noteAnzahl;
				boolean vorbestellbar;

				// An object with a date, a lock flag and a lock note is treated as a locked day;
				// its menu fields get placeholder values and no menu is built for it.
				if (essensTagObj.has("Datum") && essensTagObj.has("Sperrtag") && essensTagObj.has("Sperrbemerkung")) {
					// gesperrter Tag
					datum = ObjectHandling.stringToDate(essensTagObj.get("Datum").getAsString());
					sperrtag = essensTagObj.get("Sperrtag").getAsBoolean();
					// jedes "'" eines Parameters ist ein "\""
					sperrbemerkung = essensTagObj.get("Sperrbemerkung").getAsString().replace("'", "\"")
							.replace("<br/>", "").trim();
					menugruppe = "";
					preis = "";
					menuID = -1;
					anzeigbar = false;
					menugruppeID = -1;
					RF = 0;
					anzahl = 0;
					bestellID = -1;
					noteAnzahl = -1;
					vorbestellbar = false;
				} else {
					// ohne vollständige Menüangaben wird dieser Eintrag übersprungen
					if (!(essensTagObj.has("Datum") && essensTagObj.has("MenuID") && essensTagObj.has("MenuNote") && essensTagObj
							.has("NoteAnzahl") && essensTagObj.has("Menugruppe") && essensTagObj.has("Anzahl") && essensTagObj.has("BestellID") && essensTagObj.has("Preis") && essensTagObj.has("Anzeigbar") && essensTagObj.has("Vorbestellbar") && essensTagObj.has("Speisen")
							&& essensTagObj.has("MenuegruppeID") && essensTagObj.has("RF")))
						continue;

					// Datum verarbeiten
					datum = ObjectHandling.stringToDate(essensTagObj.get("Datum").getAsString());
					menuID = essensTagObj.get("MenuID").getAsInt();
					note = essensTagObj.get("MenuNote").getAsFloat();
					noteAnzahl = essensTagObj.get("NoteAnzahl").getAsInt();
					// jedes "'" eines Parameters ist ein "\""
					menugruppe = essensTagObj.get("Menugruppe").getAsString().replace("'", "\"");
					menugruppeID = essensTagObj.get("MenuegruppeID").getAsInt();
					RF = essensTagObj.get("RF").getAsInt();
					anzahl = essensTagObj.get("Anzahl").getAsInt();
					bestellID = essensTagObj.get("BestellID").getAsInt();
					preis = essensTagObj.get("Preis").getAsString();
					anzeigbar = essensTagObj.get("Anzeigbar").getAsBoolean();
					vorbestellbar = essensTagObj.get("Vorbestellbar").getAsBoolean();

					if (essensTagObj.get("Speisen").isJsonArray()) {
						// Speisen
						for (JsonElement speiseJSON : essensTagObj.get("Speisen").getAsJsonArray()) {
							// A dish element that is not an object throws here, and the outer
							// catch then stops processing all remaining days.
							JsonObject speiseObj = speiseJSON.getAsJsonObject();
							if (!(speiseObj.has("ID") && speiseObj.has("Bezeichnung") && speiseObj.has("Note")
									&& speiseObj.has("Gesamt_Note") && speiseObj.has("Gang")))
								continue;
							int speiseID = speiseObj.get("ID").getAsInt();
							String speiseBezeichnung = speiseObj.get("Bezeichnung").getAsString().replace("'", "\"");
							float speiseNote = speiseObj.get("Note").getAsFloat();
							float Gesamt_Note = speiseObj.get("Gesamt_Note").getAsFloat();
							int speiseGang = speiseObj.get("Gang").getAsInt();
							// Gang is used as an index into SPEISEART's constants, so a value
							// outside that range throws; a second dish with the same course
							// replaces the first in speisen.
							Speise essensbestandteil = new Speise(speiseID, Speise.SPEISEART.values()[speiseGang], speiseBezeichnung,
									speiseNote, Gesamt_Note);
							speisen.put(Speise.SPEISEART.values()[speiseGang], essensbestandteil);
						}
					}
					sperrbemerkung = "";
					sperrtag = false;
				}

				Calendar cal = Calendar.getInstance(Locale.GERMANY);
				cal.setTime(datum);
				int dayID = cal.get(Calendar.DAY_OF_WEEK);
				// The day is looked up by DAY_OF_WEEK; when one is found, this date's menu is
				// added to it rather than to a new EssensTag.
				EssensTag essensTag = nutzer.getSpeiseplan().get(dayID);
				if (essensTag == null) {
					essensTag = new EssensTag(datum, sperrtag);
				}

				if (sperrtag) {
					essensTag.setSperrVermerk(sperrbemerkung);
				} else if (anzeigbar && menuID != -1) {
					EssensMenu menu = new EssensMenu(menuID, menugruppe, menugruppeID, RF, anzahl, preis, bestellID, note,
							noteAnzahl, vorbestellbar, datum, speisen);
					essensTag.addMenu(menu);
				}

				nutzer.getSpeiseplan().put(essensTag.getWochentagIndex(),
						essensTag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
