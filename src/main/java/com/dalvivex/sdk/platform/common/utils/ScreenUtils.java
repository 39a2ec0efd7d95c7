package com.dalvivex.sdk.platform.common.utils;

/** The platform's name for the shared design-pixel helpers. */
public class ScreenUtils extends com.landaRen.support.utils.ScreenUtils {
}
