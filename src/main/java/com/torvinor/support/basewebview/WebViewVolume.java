package com.torvinor.support.basewebview;

/** The volume (0-100) that the game set for media played in web views. */
public class WebViewVolume {
    private static int sWebViewVolume = 100;

    public static int getsWebViewVolume() {
        return sWebViewVolume;
    }

    public static void setWebViewVolume(int volume) {
        sWebViewVolume = volume;
    }
}
