package com.dalvivex.sdk.platform.common.db.rule;

/** A stored record whose secret fields are kept encrypted in the database. */
public interface SecurityRule<T> {
    /** Encrypts the secret fields in place. */
    T encrypt() throws Exception;

    /** Decrypts the secret fields in place. */
    T decrypt() throws Exception;
}
