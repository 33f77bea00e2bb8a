import com.garrevex.multiprocess.communicator.MultiProcessCommunicator;
import com.garrevex.multiprocess.communicator.ServerMessageHandler;
import com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common.request.EchoRequest;
import com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common.request.PingRequest;
import com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common.request.TimeRequest;
import com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common.response.EchoReply;
import com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common.response.TimeReply;

/**
 * <p>
 * Usage: java -cp target/classes example/Example.java listenPort peerPort [message ...]
 * <p>
 * Listens on listenPort and serves until stopped; given messages, it sends the
 * peer on peerPort a ping, a time request and an echo of each message, prints
 * the replies and ends.
 * 
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// The peer port (args[1]) comes before the listen port (args[0]); the tests build both
		// sides in this same order.
		MultiProcessCommunicator communicator = new MultiProcessCommunicator(new ServerMessageHandler(), Integer.parseInt(args[1]), Integer.parseInt(args[0]));
		communicator.startAcceptingConnections();
		// With no messages, main returns without stopping the listener, which keeps serving as the
		// usage describes.
		if (args.length == 2) {
			System.out.println("serving on port " + args[0] + " until stopped");
			return;
		}
		System.out.println("ping: " + communicator.sendRequest(new PingRequest()).getClass().getSimpleName());
		// The cast expects a TimeReply; any other reply throws ClassCastException.
		System.out.println("time: " + ((TimeReply) communicator.sendRequest(new TimeRequest())).getTime());
		for (int i = 2; i < args.length; i++) {
			System.out.println("echo: " + ((EchoReply) communicator.sendRequest(new EchoRequest(args[i]))).getMessage());
		}
		communicator.stopAcceptingConnections();
	}
}
