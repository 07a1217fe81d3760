/*
 * Lists the screens the active user may open and reports a tapped position to the hosting activity
 * through NavigationDrawerCallbacks. onAttach binds the activity as the callback, onCreate selects
 * position 0 on a fresh start, and onCreateView builds the list and fills it. The activity must
 * then call setUp to hand over its DrawerLayout; until then opening, closing and the Home toggle
 * do nothing. updateFragmentView can be called again after another user's permissions have been
 * loaded.
 */
package com.daldevel.mensamax.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.daldevel.mensamax.R;
import com.daldevel.mensamax.core.MensaMax;

/**
 * Der Navigation Drawer listet die Bildschirme, die die Berechtigungen des aktiven Nutzers
 * erlauben, in der Reihenfolge von Berechtigungen.getErlaubteFragmente(). Ein Eintrag meldet seine
 * Position an die Activity.
 */
public class NavigationDrawerFragment extends Fragment
{
    /**
     * Set in onAttach and cleared in onDetach; selectItem skips the report while it is null.
     */
    private NavigationDrawerCallbacks mCallbacks;
    /**
     * mDrawerLayout and mFragmentContainerView stay null until setUp, and every drawer call checks
     * mDrawerLayout first.
     */
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Beim ersten Start wird der erste Eintrag, der Speiseplan, angezeigt.
        if (savedInstanceState == null)
        {
            // onAttach has already run here, so the activity receives position 0. mDrawerLayout is
            // still null, so no drawer is closed.
            selectItem(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mDrawerListView = new ListView(getActivity());
        mDrawerListView.setBackgroundColor(getResources().getColor(R.color.weiss));
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                selectItem(position);
            }
        });
        // MensaMax.getAktiverNutzer() must return a user at this point, because the adapter is
        // built from its permissions.
        updateFragmentView();
        return mDrawerListView;
    }

    /**
     * Füllt die Liste neu, z.B. nachdem die Berechtigungen eines anderen Nutzers geladen wurden.
     */
    public void updateFragmentView()
    {
        // Replaces the whole adapter, so positions reported later match the new permission list.
        // It can only run after onCreateView, because mDrawerListView is created there.
        mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                MensaMax.getAktiverNutzer().getBerechtigungen().getErlaubteFragmente()));
    }

    /**
     * Verbindet das Fragment mit dem DrawerLayout der Activity; der Home-Button der Action Bar öffnet
     * und schließt den Drawer.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout)
    {
        // fragmentId must be the id of this fragment's container in the activity layout;
        // openDrawer, closeDrawer and isDrawerOpen all locate the drawer through that view.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    public boolean isDrawerOpen()
    {
        // Returns false before setUp instead of failing.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    private void selectItem(int position)
    {
        if (mDrawerLayout != null)
        {
            // The drawer is closed first, and only then is the activity told the new position.
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null)
        {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the Home button is handled here, and only after setUp; other items, and Home before
        // setUp, go to the superclass.
        if (item.getItemId() == android.R.id.home && mDrawerLayout != null)
        {
            if (isDrawerOpen())
            {
                mDrawerLayout.closeDrawer(mFragmentContainerView);
            }
            else
            {
                mDrawerLayout.openDrawer(mFragmentContainerView);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // An activity that does not implement the interface fails at attach time with a
            // message naming it.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement NavigationDrawerCallbacks");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Once detached, selectItem no longer reports to the old activity.
        mCallbacks = null;
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks
    {
        void onNavigationDrawerItemSelected(int position);
    }
}
