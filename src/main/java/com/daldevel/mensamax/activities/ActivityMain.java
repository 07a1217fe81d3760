/*
 * Hosts the logged-in part of the app: a navigation drawer picks which screen fragment fills
 * R.id.container, and the screen fragments and dialogs call back into this activity through their
 * listener interfaces. A drawer position is looked up in the active user's allowed fragment names,
 * turned into a MensaMax.FRAGMENTS value and shown with a replace transaction, so the container
 * holds one screen at a time. Loading, paging, rating, login and user storage are handed to static
 * MensaMax methods, mostly with the active user. Leaving, by logout or by pressing back on the
 * Speiseplan, goes through ActivityStartUp, which shows the user selection or closes.
 */
package com.daldevel.mensamax.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.daldevel.mensamax.R;
import com.daldevel.mensamax.activities.Dialoge.DialogFragmentBewerten;
import com.daldevel.mensamax.activities.Dialoge.DialogFragmentDatePicker;
import com.daldevel.mensamax.activities.Dialoge.DialogFragmentNutzerLoeschen;
import com.daldevel.mensamax.activities.Dialoge.DialogFragmentNutzerNeu;
import com.daldevel.mensamax.activities.Dialoge.DialogFragmentNutzerWechseln;
import com.daldevel.mensamax.core.Datenbank;
import com.daldevel.mensamax.core.MensaMax;
import com.daldevel.mensamax.objectClasses.EssensMenu;
import com.daldevel.mensamax.objectClasses.EssensTag;
import com.daldevel.mensamax.objectClasses.Nutzer;

import java.util.Date;

public class ActivityMain extends Activity implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        FragmentSpeiseplan.OnFragmentInteractionListener,
        FragmentKrankmeldung.OnFragmentInteractionListener,
        FragmentKiosk.OnFragmentInteractionListener,
        FragmentTagsansicht.OnFragmentInteractionListener,
        DialogFragmentBewerten.OnFragmentInteractionListener,
        DialogFragmentDatePicker.OnFragmentInteractionListener,
        FragmentEinstellungen.OnFragmentInteractionListener,
        DialogFragmentNutzerNeu.OnFragmentInteractionListener,
        DialogFragmentNutzerLoeschen.OnFragmentInteractionListener,
        DialogFragmentNutzerWechseln.OnFragmentInteractionListener
{
    /**
     * Intent-Extra, mit dem ActivityStartUp zum Beenden aufgefordert wird
     */
    public final static String FINISH = "finish";

    /**
     * Intent extra read by ActivityStartUp.onCreate: when true it skips the launch screen and adds
     * FragmentNutzerauswahl, so a logout lands on user selection.
     */
    public static final String LOGOUT = "logout";


    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;

    /**
     * One tag shared by all dialog helpers below; each looks up the dialog under this tag and
     * removes it before showing a new one, so at most one such dialog is open.
     */
    private final String DIALOG_TAG = "dialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        // The drawer fragment is declared in the activity_main layout, so it can only be found
        // after setContentView; setUp then attaches it to the DrawerLayout.
        this.mNavigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.navigation_drawer);
        this.mTitle = getTitle();

        //Setup des Navigation Drawer
        this.mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        FragmentManager fragmentManager = getFragmentManager();
        // The position indexes the active user's allowed fragment names, so the drawer list must
        // be in the same order. A position outside the array throws
        // ArrayIndexOutOfBoundsException.
        String fragment = MensaMax.getAktiverNutzer().getBerechtigungen().getErlaubteFragmente()[position];

        // Tagesansicht has no case here and falls through to default, so it opens the Speiseplan.
        // Abmelden starts logout instead of a transaction.
        switch (stringToEnumFragments(fragment)) {
            case Kiosk:
                fragmentManager.beginTransaction().replace(R.id.container, FragmentKiosk.newInstance(MensaMax.FRAGMENTS.Kiosk.ordinal())).commit();
                break;
            case Krankmeldungen:
                fragmentManager.beginTransaction().replace(R.id.container, FragmentKrankmeldung.newInstance(MensaMax.FRAGMENTS.Krankmeldungen.ordinal())).commit();
                break;
            case MeineDaten:
                fragmentManager.beginTransaction().replace(R.id.container, FragmentMeineDaten.newInstance(MensaMax.FRAGMENTS.MeineDaten.ordinal())).commit();
                break;
            case Mitteilungen:
                fragmentManager.beginTransaction().replace(R.id.container, FragmentMitteilungen.newInstance(MensaMax.FRAGMENTS.Mitteilungen.ordinal())).commit();
                break;
            case Einstellungen:
                fragmentManager.beginTransaction().replace(R.id.container, FragmentEinstellungen.newInstance(MensaMax.FRAGMENTS.Einstellungen.ordinal())).commit();
                break;
            case Abmelden:
                logout();
                break;
            case Speiseplan:
            default:
                //standard: Speiseplan
                fragmentManager.beginTransaction().replace(R.id.container, FragmentSpeiseplan.newInstance(MensaMax.FRAGMENTS.Speiseplan.ordinal())).commit();
                break;
        }
    }

    /**
     * Konvertiert den String zu dem repräsentierenden Enum-Wert.
     * Wichtigkeit auch beim Erkennen der OnClick-Funktionen im NavigationDrawer
     * @param name String
     * @return MensaMax.FRAGMENTS
     */
    private MensaMax.FRAGMENTS stringToEnumFragments(String name) {
        // Matches against the localized string resources, so the allowed names must use the same
        // strings. Anything unmatched, including a misspelled name, becomes Abmelden and logs the
        // user out. A null name throws NullPointerException.
        if (name.equals(getString(R.string.fragmentKiosk))) {
            return MensaMax.FRAGMENTS.Kiosk;
        } else if (name.equals(getString(R.string.fragmentMeineDaten))) {
            return MensaMax.FRAGMENTS.MeineDaten;
        } else if (name.equals(getString(R.string.fragmentMitteilungen))) {
            return MensaMax.FRAGMENTS.Mitteilungen;
        } else if (name.equals(getString(R.string.fragmentKrankmeldungen))) {
            return MensaMax.FRAGMENTS.Krankmeldungen;
        } else if (name.equals(getString(R.string.fragmentEinstellungen))) {
            return MensaMax.FRAGMENTS.Einstellungen;
        } else if (name.equals(getString(R.string.fragmentSpeiseplan))) {
            return MensaMax.FRAGMENTS.Speiseplan;
        } else if (name.equals(getString(R.string.fragmentTagesansicht))) {
            return MensaMax.FRAGMENTS.Tagesansicht;
        } else // eigentlich sollte es nur noch Abmelden sein
        return MensaMax.FRAGMENTS.Abmelden;
    }

    /**
     * Setzt den Text für die ActionBar entsprechend des jeweils angezeigten Fragments
     * @param fragment
     */
    public void onSectionAttached(MensaMax.FRAGMENTS fragment) {
        // Fragments report themselves here when attached; the title is stored in mTitle so
        // restoreActionBar and onCreateOptionsMenu can apply it again later. Values without a
        // case, such as Login, show the app name.
        switch (fragment) {
            case Kiosk:
                mTitle = getString(R.string.fragmentKiosk);
                break;
            case Krankmeldungen:
                mTitle = getString(R.string.fragmentKrankmeldungen);
                break;
            case MeineDaten:
                mTitle = getString(R.string.fragmentMeineDaten);
                break;
            case Mitteilungen:
                mTitle = getString(R.string.fragmentMitteilungen);
                break;
            case Einstellungen:
                mTitle = getString(R.string.fragmentEinstellungen);
                break;
            case Speiseplan:
                mTitle = getString(R.string.fragmentSpeiseplan);
                break;
            case Tagesansicht:
                mTitle = getString(R.string.fragmentTagesansicht);
                break;
            default:
                mTitle = getString(R.string.app_name);
                break;

        }
        restoreActionBar();
    }

    public void restoreActionBar() {
        // getActionBar returns null when the theme has no action bar; the catch turns that into a
        // silent no-op.
        try {
            ActionBar actionBar = getActionBar();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(mTitle);
        } catch (NullPointerException e) {
            // keine ActionBar vorhanden
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While the drawer is open, the main menu is not inflated and the title is not reset,
        // leaving the action bar to the drawer.
        if (!this.mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.main, menu);
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MensaMax.onPause in onPause, so each resume is followed by a matching pause.
        MensaMax.onResume();

        Intent intent = getIntent();
        // ermittelt das Fragment, was die Activity aufgerufen hat und
        // reagiert entsprechend.
        if (intent.getAction() != null) {
            // The intent action must be the exact name of a FRAGMENTS constant, otherwise valueOf
            // throws IllegalArgumentException. getIntent keeps returning the same intent, so the
            // action is cleared once it is read and a later resume keeps the current screen.
            MensaMax.FRAGMENTS fragment = MensaMax.FRAGMENTS.valueOf(intent.getAction());
            intent.setAction(null);
            // Only fetched when an action is present, because only then may a notification need
            // clearing.
            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Only Mitteilungen changes the screen; any other valid action name is still cleared
            // but has no further effect.
            switch (fragment) {
                case Mitteilungen:
                    mNotifyMgr.cancel(MensaMax.NOTIFICATION_ID_MITTEILUNG);
                    getFragmentManager().beginTransaction().
                            replace(R.id.container,
                                    FragmentMitteilungen.newInstance(MensaMax.FRAGMENTS.Mitteilungen.ordinal())
                            ).commit();
                    // Runs after the specific cancel and removes all other notifications this app
                    // has posted, not just the message notification.
                    mNotifyMgr.cancelAll();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MensaMax.onPause();
    }

    @Override
    public void onBackPressed() {
        //Benötigt zu finden, wenn die App am Anfang ist. Dann müssen wir beenden, wenn der Zurück-Button gedrückt wird.
        FragmentManager fragmentManager = getFragmentManager();
        // The Speiseplan is treated as the home screen: back there closes the app, and back on any
        // other screen replaces it with a new Speiseplan rather than popping a back stack.
        Fragment f = fragmentManager.findFragmentById(R.id.container);
        if (f instanceof FragmentSpeiseplan) {
            //noch am Anfang
            //beenden
            finishApp();
        } else {
            //Menü verbergen
            invalidateOptionsMenu();
            //Fragment ändern zum Speiseplan!
            fragmentManager.beginTransaction().replace(R.id.container, FragmentSpeiseplan.newInstance(MensaMax.FRAGMENTS.Speiseplan.ordinal())).commit();
        }
    }

    /**
     * Meldet den Nutzer ab (dieser wird nicht gelöscht). Passwort und
     * Auto-Login werden zurückgesetzt und gespeichert.
     */
    public void logout() {
        // The progress dialog is shown first and is dismissed in the delayed runnable below after
        // one second.
        MensaMax.showProgressDialog(this);
        //Akutellen Nutzer deaktivieren
        MensaMax.getAktiverNutzer().setPasswort("");
        MensaMax.getAktiverNutzer().setAutoLogin(false);
        Datenbank datenbank = new Datenbank(this);
        datenbank.updateUser(MensaMax.getAktiverNutzer());

        //UI verzögern um den ProgressDialog anzuzeigen
        MensaMax.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MensaMax.dismissProgressDialog();
                //Ohne gespeicherte Nutzer beenden, sonst zur Nutzerauswahl
                if (MensaMax.getNutzerliste().size() == 0) {
                    finishApp();
                } else {
                    Intent intent = new Intent(ActivityMain.this, ActivityStartUp.class);
                    intent.putExtra(ActivityMain.LOGOUT, true);
                    startActivity(intent);
                    finish();
                }
            }
        }, 1000);
    }

    /**
     * Startet ActivityStartUp mit der Aufforderung zum Beenden und beendet die Activity.
     */
    public void finishApp() {
        // ActivityStartUp calls finish in onCreate when FINISH is true, so this start ends the app
        // instead of showing a screen. CLEAR_TOP also removes activities stacked above an existing
        // ActivityStartUp.
        Intent intent = new Intent(this, ActivityStartUp.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(FINISH, true);
        startActivity(intent);
        finish();
    }

    /**
     * Same dialog pattern as the other helpers: remove the old tagged dialog, add the transaction
     * to the back stack so back closes the dialog, then show the new one committed through that
     * transaction.
     */
    public void showBewertenDialog(EssensMenu gericht) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = DialogFragmentBewerten.newInstance(DIALOG_TAG, gericht);
        newFragment.show(ft, DIALOG_TAG);
    }

    /**
     * Lädt das aktuelle Fragment neu.
     */
    public void aktuellesFragmentNeuladen() {
        // Rebuilds the visible fragment by replacing it with a new instance of the same class.
        // Only the six listed classes are handled; an empty container or any other fragment, such
        // as FragmentKrankmeldung, is left as it is.
        FragmentManager fragmentManager = getFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.container);
        if (currentFragment != null) {
            // The day view is rebuilt with the weekday index returned by
            // FragmentTagsansicht.getAktuellAngezeigtenWochentagIndex, so the reload stays on the
            // same day.
            if (currentFragment instanceof FragmentTagsansicht) {
                fragmentManager.beginTransaction().replace(R.id.container,
                        FragmentTagsansicht.newInstance(MensaMax.FRAGMENTS.Tagesansicht.ordinal(),
                                FragmentTagsansicht.getAktuellAngezeigtenWochentagIndex()
                        )).commit();
            } else if (currentFragment instanceof FragmentSpeiseplan) {
                fragmentManager.beginTransaction().replace(R.id.container,
                        FragmentSpeiseplan.newInstance(MensaMax.FRAGMENTS.Speiseplan.ordinal())
                ).commit();
            } else if (currentFragment instanceof FragmentMeineDaten) {
                fragmentManager.beginTransaction().replace(R.id.container,
                        FragmentMeineDaten.newInstance(MensaMax.FRAGMENTS.MeineDaten.ordinal())
                ).commit();
            } else if (currentFragment instanceof FragmentMitteilungen) {
                fragmentManager.beginTransaction().replace(R.id.container,
                        FragmentMitteilungen.newInstance(MensaMax.FRAGMENTS.Mitteilungen.ordinal())
                ).commit();
            } else if (currentFragment instanceof FragmentKiosk) {
                fragmentManager.beginTransaction().replace(R.id.container,
                        FragmentKiosk.newInstance(MensaMax.FRAGMENTS.Kiosk.ordinal())
                ).commit();
            } else if (currentFragment instanceof FragmentEinstellungen) {
                fragmentManager.beginTransaction().replace(R.id.container,
                        FragmentEinstellungen.newInstance(MensaMax.FRAGMENTS.Einstellungen.ordinal())
                ).commit();
            }
        }
    }

    public void updateNavigationDrawer() {
        // Lets fragments refresh the drawer's entries, for example after a change of user.
        this.mNavigationDrawerFragment.updateFragmentView();
    }

    public void onTagSelected(EssensTag tag) {
        // Opens the day view for the weekday index carried by the selected EssensTag.
        getFragmentManager().beginTransaction().replace(R.id.container,
                FragmentTagsansicht.newInstance(MensaMax.FRAGMENTS.Tagesansicht.ordinal(),
                        tag.getWochentagIndex())).commit();
    }

    public void speiseplanWeiter() {
        // Week paging is done by MensaMax for the active user; tagesansichtWocheWeiter makes the
        // same call from the day view.
        MensaMax.wocheWeiter(this, MensaMax.getAktiverNutzer());
    }

    public void speiseplanZurueck() {
        // Counterpart of speiseplanWeiter; tagesansichtWocheZurueck makes the same call.
        MensaMax.wocheZurueck(this, MensaMax.getAktiverNutzer());
    }

    /**
     * Called when we need to load a new Krankmeldung with the selected klasse.
     */
    @Override
    public void onKlasseSelected(String klasse) {
        // Loads the sick-note data for the chosen class on behalf of the active user.
        MensaMax.ladeKrankmeldung(this, MensaMax.getAktiverNutzer(), klasse);
    }

    /**
     * Called when we need to load a Kiosk-List and the two selected Dates.
     */
    @Override
    public void onKioskDateSelected(Date vonDatum, Date bisDatum) {
        // Both dates are passed on unchanged; this method does not check their order.
        MensaMax.ladeKioskdaten(this, MensaMax.getAktiverNutzer(), vonDatum, bisDatum);
    }

    //DatePicker wird aufgerufen
    @Override
    public void showDatePickerDialog(Date datum, FragmentKiosk.DATUMSTYP datumstyp) {
        // Same remove, back stack and show sequence as showBewertenDialog, with the date and date
        // type handed to the picker.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = DialogFragmentDatePicker.newInstance(DIALOG_TAG, datum, datumstyp);
        newFragment.show(ft, DIALOG_TAG);
    }

    /**
     * Zeigt die Tagesansicht für den übergebenen Wochentag an.
     */
    @Override
    public void wechselWochentag(int wochentagIndex) {
        // Replaces the container with a day view for the given weekday index.
        getFragmentManager().beginTransaction().replace(R.id.container, FragmentTagsansicht.newInstance(MensaMax.FRAGMENTS.Tagesansicht.ordinal(), wochentagIndex)).commit();
    }

    public void tagesansichtWocheWeiter() {
        MensaMax.wocheWeiter(this, MensaMax.getAktiverNutzer());
    }

    public void tagesansichtWocheZurueck() {
        MensaMax.wocheZurueck(this, MensaMax.getAktiverNutzer());
    }

    @Override
    public void saveBewertung(EssensMenu essensMenu, int idVorspeise, float bewVorspeise, int idHauptspeise, float bewHauptspeise, int idNachspeise, float bewNachspeise) {
        // Passes the menu and the three dish id and rating pairs unchanged to MensaMax.
        MensaMax.saveEssensBewertung(this, essensMenu, idVorspeise, bewVorspeise, idHauptspeise, bewHauptspeise, idNachspeise, bewNachspeise);
    }

    @Override
    public void datumAusgewaehlt(Date datum, FragmentKiosk.DATUMSTYP datumstyp) {
        // The picker may return after the screen changed; the date is only applied if
        // FragmentKiosk is still in the container, otherwise it is dropped.
        Fragment currentFragment = getFragmentManager().findFragmentById(R.id.container);
        if (currentFragment instanceof FragmentKiosk) {
            // Any type other than VON_DATUM sets the end date.
            if (datumstyp == FragmentKiosk.DATUMSTYP.VON_DATUM) {
                ((FragmentKiosk) currentFragment).setVonDatum(datum);
            } else {
                ((FragmentKiosk) currentFragment).setBisDatum(datum);
            }
        }
    }

    @Override
    public void onNewClicked() {
        // Opens the new-user dialog with the shared tag pattern.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = DialogFragmentNutzerNeu.newInstance(DIALOG_TAG);
        newFragment.show(ft, DIALOG_TAG);
    }

    @Override
    public void onSwitchClicked() {
        // Opens the switch-user dialog with the shared tag pattern.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = DialogFragmentNutzerWechseln.newInstance(DIALOG_TAG);
        newFragment.show(ft, DIALOG_TAG);
    }

    @Override
    public void onDeleteClicked() {
        // Opens the delete-user dialog with the shared tag pattern.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = DialogFragmentNutzerLoeschen.newInstance(DIALOG_TAG);
        newFragment.show(ft, DIALOG_TAG);
    }

    @Override
    public void onDialogNeuerNutzerClicked(Nutzer nutzer) {
        // Logs the newly entered user in through MensaMax.
        MensaMax.login(this, nutzer);
    }


    @Override
    public void nutzerWechseln(Nutzer nutzerWechseln) {
        // Uses Nutzer.equals against the active user; a match only shows a notice, so the current
        // user is not logged in again.
        if (nutzerWechseln.equals(MensaMax.getAktiverNutzer())) {
            MensaMax.showHinweisDialog(this, getString(R.string.dialog_Hinweis), getString(R.string.dialog_bereitsAktiverNutzer));
        } else {
            MensaMax.login(this, nutzerWechseln);
        }
    }

    @Override
    public void nutzerLoeschen(Nutzer nutzerLoeschen) {
        // The toast appears only when MensaMax.deleteNutzer returns true; on false nothing is
        // shown.
        if (MensaMax.deleteNutzer(nutzerLoeschen)) {
            Toast.makeText(this, nutzerLoeschen.getBenutzername() + " wurde gelöscht.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAutoLoginChange() {
        // Saves the active user object as it currently is, then confirms the saved change with a
        // toast.
        MensaMax.saveNutzer(MensaMax.getAktiverNutzer());
        Toast.makeText(this, getString(R.string.einstellung_aenderungGespeichert), Toast.LENGTH_SHORT).show();
    }
}
