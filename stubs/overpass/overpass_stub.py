#!/usr/bin/env python3
"""Stand-in for the Overpass API that MosqueRepositoryFetchLiveOsmMosquesClosure2 queries.

It is NOT Overpass: it holds no map data but the mosques in mosques.json beside this script. It
answers GET or POST /api/interpreter with the `data` parameter the app sends, reads from that
query only its centre and radius (the first `around:RADIUS,LAT,LNG`) and its result count
(`out center N`, or `out N`), and returns, in Overpass's JSON shape, the elements of the data file
that lie within RADIUS metres of LAT,LNG, at most N of them, nodes before ways, each by id. Ways
carry their "center" only when the query says `out center`. A query without `around:` gets
HTTP 400, as Overpass answers a query it cannot parse.

Start:  python3 stubs/overpass/overpass_stub.py PORT
Point the app at it with the JVM system property
        -Dnpbywpm.overpass.url=http://127.0.0.1:PORT/api/interpreter
"""
import json
import math
import os
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATA_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "mosques.json")
NUMBER = r"(-?[0-9.]+(?:[eE][-+]?[0-9]+)?)"
AROUND = re.compile(r"around:\s*" + NUMBER + r"\s*,\s*" + NUMBER + r"\s*,\s*" + NUMBER)
OUT = re.compile(r"out\s+(center\s+)?(\d+)")


def distance_m(lat1, lng1, lat2, lng2):
    """Haversine distance in metres on a sphere of radius 6,371 km, as the app computes it."""
    d_lat = math.radians(lat2 - lat1)
    d_lng = math.radians(lng2 - lng1)
    a = (math.sin(d_lat / 2) ** 2
         + math.cos(math.radians(lat1)) * math.cos(math.radians(lat2)) * math.sin(d_lng / 2) ** 2)
    return 6371000.0 * 2 * math.atan2(math.sqrt(a), math.sqrt(1 - a))


def position(element):
    if "lat" in element:
        return element["lat"], element["lon"]
    return element["center"]["lat"], element["center"]["lon"]


def answer(query, elements):
    """The Overpass JSON for a query, or None when the query has no around: filter."""
    around = AROUND.search(query)
    if not around:
        return None
    radius, lat, lng = (float(g) for g in around.groups())
    out = OUT.search(query)
    with_center = bool(out and out.group(1))
    limit = int(out.group(2)) if out else None
    found = [e for e in elements if distance_m(lat, lng, *position(e)) <= radius]
    found.sort(key=lambda e: (e["type"] != "node", e["id"]))
    result = []
    for e in found[:limit]:
        e = dict(e)
        if not with_center:
            e.pop("center", None)
        result.append(e)
    return {
        "version": 0.6,
        "generator": "Overpass API stand-in (stubs/overpass)",
        "osm3s": {"copyright": "Stand-in data from stubs/overpass/mosques.json, not OpenStreetMap's database."},
        "elements": result,
    }


class OverpassHandler(BaseHTTPRequestHandler):
    elements = []

    def do_GET(self):
        self.respond(parse_qs(urlsplit(self.path).query).get("data", [""])[0])

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        form = self.rfile.read(length).decode("utf-8") if length else ""
        self.respond(parse_qs(form).get("data", [""])[0])

    def respond(self, query):
        result = answer(query, self.elements)
        if result is None:
            status, body, kind = 400, b"Error: the query has no around:RADIUS,LAT,LNG filter.\n", "text/plain"
        else:
            status, body, kind = 200, json.dumps(result, ensure_ascii=False).encode("utf-8"), "application/json"
        self.send_response(status)
        self.send_header("Content-Type", kind + "; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    if len(sys.argv) != 2:
        sys.exit("usage: overpass_stub.py PORT")
    with open(DATA_FILE, encoding="utf-8") as f:
        OverpassHandler.elements = json.load(f)["elements"]
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), OverpassHandler)
    print(f"Overpass stand-in ({len(OverpassHandler.elements)} mosques) on "
          f"http://127.0.0.1:{server.server_port}/api/interpreter", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
