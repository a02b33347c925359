/*
 * Portmapper mapping record of program, version, protocol and port, encoded as four ints in that
 * order, plus helpers that send it to the portmapper on a given host. set, unset and getPort each
 * open a ClientUDP to port 111, make one call with this record as the argument, and close the
 * client in finally. Any I/O or RPC failure becomes false or 0 instead of an exception.
 */
package JRPC;

import java.io.IOException;
import java.net.InetAddress;

public class Pmap implements XDRType {
    /**
     * Standard portmapper port, program number and protocol version used by every helper below.
     */
    public static final int	PMAPPORT = 111;
    public static final int	PMAPPROG = 100000;
    public static final int	PMAPVERS = 2;
    public static final int	PMAPVERS_PROTO = 2;
    public static final int	PMAPVERS_ORIG = 1;
    public static final int	PMAPPROC_NULL = 0;
    public static final int	PMAPPROC_SET = 1;
    public static final int	PMAPPROC_UNSET = 2;
    public static final int	PMAPPROC_GETPORT = 3;
    public static final int	PMAPPROC_DUMP = 4;
    public static final int	PMAPPROC_CALLIT = 5;

    int	prog, vers, prot, port;

    public Pmap() {
    }

    public Pmap(int _prog, int _vers, int _prot, int _port) {
	prog = _prog;
	vers = _vers;
	prot = _prot;
	port = _port;
    };

    public void xdr_encode(XDRStream xdr) {
	xdr.xdr_encode_int(prog);
	xdr.xdr_encode_int(vers);
	xdr.xdr_encode_int(prot);
	xdr.xdr_encode_int(port);
    };

    public void xdr_decode(XDRStream xdr) throws RPCError {
	prog = xdr.xdr_decode_int();
	vers = xdr.xdr_decode_int();
	prot = xdr.xdr_decode_int();
	port = xdr.xdr_decode_int();
    };

    public boolean set(InetAddress host) {
        ClientUDP cl = null;
	XDRboolean result = new XDRboolean();

	try {
            // cl stays null if construction throws, which is why finally checks it before closing.
            cl = new ClientUDP(host, PMAPPROG, PMAPVERS, PMAPPORT);
	    cl.Call(PMAPPROG, PMAPVERS, PMAPPROC_SET, this, result);
	} catch (IOException e) {
  	    result.value = false;
	} catch (RPCError r) {
  	    result.value = false;
        } finally {
	    if (cl != null) 
		cl.close();
        };

	return result.value;
    };

    public boolean unset(InetAddress host) {
        ClientUDP cl = null;
	XDRboolean result = new XDRboolean();

	try {
	    cl = new ClientUDP(host, PMAPPROG, PMAPVERS, PMAPPORT);
	    cl.Call(PMAPPROG, PMAPVERS, PMAPPROC_UNSET, this, result);
	} catch (IOException e) {
  	    result.value = false;
	} catch (RPCError r) {
  	    result.value = false;
        } finally {
	    if (cl != null) 
		cl.close();
        };

	return result.value;
    };

    public int getPort(InetAddress host) {
        ClientUDP cl = null;
	XDRint result = new XDRint();

	try {
	    // A result of 0 means either no registration or a failed call; ClientTCP and ClientUDP
	    // treat it as "Server not available."
	    cl = new ClientUDP(host, PMAPPROG, PMAPVERS, PMAPPORT);
	    cl.Call(PMAPPROG, PMAPVERS, PMAPPROC_GETPORT, this, result);
	} catch (IOException e) {
  	    result.value = 0;
	} catch (RPCError r) {
  	    result.value = 0;
        } finally {
	    if (cl != null) 
		cl.close();
        };

	return result.value;
    };
};
