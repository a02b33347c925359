/*
 * Thrown when XDRInputStream waits past its Timeout for input.
 */
package JRPC;

public class RPCTimeoutError extends RPCError {
    public RPCTimeoutError(String msg) {
	super(msg);
    }
};
