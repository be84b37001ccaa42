/*
 * Request body for the configuration and offer calls, filled by UserDataRetriever;
 * beforeOfferWithPromo then adds promos and the placement id.
 */
package com.taldavia.nativeo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

final class TaldaviaPostBody {
    String country;
    @SerializedName("package_name")
    String packageName;
    @SerializedName("package_sha1")
    String packageSha1;
    List<NativeAd<?>> promos;
    @SerializedName("sdk_version")
    String sdkVersion;
    @SerializedName("gaid")
    String googleAdId;
    @SerializedName("taldavia_placement_id")
    String taldaviaPlacementId;
}
