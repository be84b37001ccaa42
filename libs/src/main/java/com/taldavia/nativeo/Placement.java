/*
 * Plain holder pairing a placement id with an ads count.
 */
package com.taldavia.nativeo;

final class Placement {
    String id;
    @SuppressWarnings("WeakerAccess") int ads;
}
