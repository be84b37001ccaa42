package com.taldavia.nativeo;

import java.util.List;

/**
 * Configuration class for native sdk server response.
 */
final class Configuration {

  String token;
  // list of placements
  List<TaldaviaPlacement> placements;

  /**
   * Both fields stay null until they are filled from the server response.
   */
  Configuration() {
  }
}
