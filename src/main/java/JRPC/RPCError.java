/*
 * Checked base exception of the RPC errors, carrying only a message.
 */
package JRPC;

public class RPCError extends Exception {
    public RPCError(String msg) {
	super(msg);
    }
};
