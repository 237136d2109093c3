/*
 * Stand-in for the device's framework members that the device adds to framework classes (the
 * device's framework is not rebuilt). It writes a copy of android-all with
 * Configuration.semDisplayDeviceType, StorageVolume.semGetPath() and semGetSubSystem(), and
 * PowerManager.semWakeUp(long, int) added. The app compiles against the copy and Robolectric runs
 * on it. Arguments: the android-all jar, the jar to write.
 */
package stubs.framework;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class FrameworkCopy implements Opcodes {
    private static final String VOLUME = "android/os/storage/StorageVolume";

    public static void main(String[] args) throws IOException {
        File out = new File(args[1]);
        File in = new File(args[0]);
        out.getParentFile().mkdirs();
        File tmp = new File(out.getPath() + ".tmp");
        try (ZipFile zip = new ZipFile(in);
             ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(tmp))) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                byte[] data;
                try (InputStream is = zip.getInputStream(entry)) {
                    data = is.readAllBytes();
                }
                zos.putNextEntry(new ZipEntry(entry.getName()));
                zos.write(patch(entry.getName(), data));
                zos.closeEntry();
            }
        }
        if (!tmp.renameTo(out)) {
            throw new IOException("cannot write " + out);
        }
    }

    static byte[] patch(String name, byte[] data) {
        switch (name) {
            case "android/content/res/Configuration.class":
            case VOLUME + ".class":
            case "android/os/PowerManager.class":
                break;
            default:
                return data;
        }
        ClassReader reader = new ClassReader(data);
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS) {
            @Override
            protected String getCommonSuperClass(String a, String b) {
                return "java/lang/Object";
            }
        };
        reader.accept(writer, 0);
        if (name.startsWith("android/content")) {
            writer.visitField(ACC_PUBLIC, "semDisplayDeviceType", "I", null, null).visitEnd();
        } else if (name.startsWith(VOLUME)) {
            addVolumeMembers(writer);
        } else {
            // semWakeUp(time, reason) wakes the device as the hidden wakeUp(time, reason, details).
            MethodVisitor mv = writer.visitMethod(ACC_PUBLIC, "semWakeUp", "(JI)V", null, null);
            mv.visitCode();
            mv.visitVarInsn(ALOAD, 0);
            mv.visitVarInsn(LLOAD, 1);
            mv.visitVarInsn(ILOAD, 3);
            mv.visitLdcInsn("semWakeUp");
            mv.visitMethodInsn(INVOKEVIRTUAL, "android/os/PowerManager", "wakeUp", "(JILjava/lang/String;)V", false);
            mv.visitInsn(RETURN);
            mv.visitMaxs(0, 0);
            mv.visitEnd();
        }
        writer.visitEnd();
        return writer.toByteArray();
    }

    /**
     * semGetPath() is the volume's path. semGetSubSystem() is "fuse" for an emulated volume, "sd"
     * for a public volume on an MMC disk (id "public:179,..."), "usb" for another public volume,
     * and null for any other volume.
     */
    private static void addVolumeMembers(ClassVisitor writer) {
        MethodVisitor mv = writer.visitMethod(ACC_PUBLIC, "semGetPath", "()Ljava/lang/String;", null, null);
        mv.visitCode();
        mv.visitVarInsn(ALOAD, 0);
        mv.visitMethodInsn(INVOKEVIRTUAL, VOLUME, "getPath", "()Ljava/lang/String;", false);
        mv.visitInsn(ARETURN);
        mv.visitMaxs(0, 0);
        mv.visitEnd();

        mv = writer.visitMethod(ACC_PUBLIC, "semGetSubSystem", "()Ljava/lang/String;", null, null);
        mv.visitCode();
        Label notEmulated = new Label();
        mv.visitVarInsn(ALOAD, 0);
        mv.visitMethodInsn(INVOKEVIRTUAL, VOLUME, "isEmulated", "()Z", false);
        mv.visitJumpInsn(IFEQ, notEmulated);
        mv.visitLdcInsn("fuse");
        mv.visitInsn(ARETURN);
        mv.visitLabel(notEmulated);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitMethodInsn(INVOKEVIRTUAL, VOLUME, "getId", "()Ljava/lang/String;", false);
        mv.visitVarInsn(ASTORE, 1);
        returnIfIdStartsWith(mv, "public:179,", "sd");
        returnIfIdStartsWith(mv, "public:", "usb");
        mv.visitInsn(ACONST_NULL);
        mv.visitInsn(ARETURN);
        mv.visitMaxs(0, 0);
        mv.visitEnd();
    }

    /** if (id.startsWith(prefix)) return subSystem; with the id in local 1. */
    private static void returnIfIdStartsWith(MethodVisitor mv, String prefix, String subSystem) {
        Label next = new Label();
        mv.visitVarInsn(ALOAD, 1);
        mv.visitLdcInsn(prefix);
        mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "startsWith", "(Ljava/lang/String;)Z", false);
        mv.visitJumpInsn(IFEQ, next);
        mv.visitLdcInsn(subSystem);
        mv.visitInsn(ARETURN);
        mv.visitLabel(next);
    }
}
