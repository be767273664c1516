package com.jaldarix.models.v2;

/**
 * A position sent with the registration (userPositions, as JSON): title, company and date_start.
 */
public class UserPositionAPI extends UserPosition {
}
