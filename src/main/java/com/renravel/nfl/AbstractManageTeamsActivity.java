/*
 * Lists the teams supplied by a subclass and lets the user mark rows for deletion, confirmed or
 * cancelled through a slide-in bar. Each resume reloads the teams, resets the pending deletions
 * and rebuilds the adapter; each pause calls the subclass's save. xClicked, called with a row's
 * checkbox view, adds or drops that row's team from teamsToDelete and shows or hides the bar. The
 * delete button hands each pending team to the subclass's remove, while the cancel button or the
 * back key with the bar visible unchecks the rows and empties the pending list. A plain row click
 * opens WebActivity on league news or on the team's page.
 */
package com.renravel.nfl;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ListView;

import com.renravel.nfl.data.Team;
import com.renravel.nfl09.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractManageTeamsActivity extends BaseSportingNewsActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    
    /**
     * Replaced in onResume from getTeams; the adapter shows this list, and row positions index it.
     */
    List<Team> teamList;
    /**
     * Pending deletions; cleared after delete or cancel and replaced by a new empty list on each
     * resume.
     */
    List<Team> teamsToDelete;
    private ManageTeamListAdapter manageTeamListAdapter;
    private ListView favoritesListView;
    private View confirmLayout;
    private View cancelDeleteButton;
    private View confirmDeleteButton;
    
    @Override
    public void onSuccessfulCreate(Bundle savedInstanceState) {
        super.onSuccessfulCreate(savedInstanceState);
        
        setContentView(R.layout.manage_favorites);

        favoritesListView = (ListView)this.findViewById(R.id.favoritesList);
        
        View btnManageFaves = this.findViewById(R.id.btn_manage_faves);
        btnManageFaves.setOnClickListener(this);
        
        // confirmDeleteButton and deleteButton below come from the same id, as do
        // cancelDeleteButton and cancelButton, so each pair is one view.
        confirmDeleteButton = this.findViewById(R.id.deleteButton);
        cancelDeleteButton = this.findViewById(R.id.cancelButton);
        confirmLayout = this.findViewById(R.id.confirmDeleteLayout);
        View deleteButton = this.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(this);
        View cancelButton = this.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Reloading on every resume rather than once at creation makes changes made on other
        // screens appear on return.
        teamList = this.getTeams();
        teamsToDelete = new ArrayList<Team>(0);
        
        manageTeamListAdapter = new ManageTeamListAdapter(this,teamList);

        favoritesListView.setAdapter(manageTeamListAdapter);
        favoritesListView.setOnItemClickListener(this);
        
        //Hide the confirmation layout.
        setVisibilityOnConfirmation(View.GONE);

    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause so the subclass can persist whatever its remove calls changed.
        this.save();
    }
    
    protected abstract List<Team> getTeams();

    protected abstract void remove(Team team);    
    
    protected abstract void save();
    
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Intent intent = new Intent(this, WebActivity.class);
        Team team = teamList.get(position);
        // The "l.nfl.com" key marks the league entry and opens the news section; any other key is
        // appended to SECTION_VIEW_TEAM.
        if ("l.nfl.com".equals(team.getKey())) {
            intent.putExtra(WebActivity.INTENT_RQST_WEB_SECTION, WebActivity.SECTION_VIEW_NEWS);
        } else {
            intent.putExtra(WebActivity.INTENT_RQST_WEB_SECTION, WebActivity.SECTION_VIEW_TEAM + team.getKey());
        }
        startActivity(intent);
    }

    public void onClick(View view) {
        switch(view.getId()) {
        case R.id.deleteButton:
            setVisibilityOnConfirmation(View.GONE);
            deleteSelectedItems();
            break;
        case R.id.cancelButton:
            setVisibilityOnConfirmation(View.GONE);
            uncheckSelectedItems();
            break;
        default:
            break;
        }
    }
    
    private void setVisibilityOnConfirmation(int visibility) {
        // The slide-in runs only when showing a bar that is not already visible, so repeated
        // VISIBLE calls do not replay it.
        if (View.VISIBLE == visibility && confirmLayout.getVisibility()!=View.VISIBLE) {
            confirmLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom));
        }
        cancelDeleteButton.setVisibility(visibility);
        confirmDeleteButton.setVisibility(visibility);
        confirmLayout.setVisibility(visibility);

    }
    
    private void uncheckSelectedItems() {
        //Uncheck all items.
        int rowCount = favoritesListView.getChildCount();
        // Only row views currently attached to the list are unchecked, then the pending list is
        // emptied.
        for(int i=0; i<rowCount; i++) {
            View listItemView = favoritesListView.getChildAt(i);
            Checkable checkbox = (Checkable) listItemView.findViewById(R.id.manageteamrow_checkbox);
            checkbox.setChecked(false);
        }
        
        //Remove all selected items.
        teamsToDelete.clear();
    }
    
    private void deleteSelectedItems() {
        // Each pending team goes to the subclass hook, then the adapter is told to redraw.
        for (Team team : teamsToDelete) {
            this.remove(team);
        }

        manageTeamListAdapter.notifyDataSetChanged();
        teamsToDelete.clear();
    }
    

    /**
     * Handles the onClick event for the xButton.
     */
    public void xClicked(View view) {
        //Find the position of this element. 
        int position = favoritesListView.getPositionForView(view);
        
        // The view is the checkbox itself, whose checked state already reflects this click.
        CheckBox checkbox = (CheckBox) view;
        
        // Checked adds the row's team to the pending list and shows the bar; unchecked drops it
        // and hides the bar once the list is empty.
        if (checkbox.isChecked()) {
            //Show the confirmation layer.
            setVisibilityOnConfirmation(View.VISIBLE);
            //Store the item to be deleted.
            teamsToDelete.add(teamList.get(position));
        } else {
            //Uncheck the correct member of the list to be deleted.
            teamsToDelete.remove(teamList.get(position));
            
            //Hide the confirmation layout if there's none left.
            if (teamsToDelete.isEmpty()) {
                setVisibilityOnConfirmation(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back while the bar is visible cancels the pending deletions instead of leaving the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && confirmLayout.getVisibility()==View.VISIBLE) {
            //When user hits back, hide the confirmation layout.
            setVisibilityOnConfirmation(View.GONE);
            uncheckSelectedItems();
            //Consume the back key.
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }
    
    /**
     * Returns the live pending list, not a copy.
     */
    List<Team> getTeamsToDelete() {
        return teamsToDelete;
    }

}
