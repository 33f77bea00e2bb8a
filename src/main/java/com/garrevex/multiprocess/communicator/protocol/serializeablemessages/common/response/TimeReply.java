/*
 * Carries a Date fixed at construction; the getter returns that same mutable Date object, not a
 * copy.
 */
package com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common.response;

import java.io.Serializable;
import java.util.Date;

public class TimeReply implements Serializable {
	private final Date time;

	public TimeReply(Date time) {
		this.time = time;
	}

	public Date getTime() {
		return time;
	}
}
