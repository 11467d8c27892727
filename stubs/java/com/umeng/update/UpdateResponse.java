/*
 * Stand-in for the Umeng update SDK (com.umeng.update): what an update check found.
 */
package com.umeng.update;

public class UpdateResponse {
	public final boolean hasUpdate;
	public final String version;

	public UpdateResponse(boolean hasUpdate, String version) {
		this.hasUpdate = hasUpdate;
		this.version = version;
	}
}
