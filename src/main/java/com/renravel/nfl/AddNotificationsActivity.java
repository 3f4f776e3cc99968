/*
 * Uses the shared team list to toggle push-notification tags, each named by the team's key,
 * instead of favorites, and accepts every toggle. An extra league-wide row, shown and selected
 * when the "l.nfl.com" tag is present, switches that tag on and off.
 */
package com.renravel.nfl;

import android.os.Bundle;
import android.view.View;

import com.renravel.nfl.data.Team;
import com.renravel.nfl.util.NotificationUtil;
import com.renravel.nfl09.R;

public class AddNotificationsActivity extends AbstractAddTeamActivity {

    View addLeagueNotificationsView;
    
    public void onSuccessfulCreate(Bundle savedInstanceState) {
        super.onSuccessfulCreate(savedInstanceState);
        this.sectionName = "Customize/AddNotifications";
        this.initLeagueNotificationView();
    }

    /**
     * Method, where all necessary actions can be taken when the user ticks or
     * unticks the checkbox.
     * 
     * @return TRUE if the checkbox state should be toggled, FALSE otherwise
     */
    @Override
    protected boolean add(Team favoriteToggled) {
        // Always enable notifications if the user enables a team
        NotificationUtil.enableNotification(this);

        // The tag is the team key, the same value AddFavoriteTeamsActivity checks before offering
        // notifications.
        String teamTag = favoriteToggled.getKey();
        NotificationUtil.addPushTag(teamTag);

        return true;
    }

    @Override
    protected boolean remove(Team favoriteToggled) {
        // Removing a team's tag leaves notifications themselves enabled.
        String teamTag = favoriteToggled.getKey();
        NotificationUtil.removePushTag(teamTag);
        return true;
    }

    @Override
    protected AddTeamListAdapter getTeamListAdapter() {
        return new AddTeamListAdapter(this, teamList, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected String getHeader() {
        return "Add Notifications";
    }

    private void initLeagueNotificationView() {
        addLeagueNotificationsView = this.findViewById(R.id.addLeagueNotificationsLayout);
        addLeagueNotificationsView.setVisibility(View.VISIBLE);

        // This looks up the layout's own id from the layout itself, so checkbox is the layout
        // view, and its selected state is the one onClick later flips.
        View checkbox = addLeagueNotificationsView.findViewById(R.id.addLeagueNotificationsLayout);
        if (NotificationUtil.containsTag("l.nfl.com")) {
            checkbox.setSelected(true);
        } else {
            checkbox.setSelected(false);
        }

        // Clicks go to onClick, which also handles the league tabs.
        addLeagueNotificationsView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base handles the league tabs; the ids differ, so at most one branch acts on a click.
        super.onClick(v);

        if (v.getId() == R.id.addLeagueNotificationsLayout) {
            // The stored tag, not the view's state, decides the action; the view's selection is
            // then set to match.
            if (NotificationUtil.containsTag("l.nfl.com")) {
                NotificationUtil.removePushTag("l.nfl.com");
                addLeagueNotificationsView.setSelected(false);
            } else {
                NotificationUtil.enableNotification(this);
                NotificationUtil.addPushTag("l.nfl.com");
                addLeagueNotificationsView.setSelected(true);
            }
        }
    }
}
