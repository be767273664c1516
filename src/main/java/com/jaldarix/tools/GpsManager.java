package com.jaldarix.tools;

/**
 * Place of the location helper that ListSpheresFragment declares. Location is read by
 * Helper.checkGPS and SearchByCityActivity.
 */
public class GpsManager {
}
