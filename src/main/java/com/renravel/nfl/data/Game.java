/*
 * Serializable data holder for one game, seen from the side of a single team. ScoresDao.getGame
 * fills it from the scores feed; the score, home and win values and the opposing-team fields are
 * set relative to the team that was asked for.
 */
package com.renravel.nfl.data;

import java.io.Serializable;

public class Game implements Serializable {
    
    /**
     * Fixed stream version for Java serialization; a field change that breaks older serialized
     * objects needs a new value.
     */
    private static final long serialVersionUID = 1L;
    
    private String opposingTeamAbbrev;
    
    /**
     * Own score first: as home team with 24 against 17 this is "24-17", and the same game read for
     * the away team gives "17-24".
     */
    private String score;
    
    private String startDay;
    
    /**
     * ScoresDao appends " ET" to the feed value before setting it.
     */
    private String startTime;
    
    private String quarter;
    
    private String timeRemaining;
    
    /**
     * Set by uppercasing the feed status and replacing hyphens with underscores, e.g. "post-event"
     * becomes POST_EVENT; ScoresDao falls back to PRE_EVENT when the result matches no constant.
     */
    private EventStatus status;
    
    /**
     * True when the team whose key was looked up is the game's home team.
     */
    private boolean home;

    /**
     * True only when the team's score is strictly higher; a tie or a loss leaves it false.
     */
    private boolean win;

    private int opposingTeamRank;
    
    private String opposingTeamKey;

    /**
     * Raw home and away scores, not reordered by perspective as score is.
     */
    private int homeScore;

    private int awayScore;

    /**
     * Filled with optString and optInt, so a feed without these fields gives "" and 0.
     */
    private String seriesStatus;
    private int seriesGameNumber;

    /**
     * Constant names match the feed's hyphenated status strings once they are uppercased and their
     * hyphens become underscores.
     */
    public static enum EventStatus {

        MID_EVENT,
        POST_EVENT,
        PRE_EVENT,
        POSTPONED,
        CANCELLED,
        WEATHER_DELAY;
    
    }

    public String getStartDay() {
        
        return startDay;
        
    }

    public void setStartDay(String startDay) {
        
        this.startDay = startDay;
        
    }
    
    public String getScore() {
        
        return score;
        
    }

    public void setScore(String score) {
        
        this.score = score;
        
    }

    public EventStatus getStatus() {
        
        return status;
        
    }

    public void setStatus(EventStatus status) {
        
        this.status = status;
        
    }

    public String getOpposingTeamAbbrev() {
        
        return opposingTeamAbbrev;
        
    }

    public void setOpposingTeamAbbrev(String opposingTeamAbbrev) {
        
        this.opposingTeamAbbrev = opposingTeamAbbrev;
        
    }

    public void setHome(boolean home) {
        
        this.home = home;
        
    }

    public boolean isHome() {
        
        return home;
        
    }

    public void setQuarter(String quarter) {
        
        this.quarter = quarter;
        
    }

    public String getQuarter() {
        
        return quarter;
        
    }

    public void setTimeRemaining(String timeRemaining) {
        
        this.timeRemaining = timeRemaining;
        
    }

    public String getTimeRemaining() {
        
        return timeRemaining;
        
    }

    public void setOpposingTeamRank(int opposingTeamRank) {
        
        this.opposingTeamRank = opposingTeamRank;
        
    }

    public int getOpposingTeamRank() {
        
        return opposingTeamRank;
        
    }

    public void setStartTime(String startTime) {
        
        this.startTime = startTime;
        
    }

    public String getStartTime() {
        
        return startTime;
        
    }

    public void setWin(boolean win) {
        
        this.win = win;
        
    }

    public boolean isWin() {
        
        return win;
        
    }

    public void setOpposingTeamKey(String opposingTeamKey) {
        
        this.opposingTeamKey = opposingTeamKey;
        
    }

    public String getOpposingTeamKey() {
        
        return opposingTeamKey;
        
    }

    public void setHomeScore(int homeScore) {
        this.homeScore = homeScore;
    }

    public void setAwayScore(int awayScore) {
        this.awayScore = awayScore;
    }

    public int getHomeScore() {
        return homeScore;
    }

    public int getAwayScore() {
        return awayScore;
    }

    public void setSeriesStatus(String seriesStatus) {
        this.seriesStatus = seriesStatus;
    }

    public String getSeriesStatus() {
        return seriesStatus;
    }

    public void setSeriesGameNumber(int seriesGameNumber) {
        this.seriesGameNumber = seriesGameNumber;
    }

    public int getSeriesGameNumber() {
        return seriesGameNumber;
    }

}
