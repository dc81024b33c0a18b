#!/usr/bin/env python3
"""Stand-in for the weather service that callbacks.WeatherLoadTask reads (not a real service).

Answers GET /conditions/forecast/q/<lat>,<lon>.json with the observation of the place in
places.csv (beside this file) nearest to those coordinates (haversine distance), in the shape the
task parses: current_observation (place, condition, icon code, temperatures C/F, sea-level
pressure mb) and forecast.simpleforecast.forecastday[0] (today's high and low, C/F).
Listens on 127.0.0.1 only.  Usage: python3 stubs/weather/server.py [port]   (default 8765)
"""
import csv
import json
import math
import os
import re
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

PLACES_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "places.csv")
REQUEST = re.compile(r"/conditions/forecast/q/([-+0-9.Ee]+),([-+0-9.Ee]+)\.json$")


def load_places():
    with open(PLACES_FILE, newline="") as f:
        return list(csv.DictReader(line for line in f if not line.startswith("#")))


def haversine_km(lat1, lon1, lat2, lon2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    dp, dl = p2 - p1, math.radians(lon2 - lon1)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 6371.0 * 2 * math.asin(math.sqrt(a))


def fahrenheit(c):
    return round(float(c) * 9 / 5 + 32)


def observation(lat, lon):
    place = min(load_places(),
                key=lambda p: haversine_km(lat, lon, float(p["lat"]), float(p["lon"])))
    return {
        "current_observation": {
            "display_location": {"city": place["name"],
                                 "latitude": place["lat"], "longitude": place["lon"]},
            "weather": place["weather"],
            "icon": place["icon"],
            "temp_c": float(place["temp_c"]),
            "temp_f": fahrenheit(place["temp_c"]),
            "pressure_mb": place["pressure_mb"],
        },
        "forecast": {"simpleforecast": {"forecastday": [{
            "high": {"celsius": place["high_c"], "fahrenheit": str(fahrenheit(place["high_c"]))},
            "low": {"celsius": place["low_c"], "fahrenheit": str(fahrenheit(place["low_c"]))},
        }]}},
    }


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        match = REQUEST.search(self.path)
        if not match:
            self.send_error(404, "unknown request")
            return
        body = json.dumps(observation(float(match.group(1)), float(match.group(2)))).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        sys.stderr.write("weather stand-in: " + fmt % args + "\n")


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    server = HTTPServer(("127.0.0.1", port), Handler)
    print("weather stand-in serving on http://127.0.0.1:%d" % port, flush=True)
    server.serve_forever()
