/*
 * Fans each traffic event out to the registered listeners, one call per listener in list order.
 * Every fire method follows the same pattern: walk the list and call the matching callback inside
 * its own try, so an Exception from one listener is logged at WARNING, the remaining listeners
 * still get the event, and the socket code that fired it carries on. The request handler, the
 * server socket and the request sender share one instance, so events arrive from the accept thread
 * and from any thread sending a request.
 */
package com.garrevex.multiprocess.communicator;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

class MultiProcessCommunicatorTrafficListenerHandler {

	/**
	 * A copy-on-write list lets listeners be added or removed from any thread while a fire loop is
	 * running; each loop walks the snapshot taken when it began, so a listener added mid-event
	 * misses only that event.
	 */
	public List<MultiProcessCommunicatorTrafficListener> listeners = new CopyOnWriteArrayList<MultiProcessCommunicatorTrafficListener>();

	/**
	 * Removes only the first occurrence, returning false if the listener is not in the list.
	 */
	public boolean removeMultiProcessCommunicatorTrafficListener(MultiProcessCommunicatorTrafficListener listener) {
		return listeners.remove(listener);
	}

	/**
	 * Duplicates are allowed: a listener added twice is called twice per event and needs two
	 * removals.
	 */
	public boolean addMultiProcessCommunicatorTrafficListener(MultiProcessCommunicatorTrafficListener listener) {
		return listeners.add(listener);
	}

	/**
	 * Fired by startAcceptingConnections once the ServerSocket is bound, before the accept thread
	 * starts.
	 */
	public void fireListeningForIncomingConnections(InetAddress boundAddress, int port) {
		for (MultiProcessCommunicatorTrafficListener m : listeners) {
			try {
				m.listeningForIncomingConnections(boundAddress, port);
			} catch (Exception ex) {
				Logger.getLogger(MultiProcessCommunicatorTrafficListenerHandler.class.getName()).log(Level.WARNING,
						"MultiProcessCommunicatorTrafficListener: " + m.getClass().getName() + " threw exception on event delegation", ex);
			}
		}
	}

	/**
	 * Fired by every stopAcceptingConnections call, including one made when listening was never
	 * started.
	 */
	public void fireStoppedListeningForIncomingConnections() {
		for (MultiProcessCommunicatorTrafficListener m : listeners) {
			try {
				m.stoppedListeningForIncomingConnections();
			} catch (Exception ex) {
				Logger.getLogger(MultiProcessCommunicatorTrafficListenerHandler.class.getName()).log(Level.WARNING,
						"MultiProcessCommunicatorTrafficListener: " + m.getClass().getName() + " threw exception on event delegation", ex);
			}
		}
	}

	/**
	 * Fired on the accept thread right after accept returns and before the request is read.
	 */
	public void fireIncomingConnectionEstablished(Socket socket) {
		for (MultiProcessCommunicatorTrafficListener m : listeners) {
			try {
				m.incomingConnectionEstablished(socket);
			} catch (Exception ex) {
				Logger.getLogger(MultiProcessCommunicatorTrafficListenerHandler.class.getName()).log(Level.WARNING,
						"MultiProcessCommunicatorTrafficListener: " + m.getClass().getName() + " threw exception on event delegation", ex);
			}
		}
	}

	/**
	 * Besides accept errors, this typically also fires when stopAcceptingConnections closes a
	 * socket that accept is blocked on.
	 */
	public void fireIncomingConnectionFailedToEstablish(IOException exception) {
		for (MultiProcessCommunicatorTrafficListener m : listeners) {
			try {
				m.incomingConnectionFailedToEstablish(exception);
			} catch (Exception ex) {
				Logger.getLogger(MultiProcessCommunicatorTrafficListenerHandler.class.getName()).log(Level.WARNING,
						"MultiProcessCommunicatorTrafficListener: " + m.getClass().getName() + " threw exception on event delegation", ex);
			}
		}
	}

	/**
	 * The request passed on has already got through the deserialization filter in
	 * MultiProcessRequestHandler.
	 */
	public void fireIncomingConnectionReceivedRequest(Socket socket, Object request) {
		for (MultiProcessCommunicatorTrafficListener m : listeners) {
			try {
				m.incomingConnectionReceivedRequest(socket, request);
			} catch (Exception ex) {
				Logger.getLogger(MultiProcessCommunicatorTrafficListenerHandler.class.getName()).log(Level.WARNING,
						"MultiProcessCommunicatorTrafficListener: " + m.getClass().getName() + " threw exception on event delegation", ex);
			}
		}
	}

	/**
	 * Receives either an IOException, including a rejection by the deserialization filter, or a
	 * ClassNotFoundException; no reply is sent after it.
	 */
	public void fireIncomingConnectionFailedToRead(Socket socket, Exception exception) {
		for (MultiProcessCommunicatorTrafficListener m : listeners) {
			try {
				m.incomingConnectionFailedToRead(socket, exception);
			} catch (Exception ex) {
				Logger.getLogger(MultiProcessCommunicatorTrafficListenerHandler.class.getName()).log(Level.WARNING,
						"MultiProcessCommunicatorTrafficListener: " + m.getClass().getName() + " threw exception on event delegation", ex);
			}
		}
	}

	/**
	 * Fired after the reply has been written and flushed, before the socket is closed.
	 */
	public void fireIncomingConnectionSentReply(Socket socket, Object request, Object reply) {
		for (MultiProcessCommunicatorTrafficListener m : listeners) {
			try {
				m.incomingConnectionSentReply(socket, request, reply);
			} catch (Exception ex) {
				Logger.getLogger(MultiProcessCommunicatorTrafficListenerHandler.class.getName()).log(Level.WARNING,
						"MultiProcessCommunicatorTrafficListener: " + m.getClass().getName() + " threw exception on event delegation", ex);
			}
		}
	}

	/**
	 * The reply has already been produced by the MessageHandler; a reply that is not serializable
	 * also lands here, since writeObject then throws NotSerializableException.
	 */
	public void fireIncomingConnectionFailedToSendReply(Socket socket, Object request, Object reply, Exception exception) {
		for (MultiProcessCommunicatorTrafficListener m : listeners) {
			try {
				m.incomingConnectionFailedToSendReply(socket, request, reply, exception);
			} catch (Exception ex) {
				Logger.getLogger(MultiProcessCommunicatorTrafficListenerHandler.class.getName()).log(Level.WARNING,
						"MultiProcessCommunicatorTrafficListener: " + m.getClass().getName() + " threw exception on event delegation", ex);
			}
		}
	}

	/**
	 * Fired after the socket has been closed, so listeners receive a closed socket.
	 */
	public void fireIncomingConnectionClosed(Socket socket) {
		for (MultiProcessCommunicatorTrafficListener m : listeners) {
			try {
				m.incomingConnectionClosed(socket);
			} catch (Exception ex) {
				Logger.getLogger(MultiProcessCommunicatorTrafficListenerHandler.class.getName()).log(Level.WARNING,
						"MultiProcessCommunicatorTrafficListener: " + m.getClass().getName() + " threw exception on event delegation", ex);
			}
		}
	}

	/**
	 * The socket already has its read timeout set but is not yet connected.
	 */
	public void fireEstablishingOutboundConnection(Socket socket) {
		for (MultiProcessCommunicatorTrafficListener m : listeners) {
			try {
				m.establishingOutboundConnection(socket);
			} catch (Exception ex) {
				Logger.getLogger(MultiProcessCommunicatorTrafficListenerHandler.class.getName()).log(Level.WARNING,
						"MultiProcessCommunicatorTrafficListener: " + m.getClass().getName() + " threw exception on event delegation", ex);
			}
		}
	}

	public void fireOutboundConnectionEstablished(Socket socket) {
		for (MultiProcessCommunicatorTrafficListener m : listeners) {
			try {
				m.outboundConnectionEstablished(socket);
			} catch (Exception ex) {
				Logger.getLogger(MultiProcessCommunicatorTrafficListenerHandler.class.getName()).log(Level.WARNING,
						"MultiProcessCommunicatorTrafficListener: " + m.getClass().getName() + " threw exception on event delegation", ex);
			}
		}
	}

	/**
	 * The sender rethrows the exception right after this, and the socket passed here failed to
	 * connect.
	 */
	public void fireOutboundConnectionRejected(Socket socket, IOException exception) {
		for (MultiProcessCommunicatorTrafficListener m : listeners) {
			try {
				m.outboundConnectionRejected(socket, exception);
			} catch (Exception ex) {
				Logger.getLogger(MultiProcessCommunicatorTrafficListenerHandler.class.getName()).log(Level.WARNING,
						"MultiProcessCommunicatorTrafficListener: " + m.getClass().getName() + " threw exception on event delegation", ex);
			}
		}
	}

	public void fireOutboundRequestSent(Socket socket, Object request) {
		for (MultiProcessCommunicatorTrafficListener m : listeners) {
			try {
				m.outboundRequestSent(socket, request);
			} catch (Exception ex) {
				Logger.getLogger(MultiProcessCommunicatorTrafficListenerHandler.class.getName()).log(Level.WARNING,
						"MultiProcessCommunicatorTrafficListener: " + m.getClass().getName() + " threw exception on event delegation", ex);
			}
		}
	}

	public void fireOutboundRequestSendFailed(Socket socket, Object request, IOException exception) {
		for (MultiProcessCommunicatorTrafficListener m : listeners) {
			try {
				m.outboundRequestSendFailed(socket, request, exception);
			} catch (Exception ex) {
				Logger.getLogger(MultiProcessCommunicatorTrafficListenerHandler.class.getName()).log(Level.WARNING,
						"MultiProcessCommunicatorTrafficListener: " + m.getClass().getName() + " threw exception on event delegation", ex);
			}
		}
	}

	/**
	 * The reply may be null if the peer wrote null.
	 */
	public void fireOutboundRequestReplyReceived(Socket socket, Object request, Object reply) {
		for (MultiProcessCommunicatorTrafficListener m : listeners) {
			try {
				m.outboundRequestReplyReceived(socket, request, reply);
			} catch (Exception ex) {
				Logger.getLogger(MultiProcessCommunicatorTrafficListenerHandler.class.getName()).log(Level.WARNING,
						"MultiProcessCommunicatorTrafficListener: " + m.getClass().getName() + " threw exception on event delegation", ex);
			}
		}
	}

	/**
	 * Also fired when no reply arrives within the sender's read timeout, since that surfaces as a
	 * SocketTimeoutException.
	 */
	public void fireOutboundRequestReplyReadFailed(Socket socket, Object request, Exception exception) {
		for (MultiProcessCommunicatorTrafficListener m : listeners) {
			try {
				m.outboundRequestReplyReadFailed(socket, request, exception);
			} catch (Exception ex) {
				Logger.getLogger(MultiProcessCommunicatorTrafficListenerHandler.class.getName()).log(Level.WARNING,
						"MultiProcessCommunicatorTrafficListener: " + m.getClass().getName() + " threw exception on event delegation", ex);
			}
		}
	}
}
