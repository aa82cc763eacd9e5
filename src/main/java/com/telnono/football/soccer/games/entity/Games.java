/*
 * Wrapper around a list of Game records that starts empty rather than null.
 */
package com.telnono.football.soccer.games.entity;

import java.util.ArrayList;

public class Games {
	public ArrayList<Game> games = new ArrayList<Game>();
}
