#!/bin/sh
# Puts the classes of each served AAR in $1 among the app's classes ($2), and writes
# an R class for its package ($3) from the ids in its R.txt, as an app build does.
set -e
aars=$1; classes=$2; gen=$3
mkdir -p "$classes"
tmp=$(mktemp -d)
for aar in "$aars"/*.aar; do
  rm -rf "$tmp"/*
  unzip -qo "$aar" classes.jar AndroidManifest.xml R.txt -d "$tmp" 2>/dev/null || true
  [ -f "$tmp/classes.jar" ] && unzip -qo "$tmp/classes.jar" -x 'META-INF/*' -d "$classes"
  [ -n "$gen" ] && [ -s "$tmp/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -n 1)
  dir="$gen/$(echo "$pkg" | tr . /)"
  mkdir -p "$dir"
  sort -k2,2 -s "$tmp/R.txt" | awk -v pkg="$pkg" '
    BEGIN { print "package " pkg ";\n\npublic final class R {" }
    {
      if ($2 != cls) { if (cls != "") print "  }"; cls = $2; print "  public static final class " cls " {" }
      name = $3; $1 = $1; line = $0
      if (line ~ /^int\[\]/) { sub(/^[^{]*/, "", line); print "    public static int[] " name " = " line ";" }
      else print "    public static int " name " = " $4 ";"
    }
    END { if (cls != "") print "  }"; print "}" }' > "$dir/R.java"
done
rm -rf "$tmp"
