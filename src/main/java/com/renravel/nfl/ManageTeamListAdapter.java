/*
 * Turns a list of Team objects into rows for the team-management screens, each with a logo, a
 * display name and a delete checkbox whose state comes from the owning activity's set of teams
 * marked for deletion. The context must be an AbstractManageTeamsActivity, because the checkbox
 * sync casts it to one.
 */
package com.renravel.nfl;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.renravel.nfl.data.Team;
import com.renravel.nfl.util.ResourceUtil;
import com.renravel.nfl09.R;

import java.util.List;

class ManageTeamListAdapter extends ArrayAdapter<Team> {
	private Context context;
	
	ManageTeamListAdapter(Activity context, List<Team> teams) {
		super(context, R.layout.manage_team_row, teams);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// TODO: For better memory use view re-use.
		Activity myContext = (Activity)getContext(); 
		LayoutInflater inflater = myContext.getLayoutInflater();
		
		View rowView;
		// Rows alternate layouts by position parity: positions 0 and 2 use the light layout, 1 and
		// 3 the dark one.
		if (position%2 == 0) {
			rowView = inflater.inflate(R.layout.manage_team_row, null);
		} else {
			rowView = inflater.inflate(R.layout.manage_team_row_dark, null);
		}
		
		ImageView logoView = (ImageView) rowView.findViewById(R.id.manageteamrow_icon);
		TextView teamName = (TextView) rowView.findViewById(R.id.manageteamrow_teamname);

		Team team = getItem(position);
		// The team name is appended only when present, so the league-wide entry shows just its
		// label.
		teamName.setText(team.getCityName() + (team.getTeamName() != null ? " " + team.getTeamName() : ""));

    	// The logo resource name is built from the abbreviation, e.g. "all" gives
    	// "logo_all_medium".
    	ResourceUtil.loadImageIntoView("logo_" + team.getAbbreviation() + "_medium", logoView);
    	
    	// Synchronize the checkbox state with the parent Activity
    	synchronizeDeleteCheckboxState(rowView, team);
    	
		return rowView;
	}
	
	private void synchronizeDeleteCheckboxState(View cell, Team team) {
		Checkable checkBox = (Checkable) cell.findViewById(R.id.manageteamrow_checkbox);
		AbstractManageTeamsActivity teamListActivity = (AbstractManageTeamsActivity)context;
		// Only ever checks the box; a team not in the delete set keeps the state the layout gives
		// it.
		if (teamListActivity.getTeamsToDelete().contains(team)) {
			checkBox.setChecked(true);
		}
	}
}
