package com.jalvino.anibytes.Utils;

import java.io.File;

public class FileNameUtils {

    /**
     * The part of the file's name after its last dot, or "" when the name has none.
     */
    public static String getExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
