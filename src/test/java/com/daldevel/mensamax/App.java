package com.daldevel.mensamax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldevel.mensamax.activities.ActivityMain;
import com.daldevel.mensamax.activities.ActivityStartUp;
import com.daldevel.mensamax.core.Datenbank;
import com.daldevel.mensamax.objectClasses.Nutzer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandIn;

/** Test helpers: the stand-in, the launcher start, waiting for the app's background requests, taps. */
public final class App {
    public static final String PROJEKT = "schule";
    public static final String EINRICHTUNG = "mensa";

    /** The controller of the activity that folge created last, for its lifecycle. */
    public static ActivityController<? extends Activity> steuerung;

    private App() {
    }

    /** Starts the stand-in once and gives it its seed state again. */
    public static void standIn() throws Exception {
        StandIn.start();
        StandIn.reset();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores an account on the device as a login with the form would. */
    public static Nutzer speichere(String benutzer, String passwort, boolean autoLogin) {
        Nutzer nutzer = new Nutzer(PROJEKT, EINRICHTUNG, benutzer, passwort);
        nutzer.setAutoLogin(autoLogin);
        new Datenbank(context()).insertUser(nutzer);
        return nutzer;
    }

    /** ActivityStartUp created through the launcher intent. */
    public static ActivityStartUp starte() {
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        ActivityStartUp activity = Robolectric.buildActivity(ActivityStartUp.class, launcher).setup().get();
        fertig();
        return activity;
    }

    /** Fills the login form and taps "Anmelden". */
    public static void formular(View wurzel, String benutzer, String passwort) {
        ((TextView) wurzel.findViewById(R.id.login_edtProjekt)).setText(PROJEKT);
        ((TextView) wurzel.findViewById(R.id.login_edtEinrichtung)).setText(EINRICHTUNG);
        ((TextView) wurzel.findViewById(R.id.login_edtBenutzername)).setText(benutzer);
        ((TextView) wurzel.findViewById(R.id.login_edtPasswort)).setText(passwort);
        klick(wurzel, R.id.login_tvAnmelden);
    }

    /** Logs a seed account in through the login form of a device without stored accounts. */
    public static ActivityMain anmelden(String benutzer, String passwort) {
        ActivityStartUp start = starte();
        formular(start.findViewById(R.id.container), benutzer, passwort);
        return folge(start, ActivityMain.class);
    }

    /** Creates the activity of the given type that the other one started last. */
    public static <T extends Activity> T folge(Activity von, Class<T> typ) {
        warte(() -> {
            Intent intent = shadowOf(von).peekNextStartedActivity();
            return intent != null && intent.getComponent().getClassName().equals(typ.getName());
        });
        steuerung = Robolectric.buildActivity(typ, shadowOf(von).getNextStartedActivity()).setup();
        fertig();
        return typ.cast(steuerung.get());
    }

    /** The screen shown in R.id.container. */
    public static Fragment bildschirm(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the entry of ActivityMain's navigation drawer with that label. */
    public static void drawer(ActivityMain main, String eintrag) {
        ListView liste = (ListView) main.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        for (int i = 0; i < liste.getAdapter().getCount(); i++) {
            if (liste.getAdapter().getItem(i).equals(eintrag)) {
                zeile(liste, i);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + eintrag);
    }

    /** The row of a list as it is shown, or as its adapter makes it before the first layout. */
    public static View reihe(AdapterView<?> liste, int position) {
        View kind = liste.getChildAt(position - liste.getFirstVisiblePosition());
        return kind != null ? kind : liste.getAdapter().getView(position, null, (ViewGroup) liste);
    }

    public static String text(View wurzel, int id) {
        return ((TextView) wurzel.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The alert dialog shown last, progress dialogs left out. */
    public static AlertDialog hinweis() {
        List<Dialog> dialoge = ShadowDialog.getShownDialogs();
        for (int i = dialoge.size() - 1; i >= 0; i--) {
            if (dialoge.get(i) instanceof AlertDialog && !(dialoge.get(i) instanceof ProgressDialog)) {
                return (AlertDialog) dialoge.get(i);
            }
        }
        return null;
    }

    /** The message of the alert dialog shown last. */
    public static String meldung() {
        return shadowOf(hinweis()).getMessage().toString();
    }

    /** Taps a button of the alert dialog shown last. */
    public static void antworte(int knopf) {
        hinweis().getButton(knopf).performClick();
        fertig();
    }

    public static void klick(View wurzel, int id) {
        wurzel.findViewById(id).performClick();
        fertig();
    }

    public static void klick(Activity activity, int id) {
        klick(activity.getWindow().getDecorView(), id);
    }

    /** Taps a row of a list. */
    public static void zeile(AdapterView<?> liste, int position) {
        liste.performItemClick(reihe(liste, position), position, position);
        fertig();
    }

    /** Runs the main looper until no progress dialog is left showing. */
    public static void fertig() {
        warte(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ProgressDialog && d.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    /**
     * Runs the main looper, moving the clock on in small steps, until the condition holds; the
     * app's requests run on real threads.
     */
    public static void warte(BooleanSupplier bedingung) {
        long ende = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (bedingung.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > ende) {
                throw new AssertionError("the app did not get there in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
