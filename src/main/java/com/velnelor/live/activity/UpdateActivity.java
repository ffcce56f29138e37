package com.velnelor.live.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velnelor.live.R;

/**
 * Tells the user that a newer version than this one is out.
 */
public class UpdateActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
    }
}
