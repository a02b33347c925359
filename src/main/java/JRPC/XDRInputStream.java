/*
 * Decodes XDR items straight from an InputStream by overriding get_bytes, which blocks until all n
 * bytes arrive. With a positive Timeout it polls available() instead, and throws RPCTimeoutError
 * once the wait passes the limit.
 */
package JRPC;

import java.io.IOException;
import java.io.InputStream;

// Decodes straight from an input stream, such as a socket's
public class XDRInputStream extends XDRStream {
    InputStream	inp;
    int		Timeout;	// ms for each wait, 0: wait for ever

    public XDRInputStream(InputStream in) {
	inp = in;
    }

    public void setTimeout(int msec) {
	Timeout = msec;
    }

    // Drops the input already waiting
    public void reset() {
	try {
	    while (inp.available() > 0)
		inp.skip(inp.available());
	} catch (IOException e) {
	}
    }

    public byte[] get_bytes(int n) throws RPCError {
	byte[] b = new byte[n];
	// The limit runs from the start of this call, not from the last byte received.
	long start_time = System.currentTimeMillis();

	try {
	    for (int got = 0; got < n; ) {
		if ((Timeout > 0) && (inp.available() == 0)) {
		    if (System.currentTimeMillis() - start_time > Timeout)
			throw new RPCTimeoutError("RPC Timeout.");
		    Thread.sleep(ClientUDP.POLLINGFREQ);
		    continue;
		}
		int r = inp.read(b, got, n - got);
		// A negative count means the stream has ended.
		if (r < 0)
		    throw new RPCError("Connection closed.");
		got += r;
	    }
	} catch (IOException e) {
	    throw new RPCError("I/O Error.");
	} catch (InterruptedException e) {
	    Thread.currentThread().interrupt();
	    throw new RPCError("Interrupted.");
	}
	return b;
    }
};
