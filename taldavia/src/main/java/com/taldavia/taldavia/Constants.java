package com.taldavia.taldavia;

/**
 * Values are named by unit: HOURS, DAYS, or counts of app openings.
 */
public class Constants {
    /***** INTERVALS *****/
    public static final int INTERVAL_HOURS_AUTO_REFRESH = 1;            //Minimum time before autorefresh
    /**
     * Counted in days, unlike the two neighbouring limits, which are in hours.
     */
    public static final int LIMIT_DAYS_OLD_OFFERS = 20;                 //After 20 days, we should remove all offers
    public static final int LIMIT_HOURS_CLICK_VALIDITY = 1;             //How much hours after clicking on an offer it should still appear on Offers screen


    /***** APP RATER *****/
    //APPRATER_OPENINGS_COUNT_DISPLAY contains the number of openings the user will have before having the promp
    //For example, if the first value is 15 and the second is 18, when the user will have opened the app 15 times, he will have the prompt and then 3 more times before having a new prompt
    public static final int[] APPRATER_OPENINGS_COUNT_DISPLAY_PROMPT = {13, 14, 15, 16, 17, 22, 23, 24};

    //Minimum dalay between each prompt
    public static final int APPRATER_OPENINGS_MIN_DELAY_BETWEEN_POMPTS = 4;

    /***** FACEBOOK AUTOSELECT *****/
    //Number of notification to be used as limit if no server info is available
    public static final int FACEBOOK_DEFAULT_AUTOSELECT = 40;

    /***** UNINSTALL *****/
    public static final int UNINSTALL_OPENINGS_COUNT_DISPLAY = 2; //Run every 2 times
    // Package names of the former TaldaVia applications
    public static final String[] OLD_TALDAVIA_APPLICATIONS = {
            "com.taldavia.taldaviaCA",
            "com.taldavia.taldaviaES",
            "com.taldavia.taldaviaMX",
            "com.taldavia.taldaviaIT",
            "com.taldavia.taldaviaDE",
            "com.taldavia.taldaviaBR",
            "com.taldavia.taldaviaFR",
            "com.taldavia.taldaviaAU",
            "com.taldavia.taldaviaUK",
            "com.taldavia.taldaviaNL",
            "com.taldavia.taldaviaDK",
            "com.taldavia.taldaviaNO",
            "com.taldavia.taldaviaSE",
            "com.taldavia.taldaviaFI",
            "com.taldavia.taldaviaRU2"
    };

    /* ****** Gifts ****** */
    public static final int GIFTS_MIN_OPENINGS_BEFORE_FIRST_DISPLAY = 5;
    /**
     * Derived from the minimum: 5 + 1 = 6. The first notification comes on the opening right after
     * the first allowed display. Changing the minimum shifts this value too.
     */
    public static final int GIFTS_OPENINGS_FIRST_NOTIFICATION = GIFTS_MIN_OPENINGS_BEFORE_FIRST_DISPLAY + 1;


    /***** INVITES *****/
    public static final int MIN_FACEBOOK_INVITES_FOR_UNLOCK = 20;

}
