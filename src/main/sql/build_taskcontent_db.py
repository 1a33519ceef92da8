#!/usr/bin/env python3
"""Builds the packed task content database asset from taskcontent.sql.

The unpacker (PreloadedDatabaseUnpacker / LocalDatabaseController) looks in
assets/preloadedDatabases/ for "{name}.{schemaVersion}.{databaseVersion}.{split}.dat.zip",
with the split type in lowercase, and extracts the zip entry named
"{name}.{schemaVersion}.{databaseVersion}.FULL.dat".

Usage: python3 src/main/sql/build_taskcontent_db.py [output folder]
"""
import os
import sqlite3
import sys
import tempfile
import zipfile

NAME = "taskcontent"
SCHEMA_VERSION = 5  # TaskContentDatabaseDefinition
DATABASE_VERSION = 1

here = os.path.dirname(os.path.abspath(__file__))
out_dir = sys.argv[1] if len(sys.argv) > 1 else os.path.normpath(os.path.join(here, "..", "assets", "preloadedDatabases"))
entry_name = "%s.%d.%d.FULL.dat" % (NAME, SCHEMA_VERSION, DATABASE_VERSION)
asset_name = "%s.%d.%d.full.dat.zip" % (NAME, SCHEMA_VERSION, DATABASE_VERSION)

with tempfile.TemporaryDirectory() as tmp:
    db_path = os.path.join(tmp, entry_name)
    connection = sqlite3.connect(db_path)
    with open(os.path.join(here, "taskcontent.sql"), encoding="utf-8") as sql:
        connection.executescript(sql.read())
    connection.commit()
    connection.execute("VACUUM")
    connection.close()

    os.makedirs(out_dir, exist_ok=True)
    # A fixed entry time keeps the asset the same from build to build. The sizes are written in
    # the entry header, which the unpacker needs.
    info = zipfile.ZipInfo(entry_name, date_time=(2016, 1, 1, 0, 0, 0))
    info.compress_type = zipfile.ZIP_DEFLATED
    with open(db_path, "rb") as db, zipfile.ZipFile(os.path.join(out_dir, asset_name), "w") as archive:
        archive.writestr(info, db.read())
print(os.path.join(out_dir, asset_name))
