/*
 * Int result codes: 0 marks an unknown result and 1 success, while 2 to 6 separate network,
 * location and other failures.
 */
package com.bravimex.weather3.core.service;

/**
 * Result codes.
 */
public class NetError {
    public static final int NET_ERROR_UNKNOW = 0;
    public static final int NET_ERROR_OK = 1;
    public static final int NET_ERROR_NETWORK_UNAVAILABLE = 2;
    public static final int NET_ERROR_NETWORK_EXCEPTION = 3;
    public static final int NET_ERROR_LOCATION_UNAVAILABLE = 4;
    public static final int NET_ERROR_LOCATION_EXCEPTION = 5;
    public static final int NET_ERROR_EXCEPTION = 6;
}
