// Stand-in for the platform's DB API (no registry serves it): only the members the bundle calls.
package com.zalnoren.mbs.services.db;

import com.zalnoren.util.io.Externalizable;

import java.io.IOException;

/**
 * A tree of named nodes under a root, the empty path. A node may hold a value with a type code: 0
 * empty, 2 string, 4 int, 6 short, 8 long, 10 boolean, 12 byte, 14 char, 16 float, 18 double, 20
 * externalized; the lowest bit set marks an array of that type.
 */
public interface DB {
  byte getType(String[] path) throws IOException;

  Object getValue(String[] path) throws IOException;

  /** Hands the bytes of a type 20 node to <code>ext.readObject</code>. */
  void getValue(String[] path, Externalizable ext) throws Exception;

  void setValue(String[] path, Object value, byte type) throws Exception;

  String[] list(String[] path, byte mode) throws IOException;

  void delete(String[] path) throws IOException;

  void save() throws IOException;

  void backup() throws IOException;

  void lock();

  void unlock();
}
