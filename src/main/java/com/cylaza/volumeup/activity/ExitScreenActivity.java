/*
 * Shows a goodbye screen with the app version, built on the splash layout. The screen closes
 * itself after 1.5 seconds, and the back key is ignored, so the timer is the only way out.
 */
package com.cylaza.volumeup.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cylaza.volumeup.R;
import com.cylaza.volumeup.util.AppUtils;

public class ExitScreenActivity extends AppCompatActivity
{
	CountDownTimer exitTimer;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_splash_screen );

		AppUtils.setStatusBarColor( this, R.color.status_bar );

		// Close the screen automatically after a short delay
		exitTimer = new CountDownTimer( 1500, 500 )

		{
			@Override
			public void onTick( long millisUntilFinished )
			{

			}

			@Override
			public void onFinish()
			{
				finish();
			}
		}.start();

		( ( TextView ) findViewById( R.id.tvLoadingAds ) ).setText( "Goodbye! See you again" );

		try
		{
			// If the version lookup fails, the exception is logged and the tv3 text stays as the
			// layout set it.
			PackageInfo pInfo = getPackageManager().getPackageInfo( getPackageName(), 0 );
			( ( TextView ) findViewById( R.id.tv3 ) ).setText( "Version " + pInfo.versionName );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Super disabled
	}
}
