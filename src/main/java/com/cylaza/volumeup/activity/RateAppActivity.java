/*
 * Asks for a star rating and hands the outcome to AppUtils. A user-made rating of 3 or less goes
 * to handleLowRating, anything higher goes to handleHighRating with this package name, and the
 * screen closes either way. Each creation bumps the rate count in AppPrefs, and the boolean extra
 * isExit decides whether an exit button is shown.
 */
package com.cylaza.volumeup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatActivity;

import com.cylaza.volumeup.R;
import com.cylaza.volumeup.util.AppPrefs;
import com.cylaza.volumeup.util.AppUtils;

public class RateAppActivity extends AppCompatActivity {

    RatingBar ratingBar;
    Button exitButton;
    boolean isExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_app);
        AppUtils.setStatusBarColor(this, R.color.status_bar);

        // Counts every creation of this screen, whether or not a rating is given.
        AppPrefs.setRateCount(this, AppPrefs.getRateCount(this) + 1);

        isExit = getIntent().getBooleanExtra("isExit", false);

        ratingBar = findViewById(R.id.rbRateApp);
        exitButton = findViewById(R.id.btExitRateApp);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // Ignores changes not made by the user, so setting the rating from code runs
                // neither handler.
                if (!fromUser) {
                    return;
                }
                // Half stars fall by value: 3.0 takes the low path and 3.5 the high one.
                if (rating <= 3) {
                    AppUtils.handleLowRating(RateAppActivity.this);
                } else {
                    AppUtils.handleHighRating(RateAppActivity.this, getPackageName());
                }
                finish();
            }
        });

        if (isExit) {
            exitButton.setVisibility(View.VISIBLE);
        } else {
            exitButton.setVisibility(View.GONE);
        }
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Broadcasts exitFromRateApp for any receiver of that action, then opens
                // ExitScreenActivity.
                sendBroadcast(new Intent("exitFromRateApp"));
                startActivity(new Intent(RateAppActivity.this, ExitScreenActivity.class));
                finish();
            }
        });
    }
}
