/*
 * Wraps Android logging behind one fixed tag and a minimum level; with the level at INFO, the
 * debug calls print nothing while info, warn and error calls log.
 */
package com.ads.core;

import android.util.Log;

public final class Logger {
    
	/**
	 * Android log priorities rise from VERBOSE to ERROR, so a lower value here lets more messages
	 * through; DEBUG would enable the debug methods.
	 */
	private static int level = Log.INFO;
	
	public static void debug(final String message) {
		if(level <= Log.DEBUG){
			Log.d("Adstir", message);
		}
	}
	 
	public static void debug(final Throwable error) {
		if(level <= Log.DEBUG){
			Log.d("Adstir", "", error);
		}
	}
	
	public static void info(final String message) {
		if(level <= Log.INFO){
			Log.i("Adstir", message);
		}
	}
	
	public static void info(final Throwable error) {
		if(level <= Log.WARN){
			Log.i("Adstir", "", error);
		}
	}
	
	public static void warn(final String message) {
		if(level <= Log.WARN){
			Log.w("Adstir", message);
		}
	}

	public static void error(final Throwable error) {
		if(level <= Log.ERROR){
			Log.e("Adstir", "", error);
		}
	}
	
}
