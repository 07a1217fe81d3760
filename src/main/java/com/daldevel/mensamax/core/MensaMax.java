package com.daldevel.mensamax.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.daldevel.mensamax.R;
import com.daldevel.mensamax.activities.ActivityMain;
import com.daldevel.mensamax.activities.ActivityStartUp;
import com.daldevel.mensamax.activities.FragmentKrankmeldung;
import com.daldevel.mensamax.objectClasses.EssensMenu;
import com.daldevel.mensamax.objectClasses.EssensTag;
import com.daldevel.mensamax.objectClasses.Helper.Frist;
import com.daldevel.mensamax.objectClasses.Mitteilung;
import com.daldevel.mensamax.objectClasses.Nutzer;
import com.daldevel.mensamax.serverConnection.AsyncThread;
import com.daldevel.mensamax.serverConnection.OnPostExecuteListener;
import com.daldevel.mensamax.serverConnection.RunnableAbbestellen;
import com.daldevel.mensamax.serverConnection.RunnableBerechtigungen;
import com.daldevel.mensamax.serverConnection.RunnableBestellen;
import com.daldevel.mensamax.serverConnection.RunnableBewertung;
import com.daldevel.mensamax.serverConnection.RunnableKiosk;
import com.daldevel.mensamax.serverConnection.RunnableKontostand;
import com.daldevel.mensamax.serverConnection.RunnableKrankmeldung;
import com.daldevel.mensamax.serverConnection.RunnableLogin;
import com.daldevel.mensamax.serverConnection.RunnableMitteilungGelesen;
import com.daldevel.mensamax.serverConnection.RunnableMitteilungen;
import com.daldevel.mensamax.serverConnection.RunnablePersDaten;
import com.daldevel.mensamax.serverConnection.RunnableSpeiseplan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Holds app-wide static state shared by all activities. datenbank is set only in onCreate, so any
 * method that uses it needs the Application to be created first.
 */
public class MensaMax extends Application {
	public static final boolean IS_LOCALHOST = false;

	public static final int NOTIFICATION_ID_MITTEILUNG = 0;

	private static ProgressDialog dialog;
	private static TreeMap<RUNNABLES, String> dialogMessages;

	private static Datenbank datenbank;
	private static Handler handler;
	private static Nutzer aktiverNutzer;

	private static ArrayList<Nutzer> nutzerliste;

	private static boolean aktiv;

	// Anzahl der momentan laufenden Threads.
	private static int runningThreads;
	// Die maximale Anzahl an laufenden Threads. Wird benötigt um zu wissen wie
	// groß ein einzelner Schritt für eine Erfolgsanzeige ist.
	private static int maxThreadsRunning;

	private static int wochenZaehler;

	// Flags die von den beauftragten Threads gesetzt werden um festzustellen
	// wann alle nötigen Serverdaten geladen wurden.
	private static boolean kontostaendeGeladen, kontostaendeErgebnis, persDatenGeladen, persDatenErgebnis,
			mitteilungGeladen, mitteilungErgebnis, speiseplanGeladen, speiseplanErgebnis;

	public enum FRAGMENTS {

		Launch,
		Login,
		Nutzerauswahl,
		Speiseplan,
		Kiosk,
		Mitteilungen,
		MeineDaten,
		Krankmeldungen,
		Einstellungen,
		Tagesansicht,
		Abmelden
	}

	public enum RUNNABLES {

		Abbestellen,
		Berechtigung,
		Bestellen,
		Bewertung,
		Kiosk,
		Kontostand,
		Krankmeldung,
		Login,
		Mitteilung,
		MitteilungGelesen,
		PersDaten,
		Speiseplan
	}


	public MensaMax() {
		MensaMax.nutzerliste = new ArrayList<Nutzer>();
		// The HandlerThread is started in its initializer because getLooper returns null for a
		// thread that is not running.
		MensaMax.handler = new Handler(new HandlerThread("BackgroundThread"){{start();}}.getLooper());
		MensaMax.runningThreads = 0;
		MensaMax.wochenZaehler = 0;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		datenbank = new Datenbank(this);
	}

	/**
	 * These are not Application lifecycle callbacks. Activities must call onResume and onPause
	 * themselves to keep aktiv current.
	 */
	public static void onResume() {
		aktiv = true;
	}

	public static void onPause() {
		aktiv = false;
		// The dialog is closed on pause so that it is not left attached to a window that is no
		// longer in front, and dropped, so the next request shows a new one in the activity then
		// in front. runningThreads is not changed here.
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	public static Nutzer getAktiverNutzer() {
		return aktiverNutzer;
	}

	private static void setAktiverNutzer(Nutzer aktiverNutzer) {
		MensaMax.aktiverNutzer = aktiverNutzer;
	}

	public static Handler getHandler() {
		return handler;
	}

	public static boolean isAktiv() {
		return aktiv;
	}

	public static ArrayList< Nutzer> getNutzerliste() {
		return nutzerliste;
	}

	/**
	 * Lädt alle auf dem Gerät gespeicherten Nutzerdaten. Ohne gespeicherten Nutzer navigiert die App zum Fragment "Login", bei genau einem Nutzer mit Auto-Login zum "Speiseplan", sonst zu "Nutzerauswahl".
	 * 
	 * @param activity
	 *            Die ActivityStartUp in der das Fragment angezeigt werden soll. Wird benötigt um im ActivityStartUp das Fragment wechseln zu lassen.
	 */
	public static void ladeLokaleDaten(ActivityStartUp activity) {
		nutzerliste = datenbank.getAllUsers();

		switch (nutzerliste.size()) {
		case 0:
			activity.changeFragment(FRAGMENTS.Login, null);
			break;
		case 1:
			// A single user goes straight to the Speiseplan only with auto-login. Without it, the
			// user list is shown, as it is for several users.
			if (nutzerliste.get(0).isAutoLogin()) {
				activity.changeFragment(FRAGMENTS.Speiseplan, nutzerliste.get(0));
			} else {
				activity.changeFragment(FRAGMENTS.Nutzerauswahl, null);
			}
			break;
		default:
			activity.changeFragment(FRAGMENTS.Nutzerauswahl, null);
			break;
		}
	}

	/**
	 * Speichert die Daten des Nutzer in die Datenbank wenn er noch nicht vorhanden ist sonst wird er aktualisiert.
	 *
	 * @param zuSpeicherndenNutzer
	 *            Die zu speichernden/speichernden Nutzerdaten.
	 */
	public static void saveNutzer(Nutzer zuSpeicherndenNutzer) {
		// An AndroidID of -1 marks a user who is not yet in the database. Any other value updates
		// the existing row.
		if (zuSpeicherndenNutzer.getAndroidID() == -1) {
			datenbank.insertUser(zuSpeicherndenNutzer);
		} else {
			datenbank.updateUser(zuSpeicherndenNutzer);
		}
		// Any list obtained earlier from getNutzerliste is emptied here and not refilled. Callers
		// must fetch the list again.
		nutzerliste.clear();
		nutzerliste = datenbank.getAllUsers();
	}

	/**
	 * Löscht den übergebenen Nutzer mit allen Daten und Einstellungen von der Datenbank.
	 *
	 * @param nutzerZumLoeschen
	 *            Der zu löschende Nutzer.
	 * @return Bool ob löschen auf dem Gerät erfolgreich war.
	 */
	public static boolean deleteNutzer(Nutzer nutzerZumLoeschen) {
		// The in-memory list changes only after the database delete succeeds.
		if (datenbank.deleteUser(nutzerZumLoeschen)) {
			nutzerliste.remove(nutzerZumLoeschen);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Loggt den Benutzer in die MensaMax API ein und setzt ihn als aktiven Nutzer für die App.
	 *
	 * @param activityContext
	 *            Der MensaMax.ActivityContext von der aus das Login asynchron gestartet wurde. Dient dazu den eigenen ActivityContext erneut in der Funktion zu übergeben. Außerdem sollte der ActivityContext zum launch vom Eintritt in diese Funktion bis zum Dialog des Ergebnisses nicht geändert werden.
	 * @param nutzer
	 *            Der einzuloggende Nutzer.
	 */
	public static void login(final Context activityContext, final Nutzer nutzer) {
		RunnableLogin run = new RunnableLogin(activityContext, nutzer);

		OnPostExecuteListener listener = new OnPostExecuteListener() {

			@Override
			public void onPostExecute(Boolean success) {
				// Connectivity is checked only after the request has ended. Without a network, a
				// connection error is shown regardless of success.
				if (((ConnectivityManager) activityContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() == null) {
					showHinweisDialog(activityContext, activityContext.getString(R.string.dialog_Fehler),
							activityContext.getString(R.string.dialog_fehler_verbindung));
				} else if (!nutzer.getPasswort().equals("")) {
					// An empty password sends the user back to the Login fragment. In that case
					// activityContext must be an ActivityStartUp, or the cast fails.
					if (success) {
						// The user is saved before being set as active user, because saving
						// assigns the database id and reloads the user list.
						saveNutzer(nutzer);
						setAktiverNutzer(nutzer);
						if (activityContext instanceof ActivityMain) {
							((ActivityMain) activityContext).aktuellesFragmentNeuladen();
						}
						// Each step starts the next: login, then permissions, then user data, then
						// nutzerdatenGeladen.
						ladeNutzerBerechtigungen(activityContext, nutzer);
					} else {
						showHinweisDialog(activityContext, activityContext.getString(R.string.dialog_Fehler),
								activityContext.getString(R.string.dialog_fehler_login), nutzer);

						// An AndroidID of -1 means the user is not stored. After a failed login, a
						// stored user is deleted from the device.
						if (nutzer.getAndroidID() != -1) {
							deleteNutzer(nutzer);
						}
					}
				} else {
					((ActivityStartUp) activityContext).changeFragment(FRAGMENTS.Login, nutzer);

					// A user with an empty password who is stored on the device is deleted as
					// well.
					if (nutzer.getAndroidID() != -1) {
						deleteNutzer(nutzer);
					}
				}
			}
		};

		new AsyncThread(activityContext, run, listener).execute();
	}

	/**
	 * Lädt die zugewiesenen Berechtigungen für den gesetzten aktiven Nutzer.
	 *
	 * @param activityContext
	 *            Der MensaMax.ActivityContext von der aus die Funktion asynchron gestartet wurde. Dient dazu den eigenen ActivityContext erneut in der Funktion zu übergeben. Außerdem sollte der ActivityContext zum launch vom Eintritt in diese Funktion bis zum Dialog des Ergebnisses nicht geändert werden.
	 * @param nutzer
	 *            Der aktive Nutzer für den die Berechtigungen geladen werden.
	 */
	private static void ladeNutzerBerechtigungen(final Context activityContext, final Nutzer nutzer) {
		RunnableBerechtigungen run = new RunnableBerechtigungen(activityContext, nutzer);

		OnPostExecuteListener listener = new OnPostExecuteListener() {

			@Override
			public void onPostExecute(Boolean success) {
				if (success) {
					if (activityContext instanceof ActivityMain) {
						((ActivityMain) activityContext).updateNavigationDrawer();
					}
					ladeNutzerdaten(activityContext, nutzer);
				} else {
					showHinweisDialog(activityContext, activityContext.getString(R.string.dialog_Fehler),
							activityContext.getString(R.string.dialog_fehler_ladeBerechtigung));
				}
			}
		};

		new AsyncThread(activityContext, run, listener).execute();
	}

	/**
	 * Startet asynchrone Threads für das Laden der benötigten Nutzerdaten unter beachtung der Berechtigungen. Nach dem laden aller Threads wird geschaut ob alles erfolgreich verlaufen ist. Ist dies der Fall wird allgemein forgefahren.
	 * 
	 * @param activityContext
	 *            Der MensaMax.ActivityContext von der aus die Funktion asynchron gestartet wurde. Dient dazu den eigenen ActivityContext erneut in der Funktion zu übergeben. Außerdem sollte der ActivityContext zum launch vom Eintritt in diese Funktion bis zum Dialog des Ergebnisses nicht geändert werden.
	 * @param nutzer
	 *            Der aktive Nutzer.
	 */
	private static void ladeNutzerdaten(final Context activityContext, final Nutzer nutzer) {
		// The flags must all be reset before any request starts. Each callback checks all four
		// flags, and nutzerdatenGeladen runs only once every flag is true.
		kontostaendeGeladen = false;
		persDatenGeladen = false;
		mitteilungGeladen = false;
		speiseplanGeladen = false;

		kontostaendeErgebnis = false;
		persDatenErgebnis = false;
		mitteilungErgebnis = false;
		speiseplanErgebnis = false;

		// Kontostand & persönliche Daten
		if (nutzer.getBerechtigungen().isAktuellerKontostandRead()
				|| nutzer.getBerechtigungen().isVoraussichtlicherKontostandRead()) {
			// When the permission is missing, the request is skipped and its flags are set to
			// loaded and successful here. This way a missing permission neither blocks the
			// four-flag check nor counts as an error. The check relies on every flag already being
			// set before the first callback runs.
			AsyncThread kontostand = new AsyncThread(activityContext, new RunnableKontostand(activityContext, nutzer), new OnPostExecuteListener() {

				@Override
				public void onPostExecute(Boolean success) {
					kontostaendeGeladen = true;
					kontostaendeErgebnis = success;

					if (kontostaendeGeladen && persDatenGeladen && mitteilungGeladen && speiseplanGeladen) {
						nutzerdatenGeladen(activityContext, kontostaendeErgebnis, persDatenErgebnis, mitteilungErgebnis,
								speiseplanErgebnis);
					}
				}
			});
			// executeOnExecutor with THREAD_POOL_EXECUTOR lets the four requests run in parallel
			// instead of one after another.
			kontostand.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			kontostaendeGeladen = true;
			kontostaendeErgebnis = true;
		}

		// Personal data is also loaded when the user may only read an account balance, not just
		// with user or address data permission.
		if (nutzer.getBerechtigungen().isBenutzerdatenRead() || nutzer.getBerechtigungen().isAdressdatenRead()
				|| nutzer.getBerechtigungen().isAktuellerKontostandRead()
				|| nutzer.getBerechtigungen().isVoraussichtlicherKontostandRead()) {
			AsyncThread persDaten = new AsyncThread(activityContext, new RunnablePersDaten(activityContext, nutzer), new OnPostExecuteListener() {

				@Override
				public void onPostExecute(Boolean success) {
					persDatenGeladen = true;
					persDatenErgebnis = success;

					if (kontostaendeGeladen && persDatenGeladen && mitteilungGeladen && speiseplanGeladen) {
						nutzerdatenGeladen(activityContext, kontostaendeErgebnis, persDatenErgebnis, mitteilungErgebnis,
								speiseplanErgebnis);
					}
				}
			});
			persDaten.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			persDatenGeladen = true;
			persDatenErgebnis = true;
		}

		if (nutzer.getBerechtigungen().isMitteilungenRead()) {
			AsyncThread mitteilung = new AsyncThread(activityContext, new RunnableMitteilungen(activityContext, nutzer,
					RunnableMitteilungen.StatusDerAbzurufendenMitteilungen.alle), new OnPostExecuteListener() {

				@Override
				public void onPostExecute(Boolean success) {
					mitteilungGeladen = true;
					mitteilungErgebnis = success;

					if (kontostaendeGeladen && persDatenGeladen && mitteilungGeladen && speiseplanGeladen) {
						nutzerdatenGeladen(activityContext, kontostaendeErgebnis, persDatenErgebnis, mitteilungErgebnis,
								speiseplanErgebnis);
					}
				}
			});
			mitteilung.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mitteilungGeladen = true;
			mitteilungErgebnis = true;
		}

		if (nutzer.getBerechtigungen().isSpeiseplanRead()) {
			// The current week is read with the German week rules, the same rules ladeWoche uses
			// for week numbers. Its Thursday gives the year that goes with the week number.
			Calendar today = Calendar.getInstance(Locale.GERMANY);
			today.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
			RunnableSpeiseplan speiseplan = new RunnableSpeiseplan(activityContext, nutzer, today.get(Calendar.WEEK_OF_YEAR), today.get(Calendar.YEAR));
			AsyncThread speiseplanThread = new AsyncThread(activityContext, speiseplan, new OnPostExecuteListener() {

				@Override
				public void onPostExecute(Boolean success) {
					speiseplanGeladen = true;
					speiseplanErgebnis = success;

					if (kontostaendeGeladen && persDatenGeladen && mitteilungGeladen && speiseplanGeladen) {
						nutzerdatenGeladen(activityContext, kontostaendeErgebnis, persDatenErgebnis, mitteilungErgebnis,
								speiseplanErgebnis);
					}
				}
			});
			speiseplanThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			speiseplanGeladen = true;
			speiseplanErgebnis = true;
		}
	}

	/**
	 * Diese Methode wird aufgerufen wenn alle nötigen Server-Threads beendet sind. Geschaut wird ob alle erfolgreich beendet wurden. Ist dies der Fall wird zur Mainactivity navigiert und alle Nutzerdaten geladen. Andernfalls wird ein Fehler ausgegeben. kontostandOk,
	 * persDatenOk, mitteilungOk, speiseplanOk gibt an ob die einzelnen Threads erfolgreich beendet wurden.
	 * 
	 * @param activityContext
	 *            Der MensaMax.ActivityContext von der aus die Funktion asynchron gestartet wurde. Dient dazu den eigenen ActivityContext erneut in der Funktion zu übergeben. Außerdem sollte der ActivityContext zum launch vom Eintritt in diese Funktion bis zum Dialog des Ergebnisses nicht geändert werden.
	 * @param kontostandOk
	 *            Erfolg des Kontostand Threads.
	 * @param persDatenOk
	 *            Erfolg des persönliche Daten Threads.
	 * @param mitteilungOk
	 *            Erfolg des Mitteilungs Threads.
	 * @param speiseplanOk
	 *            Erfolg des Speiseplan Threads.
	 */
	private static void nutzerdatenGeladen(Context activityContext, boolean kontostandOk, boolean persDatenOk, boolean mitteilungOk,
			boolean speiseplanOk) {
		// The message is always built but only shown if one of the four parts failed. Parts that
		// were skipped for lack of permission arrive here as successful.
		String nachricht = "Fehler beim laden: ";
		if (!kontostandOk) {
			nachricht += "\n - Kontostand nicht geladen";
		}
		if (!persDatenOk) {
			nachricht += "\n - Nutzerdaten nicht geladen";
		}
		if (!speiseplanOk) {
			nachricht += "\n - Speiseplan nicht geladen";
		}
		if (!mitteilungOk) {
			nachricht += "\n - Mitteilungen nicht geladen";
		}
		// Je nach Erfolg der Anfragen wird ein Fehler ausgegeben oder zur Mainactivity navigiert.
		if (kontostandOk && persDatenOk && mitteilungOk && speiseplanOk) {
			// Full success moves on to ActivityMain only during start-up. In any other activity
			// nothing further happens.
			if (activityContext instanceof ActivityStartUp) {
				((ActivityStartUp) activityContext).goToActivityMain();
			}
		} else {
			showHinweisDialog(activityContext, activityContext.getString(R.string.dialog_Fehler), nachricht);
		}
	}

	/**
	 *
	 * Zeigt einen Dialog mit "Bitte warten" in der übergebenen aktiven Activity an wenn gerade keine Threads mehr ausgeführt werden.
	 * Läuft bereits ein Thread, wird der bestehende Dialog wiederverwendet.
	 * 
	 * @param activityContext
	 *            Der MensaMax.ActivityContext von der aus die Funktion asynchron gestartet wurde. Dient dazu den eigenen ActivityContext erneut in der Funktion zu übergeben. Außerdem sollte der ActivityContext zum launch vom Eintritt in diese Funktion bis zum Dialog des Ergebnisses nicht geändert werden.
	 */
	public static void showProgressDialog(Context activityContext) {
		// The context must be an Activity. Nothing is shown or counted for a finishing Activity,
		// because a dialog cannot be attached to a window that is closing.
		if (!((Activity) activityContext).isFinishing()) {
			// A new dialog and message map are created only when no request is counted. While
			// requests are running, the same dialog is reused and further messages are added to
			// it.
			if (dialog == null || runningThreads == 0) {
				dialog = new ProgressDialog(activityContext);
				dialogMessages = new TreeMap<>();
			}

			if (!dialog.isShowing()) {
				String nachricht = activityContext.getString(R.string.dialog_BitteWarten);
				for (String message : dialogMessages.values()) {
					nachricht += "\n   " + message;
				}
				dialog.setMessage(nachricht);
				dialog.setCancelable(false);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.show();
			}

			// Each call counts one running request. It must be paired with exactly one
			// dismissProgressDialog.
			runningThreads++;
			// Holds the highest count of the current batch. For example, three calls give 3, and
			// each finished request then adds 100 / 3 = 33 percent.
			maxThreadsRunning = runningThreads;
		}
	}

	/**
	 * Updatet die Nachricht des Progress Dialogs. Das passiert vor allem damit der Nutzer weiß was gerade geladen wird.
	 * 
	 * @param activityContext
	 *            Der MensaMax.ActivityContext von der aus die Funktion asynchron gestartet wurde. Dient dazu den eigenen ActivityContext erneut in der Funktion zu übergeben. Außerdem sollte der ActivityContext zum launch vom Eintritt in diese Funktion bis zum Dialog des Ergebnisses nicht geändert werden.
	 * @param runnable
	 *            Die geladene Runnable für die die Nachricht gespeichert wird.
	 * @param message
	 *            Die aktuelle Nachricht des Progress Dialogs.
	 */
	public static void updateProgressDialogMessage(Context activityContext, RUNNABLES runnable, String message) {
		if (dialog != null && dialog.isShowing()) {
			// Keyed by the RUNNABLES enum, so each request has one line that later updates
			// overwrite. The lines appear in enum declaration order, not in arrival order.
			// dialogMessages is created together with dialog, so it is non-null here.
			dialogMessages.put(runnable, message);
			String nachricht = activityContext.getString(R.string.dialog_BitteWarten);
			for (String msg : dialogMessages.values()) {
				nachricht += "\n - " + msg;
			}
			dialog.setMessage(nachricht);
		}
	}

	/**
	 * Erhöht die Prozentzahl des Progress Dialogs um den Anteil eines einzelnen Threads.
	 */
	public static void updateProgressDialogPercentage() {
		if (dialog != null && dialog.isShowing()) {
			// Integer division, so the steps do not add up exactly to 100. For example, 3 requests
			// give 3 × 33 = 99.
			dialog.setProgress(dialog.getProgress() + (100 / maxThreadsRunning));
		}
	}

	/**
	 * Schließt den Progressdialog, wenn keine Threads mehr ausgeführt werden.
	 */
	public static void dismissProgressDialog() {
		// The counter never goes below zero. This also covers calls for which showProgressDialog
		// counted nothing because the Activity was finishing.
		if (runningThreads > 0) {
			runningThreads--;
		}
		// The dialog closes only when the last counted request ends. Requests that end earlier
		// leave it open.
		if (dialog != null && dialog.isShowing() && runningThreads == 0) {
			dialog.dismiss();
			dialogMessages.clear();
			// Sets maxThreadsRunning back to 0 so the next batch starts its count from zero.
			maxThreadsRunning = runningThreads;
		}
	}

	/**
	 * Benachrichtigt über neue Mitteilungen.
	 ** @param context
	 * Der Context in dem das Fragment läuft in dem die Nachricht ankommt.
	 */
	public static void sendNotification(Context context) {
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
		notificationBuilder.setSmallIcon(R.drawable.ic_notification);
		notificationBuilder.setContentTitle(context.getString(R.string.notification_NeueMitteilung));
		notificationBuilder.setContentText(context.getString(R.string.notification_NeueMitteilungText));

		Intent notiIntent = new Intent(context, ActivityMain.class);
		// The action carries the fragment name so that ActivityMain can open the Mitteilungen
		// fragment.
		notiIntent.setAction(FRAGMENTS.Mitteilungen.toString());

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// Builds the parent back stack so that Back from the notification target returns into the
		// app's hierarchy.
		stackBuilder.addParentStack(ActivityMain.class);
		stackBuilder.addNextIntent(notiIntent);
		// FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and replaces its extras
		// each time.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

		notificationBuilder.setContentIntent(resultPendingIntent);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		// A fixed id makes each new notification replace the previous one instead of adding
		// another.
		notificationManager.notify(NOTIFICATION_ID_MITTEILUNG, notificationBuilder.build());
	}

	/**
	 * Markiert die übergebene Mitteilung als gelesen für den aktiven Benutzer.
	 * 
	 * @param activityContext
	 *            Der MensaMax.ActivityContext von der aus die Funktion asynchron gestartet wurde. Dient dazu den eigenen ActivityContext erneut in der Funktion zu übergeben. Außerdem sollte der ActivityContext zum launch vom Eintritt in diese Funktion bis zum Dialog des Ergebnisses nicht geändert werden.
	 * @param gelesenesObjekt
	 *            Die gelesene Mitteilung.
	 * @param nutzer
	 *            Der Nutzer der die Mitteilung gelesen hat.
	 */
	public static void markiereMitteilungAlsGelesen(final Context activityContext, final Mitteilung gelesenesObjekt, final Nutzer nutzer) {
		RunnableMitteilungGelesen run = new RunnableMitteilungGelesen(activityContext, gelesenesObjekt);
		OnPostExecuteListener listener = new OnPostExecuteListener() {
			public void onPostExecute(Boolean success) {
				if (success) {
					nutzer.setMitteilungAlsGelesen(gelesenesObjekt);
					// The read status changes locally only after the server confirms it. Outside
					// ActivityMain the refresh is skipped.
					try {
						((ActivityMain) activityContext).aktuellesFragmentNeuladen();
					} catch (ClassCastException ignored) {
					}
				}
			}
		};

		new AsyncThread(activityContext, run, listener).execute();
	}

	//////////
	// BESTELL STUFF

	/**
	 * Interaktion mit bestellbarem EssensMenu. Routet anhand Bewertbarkeit des Menus zum Bewerten oder bestellen/abbestellen. Diese Entscheidung geschieht aufgrund der Uhrzeit und des Datums.
	 * 
	 * @param activityContext
	 *            Der MensaMax.ActivityContext von der aus die Funktion asynchron gestartet wurde. Dient dazu den eigenen ActivityContext erneut in der Funktion zu übergeben. Außerdem sollte der ActivityContext zum launch vom Eintritt in diese Funktion bis zum Dialog des Ergebnisses nicht geändert werden.
	 * @param essensMenu Das EssensMenu für das interagiert werden soll.
	 */
	public static void bestellenAbbestellen(Context activityContext, int wochentagIndex, EssensMenu essensMenu) {
		Calendar cal = Calendar.getInstance(Locale.GERMANY);
		cal.setTime(essensMenu.getDatum());
		// The Speiseplan and the Abbestellfristen are both looked up by Calendar.DAY_OF_WEEK
		// (Sunday = 1 … Saturday = 7) of the menu's date. The returned day and deadline must exist
		// for that key.
		EssensTag wochenTag = aktiverNutzer.getSpeiseplan().get(cal.get(Calendar.DAY_OF_WEEK));
		Date aktuelleZeit = new Date();
		Frist abbestellFrist = getAktiverNutzer().getBerechtigungen().getAbbestellfristen().get(cal.get(Calendar.DAY_OF_WEEK));
		Calendar cal2 = Calendar.getInstance(Locale.GERMANY);
		cal2.setTime(wochenTag.getDatum());
		// The cancellation deadline lies Frist.getTage days before the day of the menu. For
		// example, 1 day with a time of 09:00 gives the previous day at 09:00. With no time set,
		// the time of the day's own date is kept.
		cal2.add(Calendar.DAY_OF_MONTH, -abbestellFrist.getTage());
		Date bestellFristTag = cal2.getTime();

		if (abbestellFrist.getZeit() != null) {
			bestellFristTag = ObjectHandling.combineDateAndTime(bestellFristTag, abbestellFrist.getZeit());
		}

		ConnectivityManager connManager = (ConnectivityManager) activityContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

		if (activeNetwork != null) {
			// Picks ordering over rating: it is taken when the day passes the date and deadline
			// test, when nothing of this menu is ordered, or when ratings are turned off. Only an
			// ordered menu, with ratings on, on a day that fails the test reaches essenBewerten.
			if ((ObjectHandling.compareDate(wochenTag.getDatum(), aktuelleZeit) >= 0
					&& (ObjectHandling.compareDate(wochenTag.getDatum(), aktuelleZeit) != 0 || !bestellFristTag
							.before(aktuelleZeit))) || essensMenu.getBestellMenge() <= 0
					|| !getAktiverNutzer().getBerechtigungen().getShowRating()) {
				// In multiple-order mode, a tap on an ordered menu cancels its whole quantity. A
				// tap on an unordered menu orders exactly 1, and only if its menu group allows at
				// least one menu.
				if (getAktiverNutzer().getBerechtigungen().isMehrfachbestellungErlaubt()) {
					if (essensMenu.getBestellMenge() > 0) {
						essenAbbestellen(activityContext, wochenTag, essensMenu, false);
					} else if (essensMenu.getBestellMenge() == 0
							&& getAktiverNutzer().getBerechtigungen().getBestelleinstellungen().get(essensMenu.getMenugruppeID())
									.getAnzahlMenu() >= 1) {
						essenBestellen(activityContext, wochenTag, essensMenu, 1, false);
					}
				} else {
					// In single-order mode the result depends on the orders already on the day.
					// With none, the menu is ordered. If the one order is this menu, it is
					// cancelled. If it is a different menu, the order is swapped. With two or more
					// orders, nothing happens.
					if (wochenTag.getBestellteMenusDesTages().size() == 0) {
						essenBestellen(activityContext, wochenTag, essensMenu, 1, false);
					} else if (wochenTag.getBestellteMenusDesTages().size() == 1) {
						if (wochenTag.getBestellteMenusDesTages().containsKey(essensMenu.getId())) {
							essenAbbestellen(activityContext, wochenTag, essensMenu, false);
						} else {
							// The only value in the map is the menu that is currently ordered, and
							// it becomes the menu to replace.
							essenUmbestellen(activityContext, wochenTag, essensMenu, (EssensMenu) wochenTag.getBestellteMenusDesTages().values().toArray()[0], false);
						}
					}
				}
			} else {
				essenBewerten(activityContext, essensMenu);
			}
		} else {
			showHinweisDialog(activityContext, activityContext.getString(R.string.dialog_Fehler), activityContext.getString(R.string.dialog_fehler_verbindung));
		}
	}

	/**
	 * Wird bei mehrfach bestellung aktiv wenn das in der EssensListe rechts angezeigte "+" Feld gedrückt wird. Wird verwendet um bereits les bestelltes Essen als Mehrfachbestellung zu bestellen.
	 * 
	 *  @param activityContext
	 *            Der MensaMax.ActivityContext von der aus die Funktion asynchron gestartet wurde. Dient dazu den eigenen ActivityContext erneut in der Funktion zu übergeben. Außerdem sollte der ActivityContext zum launch vom Eintritt in diese Funktion bis zum Dialog des Ergebnisses nicht geändert werden.
	 * @param essensMenu
	 *            Das anzuklickende Menu.
	 */
	public static void mehrfachbestellungPlus(Context activityContext, int wochentagIndex, EssensMenu essensMenu) {
		Calendar cal = Calendar.getInstance(Locale.GERMANY);
		cal.setTime(essensMenu.getDatum());
		EssensTag wochenTag = aktiverNutzer.getSpeiseplan().get(cal.get(Calendar.DAY_OF_WEEK));
		// Raises the quantity by one through a new order request with the full new amount.
		essenBestellen(activityContext, wochenTag, essensMenu, essensMenu.getBestellMenge() + 1, false);
	}

	/**
	 * Wird bei mehrfach bestellung aktiv wenn das in der EssensListe rechts angezeigte "-" Feld gedrückt wird. Wird verwendet um bereits les bestelltes Essen als Mehrfachbestellung zu bestellen.
	 * 
	 * @param activityContext
	 *            Der MensaMax.ActivityContext von der aus die Funktion asynchron gestartet wurde. Dient dazu den eigenen ActivityContext erneut in der Funktion zu übergeben. Außerdem sollte der ActivityContext zum launch vom Eintritt in diese Funktion bis zum Dialog des Ergebnisses nicht geändert werden.
	 * @param essensMenu
	 *            Das anzuklickende Menu.
	 */
	public static void mehrfachbestellungMinus(Context activityContext, int wochentagIndex, EssensMenu essensMenu) {
		Calendar cal = Calendar.getInstance(Locale.GERMANY);
		cal.setTime(essensMenu.getDatum());
		EssensTag wochenTag = aktiverNutzer.getSpeiseplan().get(cal.get(Calendar.DAY_OF_WEEK));
		// A quantity of 1 is cancelled instead of ordered as 0. A quantity of 0 does nothing.
		if (essensMenu.getBestellMenge() > 1) {
			essenBestellen(activityContext, wochenTag, essensMenu, essensMenu.getBestellMenge() - 1, false);
		} else if (essensMenu.getBestellMenge() == 1) {
			essenAbbestellen(activityContext, wochenTag, essensMenu, false);
		}
	}

	/**
	 * Bestellt das übergebene Menu, wenn bestätigt auch auf jeden Fall.
	 * 
	 * @param activityContext
	 *            Der MensaMax.ActivityContext von der aus die Funktion asynchron gestartet wurde. Dient dazu den eigenen ActivityContext erneut in der Funktion zu übergeben. Außerdem sollte der ActivityContext zum launch vom Eintritt in diese Funktion bis zum Dialog des Ergebnisses nicht geändert werden.
	 * @param wochentag
	 *            In welchem Wochentag soll Bestellt werden.
	 * @param essensMenu
	 *            Das zu bestellende EssensMenu.
	 * @param anzahlDerMenge
	 *            Wie oft das Menu als Mehrfachbestellung bestellt werden soll.
	 * @param unvertraeglichkeitsAbfrageBestaetigen
	 *            Sollen Unverträglichkeitsabfragen direkt bestätigt werden.
	 */
	private static void essenBestellen(final Context activityContext, final EssensTag wochentag, final EssensMenu essensMenu, final int anzahlDerMenge,
			final boolean unvertraeglichkeitsAbfrageBestaetigen) {
		// A menu that cannot be ordered triggers no request and no reload.
		if (essensMenu.isBestellbar()) {
			final RunnableBestellen  run = new RunnableBestellen(activityContext, essensMenu, anzahlDerMenge,
					wochentag.getDatum(), unvertraeglichkeitsAbfrageBestaetigen);
			OnPostExecuteListener listener = new OnPostExecuteListener() {
				public void onPostExecute(Boolean success) {
					if (success) {
						String serverAntwort = run.getServerAntwort();
						// An empty server reply means success. Only then are the local quantity
						// and the day's ordered menus changed, and the balances reloaded because
						// the order changes them.
						if (serverAntwort.equals("")) {
							essensMenu.setBestellMenge(anzahlDerMenge);
							wochentag.getBestellteMenusDesTages().put(essensMenu.getId(), essensMenu);
							ladeKontostaende(activityContext, aktiverNutzer);
						} else if (serverAntwort.startsWith(activityContext.getString(R.string.dialog_UnvertraeglichkeitsAbfrage))) {
							showUnvertraeglichkeitsDialog(activityContext, wochentag, essensMenu, anzahlDerMenge, serverAntwort,
									null);
						} else {
							showHinweisDialog(activityContext, activityContext.getString(R.string.dialog_Hinweis), serverAntwort);
						}
					}
					// The current fragment is reloaded whether or not the request succeeded, so
					// the display always matches the local state.
					if (activityContext instanceof ActivityMain) {
						((ActivityMain) activityContext).aktuellesFragmentNeuladen();
					}
				}
			};
			new AsyncThread(activityContext, run, listener).execute();
		}
	}

	/**
	 * Löscht die Bestellung des gewählten Menus.
	 * 
	 * @param activityContext
	 *            Der MensaMax.ActivityContext von der aus die Funktion asynchron gestartet wurde. Dient dazu den eigenen ActivityContext erneut in der Funktion zu übergeben. Außerdem sollte der ActivityContext zum launch vom Eintritt in diese Funktion bis zum Dialog des Ergebnisses nicht geändert werden.
	 * @param tagZuBestellen
	 *            Die EssensTag für das gelöscht werden soll.
	 * @param essensMenu
	 *            Das zu löschende Menu.
	 * @param bestellfristAbfrageBestaetigen
	 *            Sollen Bestellfristabfragen direkt bestätigt werden.
	 */
	private static void essenAbbestellen(final Context activityContext, final EssensTag tagZuBestellen, final EssensMenu essensMenu,
			final boolean bestellfristAbfrageBestaetigen) {
		if (essensMenu.isBestellbar()) {
			final RunnableAbbestellen run = new RunnableAbbestellen(activityContext, essensMenu,
					tagZuBestellen.getDatum(), bestellfristAbfrageBestaetigen);
			OnPostExecuteListener listener = new OnPostExecuteListener() {

				@Override
				public void onPostExecute(Boolean success) {
					if (success) {
						String serverAntwort = run.getServerAntwort();
						// An empty reply means the cancellation succeeded. The quantity goes to 0,
						// the menu leaves the day's orders, and the balances are reloaded.
						if (serverAntwort.equals("")) {
							essensMenu.setBestellMenge(0);
							tagZuBestellen.getBestellteMenusDesTages().remove(essensMenu.getId());
							ladeKontostaende(activityContext, aktiverNutzer);
						} else if (serverAntwort.equals(activityContext.getString(R.string.dialog_BestellfristAbgelaufen))) {
							showBestellfristAbeglaufenDialog(activityContext, tagZuBestellen, essensMenu, serverAntwort, null);
						} else if (serverAntwort.equals(activityContext.getString(R.string.dialog_KeineZulöschendeBestellung))
								&& essensMenu.getBestellMenge() > 0) {
							// The server has no order to delete while the app still shows one, so
							// only the local order is dropped and no dialog is shown.
							essensMenu.setBestellMenge(0);
							tagZuBestellen.getBestellteMenusDesTages().remove(essensMenu.getId());
						} else {
							showHinweisDialog(activityContext, activityContext.getString(R.string.dialog_Hinweis), serverAntwort);
						}
					}
					if (activityContext instanceof ActivityMain) {
						((ActivityMain) activityContext).aktuellesFragmentNeuladen();
					}

				}

			};
			new AsyncThread(activityContext, run, listener).execute();

		}
	}

	/**
	 * Löscht die bereits gemachte Bestellung und bestellt das gewählte Menu.
	 * 
	 * @param activityContext
	 *            Der MensaMax.ActivityContext von der aus die Funktion asynchron gestartet wurde. Dient dazu den eigenen ActivityContext erneut in der Funktion zu übergeben. Außerdem sollte der ActivityContext zum launch vom Eintritt in diese Funktion bis zum Dialog des Ergebnisses nicht geändert werden.
	 * @param tagZuBestellen
	 *            In welchem Wochentag soll Bestellt werden.
	 * @param neuGewaehltesMenu
	 *            Das zu bestellende EssensMenu.
	 * @param bereitsBestelltesMenu
	 *            Das Menu, das zum umbestellen gelöscht wird.
	 * @param bestellfristAbfrageBestaetigen
	 *            Sollen Bestellfristabfragen direkt bestätigt werden.
	 */
	private static void essenUmbestellen(final Context activityContext, final EssensTag tagZuBestellen,
			final EssensMenu neuGewaehltesMenu, final EssensMenu bereitsBestelltesMenu,
			final boolean bestellfristAbfrageBestaetigen) {
		if (neuGewaehltesMenu.isBestellbar()) {
			// The swap sends a single order request with quantity 1. The old menu is not cancelled
			// by a separate request. The confirmation flag is passed on to the order request.
			final RunnableBestellen  run = new RunnableBestellen(activityContext, neuGewaehltesMenu, 1,
					tagZuBestellen.getDatum(), bestellfristAbfrageBestaetigen);
			OnPostExecuteListener listener = new OnPostExecuteListener() {

				@Override
				public void onPostExecute(Boolean success) {
					if (success) {
						String serverAntwort = run.getServerAntwort();
						// Only after the server accepts the new order are both menus swapped
						// locally: the new one at quantity 1, the old one at 0.
						if (serverAntwort.equals("")) {
							neuGewaehltesMenu.setBestellMenge(1);
							bereitsBestelltesMenu.setBestellMenge(0);
							tagZuBestellen.getBestellteMenusDesTages().remove(bereitsBestelltesMenu.getId());
							tagZuBestellen.getBestellteMenusDesTages().put(neuGewaehltesMenu.getId(), neuGewaehltesMenu);
							ladeKontostaende(activityContext, aktiverNutzer);
						} else if (serverAntwort.startsWith(activityContext.getString(R.string.dialog_UnvertraeglichkeitsAbfrage))) {
							showUnvertraeglichkeitsDialog(activityContext, tagZuBestellen, neuGewaehltesMenu, 1, serverAntwort,
									bereitsBestelltesMenu);
						} else if (serverAntwort.equals(activityContext.getString(R.string.dialog_BestellfristAbgelaufen))) {
							showBestellfristAbeglaufenDialog(activityContext, tagZuBestellen, neuGewaehltesMenu, serverAntwort,
									bereitsBestelltesMenu);
						} else {
							showHinweisDialog(activityContext, activityContext.getString(R.string.dialog_Hinweis), serverAntwort);
						}
					}
					if (activityContext instanceof ActivityMain) {
						((ActivityMain) activityContext).aktuellesFragmentNeuladen();
					}

				}

			};
			new AsyncThread(activityContext, run, listener).execute();
		}
	}

	/**
	 * Startet den Dialog zum bewerten des Essens, sofern der Context die ActivityMain ist.
	 * 
	 * @param activityContext
	 *            Der MensaMax.ActivityContext von der aus die Funktion asynchron gestartet wurde. Dient dazu den eigenen ActivityContext erneut in der Funktion zu übergeben. Außerdem sollte der ActivityContext zum launch vom Eintritt in diese Funktion bis zum Dialog des Ergebnisses nicht geändert werden.
	 * @param essensMenu
	 *            Das zu bewertende EssensMenü.
	 */
	private static void essenBewerten(final Context activityContext, EssensMenu essensMenu) {
		try {
			((ActivityMain) activityContext).showBewertenDialog(essensMenu);
		} catch (ClassCastException ignored) {
		}
	}

	/**
	 * Speichert zum übergebenen EssensMenu die übergebenen Essensbewertungen auf dem Server.
	 *
	 * @param activityContext
	 *            Der MensaMax.ActivityContext von der aus die Funktion asynchron gestartet wurde. Dient dazu den eigenen ActivityContext erneut in der Funktion zu übergeben. Außerdem sollte der ActivityContext zum launch vom Eintritt in diese Funktion bis zum Dialog des Ergebnisses nicht geändert werden.
	 * @param essensmenu
	 *            Das zu bewertende EssensMenu.
	 * @param idVorspeise
	 *            Id der bewerteten Vorspeise.
	 * @param bewVorspeise
	 *            Bewertung der Vorspeise.
	 * @param idHauptspeise
	 *            Id der bewerteten Hauptspeise.
	 * @param bewHauptspeise
	 *            Bewertung der Hauptspeise.
	 * @param idNachspeise
	 *            Id der bewerteten Nachspeise.
	 * @param bewNachspeise
	 *            Bewertung der Nachspeise.
	 */
	public static void saveEssensBewertung(final Context activityContext, final EssensMenu essensmenu, int idVorspeise, float bewVorspeise,
			int idHauptspeise, float bewHauptspeise, int idNachspeise, float bewNachspeise) {
		final RunnableBewertung run = new RunnableBewertung(activityContext, essensmenu.getBestellID(), idVorspeise,
				bewVorspeise, idHauptspeise, bewHauptspeise, idNachspeise, bewNachspeise);
		OnPostExecuteListener listener = new OnPostExecuteListener() {

			@Override
			public void onPostExecute(Boolean success) {
				if (success) {
					Calendar cal = Calendar.getInstance(Locale.GERMANY);
					// After a rating is saved, the week shown (identified by the first Speiseplan
					// entry) is loaded again so the new rating appears. Its Thursday gives the year
					// that goes with the week number.
					cal.setTime(aktiverNutzer.getSpeiseplan().get(aktiverNutzer.getSpeiseplan().firstKey()).getDatum());
					cal.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
					ladeWoche(activityContext, aktiverNutzer, cal.get(Calendar.WEEK_OF_YEAR), cal.get(Calendar.YEAR));
				}
			}
		};

		new AsyncThread(activityContext, run, listener).execute();
	}

	/**
	 * Lädt die aktuellen Kontostände zu dem Nutzer.
	 * 
	 * @param activityContext
	 *            Der MensaMax.ActivityContext von der aus die Funktion asynchron gestartet wurde. Dient dazu den eigenen ActivityContext erneut in der Funktion zu übergeben. Außerdem sollte der ActivityContext zum launch vom Eintritt in diese Funktion bis zum Dialog des Ergebnisses nicht geändert werden.
	 * @param nutzer
	 *            Der Nutzer für den die Kontostände geladen werden.
	 */
	private static void ladeKontostaende(final Context activityContext, Nutzer nutzer) {
		// Without permission to read either balance, no request is made and the display is not
		// refreshed.
		if (nutzer.getBerechtigungen().isVoraussichtlicherKontostandRead()
				|| nutzer.getBerechtigungen().isAktuellerKontostandRead()) {
			RunnableKontostand run = new RunnableKontostand(activityContext, nutzer);

			OnPostExecuteListener listener = new OnPostExecuteListener() {

				@Override
				public void onPostExecute(Boolean success) {
					if (success) {
						try {
							((ActivityMain) activityContext).aktuellesFragmentNeuladen();
						} catch (ClassCastException ignored) {
						}
					}
				}
			};

			new AsyncThread(activityContext, run, listener).execute();
		}
	}

	/**
	 * Lädt die Mitteilungen des Nutzers mit dem übergebenen Status.
	 * 
	 * @param activityContext
	 *            Der MensaMax.ActivityContext von der aus die Funktion asynchron gestartet wurde. Dient dazu den eigenen ActivityContext erneut in der Funktion zu übergeben. Außerdem sollte der ActivityContext zum launch vom Eintritt in diese Funktion bis zum Dialog des Ergebnisses nicht geändert werden.
	 * @param nutzer
	 *            Der Aktive Nutzer von dem die Mitteilungen geladen werden.
	 * @param status
	 *            Der Status der abzurufenden Mitteilungen.
	 */
	private static void ladeMitteilungen(final Context activityContext, Nutzer nutzer,
			RunnableMitteilungen.StatusDerAbzurufendenMitteilungen status) {
		RunnableMitteilungen run = new RunnableMitteilungen(activityContext, nutzer, status);

		OnPostExecuteListener listener = new OnPostExecuteListener() {

			@Override
			public void onPostExecute(Boolean success) {
				if (success) {
					try {
						((ActivityMain) activityContext).aktuellesFragmentNeuladen();
					} catch (ClassCastException ignored) {
					}
				}
			}
		};

		new AsyncThread(activityContext, run, listener).execute();
	}

	/**
	 * Lädt den Speiseplan des Benutzers für die übergebene Woche.
	 *
	 * @param activityContext
	 *            Der MensaMax.ActivityContext von der aus die Funktion asynchron gestartet wurde. Dient dazu den eigenen ActivityContext erneut in der Funktion zu übergeben. Außerdem sollte der ActivityContext zum launch vom Eintritt in diese Funktion bis zum Dialog des Ergebnisses nicht geändert werden.
	 * @param nutzer
	 *            Der Aktive Nutzer für den der Speiseplan geladen wird.
	 * @param kw
	 *            Die zu ladende Kalenderwoche.
	 * @param year
	 *            Das benötigte Jahr.
	 */
	private static void ladeWoche(final Context activityContext, Nutzer nutzer, int kw, int year) {
		RunnableSpeiseplan run = new RunnableSpeiseplan(activityContext, nutzer, kw, year);

		OnPostExecuteListener listener = new OnPostExecuteListener() {
			@Override
			public void onPostExecute(Boolean success) {
				if (success) {
					try{
					((ActivityMain) activityContext).aktuellesFragmentNeuladen();
					} catch(ClassCastException ignored){}
				}
			}
		};
		new AsyncThread(activityContext, run, listener).execute();
	}

	public static void ladeKioskdaten(final Context activityContext, Nutzer nutzer, Date fromDate, Date toDate) {
		RunnableKiosk run = new RunnableKiosk(activityContext, nutzer, fromDate, toDate);

		OnPostExecuteListener listener = new OnPostExecuteListener() {
			public void onPostExecute(Boolean success) {
				// The fragment is reloaded even when the kiosk request fails.
				try {
					((ActivityMain) activityContext).aktuellesFragmentNeuladen();
				} catch (ClassCastException ignored) {
				}
			}
		};

		new AsyncThread(activityContext, run, listener).execute();
	}

	public static void ladeKrankmeldung(final Context activityContext, Nutzer nutzer, String serverKey) {
		RunnableKrankmeldung run = new RunnableKrankmeldung(activityContext, nutzer, serverKey);

		OnPostExecuteListener listener = new OnPostExecuteListener() {

			@Override
			public void onPostExecute(Boolean success) {
				// The view is updated whether or not the request succeeded.
				FragmentKrankmeldung.updateFragmentView();

			}
		};

		new AsyncThread(activityContext, run, listener).execute();
	}

	private static void showUnvertraeglichkeitsDialog(final Context activityContext, final EssensTag tag, final EssensMenu zuBestellendesMenu, final int bestellMenge, final String serverAntwort, final EssensMenu altesMenu) {
		final AlertDialog alertDialog = new AlertDialog.Builder(activityContext).create();
		String abfrage = activityContext.getString(R.string.dialog_UnvertraeglichkeitsAbfrage);
		// Skips the colon and the space after it, so only the allergen list is kept. For example,
		// "X: Gluten" gives "Gluten". Without a colon, indexOf returns −1 and the text is cut from
		// its second character.
		int index = serverAntwort.indexOf(":") + 2;
		String allergyen = serverAntwort.substring(index);
		allergyen = "<font color='" + activityContext.getResources().getColor(R.color.warnung) + "'>" + allergyen + "</font>";
		alertDialog.setTitle(activityContext.getString(R.string.dialog_Achtung));
		alertDialog.setMessage(Html.fromHtml(abfrage + " " + allergyen + "<br><br>"
				+ activityContext.getString(R.string.dialog_TrozdemBestellen)));
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activityContext.getString(R.string.ja),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
						// Yes sends the same request again with the confirmation set. With no old
						// menu it repeats the order, otherwise it repeats the swap.
						if (altesMenu == null) {
							essenBestellen(activityContext, tag, zuBestellendesMenu, bestellMenge, true);
						} else {
							essenUmbestellen(activityContext, tag, zuBestellendesMenu, altesMenu, true);
						}
					}
				});
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activityContext.getString(R.string.nein),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.cancel();
					}
				});
		alertDialog.show();
	}

	private static void showBestellfristAbeglaufenDialog(final Context activityContext, final EssensTag tag, final EssensMenu menu, final String serverAntwort, final EssensMenu bereitsBestelltesMenu) {
		final AlertDialog alertDialog = new AlertDialog.Builder(activityContext).create();

		alertDialog.setTitle(activityContext.getString(R.string.dialog_Achtung));
		alertDialog
				.setMessage(serverAntwort);

		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activityContext.getString(R.string.ja),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
						// Yes repeats the request with the deadline question confirmed. With no
						// already-ordered menu it repeats the cancellation, otherwise it repeats
						// the swap.
						if (bereitsBestelltesMenu == null) {
							essenAbbestellen(activityContext, tag, menu, true);
						} else {
							essenUmbestellen(activityContext, tag, menu, bereitsBestelltesMenu, true);
						}
					}
				});
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activityContext.getString(R.string.nein),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.cancel();
					}
				});
		alertDialog.show();
	}

	public static void showHinweisDialog(Context activityContext, String titel, String nachricht) {
		AlertDialog alertDialog = new AlertDialog.Builder(activityContext).create();

		alertDialog.setTitle(titel);
		alertDialog.setMessage(nachricht);
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, activityContext.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.show();
	}

	public static void showHinweisDialog(final Context activityContext, String titel, String nachricht,
			final Nutzer nutzer) {
		final AlertDialog alertDialog = new AlertDialog.Builder(activityContext).create();

		alertDialog.setTitle(titel);
		alertDialog.setMessage(nachricht);
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, activityContext.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// During start-up, OK returns to the Login fragment with the user filled
						// in. In any other activity it only closes the dialog.
						if (activityContext instanceof ActivityStartUp) {
							((ActivityStartUp) activityContext).changeFragment(FRAGMENTS.Login, nutzer);
						} else {
							alertDialog.dismiss();
						}
					}
				});
		alertDialog.show();
	}

	public static void wocheWeiter(final Context activityContext, Nutzer nutzer) {
		try {
			ConnectivityManager connManager = (ConnectivityManager) activityContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
			if (activeNetwork == null) {
				showHinweisDialog(activityContext, activityContext.getString(R.string.dialog_Hinweis),
						activityContext.getString(R.string.dialog_fehler_verbindung));
			} else {
				Calendar speiseplanTag = Calendar.getInstance(Locale.GERMANY);
				Calendar aktuellerTag = Calendar.getInstance(Locale.GERMANY);
				// The date of the first entry in the Speiseplan identifies the week that is shown.
				// If the map is empty, firstKey throws, and the catch below ends the call without
				// a message.
				speiseplanTag.setTime(nutzer.getSpeiseplan().get(nutzer.getSpeiseplan().firstKey()).getDatum());
				speiseplanTag.add(Calendar.WEEK_OF_YEAR, 1);
				// The week is moved to its Thursday before week and year are read. With
				// Locale.GERMANY weeks start on Monday and need 4 days in the new year, so the
				// Thursday always falls in the same year as the week number. This keeps a week
				// that spans New Year paired with the right year.
				speiseplanTag.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);

				// Only weeks up to getMaxAnzahlWochen ahead of the current week can be loaded. For
				// example, in week 10 with a maximum of 3, week 13 is loaded (13 − 10 = 3) and
				// week 14 is refused. The weeks are counted between the two Thursdays, so the
				// count holds across New Year too.
				aktuellerTag.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
				long wochen = Math.round((speiseplanTag.getTimeInMillis() - aktuellerTag.getTimeInMillis()) / (7 * 24 * 60 * 60 * 1000.0));
				if (nutzer.getBerechtigungen().getMaxAnzahlWochen() >= wochen) {
					ladeWoche(activityContext, nutzer, speiseplanTag.get(Calendar.WEEK_OF_YEAR),
							speiseplanTag.get(Calendar.YEAR));
				} else {
					showHinweisDialog(activityContext, activityContext.getString(R.string.dialog_Hinweis),
							activityContext.getString(R.string.dialog_Max_Anzahl_Wochen));
				}
			}
		} catch (Exception e) {
		}
	}

	public static void wocheZurueck(Context activityContext, Nutzer nutzer) {
		try {
			ConnectivityManager connManager = (ConnectivityManager) activityContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

			if (activeNetwork == null) {

				showHinweisDialog(activityContext, activityContext.getString(R.string.dialog_Hinweis),
						activityContext.getString(R.string.dialog_fehler_verbindung));
			} else {
				Calendar speiseplanTag = Calendar.getInstance(Locale.GERMANY);
				speiseplanTag.setTime(nutzer.getSpeiseplan().get(nutzer.getSpeiseplan().firstKey()).getDatum());
				speiseplanTag.add(Calendar.WEEK_OF_YEAR, -1);
				// Same Thursday anchoring as in wocheWeiter, so the year always matches the week
				// number. Going back has no limit.
				speiseplanTag.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
				ladeWoche(activityContext, nutzer, speiseplanTag.get(Calendar.WEEK_OF_YEAR),
						speiseplanTag.get(Calendar.YEAR));
			}
		} catch (Exception e) {
		}
	}
}
