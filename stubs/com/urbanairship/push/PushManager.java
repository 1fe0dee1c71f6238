/*
 * Stand-in for the push service's registration: it keeps the tags the app sets and never gets
 * a push id, since no push service can be reached here.
 */
package com.urbanairship.push;

import java.util.HashSet;
import java.util.Set;

public class PushManager {

	private static final PushManager instance = new PushManager();

	private Set<String> tags = new HashSet<String>();

	public static void enablePush() {
	}

	public static PushManager shared() {
		return instance;
	}

	public Set<String> getTags() {
		return tags;
	}

	public void setTags(Set<String> tags) {
		this.tags = new HashSet<String>(tags);
	}

	/** The push id, which only a registration with the push service would give. */
	public String getAPID() {
		return null;
	}
}
