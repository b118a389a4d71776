/*
 * Gates the app on three runtime permissions, asking for them as soon as the screen opens and
 * again on each tap of the allow button. When a result arrives it re-checks every permission
 * itself. Only if all are held does it open MainActivity (for users flagged VIP in AppPrefs) or
 * VipActivity (otherwise), and then close itself.
 */
package com.cylaza.volumeup.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cylaza.volumeup.R;
import com.cylaza.volumeup.activity.vip.VipActivity;
import com.cylaza.volumeup.util.AppPrefs;
import com.cylaza.volumeup.util.AppUtils;

public class PermissionActivity extends AppCompatActivity {

    /**
     * All three must be granted before the screen moves on, and allGranted walks this same array.
     */
    String[] requiredPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE
    };

    Button allowButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        AppUtils.setStatusBarColor(this, R.color.status_bar);

        allowButton = findViewById(R.id.btAllowPermission);
        allowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions();
            }
        });

        // Asks straight away on launch. The button exists for asking again after a denial.
        requestPermissions();
    }

    private void requestPermissions() {
        // The request code 1 is not checked in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, requiredPermissions, 1);
    }

    /**
     * Returns false at the first permission that is not granted.
     */
    private boolean allGranted() {
        for (int i = 0; i < requiredPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, requiredPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Uses the live permission state rather than grantResults, so a denial leaves this screen
        // open until a later request succeeds.
        if (allGranted()) {
            if (AppPrefs.isVip(this)) {
                startActivity(new Intent(PermissionActivity.this, MainActivity.class));
            } else {
                startActivity(new Intent(PermissionActivity.this, VipActivity.class));
            }
            // Closing here keeps Back from returning to the permission screen.
            finish();
        }
    }
}
