/*
 * Shared static constants: an int equal to 1 and three string keys whose values match their own
 * field names.
 */
package com.taldavia.core;

public class Constants {


	public static final int LIMIT_HOURS_CLICK_VALIDITY = 1;

	public final static String EXTRA_INVENTORY_NATIVEO = "EXTRA_INVENTORY_NATIVEO";
	public final static String EXTRA_OFFER_ID_NATIVEO = "EXTRA_OFFER_ID_NATIVEO";
	public final static String EXTRA_LANGAGE_NATIVEO = "EXTRA_LANGAGE_NATIVEO";
}
