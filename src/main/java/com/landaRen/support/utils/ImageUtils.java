package com.landaRen.support.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Data-URI (base64) images. */
public class ImageUtils {
    private static final Pattern BASE64_IMAGE = Pattern.compile("^data:image/([a-zA-Z0-9+.-]+);base64,");

    public static boolean isBase64Image(String image) {
        return image != null && BASE64_IMAGE.matcher(image).find();
    }

    /** The format named in a data URI (png, jpeg...), or null. */
    public static String getBase64ImageFormat(String image) {
        if (image == null) {
            return null;
        }
        Matcher m = BASE64_IMAGE.matcher(image);
        return m.find() ? m.group(1) : null;
    }
}
