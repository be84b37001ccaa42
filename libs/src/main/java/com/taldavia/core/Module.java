/*
 * Marker interface with no methods; CoreModule is the implementer shown.
 */
package com.taldavia.core;

public interface Module {
}
