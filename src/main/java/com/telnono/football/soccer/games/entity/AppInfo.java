/*
 * Plain public-field record with no behavior, which Utils.parseJson can fill.
 */
package com.telnono.football.soccer.games.entity;

public class AppInfo {

	public int id;
	public String version;
	public int ads;
	public String action;
	public String info;
}
