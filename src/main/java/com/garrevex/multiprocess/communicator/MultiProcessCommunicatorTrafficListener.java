/*
 * Callbacks for each step of the socket traffic, raised through
 * MultiProcessCommunicatorTrafficListenerHandler. Inbound callbacks run on the server socket's
 * accept thread (start and stop on the caller's thread), outbound ones on the thread calling
 * sendRequest; an exception thrown by a callback is logged and does not stop the traffic.
 */
package com.garrevex.multiprocess.communicator;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public interface MultiProcessCommunicatorTrafficListener {

	// Inbound
	void listeningForIncomingConnections(InetAddress boundAddress, int port);

	void stoppedListeningForIncomingConnections();

	void incomingConnectionEstablished(Socket socket);

	void incomingConnectionFailedToEstablish(IOException exception);

	void incomingConnectionReceivedRequest(Socket socket, Object request);

	void incomingConnectionFailedToRead(Socket socket, Exception exception);

	void incomingConnectionSentReply(Socket socket, Object request, Object reply);

	void incomingConnectionFailedToSendReply(Socket socket, Object request, Object reply, Exception exception);

	/**
	 * Raised from a finally block, so it follows every connection passed to the request handler,
	 * whether reading and replying succeeded or failed.
	 */
	void incomingConnectionClosed(Socket socket);

	// Outbound
	void establishingOutboundConnection(Socket socket);

	void outboundConnectionEstablished(Socket socket);

	void outboundConnectionRejected(Socket socket, IOException exception);

	void outboundRequestSent(Socket socket, Object request);

	void outboundRequestSendFailed(Socket socket, Object request, IOException exception);

	void outboundRequestReplyReceived(Socket socket, Object request, Object reply);

	void outboundRequestReplyReadFailed(Socket socket, Object request, Exception exception);

}
