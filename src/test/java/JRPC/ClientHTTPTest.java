package JRPC;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.net.Socket;
import org.junit.jupiter.api.Test;

class ClientHTTPTest {
    static final int	PROG = ClientServerTest.PROG + 2;

    @Test
    void callsThroughTheGatewayStandIn() throws Exception {
	int port;
	try (ServerSocket free = new ServerSocket(0)) {
	    port = free.getLocalPort();
	}
	Process gateway = new ProcessBuilder("python3", "stubs/rpcgw.py", "" + port).inheritIO().start();
	try {
	    ClientServerTest.Square server = new ClientServerTest.Square(PROG, true);
	    String url = "http://localhost:" + port + "/cgi-bin/rpcgw";

	    assertTrue(server.RegisterServer(server.StartTCP(0), true));
	    assertTrue(server.RegisterServer(server.StartUDP(0), false));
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
};
