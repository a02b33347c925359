#!/usr/bin/env python3
# Stand-in for the rpcgw HTTP gateway, an outside CGI program that ClientHTTP posts its calls to.
# It takes the URL-encoded XDR request (xid, RPC host, prog, vers, proc, use-TCP, timeout in ms,
# then the call's arguments), asks the portmapper on that host for the port, makes the call there
# over TCP or UDP, and answers the xid and the reply's results, or a short reason as text/plain.
# Usage: python3 stubs/rpcgw.py PORT
import random, socket, struct, sys, urllib.parse
from http.server import BaseHTTPRequestHandler, HTTPServer

LAST_FRAGMENT = 0x80000000

class Failure(Exception):
    pass

def read_exactly(sock, n):
    data = b""
    while len(data) < n:
        chunk = sock.recv(n - len(data))
        if not chunk:
            raise Failure("Connection closed")
        data += chunk
    return data

def call(host, port, tcp, timeout, prog, vers, proc, args):
    xid = random.getrandbits(32)
    # Call header with AUTH_NULL credentials and verifier
    msg = struct.pack(">10I", xid, 0, 2, prog, vers, proc, 0, 0, 0, 0) + args
    with socket.socket(socket.AF_INET, socket.SOCK_STREAM if tcp else socket.SOCK_DGRAM) as sock:
        sock.settimeout(timeout)
        sock.connect((host, port))
        if tcp:
            sock.sendall(struct.pack(">I", len(msg) | LAST_FRAGMENT) + msg)
            reply, mark = b"", 0
            while not mark & LAST_FRAGMENT:
                mark = struct.unpack(">I", read_exactly(sock, 4))[0]
                reply += read_exactly(sock, mark & ~LAST_FRAGMENT)
        else:
            sock.send(msg)
            reply = b""
            while reply[:4] != msg[:4]:
                reply = sock.recv(65536)
    reply_stat = struct.unpack(">I", reply[8:12])[0]
    if reply_stat != 0:
        raise Failure("Request rejected")
    verf_len = struct.unpack(">I", reply[16:20])[0]
    off = 20 + (verf_len + 3) // 4 * 4
    accept_stat = struct.unpack(">I", reply[off:off + 4])[0]
    if accept_stat != 0:
        raise Failure("Request unsuccessful (accept_stat %d)" % accept_stat)
    return reply[off + 4:]

class Gateway(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers["Content-Length"]))
        body = urllib.parse.unquote_to_bytes(body.replace(b"+", b" "))
        xid, host_len = struct.unpack(">2I", body[:8])
        host = body[8:8 + host_len].decode()
        off = 8 + (host_len + 3) // 4 * 4
        prog, vers, proc, tcp, timeout = struct.unpack(">5I", body[off:off + 20])
        args = body[off + 20:]
        try:
            mapping = struct.pack(">4I", prog, vers, 6 if tcp else 17, 0)
            port = struct.unpack(">I", call(host, 111, False, timeout / 1000 or None,
                                            100000, 2, 3, mapping)[:4])[0]
            if port == 0:
                raise Failure("Server not available")
            self.answer("application/octet-stream",
                        struct.pack(">I", xid) + call(host, port, tcp, timeout / 1000 or None,
                                                      prog, vers, proc, args))
        except (OSError, Failure) as e:
            self.answer("text/plain", (str(e) or type(e).__name__).encode())

    def answer(self, content_type, data):
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

HTTPServer(("", int(sys.argv[1])), Gateway).serve_forever()
