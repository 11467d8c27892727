/*
 * Stand-in for AMap search (com.amap.api.services.geocoder): the result type of a reverse
 * search. The app only receives it in the listener and never starts a reverse search.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
