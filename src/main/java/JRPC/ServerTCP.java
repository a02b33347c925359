/*
 * Serves one accepted TCP connection on its own Runnable, looping until the stream ends. For each
 * call it joins the record-marked fragments into one buffer, lets ServerUDP.dispatch build the
 * reply, and sends the reply back as a single last fragment. The socket is stored in
 * server.theSocket before the first call.
 */
package JRPC;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.Socket;

class ServerTCP implements Runnable {
    JRPCServer	server;
    Socket	sock;

    public ServerTCP(JRPCServer srv, Socket s) {
	server = srv;
	sock = s;
    }

    // Answers each record-marked call with one record, until the caller closes
    public void run() {
	XDRStream xdrcall = new XDRStream();
	XDRStream xdrsout = new XDRStream();

	server.theSocket.set(sock);
	try (Socket s = sock) {
	    XDRInputStream xdrsin =
		new XDRInputStream(new BufferedInputStream(s.getInputStream()));

	    while (true) {
		int frag_len;

		xdrcall.reset();
		do {
		    frag_len = xdrsin.xdr_decode_int();
		    // Masking off kLAST_FRAGMENT leaves the fragment's byte length.
		    int len = frag_len & ~ClientTCP.kLAST_FRAGMENT;
		    xdrcall.put_bytes(xdrsin.get_bytes(len), len);
		} while ((frag_len & ClientTCP.kLAST_FRAGMENT) == 0);

		try {
		    ServerUDP.dispatch(server, xdrcall, xdrsout);
		} catch (RPCError e) {
		    continue; // Not a call: no answer
		}
		// xdrcall is reused for the outgoing record: a length mark with the last-fragment bit,
		// then the reply.
		xdrcall.reset();
		xdrcall.xdr_encode_int(xdrsout.get_length() | ClientTCP.kLAST_FRAGMENT);
		xdrcall.put_bytes(xdrsout.get_data(), xdrsout.get_length());
		s.getOutputStream().write(xdrcall.get_data());
	    }
	} catch (IOException | RPCError e) {
	    // The caller has closed the connection
	}
    }
};
