// Stand-in for the host: a small server that loads a mod as Forge would, ticks it 20 times a second
// and runs the commands typed on standard input. Usage: StandInServer <mod class> [online player...]
package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

public final class StandInServer {

    private StandInServer() {
    }

    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer(new File("").getAbsoluteFile(),
                Arrays.asList(args).subList(1, args.length), System.out::println);
        Class.forName(args[0]).getConstructor().newInstance();
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        // Only ServerStartingEvent is posted here; Forge also posts ServerAboutToStartEvent before
        // it and ServerStartedEvent once the server runs.
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));

        // Lines are read on their own thread and run on the tick thread, as a server does.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        System.out.println("Server started in " + server.m_6237_() + ". Type a command, 'as <player> <command>', a line ending in a tab to complete it, or stop.");

        while (true) {
            long next = System.nanoTime() + 50_000_000L;
            server.tick();
            for (String line; (line = lines.poll()) != null; ) {
                if (line.strip().equals("stop")) {
                    // No ServerStoppingEvent comes first, unlike Forge, which posts it before
                    // ServerStoppedEvent.
                    MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
                    return;
                }
                run(server, dispatcher, line);
            }
            Thread.sleep(Math.max(0L, (next - System.nanoTime()) / 1_000_000L));
        }
    }

    private static void run(MinecraftServer server, CommandDispatcher<CommandSourceStack> dispatcher, String line) {
        CommandSourceStack source = new CommandSourceStack(server, "Server", 4);
        String[] parts = line.split(" ", 3);
        if (parts.length == 3 && parts[0].equals("as")) {
            if (server.m_6846_().m_11314_().stream().noneMatch(player -> player.m_36316_().getName().equals(parts[1]))) {
                System.out.println("No player " + parts[1] + " is online.");
                return;
            }
            // A named player always runs at level 0; Minecraft gives an operator the level from
            // the op list.
            source = new CommandSourceStack(server, parts[1], 0);
            line = parts[2];
        }
        if (line.startsWith("/")) line = line.substring(1);
        if (line.endsWith("\t")) {
            System.out.println("[completions] " + String.join(" ", dispatcher.complete(line.substring(0, line.length() - 1), source)));
            return;
        }
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException | RuntimeException e) {
            System.out.println(e.getMessage());
        }
    }
}
