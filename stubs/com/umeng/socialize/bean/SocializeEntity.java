// Stand-in for the Umeng social SDK's SocializeEntity: the shared item (service name and text).
package com.umeng.socialize.bean;

public class SocializeEntity {
	public final String descriptor;
	public final String content;

	public SocializeEntity(String descriptor, String content) {
		this.descriptor = descriptor;
		this.content = content;
	}
}
