// Stand-in for the host: Brigadier's boolean argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class BoolArgumentType implements ArgumentType<Boolean> {

    public static BoolArgumentType bool() {
        return new BoolArgumentType();
    }

    public static boolean getBool(CommandContext<?> context, String name) {
        return context.getArgument(name, Boolean.class);
    }

    @Override
    public Boolean parse(String token) throws CommandSyntaxException {
        // Brigadier reads the value from a StringReader; here the dispatcher hands over the
        // finished word.
        if (token.equals("true") || token.equals("false")) return Boolean.valueOf(token);
        throw new CommandSyntaxException("Invalid boolean, expected true or false: " + token);
    }
}
