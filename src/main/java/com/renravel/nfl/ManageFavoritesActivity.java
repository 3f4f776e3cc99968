/*
 * Connects the shared team-management screen to the saved favorites: the list, each removal and
 * the final save all go to the FavoritesManager singleton, and the manage button opens
 * AddFavoriteTeamsActivity.
 */
package com.renravel.nfl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renravel.nfl.data.FavoritesManager;
import com.renravel.nfl.data.Team;
import com.renravel.nfl09.R;

import java.util.List;

public class ManageFavoritesActivity extends AbstractManageTeamsActivity {

	
	@Override
	public void onSuccessfulCreate(Bundle savedInstanceState) {
		super.onSuccessfulCreate(savedInstanceState);
		sectionName = "Customize/ManageFavoriteTeams";
	}
	
	
	@Override
	protected List<Team> getTeams() {
		return FavoritesManager.getInstance().getFavorites();
	}

	@Override
	protected void remove(Team team) {
		FavoritesManager.getInstance().removeFavorite(team);
	}

	@Override
	protected void save() {
		FavoritesManager.getInstance().saveFavorites();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_manage_faves:
				Intent intent = new Intent(this, AddFavoriteTeamsActivity.class);
				startActivity(intent);
				break;
			default:
				// Any other view falls through to the base activity's click handling.
				super.onClick(v);	
		}
	}

	
}
