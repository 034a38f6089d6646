/*
 * Formats touch events as "Press,x,y", "Release,x,y" or "Move,x,y" text; a press records the last
 * position, so that later moves to the same point are dropped.
 */
package com.weltero.tpc.utils;

public class SKTCommandHelper {

	public static int LAST_MOVE_X = -1;
	public static int LAST_MOVE_Y = -1;
	private static String PRESS = "Press,";
	private static String RELEASE = "Release,";
	private static String MOVE = "Move,";
	
	public static String constructPressForTop(int x, int y) {
		return PRESS+x+","+y;
	}
	
	public static String constructReleaseForTop(int x, int y) {
		return RELEASE+x+","+y;
	}
	
	public static String constructPressMessage(int x, int y) {
		LAST_MOVE_X = x;
		LAST_MOVE_Y = y;
		
		return PRESS+x+","+y+"\n";		
	}
	
	public static String constructReleaseMessage(int x, int y) {
		return RELEASE+x+","+y+"\n";		
	}
	
	/**
	 * Returns null when the point equals the last one. A change in x also records y; with the last
	 * point at (10,20), a move to (10,25) gives "Move,10,25\n".
	 */
	public static String constructMoveMessage(int x, int y) {
		String s = null;
		
		if (Math.abs(LAST_MOVE_X - x) > 0) {
			s = MOVE;
			LAST_MOVE_X = x;
		}
		if (s != null || Math.abs(LAST_MOVE_Y - y) > 0) {
			s = MOVE;
			LAST_MOVE_Y = y;
		}			
		if (s != null) 
			s += x+","+y+"\n";
				
		return s;
	}
	
}
