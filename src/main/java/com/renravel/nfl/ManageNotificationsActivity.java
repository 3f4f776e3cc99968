/*
 * Reuses the team-management screen for push notifications: listed teams come from the current
 * push tags, removing a team removes its tag, and extra controls toggle notifications and open the
 * quiet-hours dialog. getTeams rebuilds the teams field on each call and remove edits that same
 * list, so removals act on the list from the latest getTeams.
 */
package com.renravel.nfl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renravel.nfl.data.SportsDao;
import com.renravel.nfl.data.Team;
import com.renravel.nfl.util.NotificationUtil;
import com.renravel.nfl.util.QuietDialog;
import com.renravel.nfl09.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ManageNotificationsActivity extends AbstractManageTeamsActivity {
	private List<Team> teams;
	
	@Override
	public void onSuccessfulCreate(Bundle savedInstanceState) {
		super.onSuccessfulCreate(savedInstanceState);
		((TextView)findViewById(R.id.headerText)).setText(R.string.notifications_header);
		((TextView)findViewById(R.id.manage_faves_text)).setText(getString(R.string.add_notifications));
		initConfigUAButtons();
		sectionName = "Customize/ManageNotifications";
	}
	
    @Override
    public void onResume() {
        super.onResume();
        View enableNotifications = findViewById(R.id.enable_notifs);
        // Re-read on each resume so the toggle matches the stored setting.
        enableNotifications.setSelected(NotificationUtil.isNotificationEnabled(this)); 
    }

	@Override
	protected List<Team> getTeams() {
		
		teams = new ArrayList<Team>(0);
		
		Set<String> pushTags = NotificationUtil.getPushTags();
		
		// The league-wide tag is listed first as a made-up entry with abbreviation "all", a label
		// as city name and no team name.
		if(pushTags.contains("l.nfl.com")){
			Team t = new Team();
			t.setAbbreviation("all");
			t.setCityName(getString(R.string.all_league_notif));
			t.setKey("l.nfl.com");
			teams.add(t);
		}
		
		// Each tag that maps to a known team is added in the set's iteration order; tags with no
		// team are skipped.
		for(String s : pushTags){
			Team oTeam = SportsDao.getInstance().getTeamByKey(s);
			if(oTeam != null)
				teams.add(oTeam);
		}
		return teams;
	}

	@Override
	protected void remove(Team team) {
		NotificationUtil.removePushTag(team.getKey());
		// Also dropped from the cached list so it matches the remaining tags.
		teams.remove(team);
	}

	@Override
	protected void save() {
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_manage_faves:
				Intent intent = new Intent(this, AddNotificationsActivity.class);
				startActivity(intent);
				break;
			default:
				super.onClick(v);	
		}
	}
	

	
	private void initConfigUAButtons(){
		final View configUAView = findViewById(R.id.config_ua_layout);
		configUAView.setVisibility(View.VISIBLE);
		configUAView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				QuietDialog quietDialog = new QuietDialog(ManageNotificationsActivity.this);
				quietDialog.show();
			}
		});
		
		final View enableNotifications = findViewById(R.id.enable_notifs);
		enableNotifications.setVisibility(View.VISIBLE);
		enableNotifications.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Flips the enabled setting, then sets the selected state from a fresh read rather
				// than assuming the change took.
				if(NotificationUtil.isNotificationEnabled(ManageNotificationsActivity.this))
					NotificationUtil.disableNotification(ManageNotificationsActivity.this);
				else 
					NotificationUtil.enableNotification(ManageNotificationsActivity.this); 
				
				enableNotifications.setSelected(NotificationUtil.isNotificationEnabled(ManageNotificationsActivity.this));
			}
		});
	}
}
