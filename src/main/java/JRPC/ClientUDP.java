/*
 * Makes RPC calls over a datagram socket. The request is sent once, then the reply stream is
 * polled every 100 ms. The request is resent after each 5000 ms without a reply, and the call
 * fails once the overall Timeout has passed. A reply whose xid does not match is dropped and
 * waiting goes on, which also discards answers to earlier requests. The port is either given
 * directly or looked up through the portmapper.
 */
package JRPC;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class ClientUDP extends ClientGeneric {
    Socket		sock;
    static final int	kUDPMSGSIZE = 8800; // Max. msg size for UDP transport
    static final int	kRETRYTIMEOUT = 5000; // Start retransmission after ...
    int			RetryTimeout = kRETRYTIMEOUT;
    OutputStream	outp;
    XDRStream		xdrsout;
    InputStream		inp;
    XDRInputStream	xdrsin;

    static final int POLLINGFREQ = 100; // Poll every this ms for server reply

    public ClientUDP(InetAddress host, int prog, int vers, int hardcoded_port)
	throws IOException {
	super(host, prog, vers);

        // With false as the third argument, java.net.Socket creates a datagram socket instead of a
        // stream connection.
        sock = new Socket(host, hardcoded_port, false);
        ServerPort = hardcoded_port;
	outp = sock.getOutputStream();
	inp  = new BufferedInputStream(sock.getInputStream(), 9000);
	xdrsin = new XDRInputStream(inp);
	xdrsout = new XDRStream();

        connected = true;
    }

    public ClientUDP(InetAddress host, int prog, int vers)
	throws RPCError, IOException {
	super(host, prog, vers);

	// Contact machine registry
	Pmap pm = new Pmap(prog, vers, JRPC_2.kIPPROTO_UDP, 0);
	ServerPort = pm.getPort(host);
	if (ServerPort == 0)
	    throw new RPCServerError("Server not available.");

        sock = new Socket(host, ServerPort, false);
	outp = sock.getOutputStream();
	inp  = new BufferedInputStream(sock.getInputStream(), 9000);
	xdrsin = new XDRInputStream(inp);
	xdrsout = new XDRStream();

        connected = true;
    }

    public void Call(int prog, int vers, int proc,
		     XDRType xdrin, XDRType xdrout)
	throws RPCError, IOException {
	CallHeader ch = new CallHeader(rand.nextInt(), prog, vers, proc);

	xdrsout.reset();
	ch.xdr_encode(xdrsout);
	xdrin.xdr_encode(xdrsout);

	// This first send sits outside the try below, so a failure here reaches the caller as an
	// IOException.
	outp.write(xdrsout.get_data());

	long start_time = System.currentTimeMillis();
	long send_time  = start_time;

	while (true) {
            try {
                // Waits until at least one 4-byte XDR word can be read.
                while (inp.available() < 4) { 
                    try {
                        Thread.sleep(POLLINGFREQ);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag before turning the interrupt into an
                        // RPCError.
                        Thread.currentThread().interrupt();
                        throw new RPCError("Interrupted.");
                    }
                    long current_time = System.currentTimeMillis();

                    // Overall timeout
                    if ((Timeout > 0) && (current_time-start_time > Timeout)) {
                        throw new RPCTimeoutError("RPC Timeout.");
                    }

                    // Resend request
                    if (current_time - send_time > RetryTimeout) {
                        outp.write(xdrsout.get_data());
                        send_time = current_time;
                    };
                }
            } catch (IOException e) {
                // I/O failures while polling or resending are reported as RPCError.
                throw new RPCError("I/O Error.");
            }
	    ReplyHeader rh = new ReplyHeader();
	    rh.xdr_decode(xdrsin);
	    if (rh.xid != ch.xid) {
		// Drops the stale reply and keeps waiting; start_time is not reset, so the overall
		// deadline still holds.
		xdrsin.reset();
		continue;
	    };

	    switch (rh.rp_stat) {
	    case JRPC_2.kMSG_ACCEPTED:
		// nothing
		break;
	    default:
		// Unlike ClientTCP, failures here leave the socket open and connected still set.
		throw new RPCError("Request rejected.");
	    };

	    if (rh.ar_stat != JRPC_2.kSUCCESS)
		throw new RPCError("Request unsuccessful.");

	    xdrout.xdr_decode(xdrsin);
	    break;
	};
    };

    public void close() {
        try {
            sock.close();
        } catch (IOException e) {
        }
        connected = false;
    }

    public void setTimeout(int msec) {
	Timeout = msec;
    }

};
