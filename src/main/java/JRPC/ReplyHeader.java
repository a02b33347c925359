/*
 * Writes and reads an RPC reply header: the xid, the REPLY marker and the reply status. Only an
 * accepted reply goes on to the verifier and accept status, and a program mismatch then adds the
 * range of versions served.
 */
package JRPC;

class ReplyHeader implements XDRType {
    public int	xid;		// Transaction
    public int	rp_stat;	// MSG_ACCEPTED or MSG_DENIED
    public int	ar_stat;	// How an accepted call went
    public int	low, high;	// Versions served, after PROG_MISMATCH
    public Auth	verf = new Auth();

    public void xdr_encode(XDRStream xdr) {
	xdr.xdr_encode_int(xid);
	xdr.xdr_encode_int(JRPC_2.kREPLY);
	xdr.xdr_encode_int(rp_stat);
	if (rp_stat != JRPC_2.kMSG_ACCEPTED)
	    return;
	verf.xdr_encode(xdr);
	xdr.xdr_encode_int(ar_stat);
	if (ar_stat == JRPC_2.kPROG_MISMATCH) {
	    xdr.xdr_encode_int(low);
	    xdr.xdr_encode_int(high);
	}
    }

    public void xdr_decode(XDRStream xdr) throws RPCError {
	xid = xdr.xdr_decode_int();
	// Any other message type ends decoding with RPCDecodeError, so a call packet is never read as
	// a reply.
	if (xdr.xdr_decode_int() != JRPC_2.kREPLY)
	    throw new RPCDecodeError("Not a REPLY packet.");
	rp_stat = xdr.xdr_decode_int();
	if (rp_stat != JRPC_2.kMSG_ACCEPTED)
	    return;
	verf.xdr_decode(xdr);
	ar_stat = xdr.xdr_decode_int();
	if (ar_stat == JRPC_2.kPROG_MISMATCH) {
	    low = xdr.xdr_decode_int();
	    high = xdr.xdr_decode_int();
	}
    }
};
