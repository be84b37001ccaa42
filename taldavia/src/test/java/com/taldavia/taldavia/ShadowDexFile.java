package com.taldavia.taldavia;

import com.taldavia.taldavia.model.offers.StandardOffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.Enumeration;

import dalvik.system.DexFile;

/**
 * Test shadow: the host has no DEX file, from which Sugar ORM lists the app's record classes to
 * create their tables, so this one lists the app's record class.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() {
        return Collections.enumeration(Collections.singletonList(StandardOffer.class.getName()));
    }
}
