/*
 * Makes RPC calls over one persistent TCP connection using record marking. Each request goes out
 * as a single fragment whose 4-byte length has the high bit set, and reply fragments are gathered
 * until one carries that bit. The server port is either given directly or looked up through the
 * portmapper. Any RPCError raised during a call closes the socket and clears connected, so the
 * client cannot be used for further calls after such a failure.
 */
package JRPC;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class ClientTCP extends ClientGeneric {
    /**
     * High bit of a record-marking length word; it flags the final fragment of a record.
     */
    static final int	kLAST_FRAGMENT = 0x80000000;

    Socket		sock;
    OutputStream	outp;
    XDRStream		xdrsout;
    InputStream 	inp;
    XDRInputStream 	xdrsin;
    /**
     * Collects the bodies of a multi-fragment reply so they can be decoded as one stream.
     */
    XDRStream 		xdrlongin;

    public ClientTCP(InetAddress host, int prog, int vers, int hardcoded_port)
        throws IOException {
	super(host, prog, vers);

        sock = new Socket(host, hardcoded_port);
	outp = sock.getOutputStream();
	inp  = new BufferedInputStream(sock.getInputStream());
	xdrsin = new XDRInputStream(inp);
        xdrlongin = new XDRStream();
	xdrsout = new XDRStream();
        ServerPort = hardcoded_port;

        connected = true;
        
        // Reads on the reply stream use the inherited default of 50000 ms until setTimeout changes
        // it.
        xdrsin.setTimeout(Timeout);
    }

    public ClientTCP(InetAddress host, int prog, int vers)
	throws RPCError, IOException {
	super(host, prog, vers);

	// Contact machine registry
	Pmap pm = new Pmap(prog, vers, JRPC_2.kIPPROTO_TCP, 0);
	ServerPort = pm.getPort(host);
	// getPort reports 0 both when the program is not registered and when the lookup itself fails.
	if (ServerPort == 0)
	    throw new RPCServerError("Server not available.");

        sock = new Socket(host, ServerPort);
	outp = sock.getOutputStream();
	inp  = new BufferedInputStream(sock.getInputStream());
	xdrsin = new XDRInputStream(inp);
        xdrlongin = new XDRStream();
	xdrsout = new XDRStream();

        connected = true;
        
        xdrsin.setTimeout(Timeout);
    }

    public void Call(int prog, int vers, int proc,
		     XDRType xdrin, XDRType xdrout)
	throws RPCError, IOException {

	try {
	    CallHeader ch = new CallHeader(rand.nextInt(), prog, vers, proc);

	    xdrsout.reset();
	    ch.xdr_encode(xdrsout);
            
	    xdrin.xdr_encode(xdrsout);

            int datalen = xdrsout.get_length();
            if (datalen < 0) {
                close();
                throw new RPCError("TCP fragmentation error.");
            }
	    // Example: a 100-byte request gives 0x80000064, written big-endian as the bytes 80 00 00
	    // 64.
	    int realsize = datalen | kLAST_FRAGMENT;
	    byte[] lenbuf = new byte[4];

            lenbuf[0] = (byte) ((realsize>>24)&0xff);
            lenbuf[1] = (byte) ((realsize>>16)&0xff);
            lenbuf[2] = (byte) ((realsize>>8)&0xff);
            lenbuf[3] = (byte) (realsize&0xff);

	    outp.write(lenbuf);
            
	    xdrsin.reset();
	    outp.write(xdrsout.get_data());
	    ReplyHeader rh = new ReplyHeader();

	    int frag_len = xdrsin.xdr_decode_int();
            
	    XDRStream tmp;

	    // Without the high bit the reply spans several fragments, and each one is copied into
	    // xdrlongin. The last length is masked to its byte count before its bytes are copied. A
	    // reply that is a single final fragment is decoded straight from xdrsin.
	    if ((frag_len & kLAST_FRAGMENT) == 0) {
		xdrlongin.reset();
		while ((frag_len & kLAST_FRAGMENT) == 0) {
		    xdrlongin.put_bytes(xdrsin.get_bytes(frag_len),
					frag_len);
		    frag_len = xdrsin.xdr_decode_int();
		}
		frag_len = frag_len & ~kLAST_FRAGMENT;
		xdrlongin.put_bytes(xdrsin.get_bytes(frag_len), frag_len);
		tmp = xdrlongin; 
	    } else {
		tmp = xdrsin;
	    };

	    rh.xdr_decode(tmp);
	    if (rh.xid != ch.xid) {
		tmp.reset();
		close();
		throw new RPCDecodeError("Reply corrupted.");
	    };

	    String err_string = "";

	    switch (rh.rp_stat) {
	    case JRPC_2.kMSG_ACCEPTED:
		// nothing
		break;
	    default:
                close();
		throw new RPCError("Request rejected.");
	    };

	    // An accept status other than kSUCCESS leaves a non-empty suffix; for example, status 4
	    // gives " (** RPC reply = 4).".
	    switch (rh.ar_stat) {
	    case JRPC_2.kSUCCESS:
		break;
	    case JRPC_2.kPROC_UNAVAIL:
		err_string += " (Procedure unavailable).";
		break;
	    case JRPC_2.kPROG_MISMATCH:
		err_string += " (Program mismatch).";
		break;
	    default:
		err_string += " (** RPC reply = " + rh.ar_stat + ").";
	    };
	    if (err_string != "") {
                close();
		throw new RPCError("Request unsuccessful" + err_string);
	    };
        
	    xdrout.xdr_decode(tmp);
	} catch (RPCError rpc) {
            close();
	    throw rpc;
	};
    };

    public void close() {
        try {
            sock.close();
        } catch (IOException e) {
        }
        connected = false;
    }

    /**
     * Also applies the value to reads on the reply stream, unlike ClientUDP and ClientHTTP, which
     * only store it.
     */
    public void setTimeout(int msec) {
	Timeout = msec;
        xdrsin.setTimeout(msec);
    }

};
