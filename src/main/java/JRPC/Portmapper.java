/*
 * Answers portmapper calls over UDP on Pmap.PMAPPORT and keeps the registrations in an in-memory
 * list. SET adds an entry unless one with the same program, version and protocol exists. UNSET
 * drops every entry of a program and version, whatever the protocol. GETPORT returns the matching
 * port, or 0.
 */
package JRPC;

import java.util.ArrayList;

// The portmapper (program 100000 version 2) on UDP port 111, with its mappings in memory
class Portmapper extends JRPCServer {
    ArrayList<Pmap>	maps = new ArrayList<Pmap>();

    public Portmapper() throws RPCError {
	super(Pmap.PMAPPROG, Pmap.PMAPVERS, false);
	StartUDP(Pmap.PMAPPORT);
    }

    Pmap find(Pmap m) {
	for (Pmap p : maps)
	    if ((p.prog == m.prog) && (p.vers == m.vers) && (p.prot == m.prot))
		return p;
	return null;
    }

    public synchronized boolean DoCall(int proc,
				       XDRStream xdrin, XDRStream xdrout) {
	Pmap m = new Pmap();

	try {
	    // NULL has no argument, so nothing is decoded for it.
	    if (proc != Pmap.PMAPPROC_NULL)
		m.xdr_decode(xdrin);
	} catch (RPCError e) {
	    return false;
	}

	switch (proc) {
	case Pmap.PMAPPROC_NULL:
	    return true;
	case Pmap.PMAPPROC_SET:
	    boolean isnew = (find(m) == null);
	    if (isnew)
		maps.add(m);
	    xdrout.xdr_encode_boolean(isnew);
	    return true;
	case Pmap.PMAPPROC_UNSET:
	    xdrout.xdr_encode_boolean(maps.removeIf(p -> (p.prog == m.prog) && (p.vers == m.vers)));
	    return true;
	case Pmap.PMAPPROC_GETPORT:
	    Pmap p = find(m);
	    xdrout.xdr_encode_int((p == null) ? 0 : p.port);
	    return true;
	default:
	    return false;
	}
    }
};
