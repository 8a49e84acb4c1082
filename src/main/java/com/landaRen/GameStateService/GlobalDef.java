/*
 * Constants shared across the service: log tag, reported API version, and the minimum
 * player-detail update interval.
 */
package com.landaRen.GameStateService;

public class GlobalDef
{
    public static final String LogTag = "miHoYoGameStateService";
    public static final String ApiVersion = "1.2.0";

    public static final int MinimumPlayerDetailUpdateIntervalMs = 90;
}
