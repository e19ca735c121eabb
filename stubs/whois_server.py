#!/usr/bin/env python3
"""Stand-in whois server for SAM Jr's WhoisClient, answering from a data file of networks.

Usage: whois_server.py [PORT] [DATA_FILE]   (defaults: 4343, whois_networks.txt beside this file)

Two queries, one line each:
  "- a.b.c.d"  each network holding the address, least specific first, as a line
               "OrgName NetName (NetHandle)" followed by a line "first - last address";
  "HANDLE"     that network's record as "Field: value" lines.
"""
import ipaddress
import os
import socketserver
import sys


def load_networks(path):
    networks, record = [], {}
    with open(path) as data:
        for line in list(data) + [""]:
            line = line.strip()
            if line.startswith("#"):
                continue
            if not line:
                if record:
                    record["network"] = ipaddress.ip_network(record["CIDR"])
                    networks.append(record)
                record = {}
                continue
            field, value = line.split(":", 1)
            record[field.strip()] = value.strip()
    return networks


def answer(query, networks):
    if query.startswith("- "):
        address = ipaddress.ip_address(query[2:].strip())
        holding = sorted((n for n in networks if address in n["network"]),
                         key=lambda n: n["network"].prefixlen)
        lines = []
        for n in holding:
            lines.append("%s %s (%s)" % (n.get("OrgName", ""), n["NetName"], n["NetHandle"]))
            lines.append("%s - %s" % (n["network"][0], n["network"][-1]))
        return lines or ["No match found for %s." % address]
    for n in networks:
        if n["NetHandle"] == query:
            return ["%s: %s" % (k, v) for k, v in n.items() if k != "network"]
    return ["No match found for %s." % query]


class WhoisHandler(socketserver.StreamRequestHandler):
    def handle(self):
        query = self.rfile.readline().decode("ascii", "replace").strip()
        reply = "\r\n".join(answer(query, self.server.networks)) + "\r\n"
        self.wfile.write(reply.encode("ascii"))


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 4343
    path = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(__file__), "whois_networks.txt")
    socketserver.ThreadingTCPServer.allow_reuse_address = True
    server = socketserver.ThreadingTCPServer(("127.0.0.1", port), WhoisHandler)
    server.networks = load_networks(path)
    server.serve_forever()
