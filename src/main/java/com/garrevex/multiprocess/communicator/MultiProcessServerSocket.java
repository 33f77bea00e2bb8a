/*
 * Runs the listening side: startAcceptingConnections binds a ServerSocket and starts one
 * background thread that accepts connections and hands each to MultiProcessRequestHandler on that
 * same thread, so connections are served one after another. stopAcceptingConnections clears the
 * flag and closes the socket to unblock accept, after which the loop ends and start can be called
 * again.
 */
package com.garrevex.multiprocess.communicator;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * The MultiProcessServerSocket accepts connections in a background thread and
 * passes each one to the request handler.
 * 
 */
class MultiProcessServerSocket {
	private ServerSocket serverSocket;
	private Thread waitingThread;
	/**
	 * Volatile because the accept thread reads it while stopAcceptingConnections writes it from
	 * another thread.
	 */
	private volatile boolean acceptConnections = false;
	private int port;
	private InetAddress boundAddress;

	private final MultiProcessCommunicatorTrafficListenerHandler observerHandler;
	private final MultiProcessRequestHandler socketHandler;

	MultiProcessServerSocket(InetAddress boundAddress, int responsePort, MultiProcessRequestHandler socketHandler,
			MultiProcessCommunicatorTrafficListenerHandler observerHandler) {
		System.out.println("port: " + responsePort);
		this.port = responsePort;
		this.boundAddress = boundAddress;
		this.observerHandler = observerHandler;
		this.socketHandler = socketHandler;
	}

	public void startAcceptingConnections() throws IOException {
		if (serverSocket != null) {
			// startAcceptingConnections() has already been called and has not
			// been stopped yet.
			return;
		}
		// A backlog of 0 lets ServerSocket use its default queue length; port and address are read
		// here, so setPort and setBoundAddress take effect at the next start.
		serverSocket = new ServerSocket(port, 0, boundAddress);
		observerHandler.fireListeningForIncomingConnections(boundAddress, port);
		this.acceptConnections = true;
		waitingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// After a stop, the closed socket makes accept throw; the exception is logged and
				// reported, then the loop sees the cleared flag and ends.
				while (acceptConnections) {
					Socket accept = null;
					try {
						accept = serverSocket.accept();
						observerHandler.fireIncomingConnectionEstablished(accept);
						socketHandler.handleSocket(accept);
					} catch (IOException ex) {
						Logger.getLogger(MultiProcessServerSocket.class.getName()).log(Level.INFO, null, ex);
						observerHandler.fireIncomingConnectionFailedToEstablish(ex);
					} finally {
						if (accept != null) {
							try {
								accept.close();
							} catch (IOException ex) {

							}
						}
					}
				}
			}
		});
		waitingThread.start();

	}

	public void stopAcceptingConnections() {

		acceptConnections = false;
		ServerSocket currentServerSocket = serverSocket;
		Thread currentThread = waitingThread;
		if (currentServerSocket != null && currentThread != null) {
			try {
				currentServerSocket.close();
			} catch (IOException ex) {
			}
			currentThread.interrupt();
		}
		// Clearing the field lets a later startAcceptingConnections bind a new socket.
		serverSocket = null;
		observerHandler.fireStoppedListeningForIncomingConnections();
	}

	public InetAddress getBoundAddress() {
		return boundAddress;
	}

	public void setBoundAddress(InetAddress boundAddress) {
		this.boundAddress = boundAddress;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isAcceptConnections() {
		return acceptConnections;
	}
}
