// Stand-in for WorldEdit (not served here): finds the schematic format by alias or file name.
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.File;
import java.util.Locale;

public final class ClipboardFormats {
    private static final ClipboardFormat SCHEMATIC = new ClipboardFormat();

    private ClipboardFormats() {}

    public static ClipboardFormat findByAlias(String alias) {
        return "sponge".equalsIgnoreCase(alias) ? SCHEMATIC : null;
    }

    public static ClipboardFormat findByFile(File file) {
        return file.getName().toLowerCase(Locale.ROOT).endsWith(".schem") ? SCHEMATIC : null;
    }
}
