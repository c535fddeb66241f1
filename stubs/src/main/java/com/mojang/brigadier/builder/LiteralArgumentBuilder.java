// Stand-in for the host: Brigadier's literal node.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {

    private final String literal;

    public LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    public boolean accept(String token, CommandContext<S> context) {
        return token.equals(literal);
    }

    @Override
    public CompletableFuture<Suggestions> suggest(CommandContext<S> context, SuggestionsBuilder builder) {
        // Case-sensitive here; Brigadier's literal node compares lower-cased, so "ANN" would still
        // suggest announce.
        return literal.startsWith(builder.getRemaining()) ? builder.suggest(literal).buildFuture() : Suggestions.empty();
    }
}
