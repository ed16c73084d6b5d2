package com.elrorio.util;

/**
 * Unchecked casts and instance checks.
 */
public final class Cast {

    private Cast() {
    }

    /**
     * Casts the object to the type the caller expects.
     *
     * @throws ClassCastException if the object is not of that type, where the caller uses it
     */
    @SuppressWarnings({"unchecked"})
    public static <T> T cast(Object object) {
        return (T) object;
    }

    /**
     * @return whether the object is an instance of the type
     */
    public static boolean instance(Object object, Class type) {
        return type.isInstance(object);
    }

}
