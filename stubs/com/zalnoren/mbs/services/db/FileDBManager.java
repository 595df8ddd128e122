// Stand-in for the platform's DB service (no registry serves it): DBs kept in files in one folder,
// each named after its alias.
package com.zalnoren.mbs.services.db;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class FileDBManager implements DBManager {
  private static final String   SUFFIX = ".db";

  private final File            folder;

  private final Map<String, FileDB> open   = new TreeMap<>();

  public FileDBManager(File folder) {
    this.folder = folder;
    folder.mkdirs();
  }

  /** Opens the DB of that alias in the folder, creating it when there is none. */
  public DB getCustomDB(String alias) throws IOException {
    return getCustomDB(alias, new File(folder, alias + SUFFIX));
  }

  public DB getCustomDB(File file) throws IOException {
    return getCustomDB(file.getName(), file);
  }

  /** While a DB is open, the same alias gives the same object. */
  public synchronized DB getCustomDB(String alias, File file) throws IOException {
    FileDB db = open.get(alias);
    if (db == null) {
      db = new FileDB(alias, file);
      open.put(alias, db);
    }
    db.uses++;
    return db;
  }

  public synchronized void ungetCustomDB(DB db) throws IOException {
    FileDB fileDB = (FileDB) db;
    if (--fileDB.uses == 0) {
      open.remove(fileDB.alias);
      fileDB.save();
    }
  }

  /** The DBs in the folder and those opened in this run. */
  public synchronized String[] listCustomDBAliases() {
    TreeSet<String> aliases = new TreeSet<>(open.keySet());
    for (String name : folder.list()) {
      if (name.endsWith(SUFFIX)) {
        aliases.add(name.substring(0, name.length() - SUFFIX.length()));
      }
    }
    return aliases.toArray(new String[0]);
  }

  public synchronized String[] listActiveCustomDBAliases() {
    return open.keySet().toArray(new String[0]);
  }
}
