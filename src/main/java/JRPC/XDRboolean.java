/*
 * Boxes a boolean sent as int 1 or 0; any nonzero decodes true.
 */
package JRPC;

public class XDRboolean implements XDRType {
    public boolean	value;

    public void xdr_encode(XDRStream xdr) {
	xdr.xdr_encode_boolean(value);
    }

    public void xdr_decode(XDRStream xdr) throws RPCError {
	value = xdr.xdr_decode_boolean();
    }
};
