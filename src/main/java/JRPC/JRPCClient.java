/*
 * Front end that picks a TCP or UDP transport and forwards calls to it. The constructors either
 * look up the server port through the portmapper or use a given port. An I/O failure while
 * connecting is reported as RPCError "Connect failed.", while an RPCError from the lookup passes
 * through unchanged. A transport can also be supplied or swapped directly. With no transport set,
 * Call throws, and closing or setting a timeout does nothing.
 */
package JRPC;

import java.io.IOException;
import java.net.InetAddress;

public class JRPCClient {
    ClientGeneric client;
    
    public JRPCClient(InetAddress host, int prog, int vers, boolean tcp) throws RPCError {
        try {
            if (tcp)
                client = new ClientTCP(host, prog, vers);
            else
                client = new ClientUDP(host, prog, vers);
        } catch (IOException e) {
            if ((client != null) && (client.connected))
                client.close();
            throw new RPCError("Connect failed.");
        }
    }
    
    public JRPCClient(InetAddress host, int prog, int vers, int port, boolean tcp) throws RPCError {
        try {
            if (tcp)
                client = new ClientTCP(host, prog, vers, port);
            else
                client = new ClientUDP(host, prog, vers, port);
        } catch (IOException e) {
            if ((client != null) && (client.connected))
                client.close();
            throw new RPCError("Connect failed.");
        }
    }
    
    public JRPCClient(ClientGeneric c) {
        client = c;
    }

    /**
     * Uses the program and version fixed in the transport, and fails once the transport is closed,
     * because ClientGeneric.Call checks connected.
     */
    public void Call(int proc, XDRType xdrin, XDRType xdrout) throws RPCError, IOException {
        if (client != null)
            client.Call(proc, xdrin, xdrout);
        else
            throw new RPCError("No protocol client.");
    }

    
/**
*        Replaces the client with a previously created client or sets the client for
*        applications that extend JRPCClient
*/
    public void SetClient(ClientGeneric c){
        client = c;
    }

    
/**
*        Returns the client
*/
    public ClientGeneric GetClient() {
        return client;
    }

    
/**
*        Closes the client connection
*/
    public void CloseClient() {
        if (client != null)
            client.close();
    }    

    /**
     * How the value is used depends on the transport; ClientTCP alone also applies it to socket
     * reads.
     */
    public void SetTimeout(int msec) {
        if (client != null)
            client.setTimeout(msec);
    };

};
