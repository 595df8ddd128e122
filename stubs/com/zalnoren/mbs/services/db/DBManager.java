// Stand-in for the platform's DB service API (no registry serves it): only the members the bundle
// calls.
package com.zalnoren.mbs.services.db;

import java.io.File;
import java.io.IOException;

/** Hands out DBs by alias; "&lt;main&gt;" is the main DB. */
public interface DBManager {
  DB getCustomDB(String alias) throws IOException;

  DB getCustomDB(File file) throws IOException;

  DB getCustomDB(String alias, File file) throws IOException;

  /** Releases one use of <code>db</code>; the last release saves and closes it. */
  void ungetCustomDB(DB db) throws IOException;

  String[] listCustomDBAliases();

  /** The aliases of the DBs that are got and not yet released. */
  String[] listActiveCustomDBAliases();
}
