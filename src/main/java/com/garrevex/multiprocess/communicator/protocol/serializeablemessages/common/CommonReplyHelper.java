/*
 * Declares one overloaded handleRequest for each of the three common request types, each returning
 * the matching reply type. The overloads differ only by parameter type, so Java picks which one
 * runs at compile time from the argument's static type.
 */
package com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common;

import com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common.request.EchoRequest;
import com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common.request.PingRequest;
import com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common.request.TimeRequest;
import com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common.response.EchoReply;
import com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common.response.PingReply;
import com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common.response.TimeReply;

/**
 * <p>
 * The common requests that a message handler answers.
 * 
 */
public interface CommonReplyHelper {

	/**
	 * Declaring an unchecked exception here only documents that an implementation may refuse the
	 * request; callers are not forced to catch it.
	 */
	public EchoReply handleRequest(EchoRequest requestObject) throws UnsupportedOperationException;

	public TimeReply handleRequest(TimeRequest requestObject) throws UnsupportedOperationException;

	public PingReply handleRequest(PingRequest requestObject) throws UnsupportedOperationException;

}
