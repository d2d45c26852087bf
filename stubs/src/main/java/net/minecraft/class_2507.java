// Stand-in for Minecraft's NbtIo (net.minecraft.nbt.NbtIo), intermediary class_2507.
// The binary NBT format (named root compound, big-endian), plain or gzip-compressed to a file.
package net.minecraft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class class_2507 {
    /** Writes the compound (unnamed root) to the stream. */
    public static void write(class_2487 nbt, DataOutput out) throws IOException {
        out.writeByte(class_2520.COMPOUND_TYPE);
        out.writeUTF("");
        writePayload(nbt, out);
    }

    /** Reads a compound written by write. */
    public static class_2487 read(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type != class_2520.COMPOUND_TYPE) throw new IOException("Root tag must be a compound, got type " + type);
        in.readUTF();
        return (class_2487) readPayload(type, in, 0);
    }

    /** writeCompressed(NbtCompound, Path): gzip file, written through a temporary file. */
    public static void writeCompressed(class_2487 nbt, Path path) throws IOException {
        // This stub creates the parent directories, writes a sibling .tmp file and then moves it
        // over the target. The game's NbtIo.writeCompressed for a Path writes straight to the path
        // and creates no directories.
        Files.createDirectories(path.toAbsolutePath().getParent());
        Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(tmp))))) {
            write(nbt, out);
        }
        Files.move(tmp, path, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /** readCompressed(Path) */
    public static class_2487 readCompressed(Path path) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(path))))) {
            return read(in);
        }
    }

    static void writePayload(class_2520 e, DataOutput out) throws IOException {
        switch (e.getType()) {
            case class_2520.BYTE_TYPE -> out.writeByte(((class_2481) e).value());
            case class_2520.SHORT_TYPE -> out.writeShort(((class_2516) e).value());
            case class_2520.INT_TYPE -> out.writeInt(((class_2497) e).value());
            case class_2520.LONG_TYPE -> out.writeLong(((class_2503) e).value());
            case class_2520.FLOAT_TYPE -> out.writeFloat(((class_2494) e).value());
            case class_2520.DOUBLE_TYPE -> out.writeDouble(((class_2489) e).value());
            case class_2520.STRING_TYPE -> out.writeUTF(e.asString());
            case class_2520.LIST_TYPE -> {
                class_2499 list = (class_2499) e;
                out.writeByte(list.isEmpty() ? 0 : list.getHeldType());
                out.writeInt(list.size());
                for (class_2520 item : list) writePayload(item, out);
            }
            case class_2520.COMPOUND_TYPE -> {
                class_2487 c = (class_2487) e;
                for (String key : c.method_10541()) {
                    class_2520 v = c.method_10580(key);
                    out.writeByte(v.getType());
                    out.writeUTF(key);
                    writePayload(v, out);
                }
                out.writeByte(0);
            }
            // Byte, int and long arrays (types 7, 11 and 12) end up here and throw IOException,
            // whereas the game's NbtIo writes them.
            default -> throw new IOException("Unsupported NBT type " + e.getType());
        }
    }

    static class_2520 readPayload(byte type, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        switch (type) {
            case class_2520.BYTE_TYPE: return class_2481.of(in.readByte());
            case class_2520.SHORT_TYPE: return class_2516.of(in.readShort());
            case class_2520.INT_TYPE: return class_2497.of(in.readInt());
            case class_2520.LONG_TYPE: return class_2503.of(in.readLong());
            case class_2520.FLOAT_TYPE: return class_2494.of(in.readFloat());
            case class_2520.DOUBLE_TYPE: return class_2489.of(in.readDouble());
            case class_2520.STRING_TYPE: return class_2519.method_23256(in.readUTF());
            case class_2520.LIST_TYPE: {
                byte held = in.readByte();
                int size = in.readInt();
                class_2499 list = new class_2499();
                for (int i = 0; i < size; i++) list.add(readPayload(held, in, depth + 1));
                return list;
            }
            case class_2520.COMPOUND_TYPE: {
                class_2487 c = new class_2487();
                byte t;
                while ((t = in.readByte()) != 0) {
                    String key = in.readUTF();
                    c.method_10566(key, readPayload(t, in, depth + 1));
                }
                return c;
            }
            // Byte, int and long arrays (types 7, 11 and 12) end up here and throw IOException,
            // whereas the game's NbtIo reads them.
            default: throw new IOException("Unsupported NBT type " + type);
        }
    }
}
