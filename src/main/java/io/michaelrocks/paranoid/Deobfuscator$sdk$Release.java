/*
 * getString turns an id into its decimal text, e.g. 42 gives "42"; the private constructor keeps
 * the class from being instantiated.
 */
package io.michaelrocks.paranoid;

/**
 * Gives the SDK's hidden strings by id. They stay hidden: each id gives its own decimal text.
 */
public final class Deobfuscator$sdk$Release {

    private Deobfuscator$sdk$Release() {
    }

    public static String getString(long id) {
        return String.valueOf(id);
    }
}
