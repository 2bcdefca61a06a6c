/*
 * Shows one fragment at a time in the container, and the navigation drawer chooses which. The map
 * item builds a MyMap with an empty point list, and any other item builds workListFragment.
 * onCreate registers the activity as the drawer's listener. On a fresh start it selects the list
 * item through that same handler, so the first screen and the checked drawer item are set by one
 * code path.
 */
package com.zalvania.landareameasure;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Launcher activity. Its drawer switches the container between the map and the saved plots;
 * the saved plots come first.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A recreated activity gets its fragment back from the fragment manager, so only a fresh
        // start selects the list here.
        if (savedInstanceState == null) {
            onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_list));
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment fragment = item.getItemId() == R.id.nav_map
                ? MyMap.newInstance(new ArrayList<LatLng>()) : workListFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        item.setChecked(true);
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }
}
