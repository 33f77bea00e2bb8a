/*
 * Serves one inbound connection: reads a single object through a filtered ObjectInputStream,
 * passes it to the MessageHandler, writes the returned object back, then closes the socket. The
 * finally block makes the close and the closed event happen on every path, including the early
 * returns after a read or write failure.
 */
package com.garrevex.multiprocess.communicator;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * <p>
 * MultiProcessRequestHandler accepts a socket and reads one object from the
 * connection, and then writes one object back to the connection.
 * 
 */
class MultiProcessRequestHandler {
	private final MessageHandler handler;
	private final MultiProcessCommunicatorTrafficListenerHandler observerHandler;

	public MultiProcessRequestHandler(MessageHandler handler, MultiProcessCommunicatorTrafficListenerHandler observerHandler) {
		this.handler = handler;
		this.observerHandler = observerHandler;
	}

	public void handleSocket(Socket incomingSocket) {
		try {
			Object request;
			try {
				// The input stream is built first; its constructor waits for the sender's stream
				// header, which the sender writes before it opens its own input stream, so the two
				// sides never wait on each other.
				ObjectInputStream objectInputStream = new ObjectInputStream(incomingSocket.getInputStream());
				// read only the classes of java.base, of this library and of the handler's package
				String handlerPackage = handler.getClass().getPackageName();
				objectInputStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.base/*;com.garrevex.multiprocess.communicator.**;"
						+ (handlerPackage.isEmpty() ? "" : handlerPackage + ".**;") + "!*"));
				request = objectInputStream.readObject();
				observerHandler.fireIncomingConnectionReceivedRequest(incomingSocket, request);
			} catch (ClassNotFoundException ex) {
				observerHandler.fireIncomingConnectionFailedToRead(incomingSocket, ex);
				return;
			} catch (IOException ex) {
				observerHandler.fireIncomingConnectionFailedToRead(incomingSocket, ex);
				return;
			}
			Object reply = handler.handleRequest(request);
			try {
				ObjectOutputStream objectOutputStream = new ObjectOutputStream(incomingSocket.getOutputStream());
				objectOutputStream.writeObject(reply);
				objectOutputStream.flush();
				observerHandler.fireIncomingConnectionSentReply(incomingSocket, request, reply);
			} catch (IOException ex) {
				observerHandler.fireIncomingConnectionFailedToSendReply(incomingSocket, request, reply, ex);
				return;
			}

		} finally {
			try {
				incomingSocket.close();
			} catch (Exception e) {
			}
			observerHandler.fireIncomingConnectionClosed(incomingSocket);
		}
	}
}
