/*
 * Builds the /announce command tree and its tab completion. The bare root prints help.txt after
 * converting its section-sign codes into styled text. The subcommands switch announcements on or
 * off, reload the data, and create, change, delete or send templates, and create, change or delete
 * timed events. Each leaf reads its Brigadier arguments and hands raw text to the component or
 * variable parser. It stores the result through AnnouncementService and replies to the source.
 * Every failure goes through fail, which reports the message and returns 0, while success returns
 * 1. Suggestions come from the service's template and event names, online players plus optional
 * extra names, and colour and style names chosen by the word's slot.
 */
package com.galbeza.advancedannouncements.command;

import com.galbeza.advancedannouncements.config.AnnouncementConfig;
import com.galbeza.advancedannouncements.model.AnnouncementEvent;
import com.galbeza.advancedannouncements.model.AnnouncementTemplate;
import com.galbeza.advancedannouncements.service.AnnouncementComponentParser;
import com.galbeza.advancedannouncements.service.AnnouncementService;
import com.galbeza.advancedannouncements.service.AnnouncementVariableParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

public final class AnnouncementCommands {

  private AnnouncementCommands() {}

  public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
    // Brigadier hides this whole tree from sources that fail the requires predicate (checked with
    // 2). Running the root with no subcommand shows the help.
    LiteralArgumentBuilder<CommandSourceStack> root =
        Commands.m_82127_("announce")
            .requires(source -> source.m_6761_(2))
            .executes(AnnouncementCommands::showHelp);

    root.then(Commands.m_82127_("enabled")
        .then(Commands.m_82129_("value", BoolArgumentType.bool())
            .executes(ctx -> {
              boolean value = BoolArgumentType.getBool(ctx, "value");
              AnnouncementConfig.setEnabled(value);
              ctx.getSource().m_288197_(() -> Component.m_237113_(value ? "Anuncios activados." : "Anuncios desactivados."), true);
              return 1;
            })));

    root.then(Commands.m_82127_("reload")
        .executes(ctx -> {
          // The config is reloaded before the service and is not rolled back if the service reload
          // then returns false and the command fails.
          AnnouncementConfig.reload();
          if (!AnnouncementService.reload()) {
            return fail(ctx, "No se pudo leer events.json.");
          }
          ctx.getSource().m_288197_(() -> Component.m_237113_("Advanced Announcements recargado correctamente."), true);
          return 1;
        }));

    LiteralArgumentBuilder<CommandSourceStack> template = Commands.m_82127_("template");
    // Create and set share one builder and both store through putTemplate, so the edit flag
    // changes only the wording of the reply.
    template.then(Commands.m_82127_("create").then(templateArgs(false)));
    template.then(Commands.m_82127_("set").then(templateArgs(true)));
    template.then(Commands.m_82127_("delete").then(templateNameDelete()));
    template.then(Commands.m_82127_("send").then(templateSend()));
    root.then(template);

    LiteralArgumentBuilder<CommandSourceStack> event = Commands.m_82127_("event");
    // As with templates, create and set both go through putEvent and differ only in the reply
    // text.
    event.then(Commands.m_82127_("create").then(eventArgs(false)));
    event.then(Commands.m_82127_("set").then(eventArgs(true)));
    event.then(Commands.m_82127_("delete").then(eventNameDelete()));
    root.then(event);

    dispatcher.register(root);
  }

  private static int showHelp(CommandContext<CommandSourceStack> context) {
    // A null path fails at once, before anything is sent.
    Path helpFile = AnnouncementConfig.helpFile();
    if (helpFile == null) {
      return fail(context, "No se pudo localizar help.txt.");
    }
    try {
      // readHelp turns its own read errors into a fallback message, so an unreadable file is still
      // sent as text and the command returns 1.
      context.getSource().m_288197_(() -> readHelp(helpFile), false);
      return 1;
    } catch (Exception ignored) {
      return fail(context, "No se pudo leer help.txt.");
    }
  }

  private static Component readHelp(Path helpFile) {
    try {
      return parseLegacyHelp(Files.readString(helpFile));
    } catch (Exception ignored) {
      return Component.m_237113_("No se pudo leer help.txt.");
    }
  }

  // Converts text with legacy section-sign formatting codes into styled components.
  private static Component parseLegacyHelp(String text) {
    MutableComponent result = Component.m_237119_();
    StringBuilder current = new StringBuilder();
    Style style = Style.f_131099_;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // A section sign as the very last character fails the length check and is kept as plain
      // text.
      if (c == '§' && i + 1 < text.length()) {
        // Pending text is flushed with the style that was in force before the code changes it. For
        // example, "A§xB" with a colour code x gives "A" in the old style and "B" in the new one.
        if (current.length() > 0) {
          result.m_7220_(Component.m_237113_(current.toString()).m_130948_(style));
          current.setLength(0);
        }
        // The code character is consumed here so it never reaches the output.
        i++;
        // A character with no matching formatting gives null, and the pair is dropped without
        // changing the style.
        ChatFormatting formatting = ChatFormatting.m_126645_(text.charAt(i));
        if (formatting == ChatFormatting.RESET) {
          // Reset is the only way to clear accumulated flags: every other code builds on the
          // current style.
          style = Style.f_131099_;
        } else if (formatting != null) {
          style = applyHelpFormatting(style, formatting);
        }
        continue;
      }
      if (c == '\n') {
        if (current.length() > 0) {
          result.m_7220_(Component.m_237113_(current.toString()).m_130948_(style));
          current.setLength(0);
        }
        // Each newline becomes its own unstyled component, while the style carries on to the next
        // line's text.
        result.m_7220_(Component.m_237113_("\n"));
        continue;
      }
      // Carriage returns are dropped, so CRLF and LF files render the same.
      if (c == '\r') {
        continue;
      }
      current.append(c);
    }
    if (current.length() > 0) {
      result.m_7220_(Component.m_237113_(current.toString()).m_130948_(style));
    }
    return result;
  }

  private static Style applyHelpFormatting(Style style, ChatFormatting formatting) {
    // Formatting values that pass m_126664_ go to m_131140_. The others set only the matching
    // flag, and any value not listed leaves the style unchanged.
    return formatting.m_126664_()
        ? style.m_131140_(formatting)
        : switch (formatting) {
          case BOLD -> style.m_131136_(true);
          case ITALIC -> style.m_131155_(true);
          case UNDERLINE -> style.m_131162_(true);
          case STRIKETHROUGH -> style.m_178522_(true);
          case OBFUSCATED -> style.m_178524_(true);
          default -> style;
        };
  }

  private static ArgumentBuilder<CommandSourceStack, ?> templateArgs(boolean edit) {
    RequiredArgumentBuilder<CommandSourceStack, String> name =
        Commands.m_82129_("name", StringArgumentType.word()).suggests(AnnouncementCommands::templates);
    RequiredArgumentBuilder<CommandSourceStack, String> components =
        Commands.m_82129_("components", StringArgumentType.greedyString()).suggests(AnnouncementCommands::components);
    components.executes(ctx -> {
      // Templates are limited by the configured maximum number of components, while events below
      // pass 0 instead.
      var parsed = AnnouncementComponentParser.parse(StringArgumentType.getString(ctx, "components"), AnnouncementConfig.maxTemplateComponents());
      if (!parsed.isSuccess()) {
        return fail(ctx, parsed.error());
      }
      AnnouncementService.putTemplate(new AnnouncementTemplate(StringArgumentType.getString(ctx, "name"), parsed.components()));
      ctx.getSource().m_288197_(() -> Component.m_237113_(edit ? "Plantilla modificada." : "Plantilla creada."), true);
      return 1;
    });
    name.then(components);
    return name;
  }

  private static ArgumentBuilder<CommandSourceStack, ?> eventArgs(boolean edit) {
    RequiredArgumentBuilder<CommandSourceStack, String> name =
        Commands.m_82129_("name", StringArgumentType.word()).suggests(AnnouncementCommands::events);
    RequiredArgumentBuilder<CommandSourceStack, Integer> interval =
        Commands.m_82129_("intervalSeconds", IntegerArgumentType.integer(1));
    RequiredArgumentBuilder<CommandSourceStack, String> components =
        Commands.m_82129_("components", StringArgumentType.greedyString()).suggests(AnnouncementCommands::components);
    components.executes(ctx -> {
      var parsed = AnnouncementComponentParser.parse(StringArgumentType.getString(ctx, "components"), 0);
      if (!parsed.isSuccess()) {
        return fail(ctx, parsed.error());
      }
      // The interval is read only after the components parse, so bad component text fails first.
      int seconds = IntegerArgumentType.getInteger(ctx, "intervalSeconds");
      AnnouncementService.putEvent(new AnnouncementEvent(
          StringArgumentType.getString(ctx, "name"),
          seconds * 20L,
          parsed.components()));
      ctx.getSource().m_288197_(() -> Component.m_237113_(edit ? "Evento modificado." : "Evento creado."), true);
      return 1;
    });
    interval.then(components);
    name.then(interval);
    return name;
  }

  private static ArgumentBuilder<CommandSourceStack, ?> templateNameDelete() {
    RequiredArgumentBuilder<CommandSourceStack, String> name =
        Commands.m_82129_("name", StringArgumentType.word()).suggests(AnnouncementCommands::templates);
    name.executes(ctx -> {
      String value = StringArgumentType.getString(ctx, "name");
      // removeTemplate returning false is treated as an unknown name.
      if (!AnnouncementService.removeTemplate(value)) {
        return fail(ctx, "Plantilla inexistente.");
      }
      ctx.getSource().m_288197_(() -> Component.m_237113_("Plantilla eliminada."), true);
      return 1;
    });
    return name;
  }

  private static ArgumentBuilder<CommandSourceStack, ?> eventNameDelete() {
    RequiredArgumentBuilder<CommandSourceStack, String> name =
        Commands.m_82129_("name", StringArgumentType.word()).suggests(AnnouncementCommands::events);
    name.executes(ctx -> {
      String value = StringArgumentType.getString(ctx, "name");
      if (!AnnouncementService.removeEvent(value)) {
        return fail(ctx, "Evento inexistente.");
      }
      ctx.getSource().m_288197_(() -> Component.m_237113_("Evento eliminado."), true);
      return 1;
    });
    return name;
  }

  private static ArgumentBuilder<CommandSourceStack, ?> templateSend() {
    RequiredArgumentBuilder<CommandSourceStack, String> name =
        Commands.m_82129_("name", StringArgumentType.word()).suggests(AnnouncementCommands::templates);
    // A bare template name sends with an empty variable string. The greedy argument below takes
    // the rest of the line as variables.
    name.executes(ctx -> send(ctx, ""));
    RequiredArgumentBuilder<CommandSourceStack, String> variables =
        Commands.m_82129_("variables", StringArgumentType.greedyString()).suggests(AnnouncementCommands::players);
    variables.executes(ctx -> send(ctx, StringArgumentType.getString(ctx, "variables")));
    name.then(variables);
    return name;
  }

  private static int send(CommandContext<CommandSourceStack> context, String rawVariables) {
    String name = StringArgumentType.getString(context, "name");
    // Template existence is checked before the variables are parsed, so an unknown name fails
    // without parsing.
    if (AnnouncementService.template(name) == null) {
      return fail(context, "Plantilla inexistente.");
    }
    var parsed = AnnouncementVariableParser.parse(rawVariables);
    if (!parsed.isSuccess()) {
      return fail(context, parsed.error());
    }
    // Success sends no confirmation to the command source, only the template itself.
    AnnouncementService.sendTemplate(name, parsed.variables());
    return 1;
  }

  private static int fail(CommandContext<CommandSourceStack> context, String message) {
    context.getSource().m_81352_(Component.m_237113_(message));
    return 0;
  }

  private static CompletableFuture<Suggestions> templates(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
    return SharedSuggestionProvider.m_82981_(
        AnnouncementService.templates().stream().map(AnnouncementTemplate::name),
        builder);
  }

  private static CompletableFuture<Suggestions> events(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
    return SharedSuggestionProvider.m_82981_(
        AnnouncementService.events().stream().map(AnnouncementEvent::name),
        builder);
  }

  private static CompletableFuture<Suggestions> players(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
    // LinkedHashSet keeps online players first, in list order, and drops extra names that repeat
    // them.
    Set<String> names = new LinkedHashSet<>();
    names.addAll(context.getSource().m_81377_().m_6846_().m_11314_().stream()
        .map(player -> player.m_36316_().getName())
        .toList());
    if (AnnouncementConfig.useFakePingTabSuggestions()) {
      names.addAll(FakePingSuggestions.getSuggestionNames(context));
    }
    return SharedSuggestionProvider.m_82970_(names, builder);
  }

  private static CompletableFuture<Suggestions> components(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
    String input = builder.getRemaining();
    // Suggestions match the word being typed, which starts after the last space: colour and style
    // words hold no spaces.
    int wordStart = input.lastIndexOf(' ') + 1;
    SuggestionsBuilder word = builder.createOffset(builder.getStart() + wordStart);
    // The tokens before that word give its slot: 0 for a colour, 1 for a style and 2 for text. For
    // example, "" and "re" give 0, "red " gives 1 and "red bold " gives 2.
    int tokenState = componentTokenState(input.substring(0, wordStart));
    if (tokenState == 0) {
      return SharedSuggestionProvider.m_82970_(AnnouncementService.colorNames(), word);
    }
    if (tokenState == 1) {
      return SharedSuggestionProvider.m_82970_(AnnouncementService.styleNames(), word);
    }
    // Slot 2 is free text, so nothing is suggested there.
    return Suggestions.empty();
  }

  // Counts completed tokens (quotes and escapes respected) and returns the position within a color/style/text triple.
  private static int componentTokenState(String input) {
    // tokens counts completed tokens, quoted tracks being inside quotes, escaped marks that the
    // next character is taken literally, and current tells whether a token has started.
    int tokens = 0;
    boolean quoted = false;
    boolean escaped = false;
    boolean current = false;
    for (int i = 0; i < input.length(); i++) {
      char c = input.charAt(i);
      // The character after a backslash is part of the token even if it is a quote or whitespace.
      if (escaped) {
        escaped = false;
        current = true;
        continue;
      }
      if (c == '\\') {
        escaped = true;
        current = true;
        continue;
      }
      if (c == '"') {
        // Quotes toggle quoting and count as token content, so a token may be only a pair of
        // quotes.
        quoted = !quoted;
        current = true;
        continue;
      }
      // Whitespace inside quotes does not split tokens, and runs of whitespace count once.
      if (Character.isWhitespace(c) && !quoted) {
        if (current) {
          tokens++;
          current = false;
        }
      } else {
        current = true;
      }
    }
    // A token still inside an open quote is not counted. For example, `red "a ` gives 1, the style
    // slot.
    if (current && !quoted) {
      tokens++;
    }
    // The slot wraps every three tokens, so `red bold "hi there" ` gives 3 % 3 = 0, back to a
    // colour.
    return tokens % 3;
  }
}
