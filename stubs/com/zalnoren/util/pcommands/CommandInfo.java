// Stand-in for the platform's console API (no registry serves it): what the console's help prints.
package com.zalnoren.util.pcommands;

public class CommandInfo {
  private final String[] names;

  private final String   description;

  private final String[] options;

  /**
   * @param options
   *          pairs of an option and its description, or null
   */
  public CommandInfo(String[] names, String description, String[] options) {
    this.names = names;
    this.description = description;
    this.options = options;
  }

  public String[] getNames() {
    return names;
  }

  public String getDescription() {
    return description;
  }

  public String[] getOptions() {
    return options;
  }
}
