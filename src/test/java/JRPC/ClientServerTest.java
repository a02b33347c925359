/*
 * Runs the JRPC client and server against each other on this host, over TCP and UDP. Ports are
 * either given directly or found through the portmapper. The tests check error messages, timeouts,
 * the joining of fragments, the sender address and xid matching. Square serves the calls, and
 * square and failure wrap a call and its expected outcome.
 */
package JRPC;

import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class ClientServerTest {
    static final int	PROG = 0x20000100;

    // Procedure 1 answers the square of its argument, 3 the caller's address
    static class Square extends JRPCServer {
	Square(int prog, boolean usePortMapper) {
	    super(prog, 1, usePortMapper);
	}

	public boolean DoCall(int proc, XDRStream xdrin, XDRStream xdrout) {
	    XDRint arg = new XDRint();

	    if (proc == 3) {
		// Writes the four bytes of the sender's IPv4 address raw, and the client then decodes them
		// as one big-endian int.
		xdrout.put_bytes(getSenderAddress().getAddress(), 4);
		return true;
	    }
	    if (proc != 1)
		return false;
	    try {
		arg.xdr_decode(xdrin);
	    } catch (RPCError e) {
		return false;
	    }
	    xdrout.xdr_encode_int(arg.value * arg.value);
	    return true;
	}
    };

    /**
     * Calls procedure 1 and returns its result; RPC errors propagate to the test.
     */
    static int square(JRPCClient client, int n) throws Exception {
	XDRint arg = new XDRint(), result = new XDRint();

	arg.value = n;
	client.Call(1, arg, result);
	return result.value;
    }

    static String failure(JRPCClient client, int proc) {
	return assertThrows(RPCError.class,
			    () -> client.Call(proc, new XDRint(), new XDRint())).getMessage();
    }

    InetAddress host() throws Exception {
	return InetAddress.getLocalHost();
    }

    @Test
    void callsOverTCPOnAKnownPort() throws Exception {
	// Port 0 lets the system pick the port, which StartTCP returns. Without the portmapper, the
	// client must be given that port.
	int port = new Square(PROG, false).StartTCP(0);
	JRPCClient client = new JRPCClient(host(), PROG, 1, port, true);

	assertEquals(9, square(client, 3));
	assertEquals(16, square(client, 4));
	client.CloseClient();
	// After CloseClient the client rejects calls as uninitialized.
	assertEquals("Uninitialized Client", failure(client, 1));
	// Procedure 2 makes DoCall return false, giving PROC_UNAVAIL; version 2 of a version-1 server
	// gives PROG_MISMATCH.
	assertEquals("Request unsuccessful (Procedure unavailable).",
		     failure(new JRPCClient(host(), PROG, 1, port, true), 2));
	assertEquals("Request unsuccessful (Program mismatch).",
		     failure(new JRPCClient(host(), PROG, 2, port, true), 1));

	// A listening socket that never answers lets the 300 ms timeout fire.
	try (ServerSocket silent = new ServerSocket(0)) {
	    JRPCClient waiting = new JRPCClient(host(), PROG, 1, silent.getLocalPort(), true);
	    waiting.SetTimeout(300);
	    assertThrows(RPCTimeoutError.class, () -> square(waiting, 3));
	}
    }

    @Test
    void senderAddressNamesTheCallerOfEachConnection() throws Exception {
	InetAddress loopback = InetAddress.getByName("127.0.0.1");
	int port = new Square(PROG, false).StartTCP(0);
	JRPCClient client = new JRPCClient(loopback, PROG, 1, port, true);
	XDRint result = new XDRint();

	assertEquals(9, square(client, 3));
	try (Socket other = new Socket(loopback, port, InetAddress.getByName("127.0.0.2"), 0)) {
	    Thread.sleep(200); // the server accepts the other connection
	    client.Call(3, new XDRint(), result);
	    assertEquals(0x7f000001, result.value);
	}
    }

    @Test
    void serverJoinsTheFragmentsOfACall() throws Exception {
	int port = new Square(PROG, false).StartTCP(0);
	XDRStream call = new XDRStream(), record = new XDRStream();

	// Cuts the encoded call into two fragments: eight bytes without the last-fragment bit, then
	// the rest with it. The server must join them before decoding.
	new CallHeader(7, PROG, 1, 1).xdr_encode(call);
	call.xdr_encode_int(5);
	byte[] data = call.get_data();
	record.xdr_encode_int(8);
	record.put_bytes(data, 8);
	record.xdr_encode_int((data.length - 8) | ClientTCP.kLAST_FRAGMENT);
	record.put_bytes(Arrays.copyOfRange(data, 8, data.length), data.length - 8);

	try (Socket sock = new Socket(host(), port)) {
	    XDRInputStream in = new XDRInputStream(sock.getInputStream());
	    ReplyHeader rh = new ReplyHeader();

	    sock.setSoTimeout(5000);
	    sock.getOutputStream().write(record.get_data());
	    // The 28 bytes are five ints (xid, REPLY, MSG_ACCEPTED, SUCCESS and the result) plus an
	    // 8-byte verifier; the result is 5 * 5 = 25.
	    assertEquals(28 | ClientTCP.kLAST_FRAGMENT, in.xdr_decode_int());
	    rh.xdr_decode(in);
	    assertEquals(7, rh.xid);
	    assertEquals(JRPC_2.kSUCCESS, rh.ar_stat);
	    assertEquals(25, in.xdr_decode_int());
	}
    }

    @Test
    void callsOverUDPOnAKnownPort() throws Exception {
	int port = new Square(PROG, false).StartUDP(0);
	JRPCClient client = new JRPCClient(host(), PROG, 1, port, false);

	assertEquals(9, square(client, 3));
	assertEquals(16, square(client, 4));
	assertEquals("Request unsuccessful.", failure(client, 2));

	// A bound datagram socket that never reads or answers makes the client time out.
	try (DatagramSocket silent = new DatagramSocket()) {
	    JRPCClient waiting = new JRPCClient(host(), PROG, 1, silent.getLocalPort(), false);
	    waiting.SetTimeout(300);
	    assertThrows(RPCTimeoutError.class, () -> square(waiting, 3));
	}
    }

    @Test
    void udpClientSkipsRepliesToAnotherCall() throws Exception {
	try (DatagramSocket peer = new DatagramSocket()) {
	    JRPCClient client = new JRPCClient(host(), PROG, 1, peer.getLocalPort(), false);

	    // Answers each call first with another xid and a longer body, then with its own
	    new Thread(() -> {
		try {
		    while (true) {
			DatagramPacket dp = new DatagramPacket(new byte[1024], 1024);
			CallHeader ch = new CallHeader();
			peer.receive(dp);
			ch.xdr_decode(new XDRStream(dp.getData(), dp.getLength()));
			// The stray reply has xid+1 and one word more. The client must drop it and return 42
			// from the matching reply, not 13, and not the true square 9.
			for (int xid : new int[] {ch.xid + 1, ch.xid}) {
			    XDRStream reply = new XDRStream();
			    ReplyHeader rh = new ReplyHeader();
			    rh.xid = xid;
			    rh.xdr_encode(reply);
			    reply.xdr_encode_int(xid == ch.xid ? 42 : 13);
			    reply.xdr_encode_int(xid == ch.xid ? 0 : 13);
			    peer.send(new DatagramPacket(reply.get_data(), reply.get_length(),
							 dp.getSocketAddress()));
			    Thread.sleep(300);
			}
		    }
		} catch (Exception e) {
		}
	    }).start();
	    assertEquals(42, square(client, 3));
	}
    }

    @Test
    void findsServersThroughThePortmapper() throws Exception {
	Square server = new Square(PROG + 1, true);
	int tcp = server.StartTCP(0), udp = server.StartUDP(0);
	Pmap tcpmap = new Pmap(PROG + 1, 1, JRPC_2.kIPPROTO_TCP, 0);
	Pmap udpmap = new Pmap(PROG + 1, 1, JRPC_2.kIPPROTO_UDP, 0);

	assertTrue(server.RegisterServer(tcp, true));
	assertTrue(server.RegisterServer(udp, false));
	// A second TCP registration for the same program and version is refused; the portmapper's SET
	// keeps the first port.
	assertFalse(server.RegisterServer(tcp + 1, true));
	assertEquals(tcp, tcpmap.getPort(host()));
	assertEquals(udp, udpmap.getPort(host()));
	assertEquals(9, square(new JRPCClient(host(), PROG + 1, 1, true), 3));
	assertEquals(16, square(new JRPCClient(host(), PROG + 1, 1, false), 4));

	// UnregisterServer removes both the TCP and the UDP entry. GETPORT then answers 0 for each,
	// and finding the server fails with Server not available.
	assertTrue(server.UnregisterServer());
	assertEquals(0, tcpmap.getPort(host()));
	assertEquals(0, udpmap.getPort(host()));
	assertEquals("Server not available.",
		     assertThrows(RPCError.class,
				  () -> new JRPCClient(host(), PROG + 1, 1, true)).getMessage());
    }
};
