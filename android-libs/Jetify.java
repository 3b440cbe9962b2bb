/*
 * Rewrites support-library class names to AndroidX names inside compiled .class files under the
 * directory given as the first argument, and overwrites each file in place. main builds an ASM
 * Remapper and walks the tree. It keeps only .class files outside the android/ and androidx/ trees
 * whose raw bytes mention android/support/. Each such file goes through ClassReader, ClassRemapper
 * and ClassWriter.
 */
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Stream;

/**
 * What Android's Jetifier does in a Gradle build, for the few support-library names that served AARs
 * (ARouter, logger) still use: rewrites them in the unpacked classes to their AndroidX classes.
 * Usage: java -cp asm.jar:asm-commons.jar Jetify.java CLASSES_DIR
 */
public class Jetify {
    private static final Map<String, String> CLASSES = Map.of(
            "android/support/v4/app/ActivityCompat", "androidx/core/app/ActivityCompat",
            "android/support/v4/app/ActivityOptionsCompat", "androidx/core/app/ActivityOptionsCompat",
            "android/support/v4/app/Fragment", "androidx/fragment/app/Fragment");

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                // The whole annotation package moves, e.g. android/support/annotation/NonNull
                // becomes androidx/annotation/NonNull.
                if (name.startsWith("android/support/annotation/")) {
                    return "androidx/annotation/" + name.substring("android/support/annotation/".length());
                }
                // Names not in CLASSES come back unchanged, so unrelated types pass through as
                // they are.
                return CLASSES.getOrDefault(name, name);
            }
        };
        Path root = Path.of(args[0]);
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = root.relativize(file).toString();
                // Relative paths are matched as text, and classes already under android/ or
                // androidx/ are never rewritten.
                if (!name.endsWith(".class") || name.startsWith("android/") || name.startsWith("androidx/")) {
                    continue;
                }
                byte[] bytes = Files.readAllBytes(file);
                // ISO-8859-1 maps each byte to one char, so this finds the ASCII name in the
                // constant pool without parsing the class. Files without it are left untouched.
                if (!new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1).contains("android/support/")) {
                    continue;
                }
                // Flags 0: renaming changes no instructions, so max stack, locals and frames are
                // copied rather than recomputed.
                ClassWriter writer = new ClassWriter(0);
                new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                Files.write(file, writer.toByteArray());
            }
        }
    }
}
