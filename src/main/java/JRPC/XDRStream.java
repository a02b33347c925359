/*
 * Holds an XDR message in a growable byte array. Encoders append big-endian four-byte units at
 * length, decoders read from pos, and reading past length throws RPCDecodeError. One object can be
 * filled and then read, or can wrap received bytes; reset empties it for reuse.
 */
package JRPC;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class XDRStream {
    byte[]	data;
    int		length;		// Bytes written
    int		pos;		// Next byte to decode

    public XDRStream() {
	data = new byte[1024];
    }

    public XDRStream(byte[] d, int len) {
	// Wraps the given array without copying; only its first len bytes are readable.
	data = d;
	length = len;
    }

    public void reset() {
	length = 0;
	pos = 0;
    }

    public byte[] get_data() {
	return Arrays.copyOf(data, length);
    }

    public int get_length() {
	return length;
    }

    public void put_bytes(byte[] b, int len) {
	// Capacity at least doubles, e.g. 1020 of 1024 bytes used plus 8 more grows the array to 2048.
	if (length + len > data.length)
	    data = Arrays.copyOf(data, Math.max(2 * data.length, length + len));
	System.arraycopy(b, 0, data, length, len);
	length += len;
    }

    public byte[] get_bytes(int n) throws RPCError {
	if ((n < 0) || (n > length - pos))
	    throw new RPCDecodeError("Decoding past the end of the data.");
	pos += n;
	return Arrays.copyOfRange(data, pos - n, pos);
    }

    public void xdr_encode_int(int i) {
	put_bytes(ByteBuffer.allocate(4).putInt(i).array(), 4);
    }

    public int xdr_decode_int() throws RPCError {
	return ByteBuffer.wrap(get_bytes(4)).getInt();
    }

    public void xdr_encode_boolean(boolean b) {
	xdr_encode_int(b ? 1 : 0);
    }

    public boolean xdr_decode_boolean() throws RPCError {
	return xdr_decode_int() != 0;
    }

    // Length, bytes, and zero padding to a multiple of 4
    public void xdr_encode_opaque(byte[] b) {
	// For example, 5 bytes give (4 - 1) % 4 = 3 bytes of padding, and 8 bytes give 0.
	int pad = (4 - b.length % 4) % 4;

	xdr_encode_int(b.length);
	put_bytes(b, b.length);
	put_bytes(new byte[pad], pad);
    }

    public byte[] xdr_decode_opaque() throws RPCError {
	int len = xdr_decode_int();
	byte[] b = get_bytes(len);

	// Skips the padding that the encoder added.
	get_bytes((4 - len % 4) % 4);
	return b;
    }

    public void xdr_encode_string(String s) {
	xdr_encode_opaque(s.getBytes(StandardCharsets.UTF_8));
    }

    public String xdr_decode_string() throws RPCError {
	return new String(xdr_decode_opaque(), StandardCharsets.UTF_8);
    }
};
