package JRPC;

import java.io.IOException;
import java.net.InetAddress;

public class Pmap implements XDRType {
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

    public Pmap(int p1, int v1, int pt, int port1) {
	prog = p1;
	vers = v1;
	prot = pt;
	port = port1;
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
        ClientUDP cl1 = null;
	XDRboolean r1 = new XDRboolean();

	try {
            cl1 = new ClientUDP(host, PMAPPROG, PMAPVERS, PMAPPORT);
	    cl1.Call(PMAPPROG, PMAPVERS, PMAPPROC_SET, this, r1);
	} catch (IOException e) {
  	    r1.value = false;
	} catch (RPCError r) {
  	    r1.value = false;
        } finally {
	    if (cl1 != null) 
		cl1.close();
        };

	return r1.value;
    };

    public boolean unset(InetAddress host) {
        ClientUDP cl1 = null;
	XDRboolean r1 = new XDRboolean();

	try {
	    cl1 = new ClientUDP(host, PMAPPROG, PMAPVERS, PMAPPORT);
	    cl1.Call(PMAPPROG, PMAPVERS, PMAPPROC_UNSET, this, r1);
	} catch (IOException e) {
  	    r1.value = false;
	} catch (RPCError r) {
  	    r1.value = false;
        } finally {
	    if (cl1 != null) 
		cl1.close();
        };

	return r1.value;
    };

    public int getPort(InetAddress host) {
        ClientUDP cl1 = null;
	XDRint r1 = new XDRint();

	try {
	    cl1 = new ClientUDP(host, PMAPPROG, PMAPVERS, PMAPPORT);
	    cl1.Call(PMAPPROG, PMAPVERS, PMAPPROC_GETPORT, this, r1);
	} catch (IOException e) {
  	    r1.value = 0;
	} catch (RPCError r) {
  	    r1.value = 0;
        } finally {
	    if (cl1 != null) 
		cl1.close();
        };

	return r1.value;
    };
};
