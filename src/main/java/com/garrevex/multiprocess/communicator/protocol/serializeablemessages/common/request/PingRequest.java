/*
 * An empty Serializable class whose type alone marks a ping.
 */
package com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common.request;

import java.io.Serializable;

public class PingRequest implements Serializable {
}
