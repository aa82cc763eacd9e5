/*
 * Serializable public-field record, where the fixed serialVersionUID lets stored instances load
 * again while the fields stay compatible.
 */
package com.telnono.football.soccer.games.entity;

import java.io.Serializable;

public class Image implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public String Type;
	public String url;
	public String urlA;
	public String urlB;
	public String actionUrl;
	public int enable;

}
