/*
 * Tests calls made with ClientHTTP, which sends each call to an HTTP URL and reads the reply from
 * the response. One test runs an external python3 gateway script on a free port, in front of a
 * Square server registered with the portmapper. The other runs an in-process HttpServer that
 * either splits its reply or sends no body.
 */
package JRPC;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.time.Duration;
import org.junit.jupiter.api.Test;

class ClientHTTPTest {
    static final int	PROG = ClientServerTest.PROG + 2;

    @Test
    void callsThroughTheGatewayStandIn() throws Exception {
	int port;
	// Binding port 0 finds a free port, which is closed again before the script is given it.
	try (ServerSocket free = new ServerSocket(0)) {
	    port = free.getLocalPort();
	}
	Process gateway = new ProcessBuilder("python3", "stubs/rpcgw.py", "" + port).inheritIO().start();
	try {
	    ClientServerTest.Square server = new ClientServerTest.Square(PROG, true);
	    String url = "http://localhost:" + port + "/cgi-bin/rpcgw";

	    assertTrue(server.RegisterServer(server.StartTCP(0), true));
	    assertTrue(server.RegisterServer(server.StartUDP(0), false));
	    // Waits for the script to listen, trying 101 times 100 ms apart, about ten seconds in all.
	    for (int tries = 0; ; tries++) {
		try (Socket s = new Socket("localhost", port)) {
		    break;
		} catch (java.io.IOException e) {
		    if (tries == 100)
			throw e;
		    Thread.sleep(100);
		}
	    }

	    assertEquals(9, ClientServerTest.square(
		new JRPCClient(new ClientHTTP("localhost", url, "localhost", PROG, 1, true)), 3));
	    assertEquals(16, ClientServerTest.square(
		new JRPCClient(new ClientHTTP("localhost", url, "localhost", PROG, 1, false)), 4));
	    assertTrue(ClientServerTest.failure(
		new JRPCClient(new ClientHTTP("localhost", url, "localhost", PROG + 1, 1, true)), 1)
		       .startsWith("Call failed"));
	    server.UnregisterServer();
	} finally {
	    gateway.destroy();
	}
    }

    // A gateway that sends the xid and the result apart, or an empty body
    @Test
    void readsTheWholeReplyOfTheGateway() throws Exception {
	HttpServer gateway = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
	gateway.createContext("/cgi-bin/rpcgw", exchange -> {
	    String call = new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1");
	    // In ISO-8859-1 each byte is one char, so the first four chars of the decoded form body
	    // are the call's first four bytes, its xid.
	    byte[] xid = URLDecoder.decode(call, "ISO-8859-1").substring(0, 4).getBytes("ISO-8859-1");
	    // A query string, as in ?empty, selects a reply without a body, signalled by length -1.
	    boolean empty = exchange.getRequestURI().getQuery() != null;
	    OutputStream out = exchange.getResponseBody();

	    exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
	    exchange.sendResponseHeaders(200, empty ? -1 : 8);
	    if (!empty) {
		out.write(xid);
		out.flush();
		try {
		    // The pause splits the eight-byte reply, so the client must keep reading until all of
		    // it arrives.
		    Thread.sleep(300);
		} catch (InterruptedException e) {
		}
		out.write(new byte[] {0, 0, 0, 42});
	    }
	    exchange.close();
	});
	gateway.start();
	try {
	    String url = "http://localhost:" + gateway.getAddress().getPort() + "/cgi-bin/rpcgw";

	    // The handler answers 42 rather than 36, so the result can only come from these bytes.
	    assertEquals(42, ClientServerTest.square(
		new JRPCClient(new ClientHTTP("localhost", url, "localhost", PROG, 1, true)), 6));
	    assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertThrows(RPCDecodeError.class,
		() -> ClientServerTest.square(
		    new JRPCClient(new ClientHTTP("localhost", url + "?empty", "localhost", PROG, 1, true)), 6)));
	} finally {
	    gateway.stop(0);
	}
    }
};
