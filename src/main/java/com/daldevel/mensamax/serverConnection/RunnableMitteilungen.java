/*
 * Fetches messages for the user and reschedules itself. run() requests "getMitteilungen" with the
 * wanted status and sorts each complete message into the user's read or unread map by its id. It
 * then reposts itself on the shared handler, so later runs fetch only unread messages. When unread
 * messages exist and the app is not active, a notification is sent.
 */
package com.daldevel.mensamax.serverConnection;

import android.content.Context;
import android.text.Html;

import com.daldevel.mensamax.R;
import com.daldevel.mensamax.core.MensaMax;
import com.daldevel.mensamax.core.ObjectHandling;
import com.daldevel.mensamax.objectClasses.Mitteilung;
import com.daldevel.mensamax.objectClasses.Nutzer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.Date;

public class RunnableMitteilungen extends AbstractRunnable {
	private Nutzer nutzer;
	private StatusDerAbzurufendenMitteilungen status;

	public RunnableMitteilungen(Context context, Nutzer nutzer, StatusDerAbzurufendenMitteilungen statusGewollt) {
		this.context = context;
		this.nutzer = nutzer;
		this.status = statusGewollt;
		this.verbindungserfolg = false;
		this.updateMsg = this.context.getString(R.string.updateMessage_Mitteilung_Start);
	}

	@Override
	public void run() {
		verbindungserfolg = verarbeiten(getMitteilungenJSON());

		// reschedule das Update der Mitteilungen in 30 min, d.h. 1000 ms/s * 60s/min * 30 min
		MensaMax.getHandler().removeCallbacksAndMessages(null);
		// Only the first run uses the status given to the constructor; every reposted run asks for
		// unread messages.
		this.status = RunnableMitteilungen.StatusDerAbzurufendenMitteilungen.ungelesen;
		MensaMax.getHandler().postDelayed(this, 1000 * 60 * 30);
		// This counts all unread messages in the map, including ones kept from earlier runs, since
		// the maps are not cleared here.
		if(this.nutzer.getUngeleseneMitteilungen().size() > 0) {
			if (!MensaMax.isAktiv()) MensaMax.sendNotification(context);
		}

		this.updateMsg = context.getString(R.string.updateMessage_Mitteilung_Ende);
	}

	private String getMitteilungenJSON() {
		// The enum's position is sent: alle is 0, gelesen 1 and ungelesen 2, so reordering the
		// constants changes the request.
		String[] parameter = {Integer.valueOf(status.ordinal()).toString()};
		JSONConn json = new JSONConn(context, "getMitteilungen", parameter);
		return json.getJSONResult();
	}

	private boolean verarbeiten(String json) {
		boolean result;

		try {
			JsonElement jelement = new JsonParser().parse(json);
			if(jelement.isJsonArray()) {
				JsonArray itemJsonArray = jelement.getAsJsonArray();
				for (JsonElement aItemJsonArray : itemJsonArray) {
					if (aItemJsonArray.isJsonObject()) {
						JsonObject jObject = aItemJsonArray.getAsJsonObject();
						// Eine Mitteilung ohne alle Angaben wird übersprungen.
						if (!(jObject.has("KETTID") && jObject.has("Datum") && jObject.has("Ueberschrift")
								&& jObject.has("Mitteilung") && jObject.has("Status")))
							continue;

						int key = jObject.get("KETTID").getAsInt();
						Date datumMSG = ObjectHandling.stringToDate(jObject.get("Datum").getAsString());
						String titelMSG = jObject.get("Ueberschrift").getAsString();
						String textMSG = jObject.get("Mitteilung").getAsString();
						boolean status = jObject.get("Status").getAsBoolean();

						// Html.fromHtml turns markup into plain text, so "<b>Neu</b>" becomes
						// "Neu".
						titelMSG = Html.fromHtml(titelMSG).toString();
						textMSG = Html.fromHtml(textMSG).toString();

						Mitteilung newMsg = new Mitteilung(key, datumMSG, titelMSG, textMSG, status);
						// Keyed by id, so a message received again replaces its earlier copy in
						// the same map.
						if (status) this.nutzer.getGeleseneMitteilungen().put(newMsg.getId() , newMsg);
						else this.nutzer.getUngeleseneMitteilungen().put(newMsg.getId(), newMsg);
					}
				}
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
		return MensaMax.RUNNABLES.Mitteilung;
	}

	public enum StatusDerAbzurufendenMitteilungen {
		alle, gelesen, ungelesen
	}
}
