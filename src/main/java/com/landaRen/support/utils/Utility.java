package com.landaRen.support.utils;

/** Small checks on resource strings. */
public class Utility {
    /** True for http(s) URLs. */
    public static boolean isNetworkResource(String resource) {
        return resource != null && (resource.startsWith("http://") || resource.startsWith("https://"));
    }

    /** Writes the data of a data-URI (base64) image to path; false when it can't. */
    public static boolean convertBase64ToFile(String base64Image, String path) {
        try {
            byte[] data = android.util.Base64.decode(base64Image.substring(base64Image.indexOf(',') + 1), android.util.Base64.DEFAULT);
            java.io.File file = new java.io.File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                out.write(data);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
