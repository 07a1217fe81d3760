package com.daldevel.mensamax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;

import com.daldevel.mensamax.activities.ActivityMain;
import com.daldevel.mensamax.activities.ActivityStartUp;
import com.daldevel.mensamax.activities.FragmentLogin;
import com.daldevel.mensamax.activities.FragmentNutzerauswahl;
import com.daldevel.mensamax.activities.FragmentSpeiseplan;
import com.daldevel.mensamax.core.Datenbank;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1 start and J2 login through ActivityStartUp, MensaMax and the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartUndLoginTest {

    @Before
    public void setUp() throws Exception {
        App.standIn();
    }

    @Test
    public void startOhneKontoZeigtLoginMitKontoOhneAutoLoginDieAuswahl() {
        ActivityStartUp start = App.starte();
        assertTrue(start.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentLogin);

        App.speichere("anna", "apfel", false);
        start = App.starte();
        assertTrue(start.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentNutzerauswahl);
    }

    @Test
    public void loginZeigtDenSpeiseplanDieserWoche() {
        ActivityMain main = App.anmelden("anna", "apfel");

        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentSpeiseplan);
        ListView tage = main.findViewById(R.id.speiseplan_list);
        assertEquals(7, tage.getAdapter().getCount());
        assertEquals(1, new Datenbank(App.context()).getAllUsers().size());
    }
}
