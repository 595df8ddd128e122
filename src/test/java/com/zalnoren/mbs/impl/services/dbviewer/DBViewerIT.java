/*
 * Integration tests drive the db command group through Console and check its printed replies as
 * whole strings or fragments. Each test gets a new temporary folder; the @Before step builds a
 * Console over it, which starts Felix, registers a FileDBManager for that folder and starts the
 * bundle jar, then stores "hello" at path a b, which most tests read back. The @After step sends
 * exit, which stops the framework. run captures one command's output, and mainDB fetches the
 * <main> DB from the registered manager so tests can set typed values directly.
 */
package com.zalnoren.mbs.impl.services.dbviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalnoren.mbs.services.db.DB;
import com.zalnoren.mbs.services.db.DBManager;
import com.zalnoren.mbs.services.db.FileDBManager;
import com.zalnoren.util.io.Externalizable;
import com.zalnoren.util.io.ExternalizableDictionary;
import com.zalnoren.util.pcommands.Console;
import com.zalnoren.util.pcommands.PluggableCommands;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/** Each test starts Felix with the bundle jar through the console stand-in, over a new DB folder. */
public class DBViewerIT {
  /**
   * JUnit makes a new folder before each test and deletes it afterwards, so no DB files carry over
   * between tests.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Replaced mid-test in saveBackupLockAndUnlock to restart over the same folder.
   */
  private Console        console;

  @Before
  public void start() throws Exception {
    console = new Console(folder.getRoot());
    // Parameters are the value first, then the path words, so this puts "hello" at a/b.
    run("db store hello a b");
  }

  @After
  public void stop() throws Exception {
    run("exit");
  }

  private String run(String line) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Autoflush pushes each println into the buffer, so the returned string holds everything the
    // command printed.
    console.execute(line, new PrintStream(bytes, true));
    return bytes.toString();
  }

  private DB mainDB() throws Exception {
    BundleContext context = console.framework.getBundleContext();
    // FileDBManager returns the already open FileDB for an alias or else reads <main>.db from the
    // folder, so values set here reach the DB the commands read.
    return ((DBManager) context.getService(console.dbService.getReference())).getCustomDB("<main>");
  }

  @Test
  public void startRegistersGroupOnMainDB() throws Exception {
    BundleContext context = console.framework.getBundleContext();
    // The LDAP filter needs both service properties, so this checks the group is registered
    // exactly once with that name and description.
    assertEquals(1, context.getServiceReferences(PluggableCommands.class.getName(),
        "(&(group=db)(description=DB Viewer))").length);
    assertEquals("hello", mainDB().getValue(new String[] { "a", "b" }));
    assertTrue(run("db custom").contains("Using custom DB <main>"));
  }

  @Test
  public void removedDBServiceAnswersNoService() throws Exception {
    BundleContext context = console.framework.getBundleContext();
    File broken = folder.newFolder("broken");
    // A directory named <main>.db cannot be read as a FileInputStream, so this manager fails to
    // open <main>.
    new File(broken, "<main>.db").mkdir();
    ServiceRegistration<?> failing =
        context.registerService(DBManager.class.getName(), new FileDBManager(broken), null);
    // getUsingBundles gives null when no bundle holds the service, so the bundle kept the original
    // manager.
    assertNull(failing.getReference().getUsingBundles());
    assertTrue(run("db value a b").contains(" hello\n"));
    ServiceRegistration<?> newer = context.registerService(DBManager.class.getName(),
        new FileDBManager(folder.newFolder("newer")), null);
    console.dbService.unregister();
    // With the original gone, the commands answer from an empty DB rather than showing hello.
    assertTrue(run("db value a b").contains("No such node"));
    newer.unregister();
    // The broken manager is still registered, yet the test expects the no-service reply.
    assertEquals("NO DB service!\n", run("db value a b"));
    assertEquals("NO DB service!\n", run("db custom"));
  }

  @Test
  public void stopUnregistersGroupAndEndsTracking() throws Exception {
    // Only the bundle holds the manager here, since this test never calls mainDB.
    assertEquals(1, console.dbService.getReference().getUsingBundles().length);
    // The Console does not keep the installed Bundle, so it is found by symbolic name.
    for (Bundle bundle : console.framework.getBundleContext().getBundles()) {
      if ("com.zalnoren.mbs.impl.services.dbviewer".equals(bundle.getSymbolicName())) {
        bundle.stop();
      }
    }
    assertNull(console.dbService.getReference().getUsingBundles());
    // With the bundle stopped its group service is gone, so Console prints its unknown-group
    // reply.
    assertTrue(run("db value a b").startsWith("Unknown group"));
  }

  @Test
  public void helpListsGroupCommandsAndOptions() throws Exception {
    String help = run("help");
    // Console.printHelp writes "name - message", then each command as two spaces, names joined by
    // ", " and its description, then each option six spaces in with two spaces before its text.
    assertTrue(help.startsWith("db - DB Viewer\n"));
    assertTrue(help.contains("  listcustom, lsc: Lists aliases of all custom DBs\n"));
    assertTrue(help.contains("      -f <fname> <alias>  Get a custom db with the specified file name and alias\n"));
  }

  @Test
  public void storeAndValue() throws Exception {
    assertEquals("\nName:\n a b\n\nValue:\n hello\n\n", run("db value a b"));
    run("db store bye a b");
    assertTrue(run("db value a b").contains("Value:\n bye\n"));
    // The message comes from FileDB.find, which formats the path with Arrays.toString.
    assertTrue(run("db value a x").contains("java.io.IOException: No such node: [a, x]"));
  }

  @Test
  public void externalizedValuesAndHexDump() throws Exception {
    ExternalizableDictionary dict = new ExternalizableDictionary();
    dict.put("k", "v");
    mainDB().setValue(new String[] { "dict" }, dict, (byte) 20);
    mainDB().setValue(new String[] { "raw" }, new Externalizable() {
      public void readObject(InputStream iStream) {
      }

      public void writeObject(OutputStream oStream) throws Exception {
        oStream.write("0123456789\nabcdefghij".getBytes());
      }
    }, (byte) 20);
    assertTrue(run("db value dict").contains("Value:\n {k=v}\n"));
    mainDB().setValue(new String[] { "empty" }, new ArrayGetter(), (byte) 20);
    assertEquals("\nName:\n empty\n\nValue:\n\n", run("db value -d empty"));
    assertTrue(run("db value raw").contains("Value:\n Externalized object\n"));
    // The 21 bytes give two rows of up to 20: 40 hex digits, three spaces, then 20 text characters
    // with the newline byte shown as a NUL character. The second row holds one byte, so "6a" is
    // padded by 38 spaces and "j" by 19.
    String rows = "303132333435363738390a616263646566676869   0123456789\0abcdefghi\n"
        + "6a" + " ".repeat(38) + "   j" + " ".repeat(19) + "\n";
    assertEquals("\nName:\n raw\n\nValue:\n" + rows + "\n", run("db value -d raw"));
    // Without a path, listvalues covers the root's children, and raw dumps the same rows.
    assertTrue(run("db listvalues -d").contains("Name:\n raw\n\nValue:\n" + rows));
  }

  @Test
  public void listShowsChildrenAndWhetherTheyHaveAny() throws Exception {
    run("db store x e");
    String list = run("db list");
    // Each child is printed with a tab and YES when it has children of its own; FileDB keeps
    // children in a TreeMap, so they come in sorted order.
    assertTrue(list.contains("a\tYES\ne\tNO\n"));
    assertTrue(run("db list a").contains("b\tNO\n"));
  }

  @Test
  public void listvaluesShowsEachChildsValue() throws Exception {
    run("db store v2 a c");
    String list = run("db listvalues a");
    // Each child is shown under its full path from the root.
    assertTrue(list.contains("Name:\n a b\n\nValue:\n hello\n\nName:\n a c\n\nValue:\n v2\n"));
  }

  @Test
  public void treeDrawsSubtreeWithAndWithoutValues() throws Exception {
    run("db store v2 a c d");
    run("db store v3 e");
    // Each node gets "/---"; deeper levels add "|   " while a later sibling follows at that level
    // and four spaces after the last one, so d, under c (last child of a, which has e after it),
    // gets "|   " plus four spaces.
    assertEquals("\n/---a\n|   /---b\n|   /---c\n|       /---d\n/---e\n", run("db tree"));
    // c exists only because the path a c d was stored, so it has no value and prints null.
    assertEquals("\n/---b -> hello\n/---c -> null\n    /---d -> v2\n", run("db treevalues a"));
  }

  @Test
  public void showTypeNamesTypesAndArrays() throws Exception {
    // 5 is the int code 4 with the array bit set.
    mainDB().setValue(new String[] { "ints" }, new int[] { 1, 2 }, (byte) 5);
    mainDB().setValue(new String[] { "s" }, (short) 3, (byte) 6);
    assertTrue(run("db showType ints").contains("Value type:\n int array\n"));
    assertTrue(run("db showType s").contains("Value type:\n short\n"));
    // a was made only as part of the path to b, so its type is 0.
    assertTrue(run("db showType a").contains("Value type:\n empty\n"));
    assertTrue(run("db showType a b").contains("Value type:\n string\n"));
  }

  @Test
  public void separatorJoinsPrintedPaths() throws Exception {
    assertEquals("\nSeparator is \"/\"\n", run("db separator /"));
    assertTrue(run("db value a b").contains("Name:\n a/b\n"));
    // With no argument the separator goes back to a space.
    run("db separator");
    assertTrue(run("db value a b").contains("Name:\n a b\n"));
  }

  @Test
  public void listcustomAndListactive() throws Exception {
    run("db custom -c x");
    assertTrue(run("db lsc").endsWith("DB Aliases\n----------\n<main>\nx\n"));
    assertTrue(run("db listcustom").endsWith("<main>\nx\n"));
    // lsa lists x but not <main>, unlike lsc, which also reads the .db files in the folder.
    assertTrue(run("db lsa").endsWith("Active DB Aliases\n-----------------\nx\n"));
    assertTrue(run("db listactive").endsWith("-\nx\n"));
  }

  @Test
  public void customSwitchesAndCreatesDBs() throws Exception {
    assertTrue(run("db custom x").contains("The DB with alias 'x' doesn't exists! Use -c flag to create it!"));
    assertTrue(run("db custom").contains("Using custom DB <main>"));
    assertTrue(run("db custom -c x").contains("Using custom DB x"));
    assertTrue(run("db value a b").contains("No such node"));
    run("db store in-x a b");
    // Though refused, the command leaves <main> current, as the next line reads hello.
    assertTrue(run("db custom -c <main>").contains("The DB with alias '<main>' already exists!"));
    assertTrue(run("db value a b").contains(" hello\n"));
    run("db custom x");
    assertTrue(run("db value a b").contains(" in-x\n"));
  }

  @Test
  public void customOpensFiles() throws Exception {
    File file = new File(folder.getRoot(), "other.file");
    // With -f alone, the file path itself becomes the alias.
    assertTrue(run("db custom -f " + file).contains("Using custom DB " + file));
    run("db store in-file k");
    run("db save");
    assertTrue(file.exists());
    // The saved file is reopened under the alias named, and its stored value is read back.
    assertTrue(run("db custom -c -f " + file + " named").contains("Using custom DB named"));
    assertTrue(run("db value k").contains(" in-file\n"));
    assertTrue(run("db custom -f").contains("No file name selected"));
    assertTrue(run("db custom -c").contains("No alias selected"));
  }

  @Test
  public void saveBackupLockAndUnlock() throws Exception {
    run("db save");
    assertTrue(new File(folder.getRoot(), "<main>.db").exists());
    // b runs backup, which writes the tree to the DB file path plus ".bak".
    run("db b");
    assertTrue(new File(folder.getRoot(), "<main>.db.bak").exists());
    assertEquals("\n", run("db lock"));
    assertEquals("\n", run("db unlock"));
    // Commands run on the test's thread, which no longer holds the ReentrantLock, so the second
    // unlock throws.
    assertTrue(run("db unlock").contains("IllegalMonitorStateException"));
    run("exit");
    // The new Console reads the <main>.db saved above, so hello survives the restart.
    console = new Console(folder.getRoot());
    assertTrue(run("db value a b").contains(" hello\n"));
  }

  @Test
  public void delRemovesNode() throws Exception {
    run("db del a b");
    assertFalse(run("db list a").contains("b\t"));
    // The node is gone, so deleting it again fails in FileDB.find.
    assertTrue(run("db del a b").contains("No such node"));
    assertTrue(run("db del").contains("Node name not specified!"));
  }

  @Test
  public void otherCommandsAreNotSupported() throws Exception {
    // Any command the group does not know is echoed after "Not Supported: ".
    assertEquals("\nNot Supported: nope\n", run("db nope"));
  }
}
