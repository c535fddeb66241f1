// Stand-in for the host: Brigadier's argument type.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {

    T parse(String token) throws CommandSyntaxException;

    /** Whether the argument takes the rest of the line instead of one word. */
    default boolean greedy() {
        return false;
    }
}
