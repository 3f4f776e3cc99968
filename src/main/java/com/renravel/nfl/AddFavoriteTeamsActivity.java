/*
 * Adds and removes favorite teams through FavoritesManager, accepts every toggle, and saves the
 * favorites on each pause. Adding a team whose key is not yet a push tag opens a dialog that
 * offers to turn notifications on and add that tag.
 */
package com.renravel.nfl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.renravel.nfl.data.FavoritesManager;
import com.renravel.nfl.data.Team;
import com.renravel.nfl.util.NotificationUtil;
import com.renravel.nfl09.R;

public class AddFavoriteTeamsActivity extends AbstractAddTeamActivity {
    public void onSuccessfulCreate(Bundle savedInstanceState) {
        super.onSuccessfulCreate(savedInstanceState);
        // Set after super so it replaces any section name assigned during the base setup.
        this.sectionName = "Customize/AddFavoriteTeams";
    }

    @Override
    protected boolean remove(Team favoriteToggled) {
        FavoritesManager.getInstance().removeFavorite(favoriteToggled);
        return true;
    }

    @Override
    protected boolean add(Team favoriteToggled) {
        FavoritesManager.getInstance().addFavorite(favoriteToggled);
        
        final String teamTag = favoriteToggled.getKey();
        // The prompt appears only for teams that have no push tag yet.
        if (!NotificationUtil.containsTag(teamTag)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(this.getString(R.string.add_notification_message));
            // The positive button, labelled no_thanks, only dismisses; the negative one, labelled
            // ok, enables notifications and adds the tag.
            builder.setPositiveButton(this.getString(R.string.no_thanks),new DialogInterface.OnClickListener() {
                
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(this.getString(R.string.ok),new DialogInterface.OnClickListener() {
                
                public void onClick(DialogInterface dialog, int which) {
                    NotificationUtil.enableNotification(AddFavoriteTeamsActivity.this);
                    NotificationUtil.addPushTag(teamTag);
                    dialog.cancel();
                }
            });
            builder.show();
        }
        
        // Returns at once without waiting for the dialog, so the row is selected whichever button
        // the user picks.
        return true;
    }

    @Override
    protected AddTeamListAdapter getTeamListAdapter() {
        return new AddTeamListAdapter(this, teamList, true);
    }

    @Override
    protected String getHeader() {
        return "Add favorite teams";
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Persists the favorites after the base pause handling.
        FavoritesManager.getInstance().saveFavorites();
    }
}
