// Build step, run by the pom at generate-sources: unpacks the AARs (their classes into the output
// folders, the rest beside them for aapt), compiles src/main/res with Debian's aapt against
// the framework and the unpacked AARs' res/, pins the R.id values to ViewIds.java, writes the R class
// of the app and of each library package from R.txt, and Robolectric's test_config.properties.
// Arguments: the target folder, framework-res.apk, the classes folder, the test classes folder.

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Resources {
  static final String APP = "in.beltenex.muetubepre";

  public static void main(String[] args) throws Exception {
    Path target = Path.of(args[0]).toAbsolutePath();
    Path testClasses = Path.of(args[3]).toAbsolutePath();
    Path genRes = target.resolve("generated-res");
    Path manifest = Path.of("src/main/AndroidManifest.xml").toAbsolutePath();
    List<Path> aars = unpack(target.resolve("aars"), Path.of(args[2]).toAbsolutePath());
    unpack(target.resolve("test-aars"), testClasses);

    // ids: the values in ViewIds.java, and the ids that library layouts use before declaring them
    Map<String, String> pinned = new LinkedHashMap<>();
    Matcher m = Pattern.compile("int (\\w+) = (0x7f08[0-9a-fA-F]{4});")
        .matcher(Files.readString(Path.of("src/main/java/in/beltenex/muetubepre/ViewIds.java")));
    while (m.find()) pinned.put(m.group(1), m.group(2));
    TreeSet<String> used = new TreeSet<>();
    Pattern ref = Pattern.compile("\"@id/([\\w.]+)\"");
    for (Path aar : aars) {
      Path res = aar.resolve("res");
      if (!Files.isDirectory(res)) continue;
      try (Stream<Path> s = Files.walk(res)) {
        for (Path f : (Iterable<Path>) s.filter(p -> p.toString().endsWith(".xml"))::iterator) {
          Matcher r = ref.matcher(Files.readString(f));
          while (r.find()) used.add(r.group(1));
        }
      }
    }
    StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
    for (String id : used) if (!pinned.containsKey(id)) ids.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
    pinned.forEach((name, value) -> ids.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n")
        .append("  <public type=\"id\" name=\"").append(name).append("\" id=\"").append(value).append("\"/>\n"));
    Files.createDirectories(genRes.resolve("values"));
    Files.createDirectories(target.resolve("aapt-r"));
    Files.writeString(genRes.resolve("values/ids.xml"), ids.append("</resources>\n"));

    // aapt: the app's res first, then the pinned ids, then each library's res as an overlay
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay",
        "--no-version-vectors", "-M", manifest.toString(), "-I", args[1],
        "-F", target.resolve("resources.ap_").toString(), "-J", target.resolve("aapt-r").toString(),
        "--output-text-symbols", target.toString()));
    if (Files.isDirectory(Path.of("src/main/res"))) cmd.addAll(List.of("-S", "src/main/res"));
    cmd.addAll(List.of("-S", genRes.toString()));
    if (Files.isDirectory(Path.of("src/main/assets"))) cmd.addAll(List.of("-A", "src/main/assets"));
    for (Path aar : aars) if (Files.isDirectory(aar.resolve("res"))) cmd.addAll(List.of("-S", aar.resolve("res").toString()));
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

    // R classes: the app's with every symbol, each library's with its own symbols at the app's values
    List<String> symbols = Files.readAllLines(target.resolve("R.txt"));
    Map<String, String> byKey = new LinkedHashMap<>();
    for (String line : symbols) {
      String[] f = line.split(" ", 4);
      byKey.put(f[1] + " " + f[2], line);
    }
    Path out = target.resolve("src");
    writeR(out, APP, symbols);
    Pattern pkg = Pattern.compile("package=\"([\\w.]+)\"");
    for (Path aar : aars) {
      Path rtxt = aar.resolve("R.txt");
      Path man = aar.resolve("AndroidManifest.xml");
      if (!Files.exists(rtxt) || !Files.exists(man)) continue;
      Matcher pm = pkg.matcher(Files.readString(man));
      if (!pm.find() || pm.group(1).equals(APP)) continue;
      List<String> own = new ArrayList<>();
      for (String line : Files.readAllLines(rtxt)) {
        String[] f = line.split(" ", 4);
        if (f.length == 4 && byKey.containsKey(f[1] + " " + f[2])) own.add(byKey.get(f[1] + " " + f[2]));
      }
      writeR(out, pm.group(1), own);
    }

    Path config = testClasses.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(config.getParent());
    Files.writeString(config, "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
        + "android_merged_manifest=" + manifest + "\n"
        + "android_merged_assets=" + Path.of("src/main/assets").toAbsolutePath() + "\n"
        + "android_custom_package=" + APP + "\n");
  }

  /** Unzips each AAR of the folder into a folder of its name, and its jars into the classes folder. */
  static List<Path> unpack(Path folder, Path classes) throws IOException {
    List<Path> dirs = new ArrayList<>();
    if (!Files.isDirectory(folder)) return dirs;
    List<Path> files;
    try (Stream<Path> s = Files.list(folder)) {
      files = s.filter(f -> f.toString().endsWith(".aar")).sorted().toList();
    }
    for (Path aar : files) {
      Path dir = folder.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
      dirs.add(dir);
      try (InputStream in = Files.newInputStream(aar)) {
        unzip(in, dir);
      }
      // what aapt v1 can't read: the <id> tag, and a format given again to a framework attribute
      Path values = dir.resolve("res/values/values.xml");
      if (Files.exists(values)) {
        Files.writeString(values, Files.readString(values).replace("<id name=", "<item type=\"id\" name=")
            .replaceAll("<attr format=\"\\w+\" name=\"android:", "<attr name=\"android:"));
      }
      List<Path> jars;
      try (Stream<Path> s = Files.walk(dir)) {
        jars = s.filter(f -> f.toString().endsWith(".jar")).toList();
      }
      for (Path jar : jars) {
        try (InputStream in = Files.newInputStream(jar)) {
          unzip(in, classes);
        }
      }
    }
    return dirs;
  }

  static void unzip(InputStream in, Path dest) throws IOException {
    ZipInputStream zip = new ZipInputStream(in);
    for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
      Path f = dest.resolve(e.getName()).normalize();
      if (!f.startsWith(dest) || e.isDirectory()) continue;
      Files.createDirectories(f.getParent());
      Files.copy(zip, f, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
  }

  static void writeR(Path out, String pkg, List<String> lines) throws IOException {
    Map<String, StringBuilder> types = new LinkedHashMap<>();
    for (String line : lines) {
      String[] f = line.split(" ", 4);
      String value = f[0].equals("int[]") ? f[3].replace("{ ", "{").replace(" }", "}") : f[3];
      types.computeIfAbsent(f[1], t -> new StringBuilder())
          .append("    public static final ").append(f[0]).append(' ').append(f[2]).append(" = ").append(value).append(";\n");
    }
    StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
    types.forEach((type, body) -> src.append("  public static final class ").append(type).append(" {\n").append(body).append("  }\n"));
    Path file = out.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(file.getParent());
    Files.writeString(file, src.append("}\n"));
  }
}
