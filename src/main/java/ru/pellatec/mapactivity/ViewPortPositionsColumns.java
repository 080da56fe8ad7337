/*
 * Column names of the viewport position table; _ID comes from BaseColumns and matches its _id
 * primary key.
 */
package ru.pellatec.mapactivity;

import android.provider.BaseColumns;

class ViewPortPositionsColumns implements BaseColumns {
	
	private ViewPortPositionsColumns() {}
	
	public static final String TOWN_ID = "town_id";
	
	public static final String X = "x";
	
	public static final String Y = "y";
	
	public static final String HEIGHT = "height";
}
