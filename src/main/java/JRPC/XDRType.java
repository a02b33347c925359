/*
 * Lets a value write itself to and read itself from XDRStream.
 */
package JRPC;

public interface XDRType {
    public void xdr_encode(XDRStream xdr);
    public void xdr_decode(XDRStream xdr) throws RPCError;
};
