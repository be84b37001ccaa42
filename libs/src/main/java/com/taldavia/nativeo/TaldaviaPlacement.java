package com.taldavia.nativeo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Mediation placements for one Taldavia placement id. Gson reads facebook from "facebook_network".
 */
final class TaldaviaPlacement {
    String id;
    @SerializedName("facebook_network")
    List<Placement> facebook;
    List<Placement> google;
}
