package com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common.response;

import java.io.Serializable;

/**
 * <p>
 * The reply to a request that no handler method takes: it names the simple
 * class name of that request.
 * 
 */
public class UnsupportedOperationReply implements Serializable {
	/**
	 * Simple name only: a String request gives "String", and a null request gives "null".
	 */
	private final String requestClassName;

	public UnsupportedOperationReply(String requestClassName) {
		this.requestClassName = requestClassName;
	}

	public String getRequestClassName() {
		return requestClassName;
	}
}
