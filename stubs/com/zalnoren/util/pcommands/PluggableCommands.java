// Stand-in for the platform's console API (no registry serves it): only the members the bundle
// calls.
package com.zalnoren.util.pcommands;

import java.io.PrintStream;

/** A group of console commands, registered as a service and typed as "group command params". */
public interface PluggableCommands {
  void executeCommand(String command, String[] params, PrintStream writer);

  CommandInfo[] getCommandsInfo();

  String getGroupHelpMessage();

  String getGroupName();
}
