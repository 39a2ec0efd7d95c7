/* Stand-in for the captcha service's SDK: the region of its servers. */
package com.geetest.sdk.utils;

public enum GT3ServiceNode {
    NODE_CHINA, NODE_NORTH_AMERICA
}
