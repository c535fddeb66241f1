// Stand-in for the host: Brigadier's dispatcher, which runs and completes typed lines through the
// registered tree.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {

    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Brigadier builds the node, merges a same-named literal into the existing one and returns it;
     * here each call just adds one more root.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Runs a typed line, without its slash, for the source. Nodes the source may not use are skipped. */
    public int execute(String line, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        List<ArgumentBuilder<S, ?>> nodes = roots;
        int start = 0;
        while (true) {
            ArgumentBuilder<S, ?> match = null;
            CommandSyntaxException invalid = null;
            int end = start;
            // The first usable node that accepts the word wins, in registration order; Brigadier
            // tries every usable child, prefers a matching literal and keeps the best parse.
            for (ArgumentBuilder<S, ?> node : nodes) {
                if (!node.getRequirement().test(source)) continue;
                end = node.end(line, start);
                try {
                    if (end > start && node.accept(line.substring(start, end), context)) {
                        match = node;
                        break;
                    }
                } catch (CommandSyntaxException e) {
                    invalid = e;
                }
            }
            if (match == null) {
                if (invalid != null) throw invalid;
                throw new CommandSyntaxException(start == 0 ? "Unknown command: " + line
                        : "Incorrect argument for command at position " + start + ": " + line);
            }
            if (end == line.length()) {
                if (match.getCommand() == null) throw new CommandSyntaxException("Incomplete command: " + line);
                return match.getCommand().run(context);
            }
            nodes = match.getChildren();
            start = end + 1;
        }
    }

    /** The completions of the word that a partial line ends with. */
    public List<String> complete(String line, S source) {
        List<String> result = new ArrayList<>();
        complete(roots, line, 0, new CommandContext<>(source), result);
        return result;
    }

    private void complete(List<ArgumentBuilder<S, ?>> nodes, String line, int start, CommandContext<S> context, List<String> result) {
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!node.getRequirement().test(context.getSource())) continue;
            int end = node.end(line, start);
            try {
                if (end == line.length()) {
                    result.addAll(node.suggest(context, new SuggestionsBuilder(line, start)).join().texts());
                } else if (end > start && node.accept(line.substring(start, end), context)) {
                    complete(node.getChildren(), line, end + 1, context, result);
                }
            } catch (CommandSyntaxException ignored) {
                // An invalid word leaves nothing to complete after it.
            }
        }
    }
}
