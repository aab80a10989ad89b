#!/usr/bin/env bash
# Runs in generate-sources from maven-antrun-plugin:
#   bash build/aapt.sh <basedir> <builddir> <framework-res.apk>   (env JETIFIER_CP)
# Input: target/aars/*.aar (maven-dependency-plugin copy-dependencies, all scopes, transitive).
# - jetifies AARs that still use android.support.*
# - unzips each AAR to target/aar/<name>/ and rewrites aapt2-only resource syntax for aapt v1
# - puts every AAR's classes.jar (+ libs/*.jar) into target/classes (compile + test class path)
# - merges assets (libraries first, app last) into target/merged-assets
# - aapt v1: target/app-res.ap_ (binary resources + manifest + assets for Robolectric), target/R.txt,
#   R.java for the app and a slim R.java for every library package -> target/generated-sources/r
set -euo pipefail
BASE=$1; OUT=$2; FRAMEWORK=$3
AAR=$OUT/aar; CLASSES=$OUT/classes; GEN=$OUT/generated-sources/r
ASSETS=$OUT/merged-assets; APK=$OUT/app-res.ap_
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
rm -rf "$GEN" "$ASSETS" && mkdir -p "$GEN" "$ASSETS" "$CLASSES"

# jetify AARs that still reference android.support.* (e.g. io.github.scwang90 SmartRefreshLayout 2.0.x);
# JETIFIER_CP is maven-antrun-plugin's maven.plugin.classpath (jetifier-processor is a plugin dependency)
JET=(); TMPJAR=$(mktemp)
for f in "$OUT"/aars/*.aar; do
  [ -d "$AAR/$(basename "$f" .aar)" ] && continue   # already unpacked (and jetified) by an earlier run
  case $(basename "$f") in androidx.*|com.google.android.material.*) continue;; esac  # as AGP: never jetify androidx
  unzip -p "$f" classes.jar > "$TMPJAR" 2>/dev/null || continue
  refs=$(unzip -p "$TMPJAR" 2>/dev/null | grep -ac 'android/support/' || true)   # not grep -q: SIGPIPE + pipefail
  if [ "${refs:-0}" -gt 0 ]; then
    tmp="$f.jetified"; JET+=("$f" "$tmp")
  fi
done
rm -f "$TMPJAR"
if [ ${#JET[@]} -gt 0 ]; then
  java -cp "$JETIFIER_CP" "$BASE/build/Jetify.java" "${JET[@]}"
  for ((i=0; i<${#JET[@]}; i+=2)); do mv -f "${JET[$i+1]}" "${JET[$i]}"; done
fi

# unzip each AAR once: target/aars/<groupId>.<artifactId>-<version>.aar -> target/aar/<same name>/
# (names carry the version, so a cached dir is valid; dirs of AARs no longer resolved are removed)
mkdir -p "$AAR"
for d in "$AAR"/*/; do [ -d "$d" ] && [ ! -f "$OUT/aars/$(basename "$d").aar" ] && rm -rf "$d"; done
for f in "$OUT"/aars/*.aar; do
  n=$(basename "$f" .aar)
  [ -d "$AAR/$n" ] && continue
  rm -rf "$AAR/$n"; unzip -qo "$f" -d "$AAR/$n"
  # aapt2-only syntax that aapt v1 rejects:
  #  <id name="x"/>                                  -> <item type="id" name="x"/>
  #  <attr format="dimension" name="android:foo"/>   -> <attr name="android:foo"/>  (format on a framework attr)
  if [ -d "$AAR/$n/res" ]; then
    find "$AAR/$n/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e '
      s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
      s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
      s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;'
  fi
  # res/*-v30 and newer may use framework resources that API 29 framework-res.apk lacks
  # (e.g. material 1.6 values-v31: @android:color/system_neutral1_1000): drop them; the runtime
  # (Robolectric SDK 35) then uses the un-versioned fallbacks instead.
  for q in "$AAR/$n"/res/*-v[3-9][0-9]; do [ -d "$q" ] && rm -rf "$q"; done
  # <dimen name="x">30%</dimen> (aapt1: "Fraction types not allowed", material >= 1.6): make it a
  # fraction resource and point @dimen/x references at @fraction/x
  if [ -d "$AAR/$n/res" ] && grep -rqsE '<dimen name="[^"]+">-?[0-9.]+%p?</dimen>' "$AAR/$n/res"; then
    perl -e '
      use File::Find; my (%fr, @files);
      find(sub { push @files, $File::Find::name if /\.xml$/ }, $ARGV[0]);
      for my $f (@files) { open my $h, "<", $f; local $/; my $t = <$h>; close $h;
        while ($t =~ m{<dimen name="([^"]+)">-?[0-9.]+%p?</dimen>}g) { $fr{$1} = 1 } }
      for my $f (@files) { open my $h, "<", $f; local $/; my $t = <$h>; close $h; my $o = $t;
        $t =~ s{<dimen name="([^"]+)">(-?[0-9.]+%p?)</dimen>}{<item name="$1" type="fraction">$2</item>}g;
        $t =~ s{\@dimen/([A-Za-z0-9_.]+)}{exists $fr{$1} ? "\@fraction/$1" : "\@dimen/$1"}ge;
        if ($t ne $o) { open my $w, ">", $f; print $w $t; close $w } }' "$AAR/$n/res"
  fi
  # <macro> (aapt2-only, material >= 1.7): inline every @macro/x reference and drop the definitions
  if [ -d "$AAR/$n/res" ] && grep -rqs '<macro ' "$AAR/$n/res"; then
    perl -e '
      use File::Find; my (%m, @files);
      find(sub { push @files, $File::Find::name if /\.xml$/ }, $ARGV[0]);
      for my $f (@files) { open my $h, "<", $f; local $/; my $t = <$h>; close $h;
        while ($t =~ m{<macro\s+name="([^"]+)"\s*>(.*?)</macro>}gs) { $m{$1} = $2 } }
      for (1..5) { for my $k (keys %m) { $m{$k} =~ s{\@macro/([A-Za-z0-9_.]+)}{exists $m{$1} ? $m{$1} : "\@macro/$1"}ge } }
      for my $f (@files) { open my $h, "<", $f; local $/; my $t = <$h>; close $h; my $o = $t;
        $t =~ s{[ \t]*<macro\s+name="[^"]+"\s*>.*?</macro>\s*\n?}{}gs;
        $t =~ s{\@macro/([A-Za-z0-9_.]+)}{exists $m{$1} ? $m{$1} : "\@macro/$1"}ge;
        if ($t ne $o) { open my $w, ">", $f; print $w $t; close $w } }' "$AAR/$n/res"
  fi
done

RES_ARGS=(-S "$BASE/src/main/res" -S "$BASE/stubs/xupdate-res")  # the app, then the XUpdate stand-in
PKGS=(com.market.banking com.wang.avi com.xuexiang.xupdate)  # the app's table under its other names, the XUpdate stand-in, and library packages without R.txt
declare -A RTXT  # library package -> its R.txt: slim R generated from the app's final ids (like AGP)
for d in "$AAR"/*/; do
  d=${d%/}
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$CLASSES"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$CLASSES"; done
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$ASSETS/"
  has_res=0
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); has_res=1; fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # R class for a library: R.txt lists what its code may reference (own + deps' resources); an empty R.txt
  # means no R class is needed; AARs without R.txt but with res/ get a full R via --extra-packages
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then
    if [ -f "$d/R.txt" ]; then [ -s "$d/R.txt" ] && RTXT[$pkg]="${RTXT[$pkg]:-} $d/R.txt"
    elif [ $has_res = 1 ]; then PKGS+=("$pkg"); fi
  fi
done
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$ASSETS/"

# aapt v1 rejects forward references (@id/x used before the @+id/x that declares it, common in material
# layouts): pre-declare every @+id found in any res dir in a generated values file.
IDS=$OUT/generated-res/values; rm -rf "$OUT/generated-res"; mkdir -p "$IDS"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  for ((i=1; i<${#RES_ARGS[@]}; i+=2)); do grep -rhoE '@\+id/[A-Za-z0-9_.]+' "${RES_ARGS[$i]}" --include='*.xml' || true; done \
    | sed 's|@+id/||' | sort -u | sed 's|.*|  <item type="id" name="&"/>|'
  echo '</resources>'; } > "$IDS/ids.xml"
RES_ARGS+=(-S "$OUT/generated-res")
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
EXTRA_ARGS=(); [ -n "$EXTRA" ] && EXTRA_ARGS=(--extra-packages "$EXTRA")

set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" \
  -A "$ASSETS" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  --output-text-symbols "$OUT" \
  "${EXTRA_ARGS[@]}" \
  -F "$APK"
set +x

# slim R.java per library: names from the library's R.txt, values from the app's R.txt (target/R.txt)
for pkg in "${!RTXT[@]}"; do
  dir="$GEN/${pkg//.//}"; mkdir -p "$dir"
  # shellcheck disable=SC2086
  awk -v pkg="$pkg" '
    FNR==NR { k=$2" "$3; t[k]=$1; v=$4; for(i=5;i<=NF;i++) v=v" "$i; val[k]=v; next }
    { k=$2" "$3; if ((k in val) && !(k in seen)) { seen[k]=1; cls[$2]=cls[$2] k SUBSEP } }
    END {
      print "package " pkg ";"; print "public final class R {"
      for (c in cls) {
        print "  public static final class " c " {"
        n=split(cls[c], ks, SUBSEP)
        for (i=1;i<n;i++) { k=ks[i]; split(k, p, " ")
          if (t[k]=="int[]") print "    public static final int[] " p[2] " = " val[k] ";"
          else print "    public static final int " p[2] " = " val[k] ";" }
        print "  }"
      }
      print "}" }' "$OUT/R.txt" ${RTXT[$pkg]} > "$dir/R.java"
done
