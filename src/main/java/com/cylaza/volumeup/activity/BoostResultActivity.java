/*
 * Shows the result screen after a boost, with a scaling success image, a one-shot sound, a
 * five-star rating card, an upgrade link to VipActivity, a horizontal list of other games read
 * from a JSON string in AppPrefs, and a native ad. onCreate runs initViews and then initMoreGames,
 * and onResume redraws the stars from the stored rating. A star tap saves its value to AppPrefs,
 * redraws through updateStarImages and, one second later, hands off to AppUtils. The canRate flag
 * is shared by all five star listeners and blocks new taps until that delayed step has run. Volume
 * keys are routed to the music stream.
 */
package com.cylaza.volumeup.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylaza.volumeup.R;
import com.cylaza.volumeup.activity.moregame.MoreGameAdapter;
import com.cylaza.volumeup.activity.moregame.MoreGameItem;
import com.cylaza.volumeup.activity.vip.VipActivity;
import com.cylaza.volumeup.controller.PlayServic;
import com.cylaza.volumeup.util.AdLoaders;
import com.cylaza.volumeup.util.AppPrefs;
import com.cylaza.volumeup.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoostResultActivity extends AppCompatActivity implements View.OnClickListener
{
	/**
	 * Star N stands for rating N; updateStarImages fills stars 1 to N, so a rating of 3 lights the
	 * first three.
	 */
	ImageView successImage, touchImage, starImage1, starImage2, starImage3, starImage4, starImage5;

	/**
	 * Set in initViews and used only by onKeyDown.
	 */
	AudioManager audioManager;
	/**
	 * Non-null only when onCreate created the sound; onDestroy releases it.
	 */
	MediaPlayer player;
	/**
	 * Turns false on a star tap and back to true 1000 ms later, after the rating handler runs.
	 * Taps in that window are dropped.
	 */
	boolean canRate = true;

	Toolbar toolbar;
	TextView boostedText, boostedSubText, upgradeNowText, moreGameText;
	CardView rateCard;
	Animation scaleAnimation;

	LinearLayout moreGameLayout;
	RecyclerView moreGameList;
	MoreGameAdapter moreGameAdapter;
	ArrayList<MoreGameItem> moreGameItems;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_boost_result );

		AppUtils.setStatusBarColor( this, R.color.status_bar );

		// Play the success sound only when the player service is not already playing
		try
		{
			// The null check must come first, because isPlaying() on a null static player would
			// throw. An exception thrown here, including a failed create, is only logged, and the
			// screen still opens.
			if( PlayServic.mediaPlayer == null || !PlayServic.mediaPlayer.isPlaying() )
			{
				player = MediaPlayer.create( this, R.raw.ringtone );
				player.start();
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		// initViews must run in onCreate, because onResume calls updateStarImages right after and
		// that needs the star views to be set.
		initViews();
		initMoreGames();

		try
		{
			// The ad goes into the lnNative container; a failure is logged, and the rest of the
			// screen is unaffected.
			AdLoaders.loadRandomNativeAd( findViewById( R.id.lnNative ), this, false );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	private void initViews()
	{
		toolbar = findViewById( R.id.toolbar );
		setSupportActionBar( toolbar );
		// getSupportActionBar() is non-null here because setSupportActionBar was just called. The
		// title is blanked and the up arrow is shown, and onOptionsItemSelected handles the arrow.
		getSupportActionBar().setTitle( "" );
		getSupportActionBar().setDisplayHomeAsUpEnabled( true );
		getSupportActionBar().setDisplayShowHomeEnabled( true );

		successImage = findViewById( R.id.imgSuccess );
		touchImage = findViewById( R.id.imgTouchMain );
		upgradeNowText = findViewById( R.id.tvUpgradeNowMain );
		boostedText = findViewById( R.id.tvBoosted );
		boostedSubText = findViewById( R.id.tvBoosted2 );
		rateCard = findViewById( R.id.cvRate );
		starImage1 = findViewById( R.id.imgStarLight1Rate );
		starImage2 = findViewById( R.id.imgStarLight2Rate );
		starImage3 = findViewById( R.id.imgStarLight3Rate );
		starImage4 = findViewById( R.id.imgStarLight4Rate );
		starImage5 = findViewById( R.id.imgStarLight5Rate );

		// Hide the rate card once the user has given a high rating
		if( AppPrefs.getRating( this ) == 4 || AppPrefs.getRating( this ) == 5 )
		{
			rateCard.setVisibility( View.GONE );
		}

		scaleAnimation = AnimationUtils.loadAnimation( this, R.anim.scale );

		successImage.startAnimation( scaleAnimation );

		// Only the upgrade text goes through this class's onClick; the stars get their own
		// listeners in setStarClickListeners.
		upgradeNowText.setOnClickListener( this );

		audioManager = ( AudioManager ) getSystemService( Context.AUDIO_SERVICE );

		TextView rateTitleText = findViewById( R.id.tv1 );
		TextView rateContentText = findViewById( R.id.tv2 );
		TextView vipTitleText = findViewById( R.id.tv5 );
		TextView vipContentText = findViewById( R.id.tv6 );

		// The titles and the upgrade link use getTypeface argument 2, and the body texts use
		// argument 1.
		boostedText.setTypeface( AppUtils.getTypeface( this, 2 ) );
		rateTitleText.setTypeface( AppUtils.getTypeface( this, 2 ) );
		vipTitleText.setTypeface( AppUtils.getTypeface( this, 2 ) );

		boostedSubText.setTypeface( AppUtils.getTypeface( this, 1 ) );
		rateContentText.setTypeface( AppUtils.getTypeface( this, 1 ) );
		vipContentText.setTypeface( AppUtils.getTypeface( this, 1 ) );


		upgradeNowText.setTypeface( AppUtils.getTypeface( this, 2 ) );

		setStarClickListeners();
	}

	private void initMoreGames()
	{
		moreGameLayout = findViewById( R.id.lnMoregame );
		moreGameText = findViewById( R.id.tvMoreGame );
		moreGameList = findViewById( R.id.rvListMoregame );
		// The list scrolls sideways, one row high. With nested scrolling turned off it does not
		// take part in nested scrolling with a parent.
		moreGameList.setHasFixedSize( true );
		moreGameList.setLayoutManager( new LinearLayoutManager( this, LinearLayoutManager.HORIZONTAL, false ) );
		moreGameList.setNestedScrollingEnabled( false );

		// The stored list is the string "false" when no games are available
		if( !AppPrefs.getMoreGamesJson( this ).equals( "false" ) )
		{
			try
			{
				moreGameItems = new ArrayList<>();

				// Every entry needs all five keys; getString and getBoolean throw on a missing
				// one, which ends the whole parse and hides the section.
				JSONArray jsonArray = new JSONArray( AppPrefs.getMoreGamesJson( this ) );

				for( int i = 0; i < jsonArray.length(); i++ )
				{
					JSONObject jsonObject = jsonArray.getJSONObject( i );

					MoreGameItem moreGameItem = new MoreGameItem();

					// The id is the index in the array, so three entries get the ids 0, 1 and 2.
					// The JSON keys map to different item fields: packageName goes to the target,
					// stateInstall to the install text and isLive to available.
					moreGameItem.setId( i );
					moreGameItem.setTitle( jsonObject.getString( "name" ) );
					moreGameItem.setIconUrl( jsonObject.getString( "pathImage" ) );
					moreGameItem.setTargetUrl( jsonObject.getString( "packageName" ) );
					moreGameItem.setInstallText( jsonObject.getString( "stateInstall" ) );
					moreGameItem.setAvailable( jsonObject.getBoolean( "isLive" ) );

					moreGameItems.add( moreGameItem );
				}

				// The list is never null at this point. An empty array "[]" gives size 0, so the
				// section is hidden, the same as for "false" or a parse error.
				if( moreGameItems != null && moreGameItems.size() > 0 )
				{
					moreGameAdapter = new MoreGameAdapter( moreGameItems, this, false );
					moreGameList.setAdapter( moreGameAdapter );
				}
				else
				{
					moreGameLayout.setVisibility( View.GONE );
				}

			}
			catch( Exception e )
			{
				e.printStackTrace();
				moreGameLayout.setVisibility( View.GONE );
			}
		}
		else
		{
			moreGameLayout.setVisibility( View.GONE );
		}

		// This listener is attached even when the section is hidden.
		moreGameText.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// The developer name passed to the store page comes from the PLAY_STORE_DEV_NAME
				// string resource.
				AppUtils.openDeveloperPage( BoostResultActivity.this, getString( R.string.PLAY_STORE_DEV_NAME ) );
			}
		} );
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Redraws the stars from AppPrefs each time the screen returns to the front, so they match
		// the stored rating.
		updateStarImages();
	}

	/**
	 * The five listeners differ only in the value they save and the handler they call. Values 1 to
	 * 3 call handleLowRating, and values 4 and 5 call handleHighRating with the package name. Each
	 * one saves and redraws at once, and runs the handler after 1000 ms.
	 */
	private void setStarClickListeners()
	{
		starImage1.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if( canRate )
				{
					// The flag is cleared before anything else, so a second tap during the
					// one-second wait does not save a second rating.
					canRate = false;
					AppPrefs.setRating( BoostResultActivity.this, 1 );
					updateStarImages();
					try
					{
						// This runs on the UI thread, so the Handler posts to the main looper, and
						// the delayed runnable runs there too.
						new Handler().postDelayed( new Runnable()
						{
							@Override
							public void run()
							{
								AppUtils.handleLowRating( BoostResultActivity.this );
								// Taps are allowed again only after the handler has returned.
								canRate = true;
							}
						}, 1000 );
					}
					catch( Exception e )
					{
						e.printStackTrace();
					}
				}
			}
		} );
		starImage2.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if( canRate )
				{
					canRate = false;
					AppPrefs.setRating( BoostResultActivity.this, 2 );
					updateStarImages();

					try
					{
						new Handler().postDelayed( new Runnable()
						{
							@Override
							public void run()
							{
								AppUtils.handleLowRating( BoostResultActivity.this );
								canRate = true;
							}
						}, 1000 );
					}
					catch( Exception e )
					{
						e.printStackTrace();
					}
				}
			}
		} );
		starImage3.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if( canRate )
				{
					canRate = false;
					AppPrefs.setRating( BoostResultActivity.this, 3 );
					updateStarImages();

					try
					{
						new Handler().postDelayed( new Runnable()
						{
							@Override
							public void run()
							{
								AppUtils.handleLowRating( BoostResultActivity.this );
								canRate = true;
							}
						}, 1000 );
					}
					catch( Exception e )
					{
						e.printStackTrace();
					}
				}
			}
		} );
		starImage4.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if( canRate )
				{
					canRate = false;
					AppPrefs.setRating( BoostResultActivity.this, 4 );
					updateStarImages();

					try
					{
						new Handler().postDelayed( new Runnable()
						{
							@Override
							public void run()
							{
								// The high-rating path also receives this app's package name.
								AppUtils.handleHighRating( BoostResultActivity.this, getPackageName() );
								canRate = true;
							}
						}, 1000 );
					}
					catch( Exception e )
					{
						e.printStackTrace();
					}
				}
			}
		} );
		starImage5.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if( canRate )
				{
					canRate = false;
					AppPrefs.setRating( BoostResultActivity.this, 5 );
					updateStarImages();

					try
					{
						new Handler().postDelayed( new Runnable()
						{
							@Override
							public void run()
							{
								AppUtils.handleHighRating( BoostResultActivity.this, getPackageName() );
								canRate = true;
							}
						}, 1000 );
					}
					catch( Exception e )
					{
						e.printStackTrace();
					}
				}
			}
		} );
	}

	/**
	 * Reads the rating again in each branch and lights stars 1 to N for rating N. A rating of 0
	 * clears all five. A value outside 0 to 5 matches no branch, and the images stay as they are.
	 */
	private void updateStarImages()
	{
		if( AppPrefs.getRating( this ) == 0 )
		{
			starImage1.setImageResource( R.drawable.ic_star_un_selected );
			starImage2.setImageResource( R.drawable.ic_star_un_selected );
			starImage3.setImageResource( R.drawable.ic_star_un_selected );
			starImage4.setImageResource( R.drawable.ic_star_un_selected );
			starImage5.setImageResource( R.drawable.ic_star_un_selected );
		}
		else if( AppPrefs.getRating( this ) == 1 )
		{
			starImage1.setImageResource( R.drawable.ic_star_selected );
			starImage2.setImageResource( R.drawable.ic_star_un_selected );
			starImage3.setImageResource( R.drawable.ic_star_un_selected );
			starImage4.setImageResource( R.drawable.ic_star_un_selected );
			starImage5.setImageResource( R.drawable.ic_star_un_selected );
		}
		else if( AppPrefs.getRating( this ) == 2 )
		{
			starImage1.setImageResource( R.drawable.ic_star_selected );
			starImage2.setImageResource( R.drawable.ic_star_selected );
			starImage3.setImageResource( R.drawable.ic_star_un_selected );
			starImage4.setImageResource( R.drawable.ic_star_un_selected );
			starImage5.setImageResource( R.drawable.ic_star_un_selected );
		}
		else if( AppPrefs.getRating( this ) == 3 )
		{
			starImage1.setImageResource( R.drawable.ic_star_selected );
			starImage2.setImageResource( R.drawable.ic_star_selected );
			starImage3.setImageResource( R.drawable.ic_star_selected );
			starImage4.setImageResource( R.drawable.ic_star_un_selected );
			starImage5.setImageResource( R.drawable.ic_star_un_selected );
		}
		else if( AppPrefs.getRating( this ) == 4 )
		{
			starImage1.setImageResource( R.drawable.ic_star_selected );
			starImage2.setImageResource( R.drawable.ic_star_selected );
			starImage3.setImageResource( R.drawable.ic_star_selected );
			starImage4.setImageResource( R.drawable.ic_star_selected );
			starImage5.setImageResource( R.drawable.ic_star_un_selected );
		}
		else if( AppPrefs.getRating( this ) == 5 )
		{
			starImage1.setImageResource( R.drawable.ic_star_selected );
			starImage2.setImageResource( R.drawable.ic_star_selected );
			starImage3.setImageResource( R.drawable.ic_star_selected );
			starImage4.setImageResource( R.drawable.ic_star_selected );
			starImage5.setImageResource( R.drawable.ic_star_selected );
		}
	}

	// Volume keys adjust the music stream
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// This switches on the event's key code, not the keyCode parameter; the two carry the same
		// value.
		switch( event.getKeyCode() )
		{
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				try
				{
					// No FLAG_SHOW_UI is passed, so the volume changes without the system volume
					// panel. Returning true consumes the key, so the default volume handling does
					// not also run.
					audioManager.adjustStreamVolume( AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}

				return true;
			case KeyEvent.KEYCODE_VOLUME_UP:
				try
				{
					audioManager.adjustStreamVolume( AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}

				return true;
			default:
				// Every other key falls through to the normal activity handling.
				return super.onKeyDown( keyCode, event );
		}
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		// Only the up arrow does anything, but true is returned for every item.
		switch( item.getItemId() )
		{
			case android.R.id.home:
				finish();
				break;
		}

		return true;
	}

	@Override
	public void onClick( View view )
	{
		switch( view.getId() )
		{
			case R.id.tvUpgradeNowMain:
				try
				{
					Intent intent = new Intent( this, VipActivity.class );
					// VipActivity receives a boolean extra "id" set to true.
					intent.putExtra( "id", true );
					startActivity( intent );
					// The fade animations replace the default activity transition.
					overridePendingTransition( R.anim.fadein, R.anim.fadeout );
				}
				catch( Exception e )
				{
					e.printStackTrace();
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
			// Stops the success image's scale animation before the activity goes away.
			successImage.clearAnimation();
			// Frees the success sound created in onCreate.
			if( player != null ) player.release();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
}
