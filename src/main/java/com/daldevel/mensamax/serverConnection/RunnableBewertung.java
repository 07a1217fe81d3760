/*
 * Submits grades for the three courses of one order. The constructor turns every id and grade into
 * text at once. run() sends them as seven positional parameters under "updateNoten", and the reply
 * counts as success only when it is a JSON object whose "Bewertung" value reads as true.
 */
package com.daldevel.mensamax.serverConnection;

import android.content.Context;

import com.daldevel.mensamax.R;
import com.daldevel.mensamax.core.MensaMax;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

public class RunnableBewertung extends AbstractRunnable {
	private String bestellID;
	private String vID; private String vNote;
	private String hID; private String hNote;
	private String nID; private String nNote;

	public RunnableBewertung(Context context, int BestellungsID, int VorspeisenID, float NoteVorspeise, int HauptspeisenID, float NoteHauptspeise, int NachspeisenID, float NoteNachspeise) {
		this.context = context;
		this.bestellID = Integer.valueOf(BestellungsID).toString();
		// Float.toString always keeps a decimal, so a grade of 2.5f is sent as "2.5" and 3f as
		// "3.0".
		this.vID = Integer.valueOf(VorspeisenID).toString(); this.vNote = Float.toString(NoteVorspeise);
		this.hID = Integer.valueOf(HauptspeisenID).toString(); this.hNote = Float.toString(NoteHauptspeise);
		this.nID = Integer.valueOf(NachspeisenID).toString(); this.nNote = Float.toString(NoteNachspeise);
		this.updateMsg = this.context.getString(R.string.updateMessage_Bewertung);
	}

	@Override
	public void run() {
		verbindungserfolg = verarbeiten(this.updateNoten());
	}

	private String updateNoten() {
		// The order is order id, then id and grade for starter, main course and dessert; the
		// server reads them by position.
		String[] parameter = {bestellID, vID, vNote, hID, hNote, nID, nNote};
		JSONConn json = new JSONConn(this.context, "updateNoten", parameter);
		return json.getJSONResult();
	}

	private boolean verarbeiten(String json) {
		boolean result;
		try {
			JsonElement jelement = new JsonParser().parse(json);
			if(jelement.isJsonObject()) {
				JsonObject jobject = jelement.getAsJsonObject();
				// A missing key fails at once; a key that is present still fails when its value is
				// false.
				result = (jobject.has("Bewertung"));
				if(result) {
					result = jobject.get("Bewertung").getAsBoolean();
				}
			} else result = false;

		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	@Override
	public MensaMax.RUNNABLES getUpdateKey() {
		return MensaMax.RUNNABLES.Bewertung;
	}

}
