/*
 * Robolectric tests of the way into the app. They cover which screen ActivityStartUp opens for no
 * stored account, one, or one with auto-login; what a login stores in Datenbank; how a wrong or
 * empty password is handled; which activity the login's progress dialog belongs to; and how a
 * stored account is chosen. setUp calls App.standIn before each test. App.starte, App.formular and
 * App.folge drive the start activity and follow it into ActivityMain.
 */
package com.daldevel.mensamax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.widget.ListView;

import com.daldevel.mensamax.activities.ActivityMain;
import com.daldevel.mensamax.activities.ActivityStartUp;
import com.daldevel.mensamax.activities.FragmentLogin;
import com.daldevel.mensamax.activities.FragmentNutzerauswahl;
import com.daldevel.mensamax.activities.FragmentSpeiseplan;
import com.daldevel.mensamax.core.Datenbank;
import com.daldevel.mensamax.core.MensaMax;
import com.daldevel.mensamax.objectClasses.Nutzer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Start, login and stored accounts through ActivityStartUp, MensaMax and the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartUndLoginTest {

    @Before
    public void setUp() throws Exception {
        App.standIn();
    }

    @Test
    public void startZeigtLoginKontolisteOderMeldetDasEineKontoAn() {
        ActivityStartUp start = App.starte();
        // With no stored account the start shows the login form.
        assertTrue(App.bildschirm(start) instanceof FragmentLogin);

        Nutzer anna = App.speichere("anna", "apfel", false);
        start = App.starte();
        // One stored account without auto-login still gets the account list, not a direct login.
        assertTrue(App.bildschirm(start) instanceof FragmentNutzerauswahl);

        // Setting the flag only changes the object. updateUser writes it to the database, so the
        // next start logs anna in and opens the week plan.
        anna.setAutoLogin(true);
        new Datenbank(App.context()).updateUser(anna);
        start = App.starte();
        ActivityMain main = App.folge(start, ActivityMain.class);
        assertTrue(App.bildschirm(main) instanceof FragmentSpeiseplan);
        assertEquals("anna", MensaMax.getAktiverNutzer().getBenutzername());
    }

    @Test
    public void loginZeigtDenSpeiseplanDieserWoche() {
        ActivityMain main = App.anmelden("anna", "apfel");

        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentSpeiseplan);
        ListView tage = main.findViewById(R.id.speiseplan_list);
        assertEquals(7, tage.getAdapter().getCount());
        String montag = LocalDate.now().with(DayOfWeek.MONDAY).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
        // Row 0 is this week's Monday in dd.MM.yyyy, followed by " - Montag".
        assertEquals(montag + " - Montag", App.text(App.reihe(tage, 0), R.id.adapter_speiseplan_tvDatum));
        // A successful login stores the account, so the database holds exactly one.
        assertEquals(1, new Datenbank(App.context()).getAllUsers().size());
    }

    @Test
    public void falschesPasswortZeigtDenFehlerUndLeeresFuehrtZumFormular() {
        ActivityStartUp start = App.starte();
        App.formular(start.findViewById(R.id.container), "anna", "birne");
        // A wrong password stores nothing. The neutral button leads back to the form, which keeps
        // the user name.
        assertEquals(start.getString(R.string.dialog_fehler_login), App.meldung());
        assertEquals(0, new Datenbank(App.context()).getAllUsers().size());
        App.antworte(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(App.bildschirm(start) instanceof FragmentLogin);
        assertEquals("anna", App.text(start, R.id.login_edtBenutzername));

        Fragment formular = App.bildschirm(start);
        // With an empty password no login starts. The form comes back as a new FragmentLogin, no
        // activity is started and nothing is stored.
        App.formular(start.findViewById(R.id.container), "anna", "");
        assertTrue(App.bildschirm(start) instanceof FragmentLogin);
        assertNotSame(formular, App.bildschirm(start));
        assertNull(shadowOf(start).peekNextStartedActivity());
        assertEquals(0, new Datenbank(App.context()).getAllUsers().size());
    }

    @Test
    public void fortschrittsdialogDerAnmeldungGehoertZumStart() {
        ActivityMain main = App.anmelden("anna", "apfel");
        // A request of the week plan is still counted when another activity starts one.
        MensaMax.showProgressDialog(main);
        // With the pause, the request shown for main stays open while the start activity logs in
        // again.
        App.steuerung.pause();
        ActivityStartUp start = App.starte();
        App.zeile((ListView) start.findViewById(R.id.nutzerauswahl_list), 0);
        start.findViewById(R.id.nutzerauswahl_btnLogin).performClick();
        // The newest dialog, the login's progress dialog, wraps the start activity, not main.
        assertSame(start, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        // Once it is dismissed, the login goes on into ActivityMain.
        MensaMax.dismissProgressDialog();
        App.folge(start, ActivityMain.class);
    }

    @Test
    public void gespeichertesKontoWaehlenNeuerNutzerUndZurueck() {
        App.speichere("anna", "apfel", false);
        App.speichere("ben", "birne", false);
        ActivityStartUp start = App.starte();
        App.klick(start, R.id.nutzerauswahl_btnLogin);
        // With two stored accounts and none chosen, login asks for one to be picked.
        assertEquals(start.getString(R.string.dialog_nutzerauswahl), App.meldung());

        App.klick(start, R.id.nutzerauswahl_btnNeu);
        assertTrue(App.bildschirm(start) instanceof FragmentLogin);
        // Back from the login form returns to the account list.
        start.onBackPressed();
        App.fertig();
        assertTrue(App.bildschirm(start) instanceof FragmentNutzerauswahl);

        // Row 1 is ben, saved second, as the check of the active user confirms.
        App.zeile((ListView) start.findViewById(R.id.nutzerauswahl_list), 1);
        App.klick(start, R.id.nutzerauswahl_btnLogin);
        ActivityMain main = App.folge(start, ActivityMain.class);
        assertTrue(App.bildschirm(main) instanceof FragmentSpeiseplan);
        assertEquals("ben", MensaMax.getAktiverNutzer().getBenutzername());
    }
}
