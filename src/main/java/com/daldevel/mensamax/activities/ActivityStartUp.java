package com.daldevel.mensamax.activities;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.daldevel.mensamax.R;
import com.daldevel.mensamax.core.MensaMax;
import com.daldevel.mensamax.objectClasses.Nutzer;

/**
 * Start werden benötigte Daten geladen. Es kommt zu Übergängen zwischen den
 * einzelnen Fragmenten.
 *
 * Übergänge:
 * launch -> login
 * launch -> nutzerauswahl
 * nutzerauswahl -> speiseplan oder nutzerauswahl -> login
 * login -> speiseplan
 * speiseplan -> MainActivity
 *
 * Logout überschreibt den voreingestellten nutzer und Logged aus.
 * Schaltet sich dann wieder wie zum Start
 */
public class ActivityStartUp extends Activity implements FragmentLogin.OnFragmentInteractionListener, FragmentNutzerauswahl.OnFragmentInteractionListener {

    /**
     * True while the Login screen was opened from user selection through neuerNutzer. In that
     * state Back returns to user selection instead of closing the activity.
     */
    private boolean nutzerauswahlToLogin;

    /**
     * Wird für den Start der App benötigt
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up);

        //Intent überprüfen
        if (getIntent().getBooleanExtra(ActivityMain.FINISH, false)) {
            finish();
        } else if (getIntent().getBooleanExtra(ActivityMain.LOGOUT, false)) {
            setTitle(R.string.app_name);
            getFragmentManager().beginTransaction().add(R.id.container, new FragmentNutzerauswahl(), MensaMax.FRAGMENTS.Nutzerauswahl.toString()).commit();
            MensaMax.ladeLokaleDaten(this);
        } else if (savedInstanceState == null) {
            setTitle(R.string.app_name);
            getFragmentManager().beginTransaction().
                    add(R.id.container, new FragmentLaunch(), MensaMax.FRAGMENTS.Launch.toString()).commit();

            MensaMax.ladeLokaleDaten(this);
        }

        // Reset on every creation, including recreation after a configuration change.
        this.nutzerauswahlToLogin = false;
    }

    /**
     * Lädt das Menü in die Action Bar.
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_start_up, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        MensaMax.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MensaMax.onPause();
    }

    /**
     * Startet einen Fragment-Übergang
     * @param fragmentToStart MensaMax.FRAGMENTS welches geladen werden soll
     * @param nutzer null wenn FragmentNutzerauswahl geladen werden soll, ansonsten
     *               Login mit entsprechendem Nutzer
     */
    public void changeFragment(MensaMax.FRAGMENTS fragmentToStart, Nutzer nutzer) {
        // Fragments are added with their FRAGMENTS name as tag, so they can be found by that name
        // later.
        FragmentManager fm = getFragmentManager();
        switch (fragmentToStart) {
            case Nutzerauswahl:
                //Anpassen des Titels
                setTitle(R.string.fragmentNutzerauswahl);
                fm.beginTransaction().replace(R.id.container, FragmentNutzerauswahl.newInstance(), fragmentToStart.toString()).commit();
                break;
            case Speiseplan:
                //Speiseplan ist hier nicht der Übergang zu dem Speiseplan, sondern von der App, es wird an dieser Stelle aber zu ActivityMain gesprungen
                if (nutzer != null) {
                    this.startUpLogin(nutzer);
                }
                break;
            case Login:
            // Every value not handled above, including Launch, shows Login. A null user opens
            // Login for a new user.
            default:
                //default standard auf Login daher muss hier keine Einschränkung vorgenommen werden
                //Anpassen des Titels
                setTitle(R.string.fragmentLogin);
                fm.beginTransaction().replace(R.id.container, FragmentLogin.newInstance(nutzer), MensaMax.FRAGMENTS.Login.toString()).commit();
                break;
        }
    }

    /**
     * Wenn alles durchgelaufen ist, zu MainActivity wechseln.
     */
    public void goToActivityMain() {
        // The start-up activity finishes itself, so Back in ActivityMain cannot return to it.
        Intent intent = new Intent(this, ActivityMain.class);
        startActivity(intent);
        finish();
    }

    private void startUpLogin(Nutzer nutzer) {
        MensaMax.login(this, nutzer);
    }

    @Override
    public void loginLogin(Nutzer nutzer) {
        this.startUpLogin(nutzer);
    }

    @Override
    public void nutzerauswahlLogin(Nutzer nutzer) {
        this.startUpLogin(nutzer);
    }

    @Override
    public void neuerNutzer() {
        nutzerauswahlToLogin = true;
        changeFragment(MensaMax.FRAGMENTS.Login, null);
    }

    @Override
    public void onBackPressed() {
        // Back undoes only one step from Login to user selection. Any further Back closes the
        // activity.
        if (nutzerauswahlToLogin) {
            nutzerauswahlToLogin = false;
            changeFragment(MensaMax.FRAGMENTS.Nutzerauswahl, null);
        } else {
            finish();
        }
    }
}
