/*
 * Marks one message as read on the server by sending its id under "setMitteilung".
 */
package com.daldevel.mensamax.serverConnection;

import android.content.Context;

import com.daldevel.mensamax.R;
import com.daldevel.mensamax.core.MensaMax;
import com.daldevel.mensamax.objectClasses.Mitteilung;

public class RunnableMitteilungGelesen extends AbstractRunnable {
	private Mitteilung geleseneMsg;

	public RunnableMitteilungGelesen(Context context, Mitteilung gelesene) {
		this.context = context;
		this.geleseneMsg = gelesene;
		this.updateMsg = this.context.getString(R.string.updateMessage_Mitteilung_Gelesen);
	}

	@Override
	public void run() {
		verbindungserfolg = setMitteilungJSON();
	}

	private boolean setMitteilungJSON() {
		String[] parameter = {String.valueOf(this.geleseneMsg.getId())};
		JSONConn json = new JSONConn(context, "setMitteilung", parameter);
		String resultJSON = json.getJSONResult();

		// Success only when the reply text is exactly empty; any other reply counts as failure.
		return resultJSON.equals("");
	}

	@Override
	public MensaMax.RUNNABLES getUpdateKey() {
		return MensaMax.RUNNABLES.MitteilungGelesen;
	}

}
