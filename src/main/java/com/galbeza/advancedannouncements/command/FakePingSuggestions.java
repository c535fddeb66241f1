/*
 * Finds, at most once, a public static method with the target name on the target class, taking a
 * MinecraftServer and a boolean. It calls that method to get extra names for player tab
 * completion. A found method is cached in method, and a failed lookup sets searched so later calls
 * return null at once without retrying. Any error during invocation, or a result that is not a
 * Collection, yields an empty set.
 */
package com.galbeza.advancedannouncements.command;

import com.mojang.brigadier.context.CommandContext;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;

// Optional integration: looked up reflectively so the other mod need not be present.
final class FakePingSuggestions {
  private static final String TARGET_CLASS = "com.example.fakeping.network.FakeDisconnectedSimulationManager";
  private static final String TARGET_METHOD = "getSuggestionNames";

  private static volatile Method method;
  private static volatile boolean searched;

  private FakePingSuggestions() {}

  static Set<String> getSuggestionNames(CommandContext<CommandSourceStack> context) {
    Method target = findMethod();
    if (target == null) {
      return Collections.emptySet();
    }
    try {
      // The receiver is null because only static methods are accepted. The arguments are the
      // source's server and true.
      Object result = target.invoke(null, context.getSource().m_81377_(), true);
      return toNames(result);
    } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
      return Collections.emptySet();
    }
  }

  private static Method findMethod() {
    // The volatile field is read once into a local, so the check and the return see the same
    // value.
    Method cached = method;
    if (cached != null) {
      return cached;
    }
    if (searched) {
      return null;
    }

    // Inside the lock both fields are checked again, so only one thread performs the lookup and
    // its result is seen by the rest.
    synchronized (FakePingSuggestions.class) {
      if (method != null) {
        return method;
      }
      if (searched) {
        return null;
      }

      try {
        // Passing false loads the class without running its static initialisers.
        Class<?> type = Class.forName(TARGET_CLASS, false, FakePingSuggestions.class.getClassLoader());
        Method candidate = type.getMethod(TARGET_METHOD, MinecraftServer.class, boolean.class);
        // An instance method is rejected because invoke is always called with a null receiver.
        if (!Modifier.isStatic(candidate.getModifiers())) {
          searched = true;
          return null;
        }
        method = candidate;
        return candidate;
      } catch (ClassNotFoundException | NoSuchMethodException | LinkageError ignored) {
        searched = true;
        return null;
      } catch (RuntimeException ignored) {
        searched = true;
        return null;
      }
    }
  }

  private static Set<String> toNames(Object value) {
    if (value instanceof Collection<?> collection) {
      Set<String> result = new LinkedHashSet<>();
      for (Object entry : collection) {
        // Only non-blank String entries are kept, trimmed. Entries that match after trimming
        // collapse into one, and the first-seen order is kept.
        if (entry instanceof String name && !name.isBlank()) {
          result.add(name.trim());
        }
      }
      return result;
    }
    return Collections.emptySet();
  }
}
