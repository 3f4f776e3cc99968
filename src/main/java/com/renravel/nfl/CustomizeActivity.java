/*
 * Runs the customize screen. Five buttons share this activity as their click listener, and onClick
 * routes each one by its view id. The favorites and notifications buttons open a manage screen
 * when something is already set up, and an add screen when nothing is. The about buttons read
 * their text from the About config entry and pass it to AboutActivity together with a logo and a
 * section name. The feedback button opens an email chooser filled in from the Support config
 * entry.
 */
package com.renravel.nfl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renravel.corelib.ConfigManager;
import com.renravel.nfl.data.FavoritesManager;
import com.renravel.nfl.util.NotificationUtil;
import com.renravel.nfl09.R;

import java.util.HashMap;

/**
 * An activity to display the list of possible actions on the customize screen
 */
public class CustomizeActivity extends BaseSportingNewsActivity implements View.OnClickListener
{
	/**
	 * Config key for the map from which onSendFeedback reads SupportEmail and SupportSubject.
	 */
	private static final String	SUPPORT_KEY ="Support";
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.renravel.corelib.RenravelActivityBase#onSuccessfulCreate(android.os.Bundle)
	 */
	@Override
	public void onSuccessfulCreate(Bundle bundle)
	{

		// The base class swaps this screen for the loading screen when the data is not loaded.
		super.onSuccessfulCreate(bundle);
		// The layout must be set before registerButtons, because findViewById looks the buttons up
		// in it.
		setContentView(R.layout.customize);
		
		registerButtons();

		// The base onResume reads this to record the page view /ContentView/Customize.
		sectionName = "Customize";
	}

	/**
	 * Help method to register buttons
	 */
	private void registerButtons()
	{
		Button manageFavoritesButton = (Button) findViewById(R.id.btn_manage_faves);
		manageFavoritesButton.setOnClickListener(this);

		Button manageNotifyButton = (Button) findViewById(R.id.btn_manage_notify);
		manageNotifyButton.setOnClickListener(this);

		Button aboutSportingNewsButton = (Button) findViewById(R.id.btn_manage_about_sn);
		aboutSportingNewsButton.setOnClickListener(this);

		Button aboutRenravelButton = (Button) findViewById(R.id.btn_manage_about_zn);
		aboutRenravelButton.setOnClickListener(this);
		
		Button sendFeedbackButton = (Button) findViewById(R.id.btn_manage_send_fb);
		sendFeedbackButton.setOnClickListener(this);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_manage_faves:
			{
				
				Intent intent;
				
				// A count of 0 opens AddFavoriteTeamsActivity; a count of 1 or more opens
				// ManageFavoritesActivity.
				if (FavoritesManager.getInstance().getCount() > 0) intent = new Intent(this, ManageFavoritesActivity.class);
				else									 intent = new Intent(this, AddFavoriteTeamsActivity.class);
				
				startActivity(intent);
				break;
			}
			case R.id.btn_manage_notify:
			{
				Intent intent;
				// The test here is reversed compared with favorites: an empty tag set opens the
				// add screen, and any tag opens the manage screen.
				if (NotificationUtil.getPushTags().isEmpty()) intent = new Intent(this, AddNotificationsActivity.class);
				else intent = new Intent(this, ManageNotificationsActivity.class);
				startActivity(intent);
				break;
			}

			
			case R.id.btn_manage_about_sn:
				onAboutSportingNewsClick();
				break;
			
			case R.id.btn_manage_about_zn:
				onAboutRenravelClick();
				break;
			
			case R.id.btn_manage_send_fb:
				onSendFeedback();
				break;
		}
	}
	
	private void onSendFeedback()
	{
		Intent intent = new Intent (Intent.ACTION_SEND);
		
		HashMap<?,?> support = ConfigManager.getInstance().hashmapForKey(SUPPORT_KEY);
		// Without a Support entry the button does nothing.
		if (support != null) 
		{
			String address = support.get("SupportEmail").toString();
			String subject = support.get("SupportSubject").toString();
			
			intent.setType("plain/text");
			// EXTRA_EMAIL takes an array of recipients, so the single address is wrapped in a
			// one-element array.
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { address });
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			
			// The chooser lets the user pick which app sends the message.
			startActivity(Intent.createChooser(intent, "Send feedback"));
		}
		
	}

	/**
	 * Help method to launch about activity
	 */
	private void onAboutSportingNewsClick()
	{
		HashMap<?,?> aboutDict = ConfigManager.getInstance().hashmapForKey("About");
		if (aboutDict != null)
		{
			Object aboutValue = aboutDict.get("AboutSportingNews");
			// A missing AboutSportingNews value leaves the button without effect, just like a
			// missing About entry.
			String about = aboutValue != null ? aboutValue.toString() : null;
			if (about != null)
			{
				Intent i = new Intent(this, AboutActivity.class);
				i.putExtra(AboutActivity.EXTRA_ABOUT_TEXT, about);
				// The logo is passed as a drawable resource id for AboutActivity to show.
				i.putExtra(AboutActivity.EXTRA_ABOUT_LOGO, R.drawable.about_sn);
				i.putExtra(AboutActivity.EXTRA_SECTION_NAME, AboutActivity.ABOUT_SPORTING_NEWS);
				startActivity(i);
			}
		}
	}
	
	/**
	 * Help method to launch about activity
	 */
	private void onAboutRenravelClick()
	{
		HashMap<?,?> aboutDict = ConfigManager.getInstance().hashmapForKey("About");
		if (aboutDict != null)
		{
			Object aboutValue = aboutDict.get("AboutRenravel");
			// Works the same as the other about handler, but with the AboutRenravel text, its own
			// logo and its own section constant.
			String about = aboutValue != null ? aboutValue.toString() : null;
			if (about != null)
			{
				Intent i = new Intent(this, AboutActivity.class);
				i.putExtra(AboutActivity.EXTRA_ABOUT_TEXT, about);
				i.putExtra(AboutActivity.EXTRA_ABOUT_LOGO, R.drawable.about_renravel);
				i.putExtra(AboutActivity.EXTRA_SECTION_NAME, AboutActivity.ABOUT_RENRAVEL);
				startActivity(i);
			}
		}
	}
}
