#!/usr/bin/env python3
# Builds res/raw/parsedconfig (SQLite, table blobs(name, data), first row the plist) from config/parsedconfig.plist.
import os, sqlite3
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
out = os.path.join(root, "res/raw/parsedconfig")
with open(os.path.join(root, "config/parsedconfig.plist"), "rb") as f:
	plist = f.read()
if os.path.exists(out):
	os.remove(out)
db = sqlite3.connect(out)
db.execute("create table blobs (name text, data blob)")
db.execute("insert into blobs (name, data) values (?, ?)", ("settings_android", plist))
db.commit()
db.close()
