package com.daldevel.mensamax.activities;

import android.app.Fragment;

/**
 * Leerer Startbildschirm, bis MensaMax.ladeLokaleDaten ihn durch Login oder Nutzerauswahl ersetzt.
 */
public class FragmentLaunch extends Fragment {
}
