// Build helper: rewrites a library jar's references to the old android.support classes into their androidx
// names (ACRA 4 and the process button were built against the support library; this app uses androidx).
// Usage: java -cp asm.jar:asm-commons.jar build/RemapSupport.java in.jar out.jar
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

public class RemapSupport {
    static final String[][] MAP = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/v4/app/FragmentActivity", "androidx/fragment/app/FragmentActivity"},
        {"android/support/v4/app/", "androidx/core/app/"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/hardware/display/", "androidx/core/hardware/display/"},
        {"android/support/v4/view/", "androidx/core/view/"},
    };

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override public String map(String name) {
                for (String[] m : MAP) if (name.startsWith(m[0])) return m[1] + name.substring(m[0].length());
                return name;
            }
        };
        byte[] in = Files.readAllBytes(Paths.get(args[0]));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(in)); ZipOutputStream zout = new ZipOutputStream(buf)) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                byte[] data = zin.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    ClassWriter cw = new ClassWriter(0);
                    new ClassReader(data).accept(new ClassRemapper(cw, remapper), 0);
                    data = cw.toByteArray();
                }
                zout.putNextEntry(new ZipEntry(e.getName()));
                zout.write(data);
                zout.closeEntry();
            }
        }
        Files.write(Paths.get(args[1]), buf.toByteArray());
    }
}
