/*
 * Keeps the user's favorite teams as an in-memory list, built when the manager is constructed.
 * Construction reads comma-joined team keys from shared preferences, turns each key into a Team
 * through SportsDao, and attaches that team's next game from ScoresDao. The add, remove and clear
 * methods change only the list in memory, and saveFavorites must be called to write the keys back.
 * A static field holds the most recently built manager, and getInstance returns null until
 * getNewInstance has run.
 */
package com.renravel.nfl.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

/**
 * Utility class for managing, saving, and loading the user's list of favorite teams.
 */
public class FavoritesManager {

    /**
     * Set only by getNewInstance, and each call there replaces it.
     */
    private static FavoritesManager mInstance;
    
    private Context context;
    
    private SportsDao sportsDao;

    private ScoresDao scoresDao;
    
    /**
     * getFavorites hands out this same list, so changes a caller makes to it also show up here and
     * in saveFavorites.
     */
    private ArrayList<Team> favoritesList;

    private static final String PREFS_NAME = "com.renravel.nfl09.Preferences";

    private final static String PREFS_FAVED_TEAMS = "com.renravel.nfl09.FavoriteTeams";
    
    /**
     * Keys are written with a trailing separator, e.g. "a,b,"; String.split drops trailing empty
     * strings, so loading yields the keys "a" and "b".
     */
    private final static String VALUE_SEPERATOR = ",";

    private FavoritesManager(Context context, SportsDao sportsDao, ScoresDao scoresDao) {
        this.sportsDao = sportsDao;
        this.scoresDao = scoresDao;
        this.context = context;
        // Runs last because loadFavorites uses the context and both DAOs assigned above.
        this.favoritesList = loadFavorites();
    }
    
    /**
     * Always builds a fresh manager, so preferences are read again and any earlier instance is
     * replaced.
     */
    public static synchronized FavoritesManager getNewInstance(Context context, SportsDao sportsDao, ScoresDao scoresDao) {
        mInstance = new FavoritesManager(context, sportsDao, scoresDao);
        return mInstance;
    }
    
    /**
     * Returns null if getNewInstance has not been called yet.
     */
    public static synchronized FavoritesManager getInstance() {
        return mInstance;
    }
    
    /**
     * ArrayList.add does not check for duplicates, so the same team can be added twice.
     */
    public void addFavorite(Team favorite) {
        
        if(favoritesList.add(favorite)) {
        
        }
        
    }
    
    public void addFavorites(ArrayList<Team> favorites) {
            
        if(favoritesList.addAll(favorites)) {
              
        }
        
    }
    
    /**
     * Removes only the first element that equals the given team.
     */
    public void removeFavorite(Team favorite) {
        
        if(favoritesList.remove(favorite)) {
        
        }
        
    }
    
    public void removeFavorites(ArrayList<Team> favorites) {
            
        if(favoritesList.removeAll(favorites)) {
          
        }
        
    }
    
    public boolean containsFavorite(Team favorite) {
        
        return favoritesList.contains(favorite);
        
    }
    
    public int getCount() {
        
        return favoritesList.size();
        
    }
    
    public void clearFavorites() {
        
        favoritesList.clear();
        
    }
    
    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Team> getFavorites() {
        
        return favoritesList;
        
    }
    
    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    public boolean saveFavorites() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	
    	SharedPreferences.Editor edit = prefs.edit();

    	if(favoritesList.size() < 0) {

    		edit.putString(PREFS_FAVED_TEAMS, null);

    	} else {
    	
    		// For an empty list arrayListToString returns null, so null is stored as the value.
    		edit.putString(PREFS_FAVED_TEAMS, FavoritesManager.arrayListToString(favoritesList, VALUE_SEPERATOR));
    	
    	}
    	
        return edit.commit();
        
    }
    
    /**
     * Joins each team's key followed by the separator, e.g. keys "x" and "y" give "x,y,"; an empty
     * list gives null.
     */
    private static String arrayListToString(ArrayList<Team> inputList, String seperator) {

    	String s = null;

    	if(inputList.size() < 1) {

    		return s;

    	} else {

    		StringBuffer sb = new StringBuffer();
    		
    		for(int i = 0; i < inputList.size(); i++){
    		
    			sb.append(inputList.get(i).getKey());
    			sb.append(seperator);

    		}

    		s = sb.toString();

    	}
    
    	return s;
    
    }
    
    /**
     * A key for which sportsDao returns null is skipped with no error, so stale keys drop out of
     * the list.
     */
    private ArrayList<Team> loadFavorites() {
        
        ArrayList<Team> favorites = new ArrayList<Team>();
        
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
        // Defaults to the empty string when nothing has been saved under this key.
        String favoritesString = prefs.getString(PREFS_FAVED_TEAMS, "");
        
        List<String> favsInPrefs = Arrays.asList(favoritesString.split(VALUE_SEPERATOR));
        
        for (String key : favsInPrefs) {
            
            Team favoriteTeam = sportsDao.getTeamByKey(key);
        
            if(favoriteTeam != null) {
                
                favorites.add(favoriteTeam);
                
                // Each call reparses the cached scores feed, so loading N favorites parses it N
                // times.
                loadLatestGame(favoriteTeam);
                
            }
            
        }

        return favorites;
        
    }
    
    /**
     * getGame returns null when no feed is loaded, when the team has no next game, or when parsing
     * fails, so the team's latest game can end up null.
     */
    public void loadLatestGame(Team favoriteTeam) {
        
        Game game = scoresDao.getGame(favoriteTeam.getKey());
        
        favoriteTeam.setLatestGame(game);
        
    }
    
    /**
     * Builds a JSONArray representation of this {@link FavoritesManager}
     * 
     * @return A <code>JSONArray</code>
     */
    public synchronized JSONArray getFavoritesAsJSONArray() {
    	
    	// Holds only the team keys, in list order, e.g. ["x","y"].
    	JSONArray jsonList = new JSONArray();
    	
    	for(Team team : this.favoritesList) {
    		
    		jsonList.put(team.getKey());
    		
    	}
    	
    	return jsonList;
    	
    }
    
}
