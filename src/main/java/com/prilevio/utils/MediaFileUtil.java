/*
 * Classifies a file path as image, audio, video or other by its extension, and gives its MIME
 * type. The lookup table is filled once in the static initialiser. The three is* checks all go
 * through getFileType, so an extension added to the table is picked up by them too.
 */
package com.prilevio.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 按扩展名判断媒体文件类型
 */
public class MediaFileUtil {

    /**
     * Type codes stored in MediaFileType.fileType; they are only compared for equality, so the
     * values just need to differ.
     */
    private static final int TYPE_OTHER = 0;
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_AUDIO = 2;
    private static final int TYPE_VIDEO = 3;

    // 非媒体文件的类型
    private static final MediaFileType OTHER = new MediaFileType(TYPE_OTHER, "application/octet-stream");

    /**
     * Keys are lowercase extensions without the dot; the map is filled only during class
     * initialisation and only read afterwards.
     */
    private static final Map<String, MediaFileType> TYPES = new HashMap<>();

    static {
        addType("jpg", TYPE_IMAGE, "image/jpeg");
        addType("jpeg", TYPE_IMAGE, "image/jpeg");
        addType("png", TYPE_IMAGE, "image/png");
        addType("gif", TYPE_IMAGE, "image/gif");
        addType("bmp", TYPE_IMAGE, "image/x-ms-bmp");
        addType("webp", TYPE_IMAGE, "image/webp");

        addType("amr", TYPE_AUDIO, "audio/amr");
        addType("mp3", TYPE_AUDIO, "audio/mpeg");
        addType("m4a", TYPE_AUDIO, "audio/mp4");
        addType("aac", TYPE_AUDIO, "audio/aac");
        addType("wav", TYPE_AUDIO, "audio/x-wav");
        addType("ogg", TYPE_AUDIO, "audio/ogg");

        // m4v shares video/mp4 and 3gp shares video/3gpp with 3gpp, so different extensions can
        // give equal MIME types.
        addType("mp4", TYPE_VIDEO, "video/mp4");
        addType("m4v", TYPE_VIDEO, "video/mp4");
        addType("3gp", TYPE_VIDEO, "video/3gpp");
        addType("3gpp", TYPE_VIDEO, "video/3gpp");
        addType("mkv", TYPE_VIDEO, "video/x-matroska");
        addType("webm", TYPE_VIDEO, "video/webm");
        addType("avi", TYPE_VIDEO, "video/avi");
        addType("mov", TYPE_VIDEO, "video/quicktime");
    }

    /**
     * Holds a type code and a MIME string; the OTHER instance and the table entries are shared by
     * every caller, not copied.
     */
    public static class MediaFileType {
        public int fileType;
        public String mimeType;

        MediaFileType(int fileType, String mimeType) {
            this.fileType = fileType;
            this.mimeType = mimeType;
        }
    }

    private static void addType(String extension, int fileType, String mimeType) {
        TYPES.put(extension, new MediaFileType(fileType, mimeType));
    }

    /**
     * 未知扩展名返回 application/octet-stream
     */
    public static MediaFileType getFileType(String path) {
        // path must not be null. The last dot decides, so "a.tar.mp4" is video, and a path with no
        // dot is OTHER. A dot in a directory name, as in "dir.v1/file", gives the key "v1/file",
        // which misses the table and also yields OTHER.
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return OTHER;
        }
        // Lowercasing with Locale.ROOT lets "PHOTO.JPG" match "jpg" whatever the device language.
        MediaFileType type = TYPES.get(path.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type == null ? OTHER : type;
    }

    public static boolean isImageFileType(String path) {
        return getFileType(path).fileType == TYPE_IMAGE;
    }

    public static boolean isAudioFileType(String path) {
        return getFileType(path).fileType == TYPE_AUDIO;
    }

    public static boolean isVideoFileType(String path) {
        return getFileType(path).fileType == TYPE_VIDEO;
    }
}
