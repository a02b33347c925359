/*
 * Constants of the ONC RPC version 2 message protocol: message types, authentication flavors,
 * reply and accept status codes, reject reasons and authentication error codes, plus the IP
 * protocol numbers used in portmapper entries and a library version string.
 */
package JRPC;

class JRPC_2 {
    /**
     * Declared as byte but compared with int values decoded from the wire; Java widens them, so
     * the comparisons hold.
     */
    public static final byte	kRPCVERSION = 2;
    public static final byte	kCALL = 0;
    public static final byte	kREPLY = 1;

    public static final byte	kAUTH_NULL = 0;
    public static final byte	kAUTH_UNIX = 1;
    public static final byte	kAUTH_SHORT = 2;
    public static final byte	kAUTH_DES = 3;

    public static final byte	kMSG_ACCEPTED = 0;
    public static final byte	kMSG_DENIED = 1;

    public static final byte	kSUCCESS = 0;
    public static final byte	kPROG_UNAVAIL = 1;
    public static final byte	kPROG_MISMATCH = 2;
    public static final byte	kPROC_UNAVAIL = 3;
    public static final byte	kGARBAGE_ARGS = 4;

    public static final byte	kRPC_MISMATCH = 0;
    public static final byte	kAUTH_ERROR = 1;

    public static final byte	kAUTH_BADCRED = 1;
    public static final byte	kAUTH_REJECTEDCRED = 2;
    public static final byte	kAUTH_BADVERF = 3;
    public static final byte	kAUTH_REJECTEDVERF = 4;
    public static final byte	kAUTH_TOOWEAK = 5;

    /**
     * Standard IP protocol numbers for TCP and UDP, as carried in the protocol field of a Pmap
     * entry.
     */
    public static final int	kIPPROTO_TCP = 6;
    public static final int	kIPPROTO_UDP = 17;

    public static String getJRPCVersion() {
	return "1.1b";
    }
}
