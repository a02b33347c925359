/*
 * Thrown when bytes cannot be read as the expected XDR message.
 */
package JRPC;

public class RPCDecodeError extends RPCError {
    public RPCDecodeError(String msg) {
	super(msg);
    }
};
