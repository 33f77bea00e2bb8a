/*
 * Performs one blocking round trip per sendRequest call: opens a fresh socket to the listener
 * address, writes the request, waits for one reply object and closes everything. Each step fires
 * the matching outbound event before a result is returned or the exception rethrown, so listeners
 * see the same failures the caller gets. Timeouts and the address are read on each call, so the
 * setters affect only later requests.
 */
package com.garrevex.multiprocess.communicator;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * <p>
 * A RequestSender opens a connection to the listener address, writes one
 * request object and reads one reply object back.
 * 
 */
class MultiProcessRequestSender {
	private SocketAddress listenerAddress;
	private int listenerPort;
	/**
	 * The read timeout, 30 000 ms, bounds the wait for the reply; connectTimeout, 250 ms, bounds
	 * connecting.
	 */
	private int soTimeout = 1000 * 30;
	private int connectTimeout = 250;

	private final MultiProcessCommunicatorTrafficListenerHandler observerHandler;

	public MultiProcessRequestSender(SocketAddress listenerAddress, MultiProcessCommunicatorTrafficListenerHandler observerHandler) {
		this.listenerAddress = listenerAddress;
		this.observerHandler = observerHandler;
	}

	public Serializable sendRequest(Serializable request) throws IOException, ClassNotFoundException {
		Socket socket = new Socket();
		socket.setSoTimeout(soTimeout);
		observerHandler.fireEstablishingOutboundConnection(socket);
		try {
			socket.connect(listenerAddress, connectTimeout);
			observerHandler.fireOutboundConnectionEstablished(socket);
		} catch (IOException ex) {
			observerHandler.fireOutboundConnectionRejected(socket, ex);
			throw ex;
		}
		InputStream inputStream = socket.getInputStream();
		OutputStream outputStream = socket.getOutputStream();
		try {
			try {
				ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
				objectOutputStream.writeObject(request);
				objectOutputStream.flush();
				observerHandler.fireOutboundRequestSent(socket, request);
			} catch (IOException ex) {
				observerHandler.fireOutboundRequestSendFailed(socket, request, ex);
				throw ex;
			}
			// Created only after the request is flushed, because this constructor blocks until the
			// peer's stream header arrives, and the peer writes that header only after it has read
			// the request and built the reply.
			ObjectInputStream stream = new ObjectInputStream(inputStream);
			try {
				Object reply = stream.readObject();
				observerHandler.fireOutboundRequestReplyReceived(socket, request, reply);
				// A null reply passes the cast and is returned as null.
				return (Serializable) reply;
			} catch (IOException ex) {
				observerHandler.fireOutboundRequestReplyReadFailed(socket, request, ex);
				throw ex;
			} catch (ClassNotFoundException cfne) {
				observerHandler.fireOutboundRequestReplyReadFailed(socket, request, cfne);
				throw cfne;
			}
		} finally {

			// Each close has its own try so one failure does not skip the rest; closing a socket
			// stream closes the socket, so the later closes usually find it already closed.
			try {
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public SocketAddress getListenerAddress() {
		return listenerAddress;
	}

	public void setListenerAddress(SocketAddress listenerAddress) {
		this.listenerAddress = listenerAddress;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public int getListenerPort() {
		return listenerPort;
	}

	public void setListenerPort(int listenerPort) {
		this.listenerPort = listenerPort;
	}

	public int getSoTimeout() {
		return soTimeout;
	}

	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}
}
