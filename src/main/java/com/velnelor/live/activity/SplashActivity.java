/*
 * Chooses the first real screen at launch. Without stored consent it opens ConsentActivity;
 * otherwise it opens UpdateActivity or MainActivity, and it always finishes itself so Back does
 * not return here.
 */
package com.velnelor.live.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Android P on, the window may draw into short-edge display cutouts.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this) ;
        boolean isGranted = prefs.getBoolean("consentProvided",false);

        if(!isGranted){
            startActivity(new Intent(this, ConsentActivity.class));
        }

        else {
            // 54 is this build's version code
            if(!(54>=prefs.getInt("latestVersionCode",0)))
                startActivity(new Intent(SplashActivity.this, UpdateActivity.class));
            else
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
        }
        // Example: a stored latestVersionCode of 55 opens UpdateActivity, while 54 or a missing
        // value (read as 0) opens MainActivity.
        finish();

    }

}
