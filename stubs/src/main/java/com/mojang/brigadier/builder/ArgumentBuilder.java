// Stand-in for the host: Brigadier's command tree node, built in place.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {

    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = source -> true;

    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child);
        return getThis();
    }

    public T executes(Command<S> value) {
        command = value;
        return getThis();
    }

    public T requires(Predicate<S> value) {
        requirement = value;
        return getThis();
    }

    protected abstract T getThis();

    public List<ArgumentBuilder<S, ?>> getChildren() {
        return children;
    }

    public Command<S> getCommand() {
        return command;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    /** Where this node's text ends in a line when it begins at start: one word by default. */
    public int end(String line, int start) {
        int space = line.indexOf(' ', start);
        return space < 0 ? line.length() : space;
    }

    /** Whether the text is this node's; an argument keeps its parsed value in the context. */
    public abstract boolean accept(String token, CommandContext<S> context) throws CommandSyntaxException;

    public abstract CompletableFuture<Suggestions> suggest(CommandContext<S> context, SuggestionsBuilder builder);
}
