package com.renravel.nfl.data;

import java.io.Serializable;

/**
 * Serializable team, read from the content database by SportsDao. A Team with only a division
 * set is a list separator. Teams are equal when their keys are equal, so favorites lists find a
 * team however often it was read.
 */
public class Team implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private String cityName;
    private String teamName;
    private String abbreviation;
    private String division;
    private int wins;
    private int losses;
    private Game latestGame;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getDivision() {
        return division;
    }

    public void setDivision(String division) {
        this.division = division;
    }

    public int getWins() {
        return wins;
    }

    public void setWins(int wins) {
        this.wins = wins;
    }

    public int getLosses() {
        return losses;
    }

    public void setLosses(int losses) {
        this.losses = losses;
    }

    public Game getLatestGame() {
        return latestGame;
    }

    public void setLatestGame(Game latestGame) {
        this.latestGame = latestGame;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Team && key != null && key.equals(((Team) o).key);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }
}
