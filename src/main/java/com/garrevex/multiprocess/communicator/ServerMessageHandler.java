/*
 * Answers the three common requests, echo, time and ping, each with a freshly built reply.
 * AbstractMessageHandler finds these overloads by reflection on the exact runtime class of the
 * request, so a subclass of one of these request types, or any other type, gets an
 * UnsupportedOperationReply instead.
 */
package com.garrevex.multiprocess.communicator;

import com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common.CommonReplyHelper;
import com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common.request.EchoRequest;
import com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common.request.PingRequest;
import com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common.request.TimeRequest;
import com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common.response.EchoReply;
import com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common.response.PingReply;
import com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common.response.TimeReply;

import java.util.Date;

public class ServerMessageHandler extends AbstractMessageHandler implements MessageHandler, CommonReplyHelper {

	@Override
	public EchoReply handleRequest(EchoRequest requestObject) throws UnsupportedOperationException {
		System.out.println("her");
		return new EchoReply(requestObject.getMessageToEcho());
	}

	@Override
	public TimeReply handleRequest(TimeRequest requestObject) throws UnsupportedOperationException {
		// The reply carries the time at which the request was handled.
		return new TimeReply(new Date());
	}

	@Override
	public PingReply handleRequest(PingRequest requestObject) throws UnsupportedOperationException {
		return new PingReply();
	}
}
