/*
 * Sends one meal order to the server and keeps its reply. run() builds the request from the menu
 * id, quantity, date and confirmation flag, and sends it through JSONConn under the action
 * "essenBestellen". It then parses the JSON reply, which sets both the connection result and the
 * text returned by getServerAntwort(), so that text should only be read after run() has finished.
 */
package com.daldevel.mensamax.serverConnection;

import android.content.Context;

import com.daldevel.mensamax.R;
import com.daldevel.mensamax.core.MensaMax;
import com.daldevel.mensamax.core.ObjectHandling;
import com.daldevel.mensamax.objectClasses.EssensMenu;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.Date;

public class RunnableBestellen extends AbstractRunnable {
	private EssensMenu essensMenu;
	private int bestellMenge;
	private Date datum;
	private boolean blnConfirmed;
	private String serverAntwort;

	public RunnableBestellen(Context context, EssensMenu menu, int anzahl, Date datum, boolean blnConfirmed) {
		this.context = context;
		this.essensMenu = menu;
		this.bestellMenge = anzahl;
		this.datum = datum;
		this.blnConfirmed = blnConfirmed;
		this.updateMsg = this.context.getString(R.string.updateMessage_Bestellen);
	}

	@Override
	public void run() {
		verbindungserfolg = verarbeiten(essenBestellenJSON());
	}

	private String essenBestellenJSON() {
		// The order is menu id, quantity, formatted date, flag; the server reads them by position,
		// so reordering them breaks the call.
		String[] parameter = {String.valueOf(essensMenu.getId()), String.valueOf(bestellMenge), ObjectHandling.dateToString(datum), String.valueOf(blnConfirmed)};
		JSONConn json = new JSONConn(this.context, "essenBestellen", parameter);
		return json.getJSONResult();
	}

	private boolean verarbeiten(String json) {
		boolean result;
		// Reset on every run so a failed or unparsable reply leaves "false" rather than the
		// previous order's answer.
		serverAntwort = "false";
		try {
			JsonElement jelement = new JsonParser().parse(json);
			if(jelement.isJsonObject()) {
				JsonObject jobject = jelement.getAsJsonObject();
				// Success only means the key is present; its value, whatever it is, is passed on
				// as text.
				result = (jobject.has("Bestellung"));
				if(result) {
					serverAntwort = jobject.get("Bestellung").getAsString();
				}
			} else result = false;

		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public String getServerAntwort() {
		return serverAntwort;
	}

	@Override
	public MensaMax.RUNNABLES getUpdateKey() {
		return MensaMax.RUNNABLES.Bestellen;
	}

}
