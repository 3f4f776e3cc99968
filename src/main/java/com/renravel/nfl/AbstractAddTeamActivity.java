/*
 * Base screen that lists one conference's teams grouped by division, with a tab view switching
 * between AFC and NFC. Creation builds the layout, fills teamList for AFC and only then asks the
 * subclass for its adapter over that list. A row click flips the row's selected state only when
 * the subclass's add or remove returns true. A tab click refills the same teamList object in place
 * and notifies the existing adapter instead of creating a new one.
 */
package com.renravel.nfl;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renravel.nfl.data.SportsDao;
import com.renravel.nfl.data.Team;
import com.renravel.nfl09.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractAddTeamActivity extends BaseSportingNewsActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String TEAM_LIST_KEY = "teams";
    public static final String HEADER_TITLE_KEY = "headerTitle";
    protected ListView favoritesList;
    protected View leagueTabs;

    /**
     * One list object for the activity's whole life: initTeamList clears and refills it, so the
     * adapter built over it sees each new conference; 20 is only an initial capacity.
     */
    protected List<Team> teamList = new ArrayList<Team>(20);
    protected AddTeamListAdapter addTeamListAdapter;

    private final static String AFC_EAST_DIVISION = "AFC East";
    private final static String AFC_NORTH_DIVISION = "AFC North";
    private final static String AFC_SOUTH_DIVISION = "AFC South";
    private final static String AFC_WEST_DIVISION = "AFC West";

    private final static String NFC_EAST_DIVISION = "NFC East";
    private final static String NFC_NORTH_DIVISION = "NFC North";
    private final static String NFC_SOUTH_DIVISION = "NFC South";
    private final static String NFC_WEST_DIVISION = "NFC West";

    /**
     * AFC corresponds to the tab view being selected and NFC to it not being selected.
     */
    enum LEAGUE {
        AFC, NFC
    }

    @Override
    public void onSuccessfulCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.favorites);
        favoritesList = (ListView) this.findViewById(R.id.favoritesList);

        final TextView headerText = (TextView) this.findViewById(R.id.headerText);
        headerText.setText(this.getHeader());
        leagueTabs = this.findViewById(R.id.league_tabs);

        // Tabs start selected, so the first list shown is the AFC one.
        leagueTabs.setSelected(true);
        leagueTabs.setOnClickListener(this);

        // Must run before getTeamListAdapter so the adapter is created over a filled list.
        this.initTeamList(leagueTabs.isSelected() ? LEAGUE.AFC : LEAGUE.NFC);

        addTeamListAdapter = this.getTeamListAdapter();

        favoritesList.setAdapter(addTeamListAdapter);
        favoritesList.setOnItemClickListener(this);

    }

    /**
     * Separator rows are Team objects with only a division set, stored in the list among real
     * teams, so list positions count them too.
     */
    private void initTeamList(LEAGUE league) {
        teamList.clear();
        List<Team> divisionList;

        Team teamSeparator = new Team();
        teamSeparator.setDivision("North");
        teamList.add(teamSeparator);

        // Both branches end with the same order, North, South, East, West, each separator followed
        // by that division's teams.
        if (league.equals(LEAGUE.AFC)) {
            divisionList = SportsDao.getInstance().getTeamsByDivision(AFC_NORTH_DIVISION);
            teamList.addAll(divisionList);

            teamSeparator = new Team();
            teamSeparator.setDivision("South");
            teamList.add(teamSeparator);

            divisionList = SportsDao.getInstance().getTeamsByDivision(AFC_SOUTH_DIVISION);
            teamList.addAll(divisionList);

            teamSeparator = new Team();
            teamSeparator.setDivision("East");
            teamList.add(teamSeparator);

            divisionList = SportsDao.getInstance().getTeamsByDivision(AFC_EAST_DIVISION);
            teamList.addAll(divisionList);

            teamSeparator = new Team();
            teamSeparator.setDivision("West");
            teamList.add(teamSeparator);

            divisionList = SportsDao.getInstance().getTeamsByDivision(AFC_WEST_DIVISION);
            teamList.addAll(divisionList);

        } else {
            // The North separator was already added before the branch, so NFC starts straight with
            // its teams.
            divisionList = SportsDao.getInstance().getTeamsByDivision(NFC_NORTH_DIVISION);
            teamList.addAll(divisionList);

            teamSeparator = new Team();
            teamSeparator.setDivision("South");
            teamList.add(teamSeparator);

            divisionList = SportsDao.getInstance().getTeamsByDivision(NFC_SOUTH_DIVISION);
            teamList.addAll(divisionList);

            teamSeparator = new Team();
            teamSeparator.setDivision("East");
            teamList.add(teamSeparator);

            divisionList = SportsDao.getInstance().getTeamsByDivision(NFC_EAST_DIVISION);
            teamList.addAll(divisionList);

            teamSeparator = new Team();
            teamSeparator.setDivision("West");
            teamList.add(teamSeparator);

            divisionList = SportsDao.getInstance().getTeamsByDivision(NFC_WEST_DIVISION);
            teamList.addAll(divisionList);
        }

    }

    /**
     * Method, where all necessary actions can be taken when the user ticks or unticks the checkbox.
     * 
     * @return TRUE if the checkbox state should be toggled, FALSE otherwise
     */
    protected abstract boolean remove(Team favoriteToggled);

    protected abstract boolean add(Team favoriteToggled);

    protected abstract String getHeader();

    protected abstract AddTeamListAdapter getTeamListAdapter();

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows without a team_button view are ignored; the view's selected state stands for
        // checked.
        final View checkbox = view.findViewById(R.id.team_button);
        if (checkbox != null) {
            // position indexes teamList including separator rows, matching what the adapter was
            // given.
            final Team favoriteToggled = teamList.get(position);
            if (checkbox.isSelected()) {
                // The row's state changes only when the subclass hook accepts the toggle.
                if (this.remove(favoriteToggled))
                    checkbox.setSelected(false);
            } else {
                if (this.add(favoriteToggled))
                    checkbox.setSelected(true);
            }
        }
    }

    public void onClick(View v) {
        if (v.getId() == R.id.league_tabs) {

            // Each click flips the tab state, and the selected state maps to AFC.
            leagueTabs.setSelected(!leagueTabs.isSelected());

            if (leagueTabs.isSelected()) {
                this.initTeamList(LEAGUE.AFC);
            } else {
                this.initTeamList(LEAGUE.NFC);
            }
            // teamList was refilled in place, so notifying the current adapter is enough;
            // setSelection(0) then scrolls back to the top of the new list.
            addTeamListAdapter.notifyDataSetChanged();

            favoritesList.setSelection(0);
        }
    }
}
