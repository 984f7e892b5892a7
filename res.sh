# generate-sources step (run by exec-maven-plugin with the build folder as $1):
# - unpacks the AARs that maven-dependency-plugin copied: classes to classes/, res/ linked by
#   Debian's aapt with the app's res into R.java (app and every library package) and resources.ap_;
# - compiles src/main/proto with protoc (SocketHelper's Messages);
# - mirrors src/main/java into sources/ for kotlinc and javac, leaving out the .kt files kept out of the build.
set -e
T=${1:-target}; rm -rf $T/aars $T/generated-sources/r $T/generated-sources/proto $T/sources
mkdir -p $T/aars $T/classes $T/generated-sources/r $T/generated-sources/proto $T/sources
S=""; P=""
for f in $T/aar-files/*.aar; do
  n=$(basename $f .aar); mkdir -p $T/aars/$n; unzip -qo $f -d $T/aars/$n
  [ -f $T/aars/$n/classes.jar ] && unzip -qo $T/aars/$n/classes.jar -d $T/classes
  [ -d $T/aars/$n/res ] || continue
  # Debian's aapt knows <item type="id"/> but not the short form <id/>.
  find $T/aars/$n/res -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
  S="$S -S $T/aars/$n/res"
  P="$P:$(sed -nE 's/.*package="([^"]+)".*/\1/p' $T/aars/$n/AndroidManifest.xml | head -1)"
done
aapt package -f -m -J $T/generated-sources/r -F $T/resources.ap_ -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S \
  --auto-add-overlay --extra-packages "${P#:}" -I /usr/share/android-framework-res/framework-res.apk
ls src/main/proto/*.proto >/dev/null 2>&1 && protoc -Isrc/main/proto --java_out=$T/generated-sources/proto src/main/proto/*.proto
# kotlinc reads the Java sources beside the Kotlin ones; app/ is kept out of the build (README),
# and $2 names the .kt files not compiled yet.
(cd src/main/java && find . -name '*.java' -o -name '*.kt' -not -path './app/*') | while read f; do
  case " $2 " in *" ${f#./} "*) continue;; esac
  mkdir -p $T/sources/$(dirname $f); ln -sf $PWD/src/main/java/$f $T/sources/$f
done
