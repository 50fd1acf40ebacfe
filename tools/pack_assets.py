#!/usr/bin/env python3
"""Packs the readable asset sources into the game's archive format (ralrarex JarInflater).

Every folder under src/main/assets-src that holds files becomes one archive
target/assets/<folder>.dat (e.g. assets-src/rs1/0/ -> target/assets/rs1/0.dat, which
RecordStore serves as store 1, record 0). Its files become the entries, by file name;
a sprite written as text, <name>.seb.txt, is entered as <name>.seb in the Seb byte layout.
Files under src/main/assets are copied to target/assets as they are.

Archive layout (big-endian int32): 0, data length, entry count, the names (length + bytes),
the offsets, the sizes, one flag byte per entry (0 = stored), then the data block with each
entry as length + bytes.

Seb text: one part per line, "frame trans image srcX srcY width height offsetX offsetY";
'#' starts a comment. Frames run from 0 to the highest frame named.
"""
import os
import shutil
import struct
import sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, "src", "main", "assets-src")
PLAIN = os.path.join(ROOT, "src", "main", "assets")
OUT = os.path.join(ROOT, "target", "assets")


def seb_bytes(text, path):
    frames = []
    for number, line in enumerate(text.splitlines(), 1):
        line = line.split("#", 1)[0].split()
        if not line:
            continue
        if len(line) != 9:
            sys.exit("%s:%d: want 9 numbers (frame trans image srcX srcY w h offX offY)" % (path, number))
        values = [int(v) for v in line]
        while len(frames) <= values[0]:
            frames.append([])
        frames[values[0]].append(values[1:])
    out = struct.pack(">h", len(frames))
    for parts in frames:
        out += struct.pack(">h", len(parts))
        for part in parts:
            out += struct.pack(">8h", *part)
    return out


def archive(entries):
    names = b""
    data = b""
    offsets = []
    for name, payload in entries:
        encoded = name.encode("utf-8")
        names += struct.pack(">i", len(encoded)) + encoded
        offsets.append(len(data))
        data += struct.pack(">i", len(payload)) + payload
    count = len(entries)
    head = struct.pack(">iii", 0, len(data), count) + names
    head += struct.pack(">%di" % count, *offsets)
    head += struct.pack(">%di" % count, *[len(p) for _, p in entries])
    head += bytes(count)
    return head + data


def main():
    if os.path.isdir(OUT):
        shutil.rmtree(OUT)
    os.makedirs(OUT)
    if os.path.isdir(PLAIN):
        for folder, dirs, files in os.walk(PLAIN):
            for name in files:
                if name.startswith("."):
                    continue
                source = os.path.join(folder, name)
                target = os.path.join(OUT, os.path.relpath(source, PLAIN))
                os.makedirs(os.path.dirname(target), exist_ok=True)
                shutil.copyfile(source, target)
    for folder, dirs, files in os.walk(SRC):
        dirs.sort()
        files = sorted(f for f in files if not f.startswith(".") and f != "README.md")
        if not files:
            continue
        entries = []
        for name in files:
            path = os.path.join(folder, name)
            with open(path, "rb") as f:
                payload = f.read()
            if name.endswith(".seb.txt"):
                name = name[:-len(".txt")]
                payload = seb_bytes(payload.decode("utf-8"), path)
            entries.append((name, payload))
        target = os.path.join(OUT, os.path.relpath(folder, SRC) + ".dat")
        os.makedirs(os.path.dirname(target), exist_ok=True)
        with open(target, "wb") as f:
            f.write(archive(entries))
        print("packed %s (%d entries)" % (os.path.relpath(target, ROOT), len(entries)))


if __name__ == "__main__":
    main()
