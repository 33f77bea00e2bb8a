/*
 * Holds the echoed string, fixed at construction, as a Serializable reply to an echo request.
 */
package com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common.response;

import java.io.Serializable;

public class EchoReply implements Serializable {
	private final String message;

	public EchoReply(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
