// Stand-in for WorldEdit (not served here): the one schematic format (own GZIP'd layout, not Sponge NBT).
package com.sk89q.worldedit.extent.clipboard.io;

import com.sk89q.worldedit.extent.clipboard.*;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.*;
import com.sk89q.worldedit.world.block.*;
import java.io.*;
import java.util.*;
import java.util.zip.*;

/**
 * A concrete class in this stub, while in WorldEdit ClipboardFormat is an interface that the
 * built-in formats implement.
 */
public final class ClipboardFormat {
    private static final long MAGIC = 0x4444534348454d31L; // "DDSCHEM1"

    ClipboardFormat() {}

    public ClipboardWriter getWriter(OutputStream out) {
        return new ClipboardWriter() {
            public void write(Clipboard clipboard) throws IOException {
                Region r = clipboard.getRegion();
                BlockVector3 min = r.getMinimumPoint(), max = r.getMaximumPoint(), off = clipboard.getOrigin().subtract(min);
                Map<String, Integer> palette = new LinkedHashMap<>();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                DataOutputStream b = new DataOutputStream(body);
                // Only block type ids are written, so block properties, block entities, entities
                // and biomes are lost, though WorldEdit's sponge schematics store them.
                for (int y = min.y(); y <= max.y(); y++)
                    for (int z = min.z(); z <= max.z(); z++)
                        for (int x = min.x(); x <= max.x(); x++)
                            b.writeInt(palette.computeIfAbsent(clipboard.getBlock(BlockVector3.at(x, y, z)).getBlockType().getId(), k -> palette.size()));
                GZIPOutputStream gzip = new GZIPOutputStream(out);
                DataOutputStream d = new DataOutputStream(gzip);
                d.writeLong(MAGIC);
                for (int v : new int[] {min.x(), min.y(), min.z(), r.getWidth(), r.getHeight(), r.getLength(), off.x(), off.y(), off.z(), palette.size()})
                    d.writeInt(v);
                for (String id : palette.keySet()) d.writeUTF(id);
                body.writeTo(d);
                d.flush();
                gzip.finish();
            }

            public void close() throws IOException { out.close(); }
        };
    }

    public ClipboardReader getReader(InputStream in) {
        return new ClipboardReader() {
            public Clipboard read() throws IOException {
                DataInputStream d = new DataInputStream(new GZIPInputStream(in));
                // Any stream not made by this stub's writer fails here, including schematic files
                // saved by WorldEdit itself, which WorldEdit would load.
                if (d.readLong() != MAGIC) throw new IOException("Not a schematic of this format");
                BlockVector3 min = BlockVector3.at(d.readInt(), d.readInt(), d.readInt());
                int w = d.readInt(), h = d.readInt(), l = d.readInt();
                BlockVector3 off = BlockVector3.at(d.readInt(), d.readInt(), d.readInt());
                long top = Math.max(min.x() + (long) w, Math.max(min.y() + (long) h, min.z() + (long) l));
                if (w <= 0 || h <= 0 || l <= 0 || (long) w * h * l > Integer.MAX_VALUE || top > Integer.MAX_VALUE)
                    throw new IOException("Bad schematic size");
                List<BlockState> palette = new ArrayList<>();
                for (int n = d.readInt(); palette.size() < n; ) {
                    String id = d.readUTF();
                    BlockType type = BlockTypes.get(id);
                    if (type == null) throw new IOException("Unknown block type " + id);
                    palette.add(type.getDefaultState());
                }
                BlockVector3 max = min.add(BlockVector3.at(w - 1, h - 1, l - 1));
                BlockArrayClipboard clipboard = new BlockArrayClipboard(new CuboidRegion(null, min, max));
                clipboard.setOrigin(min.add(off));
                for (int y = min.y(); y <= max.y(); y++)
                    for (int z = min.z(); z <= max.z(); z++)
                        for (int x = min.x(); x <= max.x(); x++) {
                            int i = d.readInt();
                            if (i < 0 || i >= palette.size()) throw new IOException("Bad palette index " + i);
                            clipboard.setBlock(BlockVector3.at(x, y, z), palette.get(i));
                        }
                return clipboard;
            }

            public void close() throws IOException { in.close(); }
        };
    }
}
