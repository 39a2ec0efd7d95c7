package com.landaren.hotfix.runtime.helper;

/** Shared empty argument list of the hotfix runtime's redirect calls. */
public final class ArrayHelper {
    public static final Object[] EMPTY = new Object[0];

    private ArrayHelper() {
    }
}
