package com.amap.api.services.core;

/** Stand-in for the AMap SDK (com.amap.api.services.core.AMapException): a failed search. */
public class AMapException extends Exception {

    public AMapException(String message) {
        super(message);
    }
}
