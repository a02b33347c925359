/*
 * An RPCError subtype that adds nothing beyond its message.
 */
package JRPC;

public class RPCServerError extends RPCError {
    public RPCServerError(String msg) {
	super(msg);
    }
};
