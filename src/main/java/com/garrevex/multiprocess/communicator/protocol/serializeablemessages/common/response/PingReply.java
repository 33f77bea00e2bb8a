/*
 * An empty Serializable class whose type alone signals an answered ping.
 */
package com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common.response;

import java.io.Serializable;

public class PingReply implements Serializable {
}
