/*
 * Shows the consent layout; tapping accept saves the consent, starts SplashActivity and finishes
 * this activity, so back does not return to the consent screen.
 */
package com.velnelor.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.velnelor.live.R;
import com.velnelor.live.util.ConsentStore;

/**
 * Shows the consent text. Accepting stores the consent and routes through SplashActivity again.
 */
public class ConsentActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent);
        findViewById(R.id.button_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The consent is saved before SplashActivity starts, so it is already stored when
                // that screen runs.
                new ConsentStore(getApplicationContext()).setConsentProvided(true);
                startActivity(new Intent(ConsentActivity.this, SplashActivity.class));
                finish();
            }
        });
    }
}
