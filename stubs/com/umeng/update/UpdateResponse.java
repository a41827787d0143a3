// Stand-in for the Umeng update SDK's UpdateResponse: the newest version the server reports.
package com.umeng.update;

public class UpdateResponse {
	public String version;
	public String updateLog;

	UpdateResponse(String version, String updateLog) {
		this.version = version;
		this.updateLog = updateLog;
	}
}
