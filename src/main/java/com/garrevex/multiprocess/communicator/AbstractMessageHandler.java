package com.garrevex.multiprocess.communicator;

import com.garrevex.multiprocess.communicator.protocol.serializeablemessages.common.response.UnsupportedOperationReply;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * 
 * When <code>MessageHandler.handleRequest(Object requestObject)</code> is
 * invoked the methods declared by the runtime class are searched for other
 * methods with the following definition:
 * <code>public ???? handleRequest(???? requestObject)</code>
 * where the parameter type is exactly the class of the request object.
 * <p>
 * 
 * If there is no method with the above definition found, or an exception is
 * thrown in the search or while invoking, then an
 * <code>UnsupportedOperationReply</code> object will be returned.
 * <p>
 * 
 */
public abstract class AbstractMessageHandler implements MessageHandler {

	/**
	 * Dispatch uses only methods declared on the runtime class itself (getDeclaredMethods), so
	 * overloads declared in a superclass are never found. The parameter type must equal the
	 * request's exact class: a parameter typed as a supertype or interface never matches. A null
	 * request makes getClass() throw inside the loop, which the outer catch logs before the
	 * fallback reply.
	 */
	public Object handleRequest(Object requestObject) {
		try {
			for (Method method : this.getClass().getDeclaredMethods()) {
				if (!method.getName().equals("handleRequest")) {
					continue;
				}
				Class<?>[] parameterTypes = method.getParameterTypes();
				if (parameterTypes.length != 1) {
					continue;
				}
				if (!parameterTypes[0].equals(requestObject.getClass())) {
					continue;
				}

				// A non-public overload fails here with IllegalAccessException. Any failure,
				// including an exception thrown by the handler itself, is only logged, and the
				// request then gets the unsupported reply.
				try {
					return method.invoke(this, requestObject);
				} catch (IllegalAccessException ex) {
					Logger.getLogger(getClass().getName()).log(Level.INFO, null, ex);
				} catch (IllegalArgumentException ex) {
					Logger.getLogger(getClass().getName()).log(Level.INFO, null, ex);
				} catch (InvocationTargetException ex) {
					Logger.getLogger(getClass().getName()).log(Level.INFO, null, ex);
				}
			}
		} catch (Exception e) {
			Logger.getLogger(AbstractMessageHandler.class.getName()).log(Level.INFO, null, e);
		}
		System.out.println("asdf");
		// The reply names the request's simple class name, or "null" for a null request.
		return new UnsupportedOperationReply(requestObject != null ? requestObject.getClass().getSimpleName() : "null");
	}
}
