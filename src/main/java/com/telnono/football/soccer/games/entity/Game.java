/*
 * Serializable record whose field initializers remain for any key missing from JSON parsed by
 * Gson.
 */
package com.telnono.football.soccer.games.entity;

import java.io.Serializable;

public class Game implements Serializable {

	public int id = 364;
	public String name = "Test";
	public String image = "Test";
	public String appPackage = "Test";
}
