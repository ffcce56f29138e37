/*
 * Hosts SettingsFragment in the window's content area, titled Settings, with an up arrow in the
 * action bar that closes the screen.
 */
package com.velnelor.live.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.velnelor.live.fragment.SettingsFragment;

public class SettingsActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Settings");
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returns true so the home press counts as handled; any other item goes to the default
        // handling.
        if (id == android.R.id.home)
        {
            finish();
            return true ;
        }
        return super.onOptionsItemSelected(item);
    }

}
