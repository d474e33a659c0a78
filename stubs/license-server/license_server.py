#!/usr/bin/env python3
"""Stand-in for the licence server that LicenseManager talks to (action=activate, verify,
deactivate, check_trial, check_update, all POSTed as a form to license.php).

It is NOT the real licence server: it refuses every request. Every POST, whatever its path or
action, gets HTTP 200 with {"success": false, "error": "..."}, so no key activates, no trial
starts and no update is offered. The app's licence check stays in force against it.

Start:  python3 stubs/license-server/license_server.py PORT
Point the app at it with the JVM system property
        -Dnpbywpm.license.url=http://127.0.0.1:PORT/apps_suite/license.php
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

REFUSAL = "This stand-in licence server refuses every request: no licence, trial or update is available here."


class RefusingHandler(BaseHTTPRequestHandler):
    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        if length:
            self.rfile.read(length)
        body = json.dumps({"success": False, "error": REFUSAL}).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    if len(sys.argv) != 2:
        sys.exit("usage: license_server.py PORT")
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), RefusingHandler)
    print(f"licence-server stand-in (refuses every request) on 127.0.0.1:{server.server_port}", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
