// Stand-in server console: loads the jars given, then runs stdin lines.
package standin;

import java.io.*;
import java.nio.charset.StandardCharsets;

public final class Console {
    private Console() {}

    public static void main(String[] args) throws Exception {
        StandIn server = new StandIn(new File(""));
        server.print("[server] stand-in Paper server in " + server.getWorldContainer() + ": one flat world, ground at y 64. Type lines; 'help' lists them.");
        for (String jar : args) server.loadPlugin(new File(jar));
        Actions act = new Actions(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // The world stands still between lines, where Paper ticks on its own 20 times a second.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.stripLeading(); // a tab line may end in a space
            if (line.isEmpty() || line.startsWith("#")) continue;
            server.print("> " + line);
            if (line.trim().equals("help")) { server.print(Actions.HELP); continue; }
            boolean ok;
            try { ok = act.run(line); }
            catch (IllegalArgumentException | IndexOutOfBoundsException e) { server.print("[server] " + e.getMessage()); ok = false; }
            if (!ok) server.print(Actions.HELP);
            String first = line.split("\\s+")[0];
            if (first.equals("stop")) break;
            // one tick after every line, so "next tick" tasks run
            if (!first.equals("tick") && !first.equals("wait")) act.tick(1);
        }
        act.stop();
        System.exit(0);
    }
}
