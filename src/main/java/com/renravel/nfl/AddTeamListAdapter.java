/*
 * Builds the rows of a team picker list. An entry with no city name becomes a division header
 * showing its division. Any other entry becomes a team row with its full name, its logo and a
 * selectable button. The button shows as selected when the team is a favorite, if the adapter was
 * built for favorites, or when the team's key is among the push notification tags otherwise.
 */
package com.renravel.nfl;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renravel.nfl.data.FavoritesManager;
import com.renravel.nfl.data.Team;
import com.renravel.nfl.util.NotificationUtil;
import com.renravel.nfl.util.ResourceUtil;
import com.renravel.nfl09.R;

import java.util.ArrayList;
import java.util.List;

class AddTeamListAdapter extends ArrayAdapter<Team>
{
	/**
	 * Fixed at construction: true checks each team against FavoritesManager, false checks it
	 * against the notification tags.
	 */
	private boolean	favorites;

	AddTeamListAdapter(Activity context, List<Team> teams, boolean favs)
	{
		super(context, R.layout.addteam_row, teams);
		favorites = favs;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Team team = getItem(position);
		
		Activity myContext = (Activity) getContext();
		LayoutInflater inflater = myContext.getLayoutInflater();
		
		View rowView = null;
		String cityName = team.getCityName();
		// Entries without a city name act as division headers and use only their division text.
		if (cityName == null)
		{
			rowView = inflater.inflate(R.layout.division_row, null);
			TextView headerText = (TextView) rowView.findViewById(R.id.division_name_text);
			headerText.setText( team.getDivision() );
			
		}
		else
		{
		
			rowView = inflater.inflate(R.layout.addteam_row, null);
			ImageView logoView = (ImageView) rowView.findViewById(R.id.addteamrow_icon);
			TextView teamName = (TextView) rowView.findViewById(R.id.addteamrow_teamname);
			View rowButton = rowView.findViewById(R.id.team_button);
			
	
			teamName.setText(cityName + " " + team.getTeamName());
			// Logo resource names are built as logo_<abbreviation in lower case>_medium, so
			// abbreviation ABC gives logo_abc_medium.
			ResourceUtil.loadImageIntoView("logo_" + team.getAbbreviation().toLowerCase() + "_medium", logoView);
			
			
			if (favorites)
			{
	
				ArrayList<Team> favoriteTeams = FavoritesManager.getInstance().getFavorites();
				rowButton.setSelected(favoriteTeams.contains(team));
			}
			else
			{
				boolean containsTag = NotificationUtil.containsTag(team.getKey());
				rowButton.setSelected(containsTag);
			}
		}
		

		return rowView;
	}
	
}
