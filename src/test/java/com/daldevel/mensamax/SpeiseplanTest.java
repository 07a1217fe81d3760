/*
 * Robolectric tests that log an account in through App helpers, move through ActivityMain by
 * clicking view ids and list rows, and then check the text on screen or the order quantities that
 * StandIn.bestellmenge reports for an account, a day and a menu group. setUp calls App.standIn
 * before each test, and every test expects the account data as it is at that point, untouched by
 * earlier tests. Dates come from tag, relative to the current week, so expected week labels and
 * dd.MM.yyyy dates follow today rather than fixed values. The helpers menu and tippe reach menu
 * rows of the day view by position.
 */
package com.daldevel.mensamax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.daldevel.mensamax.activities.ActivityMain;
import com.daldevel.mensamax.activities.FragmentTagsansicht;
import com.daldevel.mensamax.core.MensaMax;
import com.daldevel.mensamax.objectClasses.EssensMenu;
import com.daldevel.mensamax.objectClasses.Speise;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;

import standin.StandIn;

/** Week plan, day view, ordering, multiple orders and rating against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SpeiseplanTest {

    @Before
    public void setUp() throws Exception {
        App.standIn();
    }

    /**
     * Date of a weekday in a week counted from the current one: woche 0 is this week and -1 the
     * last, and wochentag runs from 1 (Monday) to 7 (Sunday). with(DayOfWeek.MONDAY) stays inside
     * the current Monday-to-Sunday week, so on a Sunday it goes back six days. For example, tag(1,
     * 3) is Wednesday of next week, nine days after this Monday.
     */
    private static LocalDate tag(int woche, int wochentag) {
        return LocalDate.now().with(DayOfWeek.MONDAY).plusWeeks(woche).plusDays(wochentag - 1);
    }

    private static String datum(LocalDate tag) {
        // This is the same dd.MM.yyyy form that begins each row label, which then goes on with the
        // weekday, as in "... - Montag". The tests therefore compare with startsWith.
        return tag.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
    }

    private static String kw(int woche) {
        // Matches the header of the week plan: "KW " and the ISO week number of that week's
        // Monday, with no year, so kw(-1) is the week before the current one.
        return "KW " + tag(woche, 1).get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
    }

    private static View menu(ActivityMain main, int position) {
        // Looks the row up in the list that ActivityMain shows at the moment of the call. After
        // the day or week changes, call it again rather than reuse an older row.
        return App.reihe((ListView) main.findViewById(R.id.tagesansicht_list), position);
    }

    /** Logs the account in and opens a day of next week (0 = Monday) from the week plan. */
    private static ActivityMain naechsteWoche(String benutzer, String passwort, int tag) {
        // One press of the forward arrow, then the row of that day. So a tag of 1 opens Tuesday of
        // next week, which is tag(1, 2).
        ActivityMain main = App.anmelden(benutzer, passwort);
        App.klick(main, R.id.speiseplan_ivWeiter);
        App.zeile((ListView) main.findViewById(R.id.speiseplan_list), tag);
        return main;
    }

    private static void tippe(ActivityMain main, int position, int id) {
        // On llBody, a tap orders a menu that isn't ordered and cancels one that is. On ivPlus and
        // ivMinus, it raises or lowers the quantity, as the tests below show.
        App.klick(menu(main, position), id);
    }

    @Test
    public void wochenplanBlaettertBisZurErlaubtenWoche() {
        ActivityMain main = App.anmelden("anna", "apfel");
        // Right after login the plan shows the current week.
        assertEquals(kw(0), App.text(main, R.id.speiseplan_tvKW));
        ListView tage = main.findViewById(R.id.speiseplan_list);
        // All seven days are listed, though StandIn.speiseplan only sends Monday to Friday. The
        // weekend rows then read "Kein Angebot", as row 6 shows.
        assertEquals(7, tage.getAdapter().getCount());
        for (int i = 0; i < 7; i++) {
            // Row i is weekday i + 1, so row 0 is Monday.
            assertTrue(App.text(App.reihe(tage, i), R.id.adapter_speiseplan_tvDatum).startsWith(datum(tag(0, i + 1))));
        }
        // Rows are counted from zero: 1 is Tuesday with anna's order, 2 the closed Wednesday, 4
        // Friday with nothing ordered, and 6 Sunday.
        assertEquals("Ihre Bestellung:\n1x Menü 1", App.text(App.reihe(tage, 1), R.id.adapter_speiseplan_tvBestellung));
        assertEquals("Keine Essensausgabe", App.text(App.reihe(tage, 2), R.id.adapter_speiseplan_tvBestellung));
        assertEquals("Keine Bestellung", App.text(App.reihe(tage, 4), R.id.adapter_speiseplan_tvBestellung));
        assertEquals("Kein Angebot", App.text(App.reihe(tage, 6), R.id.adapter_speiseplan_tvBestellung));

        App.klick(main, R.id.speiseplan_ivWeiter);
        assertEquals(kw(1), App.text(main, R.id.speiseplan_tvKW));
        tage = main.findViewById(R.id.speiseplan_list);
        // Monday of next week also holds one Menü 1. The ordering test later cancels this order
        // past its deadline.
        assertEquals("Ihre Bestellung:\n1x Menü 1", App.text(App.reihe(tage, 0), R.id.adapter_speiseplan_tvBestellung));

        App.klick(main, R.id.speiseplan_ivWeiter);
        assertEquals(kw(2), App.text(main, R.id.speiseplan_tvKW));
        // Two weeks ahead is the limit. A third forward press shows the dialog_Max_Anzahl_Wochen
        // message, and the header stays at kw(2).
        App.klick(main, R.id.speiseplan_ivWeiter);
        assertEquals(main.getString(R.string.dialog_Max_Anzahl_Wochen), App.meldung());
        assertEquals(kw(2), App.text(main, R.id.speiseplan_tvKW));

        // Going back is not stopped at the current week: three presses from kw(2) reach kw(-1).
        App.klick(main, R.id.speiseplan_ivZurueck);
        App.klick(main, R.id.speiseplan_ivZurueck);
        App.klick(main, R.id.speiseplan_ivZurueck);
        assertEquals(kw(-1), App.text(main, R.id.speiseplan_tvKW));
    }

    @Test
    public void tagesansichtZeigtMenusKontostaendeUndGeschlosseneTage() {
        ActivityMain main = App.anmelden("anna", "apfel");
        // Row 0 is this week's Monday. Clicking it replaces the week plan with
        // FragmentTagsansicht.
        App.zeile((ListView) main.findViewById(R.id.speiseplan_list), 0);
        assertTrue(App.bildschirm(main) instanceof FragmentTagsansicht);
        assertTrue(App.text(main, R.id.tagesansicht_tvDatum).startsWith(datum(tag(0, 1))));
        // Monday's Salatbar comes without dishes: it is left out, and the days after it still come.
        assertEquals(3, ((ListView) main.findViewById(R.id.tagesansicht_list)).getAdapter().getCount());
        View menu = menu(main, 0);
        // StandIn formats the price with Locale.GERMANY, hence the decimal comma. The "(0)" is the
        // count of ratings, since nothing has been rated yet.
        assertEquals("Menü 1", App.text(menu, R.id.adapter_tagesansicht_tvMenugruppe));
        assertEquals("3,20 €", App.text(menu, R.id.adapter_tagesansicht_tvMenupreis));
        assertEquals("(0)", App.text(menu, R.id.adapter_tagesansicht_tvMenubewertung));
        // Each dish is its own TextView in llSpeisen, prefixed with "- ": the soup first, then the
        // main dish.
        ViewGroup speisen = menu.findViewById(R.id.adapter_tagesansicht_llSpeisen);
        assertEquals("- Tomatensuppe", ((TextView) speisen.getChildAt(0)).getText().toString());
        assertEquals("- Spaghetti Bolognese", ((TextView) speisen.getChildAt(1)).getText().toString());
        // Deposit 50,00 less all four orders of 3,20 and the kiosk purchases up to today (4,20).
        assertEquals("33,00 €", App.text(main, R.id.tagesansicht_tvVorKonto));

        App.klick(main, R.id.tagesansicht_tvMittwoch);
        // The closed Wednesday shows the tagesansicht_Sperrtag text and, on a new line, the remark
        // that StandIn sends for that day.
        assertEquals(main.getString(R.string.tagesansicht_Sperrtag) + "\nPädagogischer Tag", App.text(main, R.id.tagesansicht_tvSperrtag));
        App.klick(main, R.id.tagesansicht_tvSamstag);
        // Saturday gets the tagesansicht_KeinAngebot text instead. It is no closed day;
        // StandIn.speiseplan simply sends nothing after Friday.
        assertEquals(main.getString(R.string.tagesansicht_KeinAngebot), App.text(main, R.id.tagesansicht_tvSperrtag));

        App.klick(main, R.id.tagesansicht_ivWocheWeiter);
        // Moving to next week keeps the selected weekday: from this Saturday the view goes to
        // Saturday of next week.
        assertTrue(App.text(main, R.id.tagesansicht_tvDatum).startsWith(datum(tag(1, 6))));
    }

    @Test
    public void bestellenUmbestellenUndAbbestellenMitRueckfragen() {
        // Row 2 opens Wednesday of next week. Menu positions 0, 1 and 2 are groups 1, 2 and 3, as
        // the asserts show.
        ActivityMain main = naechsteWoche("anna", "apfel", 2);
        LocalDate mittwoch = tag(1, 3);

        tippe(main, 0, R.id.adapter_tagesansicht_llBody);
        assertEquals(1, StandIn.bestellmenge("anna", mittwoch, 1));
        // anna orders one menu a day, so ordering group 3 drops group 1. When multiple orders
        // aren't allowed, StandIn.bestellen removes the day's other orders.
        tippe(main, 2, R.id.adapter_tagesansicht_llBody);
        assertEquals(0, StandIn.bestellmenge("anna", mittwoch, 1));
        assertEquals(1, StandIn.bestellmenge("anna", mittwoch, 3));

        // Menü 2 holds gluten, which this account can't take: ordering asks first.
        tippe(main, 1, R.id.adapter_tagesansicht_llBody);
        // The question names the allergen, and until it is answered the order of group 3 stays as
        // it was.
        assertTrue(App.meldung().contains("Gluten"));
        assertEquals(1, StandIn.bestellmenge("anna", mittwoch, 3));
        // Only after confirming does the order go through, and it replaces group 3 just as before.
        App.antworte(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, StandIn.bestellmenge("anna", mittwoch, 2));
        assertEquals(0, StandIn.bestellmenge("anna", mittwoch, 3));

        // Tapping the ordered Menü 2 again cancels it, and its row's quantity drops to "0".
        tippe(main, 1, R.id.adapter_tagesansicht_llBody);
        assertEquals(0, StandIn.bestellmenge("anna", mittwoch, 2));
        assertEquals("0", App.text(menu(main, 1), R.id.adapter_tagesansicht_tvBestellmenge));

        // Monday's cancellation deadline lies seven days before it: cancelling asks first.
        App.klick(main, R.id.tagesansicht_tvMontag);
        // Monday of next week already holds Menü 1, so this tap cancels it. The deadline dialog
        // comes first, and the order stays until it is confirmed.
        tippe(main, 0, R.id.adapter_tagesansicht_llBody);
        assertEquals(main.getString(R.string.dialog_BestellfristAbgelaufen), App.meldung());
        assertEquals(1, StandIn.bestellmenge("anna", tag(1, 1), 1));
        App.antworte(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, StandIn.bestellmenge("anna", tag(1, 1), 1));
    }

    @Test
    public void ohneSchreibrechtBleibtDieBestellungUndEinToastErscheint() {
        // carla may not change the plan. She opens Tuesday of next week, where she holds one order
        // of group 2.
        ActivityMain main = naechsteWoche("carla", "kirsche", 1);
        tippe(main, 0, R.id.adapter_tagesansicht_llBody);
        assertEquals("Sie dürfen Ihre Bestellung nicht ändern", ShadowToast.getTextOfLatestToast());
        // The tap on Menü 1 changes nothing: group 2 stays ordered and group 1 stays unordered.
        assertEquals(1, StandIn.bestellmenge("carla", tag(1, 2), 2));
        assertEquals(0, StandIn.bestellmenge("carla", tag(1, 2), 1));
    }

    @Test
    public void mehrfachbestellungPlusUndMinus() {
        ActivityMain main = naechsteWoche("ben", "birne", 1);
        // ben may order several of a menu, so rows show plus and minus controls with the quantity,
        // here 2 of Menü 1 on Tuesday of next week.
        assertEquals(View.VISIBLE, menu(main, 0).findViewById(R.id.adapter_tagesansicht_llMehrfachbestellung).getVisibility());
        assertEquals("2", App.text(menu(main, 0), R.id.adapter_tagesansicht_tvBestellmenge));

        // StandIn only accepts 3 if it is within ben's MaxAnzahl and the AnzahlMenuegruppe set for
        // this group.
        tippe(main, 0, R.id.adapter_tagesansicht_ivPlus);
        assertEquals(3, StandIn.bestellmenge("ben", tag(1, 2), 1));
        assertEquals("3", App.text(menu(main, 0), R.id.adapter_tagesansicht_tvBestellmenge));
        tippe(main, 0, R.id.adapter_tagesansicht_ivMinus);
        assertEquals(2, StandIn.bestellmenge("ben", tag(1, 2), 1));

        App.klick(main, R.id.tagesansicht_tvDonnerstag);
        // Minus on Thursday's group 2 takes the quantity to 0. StandIn.bestellen refuses
        // quantities below 1, so reaching 0 means the order was cancelled through
        // essenAbbestellen.
        tippe(main, 1, R.id.adapter_tagesansicht_ivMinus);
        assertEquals(0, StandIn.bestellmenge("ben", tag(1, 4), 2));
    }

    @Test
    public void bewertungWirdGesendetUndDieWocheNeuGeladen() {
        ActivityMain main = App.anmelden("anna", "apfel");
        // Ratings need a past day, since StandIn.bewerten only takes orders dated before today. So
        // the test goes back to last week and opens its Tuesday, row 1.
        App.klick(main, R.id.speiseplan_ivZurueck);
        App.zeile((ListView) main.findViewById(R.id.speiseplan_list), 1);
        View menu = menu(main, 0);
        // The rating field shows on Menü 1, the menu ordered that day.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.adapter_tagesansicht_llBewerten).getVisibility());
        // The row of the ordered menu, used again for Menü 2, which was not ordered, drops the field.
        ListView menus = main.findViewById(R.id.tagesansicht_list);
        // Passing row 0 as convertView for row 1 reuses the view as a scrolling ListView would.
        // The adapter has to set the visibility again instead of keeping the earlier menu's.
        View wieder = menus.getAdapter().getView(1, menus.getAdapter().getView(0, null, menus), menus);
        assertEquals(View.GONE, wieder.findViewById(R.id.adapter_tagesansicht_llBewerten).getVisibility());
        // Opens the rating dialog, a fragment tagged "dialog", whose list has one row for each of
        // the three courses.
        App.klick(menu, R.id.adapter_tagesansicht_tvBewerten);

        View dialog = main.getFragmentManager().findFragmentByTag("dialog").getView();
        ListView speisen = dialog.findViewById(R.id.dialogfragment_bewerten_lvBody);
        assertEquals(3, speisen.getAdapter().getCount());
        // Stars given in the starter's row, used again for the main dish, go to the main dish.
        View zeile = speisen.getAdapter().getView(1, speisen.getAdapter().getView(0, null, speisen), speisen);
        ((RatingBar) zeile.findViewById(R.id.adapter_bewerten_rbMeineWertung)).setRating(4);
        App.klick(dialog, R.id.dialogfragment_bewerten_tvSpeichern);

        // The grades are sent and the week is loaded again, not at once. So the test waits until
        // the row shows a count of "(1)" before reading the plan.
        App.warte(() -> "(1)".equals(App.text(menu(main, 0), R.id.adapter_tagesansicht_tvMenubewertung)));
        EssensMenu bewertet = MensaMax.getAktiverNutzer().getSpeiseplan().get(3).getAlleMenusDesTages().values().iterator().next();
        // Only the main dish got stars: four of them, 80.
        assertEquals(R.drawable.ratingbar4, bewertet.getBewertungsDrawableResID());
        // StandIn skips grades of 0 or less and averages only the rest, so the menu gets 80 / 1 =
        // 80 from one save, and its count becomes 1.
        assertEquals(80f, bewertet.getSpeisen().get(Speise.SPEISEART.HAUPTSPEISE).getPersWertung(), 0f);
    }
}
