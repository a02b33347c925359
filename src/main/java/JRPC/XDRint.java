/*
 * Boxes an int, sent as one big-endian four-byte XDR unit.
 */
package JRPC;

public class XDRint implements XDRType {
    public int	value;

    public void xdr_encode(XDRStream xdr) {
	xdr.xdr_encode_int(value);
    }

    public void xdr_decode(XDRStream xdr) throws RPCError {
	value = xdr.xdr_decode_int();
    }
};
