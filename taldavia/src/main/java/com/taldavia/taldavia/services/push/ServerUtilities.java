/*
 * Declares an empty final class with no members.
 */
package com.taldavia.taldavia.services.push;

public final class ServerUtilities {

}
