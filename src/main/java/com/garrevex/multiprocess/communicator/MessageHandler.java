package com.garrevex.multiprocess.communicator;

/**
 * Called on the accept thread, once per connection. The returned object is serialized back to the
 * sender, so it must be serializable or the send fails.
 */
public interface MessageHandler {

	/**
	 * When handleRequest is invoked the request object will be passed to the
	 * handler.
	 * 
	 * @param requestObject
	 *            the incomming request object
	 * @return the reply object
	 */
	public Object handleRequest(Object requestObject);

}
