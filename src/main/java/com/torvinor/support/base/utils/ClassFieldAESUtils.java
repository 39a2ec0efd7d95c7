/*
 * Encrypts or decrypts, in place, each String field marked with AESFiled on an object, passing
 * each value through AESUtils. Only fields declared on the object's own runtime class are visited,
 * so inherited fields are left untouched, and fields of other types or holding null are skipped.
 * The caller's object is changed and returned as the same reference. When the static m__m director
 * is set and reports a redirect for a method's index, the result comes from its invocationDispatch
 * instead of the body.
 */
package com.torvinor.support.base.utils;

import android.content.Context;

import com.torvinor.support.base.annotations.AESFiled;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.lang.reflect.Field;

public class ClassFieldAESUtils {
    public static RuntimeDirector m__m;

    public ClassFieldAESUtils() {
    }

    /**
     * Returns null for null input; an exception from reflection or AESUtils propagates and can
     * leave earlier fields already encrypted.
     */
    public static <T> T encrypt(Context context, T source) throws Exception {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(0)) {
            return (T) m.invocationDispatch(0, (Object) null, new Object[]{context, source});
        } else {
            if (source == null) {
                return null;
            } else {
                Field[] fields = source.getClass().getDeclaredFields();
                Field[] fieldArray = fields;
                int fieldCount = fields.length;

                for (int index = 0; index < fieldCount; ++index) {
                    Field field = fieldArray[index];
                    if (field.isAnnotationPresent(AESFiled.class)) {
                        // Needed so private fields can be read and written through reflection.
                        field.setAccessible(true);
                        Object fieldValue = field.get(source);
                        if (fieldValue instanceof String) {
                            field.set(source, AESUtils.encrypt(context, (String) fieldValue));
                        }
                    }
                }

                return source;
            }
        }
    }

    public static <T> T decrypt(Context context, T source) throws Exception {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(1)) {
            return (T) m.invocationDispatch(1, (Object) null, new Object[]{context, source});
        } else {
            if (source == null) {
                return null;
            } else {
                Field[] fields = source.getClass().getDeclaredFields();
                Field[] fieldArray = fields;
                int fieldCount = fields.length;

                for (int index = 0; index < fieldCount; ++index) {
                    Field field = fieldArray[index];
                    if (field.isAnnotationPresent(AESFiled.class)) {
                        field.setAccessible(true);
                        Object fieldValue = field.get(source);
                        // A null value fails instanceof, so unset fields stay null rather than
                        // being decrypted.
                        if (fieldValue instanceof String) {
                            field.set(source, AESUtils.decrypt(context, (String) fieldValue));
                        }
                    }
                }

                return source;
            }
        }
    }
}
