/*
 * Shows a full-screen prompt that can appear over the lock screen: a message, the default
 * notification sound, a native ad, optional snowfall and a rotating image. The message comes from
 * the string extra "id" or falls back to a string resource. The static flags isVisible and
 * isStartClicked let other code see whether the prompt is open and whether the user chose Start.
 * Start opens SplashActivity, and Not now only closes the prompt. Not now and the back key stay
 * disabled for the first 3.5 seconds.
 */
package com.cylaza.volumeup.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cylaza.volumeup.R;
import com.cylaza.volumeup.util.AdLoaders;
import com.cylaza.volumeup.util.AppPrefs;
import com.cylaza.volumeup.util.AppUtils;
import com.jetradarmobile.snowfall.SnowfallView;

public class NotiAdsActivity extends AppCompatActivity implements View.OnClickListener
{
	LinearLayout contentLayout;

	/**
	 * isVisible is true from onCreate until onDestroy. isStartClicked is reset on each create and
	 * is set to true only by the Start button.
	 */
	public static boolean isVisible, isStartClicked;

	TextView titleText, startText, notNowText;
	ImageView animalImage, rotateImage;
	SnowfallView snowfallView;

	Animation rotateAnimation;

	String message = "";
	/**
	 * Set by the 3.5-second timer in initViews; onBackPressed ignores the back key until it is
	 * true.
	 */
	boolean delayPassed = false;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Window features have to be requested before setContentView, so this comes first.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		getWindow().setFlags( LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN );

		// Show over the lock screen and wake the display
		try
		{
			getWindow().addFlags( LayoutParams.FLAG_DISMISS_KEYGUARD | LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_TURN_SCREEN_ON );
			AppUtils.setStatusBarColor( this, R.color.translucent_3 );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		try
		{
			// On API 27 and above, the Activity methods are also used for showing over the lock
			// screen and turning the screen on.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 )
			{
				setShowWhenLocked( true );
				setTurnScreenOn( true );
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		setContentView( R.layout.activity_noti_ads );

		isVisible = true;
		isStartClicked = false;

		try
		{
			// The text is read from the string extra "id"; without that extra, the notify_8
			// resource is used.
			if( getIntent().hasExtra( "id" ) )
				message = getIntent().getStringExtra( "id" );
			else
				message = getString( R.string.notify_8 );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		snowfallView = findViewById( R.id.snowFallView );

		// The snowfall view follows the saved setting each time the prompt is created.
		if( AppPrefs.isSnowfallEnabled( this ) )
			snowfallView.setVisibility( View.VISIBLE );
		else
			snowfallView.setVisibility( View.GONE );

		initViews();

		// Called after initViews because it writes to titleText, which is set there.
		showNotification();
	}

	private void showNotification()
	{
		titleText.setText( message );

		try
		{
			Uri notificationUri = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );

			final Ringtone ringtone = RingtoneManager.getRingtone( getApplicationContext(), notificationUri );
			// The sound is played on the ring stream, so the ring volume controls how loud it is.
			// A null ringtone or a playback error is caught and logged, and the prompt still
			// shows.
			ringtone.setStreamType( AudioManager.STREAM_RING );

			ringtone.play();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	private void initViews()
	{
		contentLayout = findViewById( R.id.ln1NotiAds );

		titleText = findViewById( R.id.tvTitleNotiAds );
		startText = findViewById( R.id.tvStartNotiAds );
		notNowText = findViewById( R.id.tvNotnowNotiAds );
		animalImage = findViewById( R.id.imgAnimalNotiAds );
		rotateImage = findViewById( R.id.imgRotateNotiAds );

		try
		{
			AdLoaders.loadRandomNativeAd( findViewById( R.id.lnNative1 ), this, false );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		// INVISIBLE keeps the button's space in the layout, so nothing moves when it appears after
		// the delay.
		notNowText.setVisibility( View.INVISIBLE );
		startText.setOnClickListener( this );
		notNowText.setOnClickListener( this );

		// "Not now" and the back key become available only after a delay
		new Handler().postDelayed( new Runnable()
		{
			@Override
			public void run()
			{
				delayPassed = true;
				notNowText.setVisibility( View.VISIBLE );
			}
		}, 3500 );

		rotateAnimation = AnimationUtils.loadAnimation( this, R.anim.rotate_progress1 );
		rotateImage.startAnimation( rotateAnimation );
	}

	@Override
	public void onClick( View v )
	{
		switch( v.getId() )
		{
			case R.id.tvNotnowNotiAds:
			{
				// Closing through Not now leaves isStartClicked false.
				isStartClicked = false;
				finish();
			}
			break;
			case R.id.tvStartNotiAds:
			{
				try
				{
					isStartClicked = true;
					// isStartClicked is set before SplashActivity starts. The prompt finishes
					// afterwards, so onDestroy then clears isVisible.
					startActivity( new Intent( NotiAdsActivity.this, SplashActivity.class ) );
					finish();
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}
			break;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		try
		{
			// Other code reading isVisible sees false once the prompt is gone.
			isVisible = false;
			rotateImage.clearAnimation();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}


	@Override
	public void onBackPressed()
	{
		// Before the 3.5-second delay, the back key does nothing.
		if( delayPassed )
			super.onBackPressed();
	}
}
