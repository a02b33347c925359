/*
 * Sends RPC calls through an HTTP gateway instead of talking to the RPC server directly. Each Call
 * builds a request of xid, target RPC host name, program, version, procedure, TCP flag and
 * timeout, followed by the arguments. It URL-encodes those bytes into the POST body and reads the
 * whole response. A reply is accepted only with Content-Type application/octet-stream and a
 * leading xid that matches the request; a text reply becomes an RPCError carrying its body. The
 * client counts as connected from construction on, and close only clears that flag.
 */
package JRPC;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.BitSet;

public class ClientHTTP extends ClientGeneric {
    URL		url;
    String      RPCHost;
    XDRStream	xdrsout;
    boolean	useTCP;

    /**
     * Byte values written as they are: ASCII letters, digits, underscore and space. Every other
     * value from 0 to 255 is sent as %XX.
     */
    static BitSet dontNeedEncoding;
    static {
        dontNeedEncoding = new BitSet(256);
        for (int i = 'a'; i <= 'z'; i++) {
            dontNeedEncoding.set(i);
        }
        for (int i = 'A'; i <= 'Z'; i++) {
            dontNeedEncoding.set(i);
        }
        for (int i = '0'; i <= '9'; i++) {
            dontNeedEncoding.set(i);
        }
        // encoding a space to a + is done
        // in the Call method
        dontNeedEncoding.set('_');
        dontNeedEncoding.set(' ');
    }
    
    public ClientHTTP(String gatewayhost, String gatewaypath,
		      String rpchost, int prog, int vers, boolean tcp)
	throws RPCError, IOException  {
	// No InetAddress is kept; the gateway URL takes the place of a server host.
	super(null, prog, vers);

        RPCHost = rpchost;
	try {
	    URL baseURL = new URL("http", gatewayhost, "/cgi-bin/rpcgw");
	    url = new URL(baseURL, gatewaypath);
	} catch (MalformedURLException e) {
	    throw new RPCError("Invalid Gateway-URL");
	}
        
	xdrsout = new XDRStream();
	useTCP  = tcp;

        connected = true;
    }

    public void Call(int prog, int vers, int proc,
		     XDRType xdrin, XDRType xdrout)
	throws RPCError, IOException {

	int xid = rand.nextInt();  // Get firm hold on a pseudo-random number

        xdrsout.reset();

	xdrsout.xdr_encode_int(xid);
        xdrsout.xdr_encode_string(RPCHost);
	xdrsout.xdr_encode_int(prog);
	xdrsout.xdr_encode_int(vers);
	xdrsout.xdr_encode_int(proc);
	xdrsout.xdr_encode_boolean(useTCP);
	// The timeout only travels to the gateway inside the request; the URLConnection itself gets no
	// timeout.
	xdrsout.xdr_encode_int(Timeout);

	xdrin.xdr_encode(xdrsout);
        
        // Create connection
        URLConnection connection = url.openConnection();
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setAllowUserInteraction(false);
        connection.setUseCaches(false);
        
        // Send the request URL-encoded
        OutputStream out = connection.getOutputStream();
        byte[] request = xdrsout.get_data();
        
        for (int i = 0; i < request.length; i++) {
            // Masking turns negative bytes into 0-255, so -1 becomes 255 and is sent as %ff.
            // Example: 0x2F gives b=47, which is not in the set, so it is written as %2f (forDigit
            // yields lowercase); 0x20 is written as +.
            int b = request[i]&0xff; // make it unsigned
            if (dontNeedEncoding.get(b)) {
                if (b == ' ') {
                    b = '+';
                }
                out.write(b);
            } else {
                out.write('%');
                char ch = Character.forDigit((b >> 4) & 0xF, 16);
                out.write(ch);
                ch = Character.forDigit(b & 0xF, 16);
                out.write(ch);
            }
        }
        out.close();
        
        // Wait for the whole reply
        InputStream in = connection.getInputStream();
        
        // The body is read in full before the headers are checked, so a text error reply can be
        // quoted in the exception.
        byte[] reply = in.readAllBytes();
        in.close();
        
        XDRStream xdrsin = new XDRStream(reply, reply.length);
        
        String content = connection.getHeaderField("Content-Type");
        
        if (content == null) {
            throw new RPCDecodeError("Call failed.");
        }
        else if (content.startsWith("text/")){
            throw new RPCError("Call failed: " + new String(reply));
        }
        else if (!content.equals("application/octet-stream")) {
            throw new RPCDecodeError("Call failed.");
        }
        
	// The reply's first word must echo the xid drawn above; only then are the results decoded into
	// xdrout.
	int reply_xid = xdrsin.xdr_decode_int();
	if (reply_xid != xid)
	    throw new RPCDecodeError("Invalid reply message.");

	xdrout.xdr_decode(xdrsin);
    };

    public void close() {
        connected = false;
    }

    public void setTimeout(int msec) {
	Timeout = msec;
    }

};
