/*
 * Ties one local listener and one local sender to a single MessageHandler so two instances on the
 * same host can exchange serializable request and reply objects. The constructor builds the
 * request handler, the server socket on responsePort and the sender aimed at requestPort, all
 * sharing one traffic listener handler, so listeners registered here see inbound and outbound
 * events alike. Listening starts only when startAcceptingConnections is called, while sendRequest
 * works without it.
 */
package com.garrevex.multiprocess.communicator;

import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MultiProcessCommunicator {
	private final MessageHandler handler;
	private final int requestPort;
	private final int responsePort;

	private MultiProcessServerSocket serverSocket;
	private final MultiProcessRequestHandler requestHandler;
	private MultiProcessRequestSender requester;

	private final MultiProcessCommunicatorTrafficListenerHandler trafficListenerHandler = new MultiProcessCommunicatorTrafficListenerHandler();

	/**
	 * For two instances to reach each other the ports must be crossed: one built with requestPort
	 * 5001 and responsePort 5000 talks to one built with requestPort 5000 and responsePort 5001,
	 * since each listens on its responsePort and sends to the other's.
	 */
	public MultiProcessCommunicator(MessageHandler handler, int requestPort, int responsePort) {
		this.handler = handler;
		this.requestPort = requestPort;
		this.responsePort = responsePort;
		requestHandler = new MultiProcessRequestHandler(handler, trafficListenerHandler);
		try {
			// Both the listening socket and the send target use the address
			// InetAddress.getLocalHost() resolves to; if it cannot be resolved, construction fails
			// with an UncheckedIOException.
			serverSocket = new MultiProcessServerSocket(InetAddress.getLocalHost(), responsePort, requestHandler, trafficListenerHandler);
			requester = new MultiProcessRequestSender(new InetSocketAddress(InetAddress.getLocalHost(), requestPort), trafficListenerHandler);
		} catch (UnknownHostException ex) {
			System.out.println("should never happen!");
			ex.printStackTrace();
			Logger.getLogger(MultiProcessCommunicator.class.getName()).log(Level.SEVERE, null, ex);
			throw new UncheckedIOException(ex);
		}

	}

	public void startAcceptingConnections() throws IOException {
		serverSocket.startAcceptingConnections();
	}

	public boolean isAcceptConnections() {
		return serverSocket.isAcceptConnections();
	}

	public void stopAcceptingConnections() {
		serverSocket.stopAcceptingConnections();
	}

	public Serializable sendRequest(Serializable request) throws IOException, ClassNotFoundException {
		return requester.sendRequest(request);
	}

	public boolean removeMultiProcessCommunicatorTrafficListener(MultiProcessCommunicatorTrafficListener listener) {
		return trafficListenerHandler.removeMultiProcessCommunicatorTrafficListener(listener);
	}

	public boolean addMultiProcessCommunicatorTrafficListener(MultiProcessCommunicatorTrafficListener listener) {
		return trafficListenerHandler.addMultiProcessCommunicatorTrafficListener(listener);
	}

}
