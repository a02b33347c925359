// Starts a server whose one procedure squares an XDRint, with the built-in portmapper,
// and calls it over TCP and over UDP at the ports that the portmapper gives.
// Run after the build: java -cp target/classes examples/Square.java 7
import JRPC.*;
import java.net.InetAddress;

public class Square extends JRPCServer {
    static final int	PROG = 0x20000001, VERS = 1, SQUARE = 1;

    Square() {
	super(PROG, VERS, true);
    }

    public boolean DoCall(int proc, XDRStream xdrin, XDRStream xdrout) {
	XDRint arg = new XDRint();

	if (proc != SQUARE)
	    return false;
	try {
	    arg.xdr_decode(xdrin);
	} catch (RPCError e) {
	    return false;
	}
	xdrout.xdr_encode_int(arg.value * arg.value);
	return true;
    }

    public static void main(String[] args) throws Exception {
	Square server = new Square();
	XDRint arg = new XDRint(), result = new XDRint();

	server.RegisterServer(server.StartTCP(0), true);
	server.RegisterServer(server.StartUDP(0), false);
	arg.value = Integer.parseInt(args[0]);
	for (boolean tcp : new boolean[] {true, false}) {
	    JRPCClient client = new JRPCClient(InetAddress.getLocalHost(), PROG, VERS, tcp);
	    client.Call(SQUARE, arg, result);
	    client.CloseClient();
	    System.out.println((tcp ? "TCP" : "UDP") + ": " + arg.value + " squared is " + result.value);
	}
	server.UnregisterServer();
	System.exit(0);
    }
};
