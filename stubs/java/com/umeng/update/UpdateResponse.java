/*
 * Stand-in for the Umeng update SDK (com.umeng.update): what an update check found (the app reads only the
 * status that comes with it).
 */
package com.umeng.update;

public class UpdateResponse {
}
