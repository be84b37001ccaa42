/*
 * Plain holder for the SDK version, device make and model, and locale fields, each null until
 * assigned.
 */
package com.taldavia.nativeo;

// device information class
final class DeviceInfo {
  public String sdkVersion;
  public String manufacturer;
  public String brand;
  public String model;
  public String device;
  public String language;
  public String country;
}
