/*
 * Exposes one custom permission name as a nested string constant.
 */
package com.mitenia.updater;

public final class Manifest 
{
    
    
	public static final class permission {
		public static final String MIPUSH_RECEIVE = "com.example.game.permission.MIPUSH_RECEIVE";
	}
	
}
