/*
 * Answers calls on one datagram socket in a loop, and holds dispatch, which both transports use to
 * turn a call into a reply.
 */
package JRPC;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

class ServerUDP implements Runnable {
    JRPCServer		server;
    DatagramSocket	dsock;

    public ServerUDP(JRPCServer srv, DatagramSocket ds) {
	server = srv;
	dsock = ds;
    }

    // Answers the call in xdrin into xdrout; the transports both use it
    static void dispatch(JRPCServer server, XDRStream xdrin, XDRStream xdrout)
	throws RPCError {
	CallHeader ch = new CallHeader();
	ReplyHeader rh = new ReplyHeader();

	ch.xdr_decode(xdrin);
	rh.xid = ch.xid;
	// A wrong program gives PROG_UNAVAIL. A wrong version gives PROG_MISMATCH with the served
	// version as both low and high, e.g. low=high=1 for a version-1 server.
	if (ch.prog != server.ServerProg)
	    rh.ar_stat = JRPC_2.kPROG_UNAVAIL;
	else if (ch.vers != server.ServerVers) {
	    rh.ar_stat = JRPC_2.kPROG_MISMATCH;
	    rh.low = rh.high = server.ServerVers;
	}
	xdrout.reset();
	rh.xdr_encode(xdrout);
	if ((rh.ar_stat == JRPC_2.kSUCCESS)
	    && !server.DoCall(ch.proc, xdrin, xdrout)) {
	    // When DoCall refuses the procedure, anything it wrote is discarded and the header is
	    // rewritten with PROC_UNAVAIL.
	    xdrout.reset();
	    rh.ar_stat = JRPC_2.kPROC_UNAVAIL;
	    rh.xdr_encode(xdrout);
	}
    }

    public void run() {
	// One buffer serves every datagram; receive cuts off any bytes beyond its size.
	byte[] buf = new byte[ClientUDP.kUDPMSGSIZE];
	XDRStream xdrsout = new XDRStream();

	while (true) {
	    try {
		DatagramPacket dp = new DatagramPacket(buf, buf.length);
		dsock.receive(dp);
		dispatch(server, new XDRStream(buf, dp.getLength()), xdrsout);
		dsock.send(new DatagramPacket(xdrsout.get_data(),
					      xdrsout.get_length(),
					      dp.getSocketAddress()));
	    } catch (RPCError e) {
		// Not a call: no answer
	    } catch (IOException e) {
		return;
	    }
	}
    }
};
