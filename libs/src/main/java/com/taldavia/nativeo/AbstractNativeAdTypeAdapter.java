/*
 * Gson adapter for NativeAd that writes a short summary: the title as "name", plus id, source,
 * placement_id and icon. Title and icon come through the abstract getters, so each network
 * supplies its own values.
 */
package com.taldavia.nativeo;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

final class AbstractNativeAdTypeAdapter implements JsonDeserializer<NativeAd<?>>, JsonSerializer<NativeAd<?>> {

    @Override
    public NativeAd<?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return null;
    }

    @Override
    public JsonElement serialize(NativeAd<?> src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        // addProperty stores a null value as JsonNull, which Gson leaves out on output unless
        // serializeNulls is set.
        json.addProperty("name", src.getTitle());
        json.addProperty("id", src.id);
        json.addProperty("source", src.source);
        json.addProperty("placement_id", src.placementId);
        json.addProperty("icon", src.getIcon());
        return json;
    }
}
