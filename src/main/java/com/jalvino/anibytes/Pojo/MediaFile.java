package com.jalvino.anibytes.Pojo;

import java.io.File;

/**
 * One listed file; checked marks it for deletion, size is the fallback.
 */
public class MediaFile {
    public long size;
    public File file;
    public boolean checked;
}
