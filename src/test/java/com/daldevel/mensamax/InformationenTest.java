/*
 * Drives the kiosk, personal data, message and sick note screens after a form login, and checks
 * what each shows against the seed data restored before every test. Screens are opened by tapping
 * drawer entries, and dates are set through the date dialogs. Waiting goes through App.fertig or
 * App.warte because the app's requests run on background threads.
 */
package com.daldevel.mensamax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.daldevel.mensamax.activities.ActivityMain;
import com.daldevel.mensamax.activities.FragmentKiosk;
import com.daldevel.mensamax.activities.FragmentMitteilungen;
import com.daldevel.mensamax.core.MensaMax;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandIn;

/** Kiosk, my data, messages and sick notes against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InformationenTest {

    @Before
    public void setUp() throws Exception {
        // Resets the server data so every test starts from the same seed state, whatever earlier
        // tests changed.
        App.standIn();
    }

    /** Picks a date in the date dialog that the date field opens. */
    private static void datum(ActivityMain main, int feld, LocalDate tag) {
        App.klick(main, feld);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so March (3) is passed as 2.
        dialog.updateDate(tag.getYear(), tag.getMonthValue() - 1, tag.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the app react to the chosen date before the next step.
        App.fertig();
    }

    @Test
    public void kioskListetDieEinkaeufeDesZeitraumsProTag() {
        ActivityMain main = App.anmelden("anna", "apfel");
        App.drawer(main, "Kiosk");
        // Monday of the current ISO week, so when the test runs on a Sunday this is six days
        // earlier.
        LocalDate montag = LocalDate.now().with(DayOfWeek.MONDAY);

        // The range entered the wrong way round is swapped: last Monday to this Sunday.
        datum(main, R.id.kiosk_tvVonDatum, montag.plusDays(6));
        // With "from" set to this Sunday and "to" set to last Monday, the app swaps them, so the
        // search covers the 14 days from last Monday to this Sunday.
        datum(main, R.id.kiosk_tvBisDatum, montag.minusDays(7));
        App.klick(main, R.id.kiosk_btnSuchen);
        ListView tage = main.findViewById(R.id.kiosk_list);
        assertEquals(View.GONE, main.findViewById(R.id.kiosk_tvKeineEintraege).getVisibility());
        // The seed data has purchases on two days of that range.
        assertEquals(2, tage.getAdapter().getCount());
        // App.reihe builds the row through the adapter if the list has not been laid out yet.
        TableLayout tabelle = App.reihe(tage, 1).findViewById(R.id.adapter_kiosk_tlBody);
        // That day's table has three rows, and the Apfelschorle purchase is the second one.
        assertEquals(3, tabelle.getChildCount());
        View apfelschorle = tabelle.getChildAt(1);
        assertEquals("9:45", App.text(apfelschorle, R.id.adapter_kioskware_tvUhrzeit));
        assertEquals("Apfelschorle", App.text(apfelschorle, R.id.adapter_kioskware_tvWare));
        assertEquals("2.0", App.text(apfelschorle, R.id.adapter_kioskware_tvMenge));
        // The amount has a non-breaking space before the euro sign.
        assertEquals("2,40\u00a0€", App.text(apfelschorle, R.id.adapter_kioskware_tvBetrag));

        // The following week has no purchases, so the empty-state text replaces the list.
        datum(main, R.id.kiosk_tvVonDatum, montag.plusDays(7));
        datum(main, R.id.kiosk_tvBisDatum, montag.plusDays(13));
        App.klick(main, R.id.kiosk_btnSuchen);
        assertEquals(main.getString(R.string.kioskKeineEintraege), App.text(main, R.id.kiosk_tvKeineEintraege));
        assertEquals(View.GONE, main.findViewById(R.id.kiosk_list).getVisibility());
    }

    @Test
    public void meineDatenZeigenPersonAdresseKontaktUndKonto() {
        ActivityMain main = App.anmelden("anna", "apfel");
        App.drawer(main, "Meine Daten");
        // All values come from anna's seed record. The mobile phone row is hidden.
        assertEquals("Anna Albers", App.text(main, R.id.meineDaten_tvName));
        assertEquals("14.03.2012", App.text(main, R.id.meineDaten_tvGeburtsdatum));
        assertEquals("Schulweg 7 a", App.text(main, R.id.meineDaten_tvStrasse));
        assertEquals("12345 Musterstadt", App.text(main, R.id.meineDaten_tvOrt));
        assertEquals("0123 45678", App.text(main, R.id.meineDaten_tvTelefon));
        assertEquals(View.GONE, main.findViewById(R.id.meineDaten_trHandy).getVisibility());
        assertEquals("anna@example.org", App.text(main, R.id.meineDaten_tvEmail));
        assertEquals("33,00 €", App.text(main, R.id.meineDaten_tvVorKonto));
    }

    @Test
    public void ungeleseneMitteilungOeffnenMarkiertSieAlsGelesen() {
        ActivityMain main = App.anmelden("anna", "apfel");
        App.drawer(main, "Mitteilungen");
        // Tapping the first unread message shows its text in an alert dialog.
        App.zeile((ListView) main.findViewById(R.id.mitteilung_lvUngelesen), 0);
        assertEquals("Ab sofort gibt es dienstags Suppe.", App.meldung());
        // StandIn records that anna has read message 11.
        assertTrue(StandIn.gelesen("anna", 11));
        // The unread section is hidden once no unread message is left, and the read list then
        // holds two messages.
        assertEquals(View.GONE, main.findViewById(R.id.mitteilung_llUngelesen).getVisibility());
        assertEquals(2, ((ListView) main.findViewById(R.id.mitteilung_lvGelesen)).getAdapter().getCount());
    }

    @Test
    public void nachDreissigMinutenImHintergrundKommtEineBenachrichtigung() {
        ActivityMain main = App.anmelden("anna", "apfel");
        // Emptying the unread messages lets the later size check show that the background check
        // loaded one again.
        MensaMax.getAktiverNutzer().getUngeleseneMitteilungen().clear();
        App.steuerung.pause();
        // After the pause, the main looper clock is moved on 30 minutes before waiting for a
        // notification.
        ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
        NotificationManager manager = (NotificationManager) App.context().getSystemService(Context.NOTIFICATION_SERVICE);
        App.warte(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals(1, MensaMax.getAktiverNutzer().getUngeleseneMitteilungen().size());

        Notification benachrichtigung = shadowOf(manager).getAllNotifications().get(0);
        Intent[] intents = shadowOf(benachrichtigung.contentIntent).getSavedIntents();
        // The last intent saved in the notification's pending intent is the one checked and used
        // to open the app.
        Intent intent = intents[intents.length - 1];
        assertEquals(ActivityMain.class.getName(), intent.getComponent().getClassName());
        ActivityController<ActivityMain> steuerung = Robolectric.buildActivity(ActivityMain.class, intent).setup();
        ActivityMain geoeffnet = steuerung.get();
        App.fertig();
        // Opened from the notification, the activity shows the messages screen.
        assertTrue(App.bildschirm(geoeffnet) instanceof FragmentMitteilungen);

        // Another screen chosen since stays after the app was in the background.
        App.drawer(geoeffnet, "Kiosk");
        // A pause and resume after choosing Kiosk must not switch back to the messages screen.
        steuerung.pause().resume();
        App.fertig();
        assertTrue(App.bildschirm(geoeffnet) instanceof FragmentKiosk);
    }

    @Test
    public void krankmeldungenDerGewaehltenKlasse() {
        ActivityMain main = App.anmelden("anna", "apfel");
        App.drawer(main, "Krankmeldungen");
        Spinner klassen = main.findViewById(R.id.krankmeldung_spKlasse);
        assertEquals("6b", klassen.getAdapter().getItem(1));
        // Selecting class 6b at index 1 starts loading its sick notes.
        klassen.setSelection(1);
        // Waits on the user's data rather than on the list, because the load finishes on another
        // thread.
        App.warte(() -> MensaMax.getAktiverNutzer().getKrankmeldungen().size() == 1);
        ListView liste = main.findViewById(android.R.id.list);
        assertEquals(1, liste.getAdapter().getCount());
        assertEquals("Tim Tober", App.text(App.reihe(liste, 0), R.id.adapter_krankmeldung_tvName));
        assertEquals("Erkältung", App.text(App.reihe(liste, 0), R.id.adapter_krankmeldung_tvGrund));
    }
}
