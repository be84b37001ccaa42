package com.taldavia.core.tools;

import timber.log.Timber;

/**
 * Class used to redirect logs to {@link Timber}
 * @deprecated Uses {@link Timber} instead
 */
@Deprecated
public class LogUtils {

	public static void d(String tag, String msg){
		// The Timber tag applies only to the next log call, so tagging and logging stay paired.
		Timber.tag(tag).d(msg);
	}

	public static void i(String tag, String msg){
		Timber.tag(tag).i(msg);
	}

	public static void v(String tag, String msg){
		Timber.tag(tag).v(msg);
	}

	public static void e(String tag, String msg){
		Timber.tag(tag).e(msg);
	}

	public static void w(String tag, String msg){
		Timber.tag(tag).w(msg);
	}
}
