// Stand-in for the platform's console (no registry serves it): starts Apache Felix, registers the
// file DB service stand-in, installs and starts the bundle jar, and passes typed lines to the
// registered command groups.
package com.zalnoren.util.pcommands;

import com.zalnoren.mbs.services.db.DBManager;
import com.zalnoren.mbs.services.db.FileDBManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.launch.Framework;

public class Console {
  public static final String           BUNDLE_JAR = "target/dbviewer.jar";

  public final Framework               framework  = new Felix(config());

  /** The DBManager service; unregistering it takes the DB away from the commands. */
  public final ServiceRegistration<?>  dbService;

  public Console(File dbFolder) throws Exception {
    framework.start();
    BundleContext context = framework.getBundleContext();
    dbService =
        context.registerService(DBManager.class.getName(), new FileDBManager(dbFolder), null);
    context.installBundle(new File(BUNDLE_JAR).toURI().toString()).start();
  }

  private static Map<String, String> config() {
    Map<String, String> config = new HashMap<>();
    config.put(Constants.FRAMEWORK_STORAGE, "target/felix-cache");
    config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
    config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA,
        "com.zalnoren.mbs.services.db,com.zalnoren.util.io,com.zalnoren.util.pcommands");
    return config;
  }

  /**
   * Runs one typed line, "&lt;group&gt; &lt;command&gt; &lt;params…&gt;", "help" or "exit".
   *
   * @return false once "exit" has stopped the framework
   */
  public boolean execute(String line, PrintStream out) throws Exception {
    String[] words = line.trim().split("\\s+");
    if (words[0].equals("exit")) {
      framework.stop();
      framework.waitForStop(0);
      return false;
    }
    boolean found = words[0].isEmpty() || words[0].equals("help");
    BundleContext context = framework.getBundleContext();
    ServiceReference<?>[] refs =
        context.getServiceReferences(PluggableCommands.class.getName(), null);
    for (int i = 0; refs != null && i < refs.length; i++) {
      PluggableCommands group = (PluggableCommands) context.getService(refs[i]);
      if (words[0].equals("help")) {
        printHelp(group, out);
      } else if (words[0].equals(group.getGroupName()) && words.length > 1) {
        group.executeCommand(words[1], Arrays.copyOfRange(words, 2, words.length), out);
        found = true;
      }
      context.ungetService(refs[i]);
    }
    if (!found) {
      out.println("Unknown group or no command: " + line.trim());
    }
    return true;
  }

  private static void printHelp(PluggableCommands group, PrintStream out) {
    out.println(group.getGroupName() + " - " + group.getGroupHelpMessage());
    for (CommandInfo info : group.getCommandsInfo()) {
      out.println("  " + String.join(", ", info.getNames()) + ": " + info.getDescription());
      String[] options = info.getOptions();
      for (int i = 0; options != null && i + 1 < options.length; i += 2) {
        out.println("      " + options[i] + "  " + options[i + 1]);
      }
    }
  }

  public static void main(String[] args) throws Exception {
    Console console = new Console(new File(args.length > 0 ? args[0] : "db"));
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    String line;
    do {
      System.out.print("> ");
      System.out.flush();
      line = in.readLine();
    } while (console.execute(line == null ? "exit" : line, System.out));
  }
}
