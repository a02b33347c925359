/*
 * Header of an RPC call message: xid, message type CALL, RPC version 2, program, version,
 * procedure, then the credential and verifier records. Encoding writes the two constants itself.
 * Decoding checks them, raising RPCDecodeError for a message that is not a call and RPCError for
 * any other RPC version.
 */
package JRPC;

class CallHeader implements XDRType {
    public int	xid;		// Transaction
    public int	prog, vers, proc;
    public Auth	cred, verf;

    /**
     * Leaves cred and verf null, so this form is only ready for xdr_decode, which creates both
     * records.
     */
    public CallHeader() {
    }

    public CallHeader(int _xid, int _prog, int _vers, int _proc) {
	xid = _xid;
	prog = _prog;
	vers = _vers;
	proc = _proc;
	cred = new Auth();
	verf = new Auth();
    }

    public void xdr_encode(XDRStream xdr) {
	xdr.xdr_encode_int(xid);
	xdr.xdr_encode_int(JRPC_2.kCALL);
	xdr.xdr_encode_int(JRPC_2.kRPCVERSION);
	xdr.xdr_encode_int(prog);
	xdr.xdr_encode_int(vers);
	xdr.xdr_encode_int(proc);
	cred.xdr_encode(xdr);
	verf.xdr_encode(xdr);
    }

    public void xdr_decode(XDRStream xdr) throws RPCError {
	xid = xdr.xdr_decode_int();
	if (xdr.xdr_decode_int() != JRPC_2.kCALL)
	    throw new RPCDecodeError("Not a CALL packet.");
	if (xdr.xdr_decode_int() != JRPC_2.kRPCVERSION)
	    throw new RPCError("Bad RPC version.");
	prog = xdr.xdr_decode_int();
	vers = xdr.xdr_decode_int();
	proc = xdr.xdr_decode_int();
	cred = new Auth();
	cred.xdr_decode(xdr);
	verf = new Auth();
	verf.xdr_decode(xdr);
    }
};
