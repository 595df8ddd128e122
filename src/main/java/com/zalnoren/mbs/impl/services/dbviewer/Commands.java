/*
 * Implements the db console command group: executeCommand matches the command name and sends it to
 * helpers that read, list, tree-print, store and delete nodes of the current DB, or switch the
 * current DB through the DBManager. A node is addressed by its String[] path of names, and helpers
 * extend a parent path by one slot with addToArray and overwrite that slot for each child. The db,
 * alias and dbManager fields are filled by the activator; while db or dbManager is null every
 * command prints only an error. Values are read through getValue, and externalized ones can be
 * dumped in hex through ArrayGetter.
 */
package com.zalnoren.mbs.impl.services.dbviewer;

import com.zalnoren.mbs.services.db.DB;
import com.zalnoren.mbs.services.db.DBManager;
import com.zalnoren.util.io.ExternalizableDictionary;
import com.zalnoren.util.pcommands.CommandInfo;
import com.zalnoren.util.pcommands.PluggableCommands;

import java.io.File;
import java.io.PrintStream;

public class Commands implements PluggableCommands {
  // commands
  private static final String COMMAND_VIEW = "value";

  private static final String COMMAND_LIST = "list";

  private static final String COMMAND_LIST_VIEW = "listvalues";

  private static final String COMMAND_TREE = "tree";

  private static final String COMMAND_TREE_VIEW = "treevalues";

  private static final String COMMAND_SET = "store";

  private static final String COMMAND_TYPE = "showType";

  private static final String COMMAND_SEPARATOR = "separator";

  private static final String COMMAND_CUSTOM = "custom";

  private static final String COMMAND_LISTCUSTOM = "listcustom";

  private static final String COMMAND_LISTCUSTOM_SHORT = "lsc";

  private static final String COMMAND_LISTACTIVE = "listactive";

  private static final String COMMAND_LISTACTIVE_SHORT = "lsa";

  private static final String COMMAND_BACKUP = "backup";

  private static final String COMMAND_BACKUP_SHORT = "b";

  /**
   * Recognised only as the first parameter of value and listvalues; it is removed before the
   * remaining parameters are used as the node path.
   */
  private static final String OPTION_VIEW_HEXDUMP = "-d";

  private static final String COMMAND_SAVE = "save";

  private static final String COMMAND_LOCK = "lock";

  private static final String COMMAND_UNLOCK = "unlock";

  private static final String COMMAND_DELETE = "del";

  /**
   * Width of the gap after each level's marker in the tree, of the dashes after '/', and of the
   * gap before the character column of a hex dump.
   */
  private static final int    TREE_SEP_CHARS        = 3;

  /**
   * Bytes per hex dump row; a full row prints 40 hex digits, a 3-space gap, then 20 characters.
   */
  private static final int    HEX_LINE_BYTES        = 20;

  // command options and arguments

  private static String separator = " ";

  /**
   * Help entries returned by getCommandsInfo; each gives the names executeCommand accepts for one
   * command, its description, and optional option and explanation string pairs.
   */
  private CommandInfo[] commandsInfo = new CommandInfo[] {

  new CommandInfo(new String[] { COMMAND_VIEW },
      "Displays the value of the specified node. The default name separator is space",
      new String[] { OPTION_VIEW_HEXDUMP, "Print a hexadecimal dump of externalized objects" }),

      new CommandInfo(new String[] { COMMAND_SET },
          "Sets a String value of the specified node. Value is the first "
              + "parameter; the next parameters are the node's names.", null),

      new CommandInfo(new String[] { COMMAND_LIST },
          "List child nodes of the specified node. The default name "
              + "separator is space", null),

      new CommandInfo(new String[] { COMMAND_LIST_VIEW },
          "Displays children and their values of the specified node. The default name separator is space",
          new String[] { OPTION_VIEW_HEXDUMP, "Print a hexadecimal dump of externalized objects" }),

      new CommandInfo(new String[] { COMMAND_TREE },
          "Displays the subtree of nodes below the specified node", null),

      new CommandInfo(new String[] { COMMAND_TREE_VIEW },
          "Displays the subtree of nodes and their values below the specified node", null),

      new CommandInfo(new String[] { COMMAND_TYPE },
          "Displays the value type of the specified node. The default name separator is space",
          null),

      new CommandInfo(new String[] { COMMAND_SEPARATOR }, "Changes the name sparator", null),

      new CommandInfo(new String[] {
          COMMAND_LISTCUSTOM, COMMAND_LISTCUSTOM_SHORT
      }, "Lists aliases of all custom DBs", null),

      new CommandInfo(new String[] {
          COMMAND_LISTACTIVE, COMMAND_LISTACTIVE_SHORT
      }, "Lists aliases of active custom DBs", null),

      new CommandInfo(new String[] { COMMAND_CUSTOM },
          "Specifies which custom DB to be used", new String[] {
              "<dbname>", "Get a custom db with the specified name",
              "-f <fname>", "Get a custom db with the specified file name",
              "-f <fname> <alias>", "Get a custom db with the specified file name and alias",
              "-c", "If the database doesn't exist, it will be created",
              "no params", "Print the name of the current db"
          }),

      new CommandInfo(new String[] {
          COMMAND_BACKUP, COMMAND_BACKUP_SHORT
      }, "Perform a backup op no the current DB", null),

      new CommandInfo(new String[] { COMMAND_SAVE },
          "Make sure that current DB is saved and all pending save operations are flushed", null),

      new CommandInfo(
          new String[] { COMMAND_LOCK },
          "Lock the DB and prevents other applications from writing some node information", null),

      new CommandInfo(new String[] { COMMAND_UNLOCK },
          "Unlock the DB and allows other threads to perform write operations.", null),

      new CommandInfo(new String[] {
        COMMAND_DELETE
      }, "Deletes the given node", new String[] {
              "<node>*", "The node name, use many nodes to specify whole node path"
      }) };

  /**
   * DB the commands act on; set by the activator and replaced by the custom command, which first
   * releases the previous one through the manager.
   */
  DB             db;

  /**
   * Name printed by custom with no parameters: the alias given, or the file name when only -f was
   * used.
   */
  String         alias;

  /**
   * Manager used to open, release and list custom DBs; null until the activator supplies one.
   */
  DBManager      dbManager;

  /**
   * Works on copies of db and dbManager taken at entry, so the DB checked for null here is the one
   * most branches use even if the activator resets the fields meanwhile. Any exception from a
   * branch is printed as a stack trace to the caller's writer instead of propagating.
   */
  public final void executeCommand(String command, String[] params, PrintStream writer) {
    DB tmpDb = db;
    DBManager tmpDm = dbManager;
    if (tmpDb == null || tmpDm == null) {
      writer.println("NO DB service!");
      return;
    }
    try {
      writer.println();
      if (command.equals(COMMAND_LIST)) {
        // list subnodes <-> children (optionaly more args)
        listNodes(params, writer, tmpDb);
      } else if (command.equals(COMMAND_VIEW)) {
        // show value of specified nodes + option
        boolean dumpHex = false;
        // -d counts only as the first parameter and is stripped, so value -d cfg key gives the
        // path [cfg, key] with hex dumping on.
        if (params.length > 0 && OPTION_VIEW_HEXDUMP.equals(params[0])) {
          dumpHex = true;
          String[] tmp = new String[params.length - 1];
          System.arraycopy(params, 1, tmp, 0, tmp.length);
          params = tmp;
        }
        printLeaf("Name", "Value", params, COMMAND_VIEW, writer, dumpHex, tmpDb);
      } else if (command.equals(COMMAND_TYPE)) {
        // show type of specified node (optionaly more args)
        printLeaf("Name", "Value type", params, COMMAND_TYPE, writer, false, tmpDb);
      } else if (command.equals(COMMAND_LIST_VIEW)) {
        // show all nodes with values in the given node (option)
        listView(params, writer, tmpDb);
      } else if (command.equals(COMMAND_TREE)) {
        // show tree structure of specified subtree
        treeNodes(params, 0, false, writer, tmpDb);
      } else if (command.equals(COMMAND_TREE_VIEW)) {
        // show tree structure of specified subtreee with values
        treeNodes(params, 0, true, writer, tmpDb);
      } else if (command.equals(COMMAND_SET)) {
        // save string value in the specified/selected node
        int paramsCount = params.length;
        // The first parameter is the value and the rest the path: store 5 a b writes "5" to [a,
        // b], store 5 alone writes to the empty path, and no parameters writes an empty string
        // there.
        String value = paramsCount > 0 ? params[0] : "";
        int namesCount = paramsCount - 1;
        String[] names;
        if (namesCount > 0) {
          names = new String[namesCount];
          System.arraycopy(params, 1, names, 0, namesCount);
        } else {
          names = new String[0];
        }
        // Type code 2 is the one printType names string.
        tmpDb.setValue(names, value, (byte) 2);
      } else if (command.equals(COMMAND_SEPARATOR)) {
        // set name seperator
        separator = params.length == 0 ? " " : params[0];
        // separator is static, so a change applies to every Commands instance; with no parameter
        // it returns to a single space, and it only changes how paths are printed.
        writer.println("Separator is \"" + separator + "\"");
      } else if (command.equals(COMMAND_CUSTOM)) {
        getCustomDB(params, tmpDm, writer);
      } else if (command.equals(COMMAND_LISTCUSTOM_SHORT) || command.equals(COMMAND_LISTCUSTOM)) {
        listCustomDBs(writer);
      } else if (command.equals(COMMAND_LISTACTIVE_SHORT) || command.equals(COMMAND_LISTACTIVE)) {
        listActiveDBs(writer);
      } else if (command.equals(COMMAND_BACKUP_SHORT) || command.equals(COMMAND_BACKUP)) {
        tmpDb.backup();
      } else if (command.equals(COMMAND_SAVE)) {
        tmpDb.save();
      } else if (command.equals(COMMAND_LOCK)) {
        tmpDb.lock();
      } else if (command.equals(COMMAND_UNLOCK)) {
        tmpDb.unlock();
      } else if (command.equals(COMMAND_DELETE)) {
        // Deleting needs at least one name, so an empty path is refused here rather than passed to
        // delete.
        if (params == null || params.length == 0) {
          writer.println("Node name not specified!");
        } else {
          tmpDb.delete(params);
        }
      } else {
        writer.println("Not Supported: " + command);
      }
    } catch (Exception e) {
      e.printStackTrace(writer);
    }
  }

  public final CommandInfo[] getCommandsInfo() {
    return commandsInfo;
  }

  /**
   * Matches the description property the activator registers, as getGroupName matches its group
   * property.
   */
  public final String getGroupHelpMessage() {
    return "DB Viewer";
  }

  public final String getGroupName() {
    return "db";
  }

  /**
   * Given a Type constant, prints its name to the <code>writer</code>.
   */
  private static final void printType(int type, PrintStream writer) {
    // the lowest bit marks an array type
    boolean array = (type & 1) != 0;
    // Clearing the array bit leaves the base type code: 5 becomes 4 and prints as "int array".
    if (array) {
      type ^= 1;
    }

    switch (type) {
      case 20:
        writer.print("extern");
        break;
      case 2:
        writer.print("string");
        break;
      case 12:
        writer.print("byte");
        break;
      case 6:
        writer.print("short");
        break;
      case 4:
        writer.print("int");
        break;
      case 8:
        writer.print("long");
        break;
      case 14:
        writer.print("char");
        break;
      case 16:
        writer.print("float");
        break;
      case 18:
        writer.print("double");
        break;
      case 10:
        writer.print("boolean");
        break;
      case 0:
        writer.print("empty");
        break;
      // An unknown code prints no base name; with the array bit set only " array" appears.
      default:
        break;
    }

    if (array) {
      writer.print(" array");
    }
  }

  // manipulate dbs

  private void getCustomDB(String[] params, DBManager dbManager, PrintStream writer) throws Exception {
    DB customDB = null;
    if (params.length > 0) {
      boolean create = false;
      boolean file = false;
      String fileName = null;
      String alias = null;
      // Flags may come in any order: -f takes the next parameter as the file name, -c asks for
      // creation, and any other word becomes the alias, a later one replacing an earlier one;
      // custom -f data.db main -c gives file data.db, alias main and create on.
      for (int i = 0; i < params.length; i++) {
        if ("-f".equals(params[i])) {
          file = true;
          // A trailing -f has no file name to take, so fileName stays null and the check below
          // rejects the command.
          if (i < params.length - 1) {
            i++;
            fileName = params[i];
          }
        } else
          if ("-c".equals(params[i])) {
            create = true;
          } else {
            alias = params[i];
          }
      }
      // An alias or a -f file must be present, and -f needs its file name.
      if (!file && alias == null) {
        writer.println("No alias selected, please chech command usage");
        return;
      } else
        if (file && fileName == null) {
          writer.println("No file name selected, please chech command usage");
          return;
        }
      String[] aliases = dbManager.listCustomDBAliases();
      boolean exists = false;
      // The existence check only runs when an alias was given; a file-only request opens without
      // it.
      for (int i = 0; alias != null && aliases != null && i < aliases.length && !exists; i++) {
        exists = alias.equals(aliases[i]);
      }
      // With -c an existing alias only produces a warning and is still opened; without -c a
      // missing alias stops here.
      if (create) {
        if (exists && alias != null) {
          writer.println("The DB with alias '" + alias + "' already exists!");
        }
      } else
        if (!exists && alias != null) {
          writer.println("The DB with alias '" + alias + "' doesn't exists! Use -c flag to create it!");
          return;
        }
      // Picks the manager overload from what was given: alias only, file only, or file with alias.
      customDB =
          !file ? dbManager.getCustomDB(alias) : alias == null ? dbManager.getCustomDB(new File(fileName))
              : dbManager.getCustomDB(alias, new File(fileName));
      // The previous DB in the field is released before the new one replaces it.
      if (db != null) {
        dbManager.ungetCustomDB(db);
      }
      db = customDB;
      this.alias = alias != null ? alias : fileName;
    }
    // With no parameters nothing changes and the current name is printed.
    writer.println("Using custom DB " + this.alias);
  }

  private void listCustomDBs(PrintStream writer) throws Exception {
    // Uses the dbManager field, not the copy executeCommand checked; the header is underlined by
    // one dash per character.
    String[] list = dbManager.listCustomDBAliases();
    writer.println("DB Aliases");
    printChars('-', "DB Aliases".length(), writer);
    writer.println();
    for (int i = 0; i < list.length; i++) {
      writer.println(list[i]);
    }
  }

  // active dbs are the currently initialized ones
  private void listActiveDBs(PrintStream writer) {
    String[] list = dbManager.listActiveCustomDBAliases();
    writer.println("Active DB Aliases");
    printChars('-', "Active DB Aliases".length(), writer);
    writer.println();
    for (int i = 0; i < list.length; i++) {
      writer.println(list[i]);
    }
  }

  // Util methods

  /**
   * Prints the <code>names[]</code> as one string splitting the names with the
   * global variable separator.
   */
  private static final void printCombine(String[] names, PrintStream writer) {
    // Joins path names with the static separator and none after the last, so [a, b] prints as "a
    // b" by default.
    for (int i = 0; i < names.length; i++) {
      writer.print(names[i]);
      if (i < names.length - 1) {
        writer.print(separator);
      }
    }
  }

  /**
   * Gets the String value of node. If value is not a String <code>value.toString()</code>
   * is used instead.
   *
   * @param nodeNames
   *          - the node to which we get the value.
   */
  private static final String getValue(String[] nodeNames, DB db) throws Exception {
    // Type 20 values are read into an ExternalizableDictionary and shown through its toString;
    // other types use the plain getValue result.
    int type = db.getType(nodeNames);
    Object valueObj = null;
    if (type == 20) {
      ExternalizableDictionary dict = new ExternalizableDictionary();
      try {
        // get value for ExternalizableDictionary
        db.getValue(nodeNames, dict);
        valueObj = dict;
      } catch (Throwable t) {
        // if classes are missing, do not get value
        valueObj = "Externalized object";
      }
    } else {
      // not ExternalizableDictionary, get value
      valueObj = db.getValue(nodeNames);
    }

    // A missing value returns null, which println shows as "null".
    if (valueObj == null) {
      return null;
    }
    return valueObj.toString();
  }

  /**
   * Prints the node names and whether they have children to the
   * <code>writer</code>
   *
   * @param parentsNames
   *          the parent nodes of the nodes whose names will be printed.
   */
  private static final void listNodes(String[] parentsNames, PrintStream writer, DB db)
      throws Exception {
    // Column width is the longest child name: for children [a, config] it is 6, so "Node" gets 2
    // spaces of padding before the tab.
    String[] names = db.list(parentsNames, (byte) 2);
    int size = longestLength(names);
    writer.print("Node");

    printChars(' ', size > "Node".length() ? size - "Node".length() : 0, writer);
    writer.println("\tChildren");

    // The rule counts the tab as one character.
    printChars('-', "Node".length() + size + "\tHas children".length(), writer);
    writer.println();

    // One array holds the parent path plus a spare last slot, overwritten with each child name to
    // ask whether that child has children of its own.
    String[] tmp = addToArray(parentsNames, "");
    int pos = tmp.length - 1;

    for (int i = 0; i < names.length; i++) {
      tmp[pos] = names[i];
      writer.print(names[i]);
      printChars(' ', size - names[i].length(), writer);
      writer.println('\t'
          + (db.list(tmp, (byte) 2).length > 0 ? "YES" : "NO"));
    }
  }

  /**
   * Same as <code>listNodes</code> but also prints the values.
   */
  private void listView(String[] parentNames, PrintStream writer, DB db) throws Exception {
    // check for hex dump option

    boolean dumpHex = false;
    if (parentNames.length > 0 && OPTION_VIEW_HEXDUMP.equals(parentNames[0])) {
      dumpHex = true;
      String[] tmp = new String[parentNames.length - 1];
      System.arraycopy(parentNames, 1, tmp, 0, tmp.length);
      parentNames = tmp;
    }

    // Only direct children are shown, each through printLeaf in value mode, reusing one path array
    // whose last slot changes per child.
    String[] childTree = addToArray(parentNames, "");
    int position = parentNames.length;
    String[] nodeNames = db.list(parentNames, (byte) 2);

    for (int i = 0; i < nodeNames.length; i++) {
      childTree[position] = nodeNames[i];
      printLeaf("Name", "Value", childTree, COMMAND_VIEW, writer, dumpHex, db);
    }
  }

  /**
   * Adds <code>item</code> to the end of of <code>array</code>.
   */
  private static final String[] addToArray(String[] array, String item) {
    // Returns a new array one longer and leaves the input untouched; callers then overwrite the
    // last slot.
    int oldSize = array.length;
    String[] result = new String[oldSize + 1];

    System.arraycopy(array, 0, result, 0, oldSize);
    result[oldSize] = item;

    return result;
  }

  // ###################################################### show functions
  char[] stack;

  /**
   * stack holds one marker per level drawn so far: '|' where that level still has siblings below,
   * ' ' after its last sibling, so deeper rows continue the vertical lines. It is allocated at
   * level 0, grown by 128 when the depth reaches its length, and dropped when the top call
   * finishes.
   */
  private void treeNodes(String[] parentNames, int level, boolean dumpValues, PrintStream writer,
      DB db) throws Exception {
    if (level == 0) {
      stack = new char[128];
    }
    if (level == stack.length) {
      char[] tmp = new char[stack.length + 128];
      System.arraycopy(stack, 0, tmp, 0, stack.length);
      stack = tmp;
    }

    // A node without children prints nothing and ends the recursion.
    String[] nodeNames = db.list(parentNames, (byte) 2);
    if (nodeNames.length == 0) {
      return;
    }
    String[] childTree = addToArray(parentNames, "");
    int position = parentNames.length;

    for (int i = 0; i < nodeNames.length; i++) {
      // The marker is set before the row and its subtree are printed, so every deeper row sees it.
      stack[level] = i == nodeNames.length - 1 ? ' ' : '|';
      String node = nodeNames[i];
      // The recursive call copies childTree with addToArray, so overwriting this slot for the next
      // sibling does not disturb it.
      childTree[position] = node;

      // A row at level 1 whose parent has later siblings prints as "|   /---name".
      printWithStack(level, writer);

      writer.print('/');
      printChars('-', TREE_SEP_CHARS, writer);

      if (dumpValues) {
        writer.println(node + " -> " + getValue(childTree, db));
      } else {
        writer.println(node);
      }

      // go deeper
      treeNodes(childTree, level + 1, dumpValues, writer, db);
    }

    if (level == 0) {
      stack = null;
    }
  }

  /**
   * Prints the marker of each ancestor level followed by TREE_SEP_CHARS spaces, which puts the
   * marker for a level under the '/' of that level's rows.
   */
  private void printWithStack(int level, PrintStream writer) {
    if (level == 0) {
      return;
    }
    for (int i = 0; i < level; i++) {
      writer.print(stack[i]);
      printChars(' ', TREE_SEP_CHARS, writer);
    }
  }

  /**
   * Returns the length of the longest string in <code>strings</code>. Works
   * with null array - returns 0.
   */
  private static final int longestLength(String[] strings) {
    int res = 0;
    if (strings == null) {
      return res;
    }
    for (int i = 0; i < strings.length; i++) {
      if (res < strings[i].length()) {
        res = strings[i].length();
      }
    }
    return res;
  }

  /**
   * Prints nothing for a count of zero or less.
   */
  private static final void printChars(char ch, int count, PrintStream writer) {
    for (int i = 0; i < count; i++) {
      writer.print(ch);
    }
  }

  /**
   * Prints two strings: <code>nameHeader : nodeName</code> <br>
   * <code>dataHeader : nodeData</code>
   *
   * @param nameHeader -
   *          the header to be printed with the node name.
   * @param dataHeader -
   *          the header to be printed with the node data.
   * @param node -
   *          the node whose name and data we print.
   * @param type -
   *          whether we want to print the value or its type.
   * @param writer -
   *          the <code>writer</code> to which we print.
   * @param hex -
   *          print hex dump
   */
  private static final void printLeaf(String nameHeader, String dataHeader, String[] node,
      String type, PrintStream writer, boolean hex, DB db) throws Exception {
    // Output is the name header, the space-indented joined path, a blank line, the data header,
    // then the value or type.
    writer.println(nameHeader + ':');
    writer.print(' ');
    printCombine(node, writer);
    writer.println();
    writer.println();
    writer.println(dataHeader + ':');
    // Hex rows start at column 0, so the leading space is only printed in text mode.
    if (!hex) {
      writer.print(' ');
    }

    // type is compared by reference, so callers pass the COMMAND_VIEW or COMMAND_TYPE constants
    // themselves.
    if (type == COMMAND_VIEW) {
      // Hex dumping applies only to type 20 values; with -d any other type still prints as text.
      if (hex && db.getType(node) == 20) {
        printHex(getBytes(node, db), writer);
      } else {
        writer.println(getValue(node, db));
      }
    } else
      if (type == COMMAND_TYPE) {
        printType(db.getType(node), writer);
      }
    writer.println();
  }

  /**
   * db.getValue fills the ArrayGetter through its Externalizable interface; if it throws, the
   * trace goes to standard error and null is returned, which printHex skips.
   */
  private static final byte[] getBytes(String[] node, DB db) {
    ArrayGetter ag = new ArrayGetter();
    try {
      db.getValue(node, ag);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    return ag.array;
  }

  /**
   * Each byte prints as two lowercase hex digits, with a leading zero below 0x10, so 0x0a prints
   * as "0a"; each row is followed by the same bytes as characters.
   */
  private static final void printHex(byte[] bytes, PrintStream writer) {
    if (bytes == null) {
      return;
    }

    char[] asciiChars = new char[HEX_LINE_BYTES];

    int rowStart = 0;

    for (int i = 0; i < bytes.length; i++) {
      writer.print(((bytes[i] & 0xFF) > 0x0F
          ? ""
          : "0")
      + Integer.toHexString(bytes[i] & 0xFF));

      int remainder = (i + 1) % HEX_LINE_BYTES;

      // A row ends every 20th byte or at the last byte; for 25 bytes the second row ends at index
      // 24 with remainder 5, so 30 spaces pad the hex part and the character part shows 5
      // characters plus 15 spaces.
      if (i == HEX_LINE_BYTES - 1 || (i > HEX_LINE_BYTES && remainder == 0)
          || i == bytes.length - 1) {
        if (remainder != 0) {
          printChars(' ', (HEX_LINE_BYTES - remainder) * 2, writer);
        }

        // space
        printChars(' ', TREE_SEP_CHARS, writer);

        // now generate a corresponding string of characters
        int count = remainder > 0 ? remainder : HEX_LINE_BYTES;
        // Runs after the row's hex digits are printed, so the hex shows the original bytes while
        // the character column gets the replacements; the array is changed in place.
        replaceBreakingCharacters(bytes, rowStart, count);
        for (int j = 0; j < count; j++) {
          asciiChars[j] = (char) bytes[rowStart + j];
        }

        // Clears slots left over from the previous full row when the last row is shorter.
        if (asciiChars.length > count) {
          for (int j = count; j < asciiChars.length; j++) {
            asciiChars[j] = ' ';
          }
        }

        writer.println(asciiChars);
        rowStart = i + 1;
      }
    }
  }

  /**
   * Replaces some control/escape chararters with 0x0. Not doing so would cause
   * these characters to perform some unwanted actions when printed to the
   * console. <br>
   * Actually, printing non-ASCII characters can also mess up the console, but
   * there is no way to know which 1-byte sequences are encoded chars (e.g.
   * UTF-8, etc.) and which are not.
   */
  private static final void replaceBreakingCharacters(byte[] buffer, int pos, int length) {
    // Only newline, carriage return, backspace and tab are replaced; all other bytes pass through
    // unchanged.
    for (int i = pos; i < pos + length; i++) {
      switch (buffer[i]) {
        case '\n':
        case '\r':
        case '\b':
        case '\t':
          buffer[i] = 0x0;
      }
    }
  }
}
