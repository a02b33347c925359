/*
 * RPC authentication record: an int flavor then opaque bytes, encoded and decoded in that order;
 * defaults to flavor 0 with no bytes.
 */
package JRPC;

class Auth implements XDRType {
    int	    flavor; // Authentication type
    byte[]  stuff;

    public Auth() {
        flavor = 0;
	stuff = new byte[0];
    }

    public void xdr_encode(XDRStream xdr) {
	xdr.xdr_encode_int(flavor);
	xdr.xdr_encode_opaque(stuff);
    }

    public void xdr_decode(XDRStream xdr) throws RPCError {
	flavor = xdr.xdr_decode_int();
	stuff = xdr.xdr_decode_opaque();
    }
};
