// Stand-in for the host: Brigadier's error for unknown, incomplete or invalid input.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {

    public CommandSyntaxException(String message) {
        super(message);
    }
}
