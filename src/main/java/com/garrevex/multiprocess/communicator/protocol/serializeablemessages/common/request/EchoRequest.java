/*
 * Carries one string to echo, fixed at construction; Serializable so Java serialization can write
 * it.
 */
package com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common.request;

import java.io.Serializable;

public class EchoRequest implements Serializable {
	private final String messageToEcho;

	public EchoRequest(String messageToEcho) {
		this.messageToEcho = messageToEcho;
	}

	public String getMessageToEcho() {
		return messageToEcho;
	}
}
