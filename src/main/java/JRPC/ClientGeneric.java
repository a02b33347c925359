/*
 * Base for RPC client transports. It holds the target host, port, program and version, a timeout
 * that defaults to 50000 ms, and a connected flag that subclasses set once their transport is
 * ready. The short Call refuses to run until connected is true. It then forwards to the
 * transport's full Call with the stored program and version.
 */
package JRPC;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Random;

public abstract class ClientGeneric {
    static final        int     kTIMEOUT = 50000;

    /**
     * One generator shared by every client instance; transports draw their transaction ids from
     * it.
     */
    static              Random  rand = new Random();
    InetAddress		ServerHost;
    int			ServerPort;
    int			ServerProg;
    int			ServerVers;
    int                 Timeout;
    boolean             connected;

    public ClientGeneric (InetAddress sh, int sp, int sv) {
	ServerHost = sh;
	ServerProg = sp;
	ServerVers = sv;
	Timeout    = kTIMEOUT;
        connected  = false;
    }

    public void Call(int proc, XDRType xdrin, XDRType xdrout)
        throws RPCError, IOException {
        // Checks if the connection has been initialized
        if (connected == false)
            throw new RPCError("Uninitialized Client");
        
        Call(ServerProg, ServerVers, proc, xdrin, xdrout);
    }

    public abstract void Call(int prog, int vers, int proc, 
                              XDRType xdrin, XDRType xdrout)
        throws RPCError, IOException;
    public abstract void close();
    public abstract void setTimeout(int ms);

};
