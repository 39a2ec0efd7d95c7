package com.landaren.hotfix.runtime.patch;

/**
 * Hook of the hotfix runtime: a class's static m__m field holds one when a patch replaces its
 * methods. No patch is loaded here, so the fields stay null and every method runs its own body.
 */
public interface RuntimeDirector {

    boolean isRedirect(int index);

    Object invocationDispatch(int index, Object receiver, Object... args);
}
