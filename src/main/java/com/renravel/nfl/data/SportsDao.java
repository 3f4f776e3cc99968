package com.renravel.nfl.data;

import android.database.Cursor;
import android.util.Log;

import com.renravel.database.DatabaseManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads teams and news from the content database. Each query opens the connection, reads its rows
 * and closes the connection again, so a database replaced by the loading screen is picked up.
 */
public class SportsDao {

    private static SportsDao sportsDao;

    private DatabaseManager databaseManager;

    private static final String TEAM_COLUMNS =
            "select team_key, city_name, team_name, abbreviation, division, wins, losses from teams ";

    private static final String NEWS_COLUMNS =
            "select news.headline, news.image_link, news.publish_date, news.news_type from news ";

    private SportsDao(DatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
    }

    /**
     * Called by the loading screen once the content database is in place.
     */
    public static synchronized void init(DatabaseManager databaseManager) {
        sportsDao = new SportsDao(databaseManager);
    }

    /**
     * Returns null until init has been called.
     */
    public static synchronized SportsDao getInstance() {
        return sportsDao;
    }

    /**
     * Returns null when no team has this key.
     */
    public synchronized Team getTeamByKey(String key) {
        List<Team> teams = queryTeams(TEAM_COLUMNS + "where team_key = ?", key);
        return teams.isEmpty() ? null : teams.get(0);
    }

    /**
     * Teams of a division such as "AFC North", by city name.
     */
    public synchronized List<Team> getTeamsByDivision(String division) {
        return queryTeams(TEAM_COLUMNS + "where division = ? order by city_name", division);
    }

    /**
     * The conference of the team with this key, the first word of its division ("AFC North" gives
     * "AFC"); null when no team has this key.
     */
    public synchronized String getConferenceName(String key) {
        Team team = getTeamByKey(key);
        return team == null ? null : team.getDivision().split(" ")[0];
    }

    /**
     * The newest items of a news type, "article" or "video".
     */
    public synchronized List<NewsItem> fetchNewsFromContentFilterByNewsType(int count, String newsType) {
        return queryNews(NEWS_COLUMNS + "where news.news_type = ? order by news.publish_date desc limit ?",
                newsType, String.valueOf(count));
    }

    /**
     * The newest items of a content filter: "all", a conference ("American", "National") or a
     * team key.
     */
    public synchronized List<NewsItem> fetchNewsFromContentFilterByFilterKey(int count, String filterKey) {
        return queryNews(NEWS_COLUMNS + "join news_filters on news_filters.news_id = news.news_id "
                + "where news_filters.filter_key = ? order by news.publish_date desc limit ?",
                filterKey, String.valueOf(count));
    }

    private List<Team> queryTeams(String sql, String... args) {
        List<Team> teams = new ArrayList<Team>();
        databaseManager.openConnection();
        try {
            Cursor cursor = databaseManager.query(sql, args);
            while (cursor.moveToNext()) {
                Team team = new Team();
                team.setKey(cursor.getString(0));
                team.setCityName(cursor.getString(1));
                team.setTeamName(cursor.getString(2));
                team.setAbbreviation(cursor.getString(3));
                team.setDivision(cursor.getString(4));
                team.setWins(cursor.getInt(5));
                team.setLosses(cursor.getInt(6));
                teams.add(team);
            }
        } finally {
            databaseManager.closeConnection();
        }
        return teams;
    }

    private List<NewsItem> queryNews(String sql, String... args) {
        List<NewsItem> newsItems = new ArrayList<NewsItem>();
        databaseManager.openConnection();
        try {
            Cursor cursor = databaseManager.query(sql, args);
            while (cursor.moveToNext()) {
                NewsItem newsItem = new NewsItem();
                newsItem.setHeadline(cursor.getString(0));
                String imageLink = cursor.getString(1);
                if (imageLink != null) {
                    try {
                        newsItem.setImageLink(new URL(imageLink));
                    } catch (MalformedURLException e) {
                        Log.e(getClass().getName(), "Bad image link: " + imageLink);
                    }
                }
                newsItem.setPublishDate(cursor.getString(2));
                newsItem.setVideo("video".equals(cursor.getString(3)));
                newsItems.add(newsItem);
            }
        } finally {
            databaseManager.closeConnection();
        }
        return newsItems;
    }
}
