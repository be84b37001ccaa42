/*
 * Selects gifts from a list by unlock state after sorting it with Gift.GiftComparator. It also
 * decides whether the next locked gift may be unlocked yet, using the latest unlock date in
 * GiftsPreferences and that gift's wait time in days.
 */
package com.taldavia.taldavia.tools;

import android.content.Context;

import com.taldavia.core.tools.DateTools;
import com.taldavia.taldavia.model.gifts.Gift;
import com.taldavia.taldavia.preferences.GiftsPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GiftManager {

    /**
     * Sorts the caller's list in place, then returns the first gift not yet unlocked in comparator
     * order; returns null for an empty list or when every gift is unlocked.
     */
    public static Gift getNextGift(List<Gift> listGifts){
        Collections.sort(listGifts, new Gift.GiftComparator());
        for(Gift oneGift : listGifts) {
            if(!oneGift.isUnlocked()){
                return oneGift;
            }
        }
        return null;
    }

    /**
     * Also reorders the caller's list in place; the returned list is new and keeps comparator
     * order.
     */
    public static List<Gift> getUnlockedGiftsList(List<Gift> listGifts) {
        Collections.sort(listGifts, new Gift.GiftComparator());
        List<Gift> unlockedGiftsList = new ArrayList<>();
        for(Gift oneGift : listGifts) {
            if(oneGift.isUnlocked()){
                unlockedGiftsList.add(oneGift);
            }
        }
        return unlockedGiftsList;
    }

    //Check the latest gift unlock date and compare it from this gift wait timecode
    public static boolean isNextGiftUnlockable(Context ctxt, List<Gift> fullGiftList){
        Gift giftToUnlock = getNextGift(fullGiftList);
        // With no locked gift left, getNextGift gives null and the method answers false.
        if(giftToUnlock!=null){
            //1: On regarde la date d'unlock du dernier.
            long latestUnlock = GiftsPreferences.getLatestUnlockDate(ctxt);
            //2: On regarde le timecode du prochain à l'unlock.
            int waitDays = giftToUnlock.getWaitTime();
            // While DateTools.isStillYoungerDays reports true for now, the latest unlock and
            // waitDays, the gift stays locked; once it reports false, the gift can be unlocked.
            if (DateTools.isStillYoungerDays(System.currentTimeMillis(), latestUnlock, waitDays)) {
                return false;
            }
            else{
                return true;
            }
        }
        else{
            return false;
        }
    }
}
