/*
 * Runs two MultiProcessCommunicator instances in one JVM against each other on local ports. Only
 * the server is ever started, so each test calls startAcceptingConnections before the client's
 * sendRequest. The tests cover the three common requests, requests no handler method takes, an
 * unreadable request class, stopping and restarting, a taken port, and the order of events
 * reported to traffic listeners. stopServer and sendUnanswered hold the waits and expected
 * failures that several tests share, and tearDown stops the server after every test.
 */
package com.garrevex.multiprocess.communicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common.request.EchoRequest;
import com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common.request.PingRequest;
import com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common.request.TimeRequest;
import com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common.response.EchoReply;
import com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common.response.PingReply;
import com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common.response.TimeReply;
import com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common.response.UnsupportedOperationReply;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MultiProcessCommunicatorTest {
	private MultiProcessCommunicator server;
	private MultiProcessCommunicator client;
	private int serverPort;

	@Before
	public void setUp() throws IOException {
		serverPort = freePort();
		int clientPort = freePort();
		// As used here, the second argument is the peer's port and the third the port to listen
		// on, so server and client name each other's ports crosswise.
		server = new MultiProcessCommunicator(new ServerMessageHandler(), clientPort, serverPort);
		// The client is never started; it only sends, so its own listening port stays unused.
		client = new MultiProcessCommunicator(new ServerMessageHandler(), serverPort, clientPort);
	}

	@After
	public void tearDown() {
		// tellsListenersOfTheTraffic has already stopped the server by this point, so in that case
		// this is a second stop.
		server.stopAcceptingConnections();
	}

	@Test
	public void exchangesTheCommonRequests() throws Exception {
		server.startAcceptingConnections();
		assertTrue(client.sendRequest(new PingRequest()) instanceof PingReply);
		long before = System.currentTimeMillis();
		// The reply's time must lie between clock readings taken just before sending and just
		// after the reply; both sides run in this JVM and share one clock.
		long time = ((TimeReply) client.sendRequest(new TimeRequest())).getTime().getTime();
		assertTrue(before <= time && time <= System.currentTimeMillis());
		assertEquals("hello", ((EchoReply) client.sendRequest(new EchoRequest("hello"))).getMessage());
	}

	@Test
	public void repliesUnsupportedToRequestsNoMethodTakes() throws Exception {
		server.startAcceptingConnections();
		// String matches no handleRequest overload, so the reply names its simple class name.
		assertEquals("String", ((UnsupportedOperationReply) client.sendRequest("text")).getRequestClassName());
		// A null request has no class, and the reply gives the text "null" in its place.
		assertEquals("null", ((UnsupportedOperationReply) client.sendRequest(null)).getRequestClassName());
		try {
			// Level is Serializable but lies outside the classes the failure message lists as
			// readable, so the test expects an IOException instead of a reply.
			client.sendRequest(Level.INFO);
			fail("a class outside java.base, the library and the handler's package is not read");
		} catch (IOException expected) {
		}
	}

	@Test
	public void stopsAndStartsAgain() throws Exception {
		server.startAcceptingConnections();
		stopServer();
		assertFalse(server.isAcceptConnections());
		sendUnanswered();
		// The same instance restarts on the same port after a stop.
		server.startAcceptingConnections();
		assertTrue(server.isAcceptConnections());
		assertTrue(client.sendRequest(new PingRequest()) instanceof PingReply);
	}

	@Test
	public void doesNotListenWhenThePortIsTaken() throws Exception {
		server.startAcceptingConnections();
		// The peer port 0 is never used because this instance never sends; it only tries to listen
		// on serverPort, which the running server holds.
		MultiProcessCommunicator second = new MultiProcessCommunicator(new ServerMessageHandler(), 0, serverPort);
		try {
			second.startAcceptingConnections();
			fail("the port is taken");
		} catch (IOException expected) {
		}
		// A start that fails must leave the accepting flag false.
		assertFalse(second.isAcceptConnections());
	}

	@Test
	public void tellsListenersOfTheTraffic() throws Exception {
		List<String> inbound = Collections.synchronizedList(new ArrayList<String>());
		List<String> outbound = Collections.synchronizedList(new ArrayList<String>());
		server.addMultiProcessCommunicatorTrafficListener(listener(inbound, false));
		// The throwing listener is registered before the recording one, so the outbound list shows
		// that a failing listener neither blocks later listeners nor breaks the request.
		client.addMultiProcessCommunicatorTrafficListener(listener(null, true));
		MultiProcessCommunicatorTrafficListener clientListener = listener(outbound, false);
		client.addMultiProcessCommunicatorTrafficListener(clientListener);

		server.startAcceptingConnections();
		client.sendRequest(new PingRequest());
		List<String> expectedInbound = Arrays.asList("listeningForIncomingConnections", "incomingConnectionEstablished",
				"incomingConnectionReceivedRequest", "incomingConnectionSentReply", "incomingConnectionClosed");
		// Server events may arrive after sendRequest returns, hence the synchronized lists and
		// polling for up to 100 × 20 ms = 2 s.
		for (int i = 0; i < 100 && inbound.size() < expectedInbound.size(); i++) {
			Thread.sleep(20);
		}
		assertEquals(expectedInbound, inbound);
		// Client events are checked at once, so all four must be reported before sendRequest
		// returns.
		assertEquals(Arrays.asList("establishingOutboundConnection", "outboundConnectionEstablished", "outboundRequestSent",
				"outboundRequestReplyReceived"), outbound);

		stopServer();
		outbound.clear();
		sendUnanswered();
		assertEquals(Arrays.asList("establishingOutboundConnection", "outboundConnectionRejected"), outbound);

		outbound.clear();
		// Removal returns true for a registered listener; afterwards a failed send records
		// nothing.
		assertTrue(client.removeMultiProcessCommunicatorTrafficListener(clientListener));
		sendUnanswered();
		assertEquals(Collections.emptyList(), outbound);
	}

	private void stopServer() throws InterruptedException {
		server.stopAcceptingConnections();
		// until its blocked accept() returns, the closed server socket may still take one connection
		for (int i = 0; i < 100; i++) {
			try {
				// A connect that succeeds was still taken by the closing socket; waits 20 ms and
				// retries, up to 100 times.
				new Socket(InetAddress.getLocalHost(), serverPort).close();
				Thread.sleep(20);
			} catch (IOException refused) {
				return;
			}
		}
	}

	private void sendUnanswered() throws ClassNotFoundException {
		try {
			client.sendRequest(new PingRequest());
			fail("nobody listens");
		} catch (IOException expected) {
		}
	}

	private static MultiProcessCommunicatorTrafficListener listener(final List<String> events, final boolean throwing) {
		// A dynamic proxy implements the listener interface, so every callback is recorded by its
		// method name without writing each method.
		return (MultiProcessCommunicatorTrafficListener) Proxy.newProxyInstance(MultiProcessCommunicatorTest.class.getClassLoader(),
				new Class<?>[] { MultiProcessCommunicatorTrafficListener.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						// equals compares by identity, so a lookup matches only this very proxy;
						// hashCode is a constant and toString a fixed label.
						if (method.getDeclaringClass() == Object.class) {
							return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "listener";
						}
						if (throwing) {
							throw new IllegalStateException("listener fails");
						}
						// events is null only for a throwing listener, and that listener throws
						// above before reaching this add.
						events.add(method.getName());
						return null;
					}
				});
	}

	private static int freePort() throws IOException {
		// Binding port 0 lets the OS pick a free port; getLocalPort still reports that port after
		// close.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return socket.getLocalPort();
	}
}
