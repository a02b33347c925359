/*
 * Base class for an RPC server for one program and version, reachable over UDP, TCP or both, which
 * can register itself with the portmapper on the local host. StartUDP hands a datagram socket to a
 * ServerUDP running on its own thread. StartTCP runs this object's accept loop on a new thread,
 * and each accepted connection becomes a ServerTCP task in a thread pool. DoCall is synchronized
 * and, in this class, returns false for every procedure.
 */
package JRPC;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class JRPCServer implements Runnable {
    DatagramSocket	dsock;
    ServerSocket	ssock;
    OutputStream	outp;
    XDRStream		xdrsout;
    InputStream		inp;
    XDRInputStream	xdrsin;

    InetAddress		ServerHost;
    int			ServerPort;
    int			ServerProg;
    int			ServerVers;
    ThreadLocal<Socket> theSocket = new ThreadLocal<Socket>();	// set by ServerTCP
    
    public JRPCServer (int prog, int vers, boolean usePortMapper) {
	ServerProg = prog;
	ServerVers = vers;

        // An RPCError from creating the Portmapper is ignored, so the server is built either way.
        if (usePortMapper) {
            try {
                new Portmapper();
            } catch (RPCError rpc) {
                // do nothing
            }
        }
    }

    public boolean RegisterServer(int port, boolean istcp) {
	Pmap selfpmreg;

	// The protocol field is 6 for TCP or 17 for UDP. The call returns false when the local host
	// cannot be resolved or the portmapper set fails.
	selfpmreg = new Pmap(ServerProg, ServerVers,
			     (istcp ? JRPC_2.kIPPROTO_TCP : JRPC_2.kIPPROTO_UDP),
			     port);

	try {
	    return (selfpmreg.set(InetAddress.getLocalHost()));
	} catch (UnknownHostException uhe) {
	    return false;
	}
    };
    
    public boolean UnregisterServer() {
	Pmap selfpmreg;

	selfpmreg = new Pmap(ServerProg, ServerVers, 0, 0);

	try {
	    return (selfpmreg.unset(InetAddress.getLocalHost()));
	} catch (UnknownHostException uhe) {
	    return false;
	}
    };
    
    public int StartUDP(int port) throws RPCError {
	try {
	    // Port 0 lets the system pick a free port; the port actually bound is returned, ready to
	    // pass to RegisterServer.
	    if (port != 0)
		dsock = new DatagramSocket(port);
	    else
		dsock = new DatagramSocket();

	    ServerUDP prv = new ServerUDP(this, dsock);
	    new Thread(prv).start();
	    return dsock.getLocalPort();
	} catch (Exception e) {
	    throw new RPCError("Can't create UDP service.");
	}
    };

    public int StartTCP(int port) throws RPCError {
	try {
	    ssock = new ServerSocket(port);
	    // ssock must be created first, because run accepts on it from the new thread.
	    new Thread(this).start();
	    return ssock.getLocalPort();
	} catch (Exception e) {
	    throw new RPCError("Can't create TCP service.");
	}
    };

    public final void run() {
        Socket sock;
        // Because the queue is unbounded, the pool stays at its 50 core threads and extra
        // connections wait in the queue instead of raising the count toward 100.
        ThreadPoolExecutor p = new ThreadPoolExecutor(
            50, 100, 50*1000l, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue()
        );
        try {
            while (true) {
                sock = ssock.accept();
                p.execute(new ServerTCP(this, sock));
            }
        } catch (Exception e) {
            // Any failure of accept, for example after ssock is closed, ends the loop; shutdown
            // lets tasks already queued finish.
            p.shutdown();
            return;
        }
    };

    public synchronized boolean DoCall(int proc,
				       XDRStream xdrin, XDRStream xdrout) {
	return false;
    };

    /**
     * Returns null on any thread where no socket has been stored in theSocket.
     */
    public InetAddress getSenderAddress() {
        if (theSocket.get() != null)
            return theSocket.get().getInetAddress();
        else
            return null;
    }
};
