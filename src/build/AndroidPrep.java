/*
 * Makes AAR dependencies usable in a plain Java build. main reads AAR paths from target/aars.txt
 * and opens each AAR as a zip. Jars inside it go to unzipClasses, which writes their entries into
 * target/classes and passes each class file through jetify. Res files are copied under
 * target/aar-res, and manifest packages are added to the R package set. One aapt run over all res
 * directories then writes the R sources and the resource package, and the last step points the
 * test configuration at that package.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step (run by exec-maven-plugin with Java's single-file launch): Maven puts no AAR on a class
 * path, so this unzips every resolved AAR's classes.jar (and libs/*.jar) into target/classes,
 * rewrites old android.support names to their androidx ones where an AAR still uses them (what
 * Android's Jetifier does), extracts each AAR's res/, and runs Debian's aapt to make R for the app,
 * for every AAR package and for the extra packages named, plus the resources apk that Robolectric
 * loads (named in com/android/tools/test_config.properties on the test class path).
 *
 * Arguments: target dir, src/main dir, framework-res.apk, extra R packages (colon separated).
 */
public class AndroidPrep {

    /**
     * Pairs are applied in order to each UTF8 constant, so a specific name must come before a
     * prefix that covers it. "android/support/v4/view/ViewPager" becomes
     * "androidx/viewpager/widget/ViewPager" first and then no longer matches the v4/view/ prefix.
     * "android/support/v4/view/ViewCompat" falls through to "androidx/core/view/ViewCompat".
     */
    static final String[][] SUPPORT_TO_ANDROIDX = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
    };

    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        Path srcMain = Paths.get(args[1]);
        String frameworkRes = args[2];
        Set<String> packages = new LinkedHashSet<>(Arrays.asList(args[3].split(":")));
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path aarRes = target.resolve("aar-res");
        Files.createDirectories(target.resolve("tmp"));
        List<String> resDirs = new ArrayList<>();
        resDirs.add(srcMain.resolve("res").toString());

        // Trimmed so a trailing newline doesn't end up in the last path; an empty file gives no
        // AARs rather than one empty path.
        String list = new String(Files.readAllBytes(target.resolve("aars.txt")), StandardCharsets.UTF_8).trim();
        for (String aar : list.isEmpty() ? new String[0] : list.split(File.pathSeparator)) {
            String name = Paths.get(aar).getFileName().toString().replace(".aar", "");
            Path resOut = aarRes.resolve(name).resolve("res");
            // Clears this AAR's earlier extraction so files left from a previous run can't reach
            // aapt.
            deleteTree(aarRes.resolve(name));
            boolean hasRes = false;
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    // Any .jar under libs/, at any depth, is unpacked the same way as classes.jar.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(e)) {
                            unzipClasses(in, classes);
                        }
                    } else if (n.startsWith("res/") && !e.isDirectory()) {
                        // Drops the four-character "res/" prefix, so res/values/values.xml lands
                        // in resOut/values/values.xml.
                        Path out = resOut.resolve(n.substring(4));
                        Files.createDirectories(out.getParent());
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        if (n.endsWith(".xml")) {
                            // aapt rejects <id name="x"/>: it wants <item type="id" name="x"/>
                            String s = new String(data, StandardCharsets.UTF_8)
                                    .replaceAll("<id\\s+name=", "<item type=\"id\" name=");
                            data = s.getBytes(StandardCharsets.UTF_8);
                        }
                        Files.write(out, data);
                        hasRes = true;
                    } else if (n.equals("AndroidManifest.xml")) {
                        // Takes the first package attribute from the manifest text with a regex,
                        // not an XML parser; a manifest without one adds nothing.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                                .matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                        if (m.find()) packages.add(m.group(1));
                    }
                }
            }
            // Only an AAR that gave at least one res file adds an -S directory.
            if (hasRes) resDirs.add(resOut.toString());
        }

        Path rDir = Files.createDirectories(target.resolve("generated-sources/r"));
        Path apk = target.resolve("lunarnewpad.ap_");
        // -f overwrites earlier output, -m puts R.java in directories named after the package, and
        // -I resolves framework references against frameworkRes. --auto-add-overlay lets a later
        // -S directory add resources the earlier ones lack.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", srcMain.resolve("AndroidManifest.xml").toString(), "-I", frameworkRes));
        for (String r : resDirs) {
            cmd.add("-S");
            cmd.add(r);
        }
        packages.remove("");
        // Each extra package gets its own copy of R, so AAR classes that refer to their own
        // package's R compile against this single run.
        cmd.addAll(Arrays.asList("--extra-packages", String.join(":", packages),
                "-J", rDir.toString(), "-F", apk.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO sends aapt's output to the build log; a nonzero exit stops the build before
        // the test config is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // The path is absolute, so the setting holds from whatever directory the tests run in.
        Files.write(config, ("android_resource_apk=" + apk.toAbsolutePath() + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Entries overwrite files of the same name already in classes, so when several AARs ship the
     * same class, the one unpacked last stays.
     */
    static void unzipClasses(InputStream jar, Path classes) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            // META-INF is left out but for Kotlin's module files, which its compiler needs to find
            // top-level functions such as viewModelScope.
            if (e.isDirectory() || (e.getName().startsWith("META-INF/") && !e.getName().endsWith(".kotlin_module"))) continue;
            Path out = classes.resolve(e.getName());
            Files.createDirectories(out.getParent());
            byte[] data = zin.readAllBytes();
            if (e.getName().endsWith(".class")) data = jetify(data);
            Files.write(out, data);
        }
    }

    /** Rewrites the class file's UTF8 constants that name old support classes; all else is copied. */
    static byte[] jetify(byte[] data) throws IOException {
        // ISO-8859-1 maps each byte to one char, so this finds the ASCII text anywhere in the
        // file; a class without it is returned as the same bytes.
        if (!new String(data, StandardCharsets.ISO_8859_1).contains("android/support/")) return data;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        // The pool count is one more than the number of entries, which are indexed from 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    // readUTF and writeUTF use the same two-byte length and modified UTF-8 as
                    // class file constants, so a rewritten name is written with its new length.
                    String s = in.readUTF();
                    for (String[] m : SUPPORT_TO_ANDROIDX) s = s.replace(m[0], m[1]);
                    out.writeUTF(s);
                    break;
                case 7: case 8: case 16: case 19: case 20:
                    out.writeShort(in.readUnsignedShort());
                    break;
                case 15:
                    out.writeByte(in.readUnsignedByte());
                    out.writeShort(in.readUnsignedShort());
                    break;
                // Long and double constants are eight bytes and take two pool slots, so the index
                // after them is skipped.
                case 5: case 6:
                    out.writeLong(in.readLong());
                    i++;
                    break;
                default: // 3, 4, 9, 10, 11, 12, 17, 18: four bytes
                    out.writeInt(in.readInt());
            }
        }
        // The rest of the file refers to constants by index; the pool's count and order are
        // unchanged, so the rest is copied byte for byte.
        in.transferTo(out);
        return bytes.toByteArray();
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var walk = Files.walk(dir)) {
            // Reverse order puts each path after its children, so files go before their
            // directories; a delete that fails is ignored.
            walk.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }
}
