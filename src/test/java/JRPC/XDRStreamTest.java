/*
 * Checks the exact XDR bytes of an int, a boolean, a string and an opaque, then decodes them back
 * in order.
 */
package JRPC;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class XDRStreamTest {
    @Test
    void roundTripsRFC4506Encodings() throws RPCError {
	XDRStream xdr = new XDRStream();
	XDRint i = new XDRint();
	XDRboolean b = new XDRboolean();

	i.value = -2;
	b.value = true;
	i.xdr_encode(xdr);
	b.xdr_encode(xdr);
	xdr.xdr_encode_string("hello");
	xdr.xdr_encode_opaque(new byte[] {9, 8, 7, 6});
	// -2 is FF FF FF FE in two's complement; hello takes a length of 5 and 3 padding bytes; the
	// four-byte opaque needs no padding.
	assertArrayEquals(new byte[] {-1, -1, -1, -2,  0, 0, 0, 1,
				      0, 0, 0, 5,  'h', 'e', 'l', 'l',  'o', 0, 0, 0,
				      0, 0, 0, 4,  9, 8, 7, 6}, xdr.get_data());

	XDRStream in = new XDRStream(xdr.get_data(), xdr.get_length());
	i.xdr_decode(in);
	b.value = false;
	b.xdr_decode(in);
	assertEquals(-2, i.value);
	assertTrue(b.value);
	assertEquals("hello", in.xdr_decode_string());
	assertArrayEquals(new byte[] {9, 8, 7, 6}, in.xdr_decode_opaque());
	assertThrows(RPCDecodeError.class, in::xdr_decode_int);
    }
};
