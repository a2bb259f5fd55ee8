// Build helper, run by Maven at generate-sources: unpacks the aars that target/aars holds (rewriting the
// pre-androidx ones to androidx with jetifier), puts their classes where the compilers and tests see them,
// runs aapt over the app's and the libraries' resources, writes each library's R class with the app's
// final ids, and points Robolectric at the result.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AarTool {
    static final String APP_PACKAGE = "com.dortetro.apps.alarm";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        Path aars = target.resolve("aars");
        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        Path generated = target.resolve("generated-sources/r");
        Path aapt = target.resolve("aapt");
        Files.createDirectories(generated);
        Files.createDirectories(aapt);

        List<Path> libraries = new ArrayList<>();
        File[] files = aars.toFile().listFiles((dir, name) -> name.endsWith(".aar"));
        java.util.Arrays.sort(files);
        for (File aar : files) {
            String name = aar.getName().substring(0, aar.getName().length() - 4);
            if (!name.startsWith("androidx.") && !name.startsWith("com.google.android.material.")) {
                File jetified = aars.resolve("jetified-" + aar.getName()).toFile();
                Processor processor = Processor.Companion.createProcessor3(
                        ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
                processor.transform2(Set.of(new FileMapping(aar, jetified)), true, false);
                aar = jetified;
            }
            Path dir = aars.resolve(name);
            unzip(Files.newInputStream(aar.toPath()), dir, null);
            Path out = name.startsWith("androidx.test.") ? testClasses : classes;
            List<Path> jars = new ArrayList<>();
            jars.add(dir.resolve("classes.jar"));
            File[] libs = dir.resolve("libs").toFile().listFiles();
            if (libs != null) for (File lib : libs) jars.add(lib.toPath());
            for (Path jar : jars) {
                if (Files.exists(jar)) unzip(Files.newInputStream(jar), out, "META-INF/");
            }
            libraries.add(dir);
        }

        Path assets = aapt.resolve("assets");
        copyTree(base.resolve("src/main/assets"), assets);
        for (Path dir : libraries) copyTree(dir.resolve("assets"), assets);

        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (Path dir : libraries) {
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                dropFormatOnAndroidAttrs(res.resolve("values/values.xml"));
                command.add("-S");
                command.add(res.toString());
            }
        }
        command.addAll(List.of("-A", assets.toString(), "-I", FRAMEWORK,
                "-J", generated.toString(), "--output-text-symbols", aapt.toString(),
                "-F", aapt.resolve("resources.ap_").toString()));
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Map<String, String> finalIds = readSymbols(aapt.resolve("R.txt"));
        Map<String, Map<String, List<String>>> byPackage = new TreeMap<>();
        for (Path dir : libraries) {
            Path symbols = dir.resolve("R.txt");
            if (!Files.exists(symbols)) continue;
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            if (pkg.equals(APP_PACKAGE)) continue;
            Map<String, List<String>> types = byPackage.computeIfAbsent(pkg, k -> new TreeMap<>());
            for (String line : Files.readAllLines(symbols)) {
                String[] parts = line.split(" ", 4);
                if (parts.length < 4) continue;
                String value = finalIds.get(parts[1] + " " + parts[2]);
                if (value == null) continue;
                String declaration = parts[0].equals("int[]")
                        ? "public static final int[] " + parts[2] + " = " + value + ";"
                        : "public static final int " + parts[2] + " = " + value + ";";
                List<String> list = types.computeIfAbsent(parts[1], k -> new ArrayList<>());
                if (!list.contains(declaration)) list.add(declaration);
            }
        }
        for (Map.Entry<String, Map<String, List<String>>> entry : byPackage.entrySet()) {
            StringBuilder java = new StringBuilder("package " + entry.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, List<String>> type : entry.getValue().entrySet()) {
                java.append("    public static final class ").append(type.getKey()).append(" {\n");
                for (String declaration : type.getValue()) java.append("        ").append(declaration).append('\n');
                java.append("    }\n");
            }
            java.append("}\n");
            Path file = generated.resolve(entry.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, java);
        }

        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + aapt.resolve("resources.ap_") + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_merged_assets=" + assets + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (var paths = Files.walk(from)) {
            for (Path file : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
                Path copy = to.resolve(from.relativize(file).toString());
                Files.createDirectories(copy.getParent());
                Files.copy(file, copy, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void unzip(InputStream input, Path dir, String skipPrefix) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(input)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.isDirectory() || (skipPrefix != null && entry.getName().startsWith(skipPrefix))) continue;
                Path file = dir.resolve(entry.getName()).normalize();
                Files.createDirectories(file.getParent());
                Files.copy(zip, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // aapt v1 rejects a format on an android: attribute that a declare-styleable names again
    static void dropFormatOnAndroidAttrs(Path values) throws IOException {
        if (!Files.exists(values)) return;
        String xml = Files.readString(values);
        String fixed = xml.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]*)\"", "<attr name=\"$1\"")
                .replaceAll("<attr name=\"(android:[^\"]*)\" format=\"[^\"]*\"", "<attr name=\"$1\"");
        if (!fixed.equals(xml)) Files.writeString(values, fixed);
    }

    static Map<String, String> readSymbols(Path file) throws IOException {
        Map<String, String> symbols = new LinkedHashMap<>();
        for (String line : Files.readAllLines(file)) {
            String[] parts = line.split(" ", 4);
            if (parts.length == 4) symbols.put(parts[1] + " " + parts[2], parts[3]);
        }
        return symbols;
    }

    static String manifestPackage(Path manifest) throws IOException {
        Matcher matcher = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!matcher.find()) throw new IllegalStateException("no package in " + manifest);
        return matcher.group(1);
    }
}
