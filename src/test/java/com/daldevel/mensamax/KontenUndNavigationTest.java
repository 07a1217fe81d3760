/*
 * Checks ActivityMain's drawer, the account actions on the settings screen and the Back key, using
 * accounts stored in the device database and the StandIn data. Tests log in either through the
 * form or, via zweiKonten, from the stored account list. Results are read both from the screen and
 * from a fresh Datenbank query.
 */
package com.daldevel.mensamax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.daldevel.mensamax.activities.ActivityMain;
import com.daldevel.mensamax.activities.ActivityStartUp;
import com.daldevel.mensamax.activities.FragmentKiosk;
import com.daldevel.mensamax.activities.FragmentLogin;
import com.daldevel.mensamax.activities.FragmentMeineDaten;
import com.daldevel.mensamax.activities.FragmentNutzerauswahl;
import com.daldevel.mensamax.activities.FragmentSpeiseplan;
import com.daldevel.mensamax.core.Datenbank;
import com.daldevel.mensamax.core.MensaMax;
import com.daldevel.mensamax.objectClasses.Nutzer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Drawer, stored accounts in the settings and Back, in ActivityMain. */
@RunWith(RobolectricTestRunner.class)
public class KontenUndNavigationTest {

    @Before
    public void setUp() throws Exception {
        // Resets the server data before each test.
        App.standIn();
    }

    private static List<String> eintraege(ActivityMain main) {
        // Reads the labels directly from the drawer list adapter, in drawer order.
        ListAdapter adapter = ((ListView) main.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView()).getAdapter();
        List<String> eintraege = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            eintraege.add((String) adapter.getItem(i));
        }
        return eintraege;
    }

    private static List<Nutzer> gespeichert() {
        // Uses a new Datenbank on every call, so the result reflects what is stored at that
        // moment.
        return new Datenbank(App.context()).getAllUsers();
    }

    /** anna and ben stored on the device, anna logged in from the account list. */
    private static ActivityMain zweiKonten() {
        App.speichere("anna", "apfel", false);
        App.speichere("ben", "birne", false);
        ActivityStartUp start = App.starte();
        // Row 0 of the account list is taken to be anna, who is stored first.
        App.zeile((ListView) start.findViewById(R.id.nutzerauswahl_list), 0);
        App.klick(start, R.id.nutzerauswahl_btnLogin);
        ActivityMain main = App.folge(start, ActivityMain.class);
        // Ends on the settings screen, where the account entries are.
        App.drawer(main, "Einstellungen");
        return main;
    }

    /** Chooses a row in the account dialog that the settings entry opens and confirms it. */
    private static void kontoDialog(ActivityMain main, int eintrag, int zeile) {
        App.klick(main, eintrag);
        // The account dialog is a fragment tagged "dialog"; its list and its save text are looked
        // up in that fragment's view.
        View dialog = main.getFragmentManager().findFragmentByTag("dialog").getView();
        App.zeile((ListView) dialog.findViewById(R.id.dialogfragment_lvBody), zeile);
        App.klick(dialog, R.id.dialogfragment_bewerten_tvSpeichern);
    }

    @Test
    public void drawerListetDieErlaubtenBildschirmeUndOeffnetDenGetippten() {
        ActivityMain main = App.anmelden("anna", "apfel");
        // anna's permissions allow every screen, and the entries follow the order of the
        // permission list.
        assertEquals(Arrays.asList("Speiseplan", "Kiosk", "Meine Daten", "Mitteilungen", "Krankmeldungen", "Einstellungen", "Abmelden"),
                eintraege(main));
        App.drawer(main, "Kiosk");
        assertTrue(App.bildschirm(main) instanceof FragmentKiosk);
        // Opening a screen also sets the action bar title.
        assertEquals("Kiosk", main.getActionBar().getTitle());
    }

    @Test
    public void eingeschraenktesKontoSiehtWenigerUndNurSeinenKontostand() {
        // carla's permissions leave out kiosk, messages and sick notes.
        ActivityMain main = App.anmelden("carla", "kirsche");
        assertEquals(Arrays.asList("Speiseplan", "Meine Daten", "Einstellungen", "Abmelden"), eintraege(main));
        App.drawer(main, "Meine Daten");
        assertTrue(App.bildschirm(main) instanceof FragmentMeineDaten);
        // The personal and address blocks and the previous-balance row are hidden; only the
        // current balance is shown.
        assertEquals(View.GONE, main.findViewById(R.id.meineDaten_llPersDaten).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.meineDaten_llAdressDaten).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.meineDaten_trAktKonto).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.meineDaten_trVorKonto).getVisibility());
    }

    @Test
    public void einstellungenZeigenDasKontoUndSpeichernAutoLogin() {
        ActivityMain main = App.anmelden("anna", "apfel");
        App.drawer(main, "Einstellungen");
        assertEquals("schule", App.text(main, R.id.einstellung_tvProjekt));
        assertEquals("mensa", App.text(main, R.id.einstellung_tvEinrichtung));
        assertEquals("anna", App.text(main, R.id.einstellung_tvBenutzername));
        assertEquals("1.0", App.text(main, R.id.einstellung_tvVersion));
        App.klick(main, R.id.einstellung_chBAutoLogin);
        // Each tap on the checkbox is saved at once; get(0) is the only stored account.
        assertTrue(gespeichert().get(0).isAutoLogin());
        App.klick(main, R.id.einstellung_chBAutoLogin);
        assertFalse(gespeichert().get(0).isAutoLogin());
    }

    @Test
    public void neuesKontoAusDemDialogWirdGespeichertUndAktiv() {
        ActivityMain main = App.anmelden("anna", "apfel");
        App.drawer(main, "Einstellungen");
        App.klick(main, R.id.einstellung_tvNew);
        // The new-account dialog contains the same login form, which App.formular fills and
        // submits.
        App.formular(main.getFragmentManager().findFragmentByTag("dialog").getView(), "ben", "birne");
        // Waits until the settings screen shows the new account, because that login runs in the
        // background.
        App.warte(() -> "ben".equals(App.text(main, R.id.einstellung_tvBenutzername)));
        assertEquals(2, gespeichert().size());
        assertEquals("ben", MensaMax.getAktiverNutzer().getBenutzername());
    }

    @Test
    public void kontoWechselnMeldetDasAndereAnDasAktiveGibtEinenHinweis() {
        ActivityMain main = zweiKonten();
        // Row 0 is the active account anna, so choosing it only shows a notice.
        kontoDialog(main, R.id.einstellung_tvSwitch, 0);
        assertEquals(main.getString(R.string.dialog_bereitsAktiverNutzer), App.meldung());
        kontoDialog(main, R.id.einstellung_tvSwitch, 1);
        App.warte(() -> "ben".equals(App.text(main, R.id.einstellung_tvBenutzername)));
        assertEquals("ben", MensaMax.getAktiverNutzer().getBenutzername());
    }

    @Test
    public void kontoLoeschenEntferntEsDasAktiveFuehrtZumStart() {
        ActivityMain main = zweiKonten();
        // Row 1 is ben. Deleting an inactive account removes it from the database and from
        // MensaMax's user list.
        kontoDialog(main, R.id.einstellung_tvDelete, 1);
        assertEquals(1, gespeichert().size());
        assertEquals("anna", gespeichert().get(0).getBenutzername());
        assertEquals(1, MensaMax.getNutzerliste().size());

        // Deleting anna, the active and last account, finishes ActivityMain; the ActivityStartUp
        // it starts shows the login form.
        kontoDialog(main, R.id.einstellung_tvDelete, 0);
        assertEquals(0, gespeichert().size());
        assertTrue(main.isFinishing());
        ActivityStartUp start = App.folge(main, ActivityStartUp.class);
        assertTrue(App.bildschirm(start) instanceof FragmentLogin);
    }

    @Test
    public void abmeldenLoeschtPasswortUndAutoLoginUndZeigtDieKontoliste() {
        ActivityMain main = App.anmelden("anna", "apfel");
        App.drawer(main, "Abmelden");
        ActivityStartUp start = App.folge(main, ActivityStartUp.class);
        // Logging out keeps the stored account but clears its password and auto-login, and the
        // start screen then shows the account list.
        assertEquals("", gespeichert().get(0).getPasswort());
        assertFalse(gespeichert().get(0).isAutoLogin());
        assertTrue(App.bildschirm(start) instanceof FragmentNutzerauswahl);
    }

    @Test
    public void zurueckFuehrtZumSpeiseplanUndSchliesstDortDieApp() {
        ActivityMain main = App.anmelden("anna", "apfel");
        App.drawer(main, "Mitteilungen");
        // Back on the messages screen returns to the menu screen.
        main.onBackPressed();
        App.fertig();
        assertTrue(App.bildschirm(main) instanceof FragmentSpeiseplan);
        // Back on the menu screen finishes the activity and starts another activity with the
        // FINISH extra set to true.
        main.onBackPressed();
        App.fertig();
        assertTrue(main.isFinishing());
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra(ActivityMain.FINISH, false));
    }
}
