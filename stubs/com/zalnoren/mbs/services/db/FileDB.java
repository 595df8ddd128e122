// Stand-in for the platform's DB (no registry serves it): the node tree is kept in one file with
// java.io serialization.
package com.zalnoren.mbs.services.db;

import com.zalnoren.util.io.Externalizable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

public class FileDB implements DB {
  static class Node implements Serializable {
    final TreeMap<String, Node> children = new TreeMap<>();

    Object                      value;

    byte                        type;
  }

  final String                alias;

  private final File          file;

  /** Uses not yet released through the DBManager. */
  int                         uses;

  private final ReentrantLock writeLock = new ReentrantLock();

  private Node                root      = new Node();

  /** Reads the DB kept in <code>file</code>, or starts an empty one when there is none. */
  FileDB(String alias, File file) throws IOException {
    this.alias = alias;
    this.file = file;
    if (file.exists()) {
      try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
        root = (Node) in.readObject();
      } catch (ClassNotFoundException e) {
        throw new IOException(e);
      }
    }
  }

  private Node find(String[] path) throws IOException {
    Node node = root;
    for (String name : path) {
      node = node.children.get(name);
      if (node == null) {
        throw new IOException("No such node: " + Arrays.toString(path));
      }
    }
    return node;
  }

  public byte getType(String[] path) throws IOException {
    return find(path).type;
  }

  public Object getValue(String[] path) throws IOException {
    return find(path).value;
  }

  public void getValue(String[] path, Externalizable ext) throws Exception {
    ext.readObject(new ByteArrayInputStream((byte[]) find(path).value));
  }

  /** Makes the missing nodes on the path; a type 20 value is kept as the bytes it writes. */
  public void setValue(String[] path, Object value, byte type) throws Exception {
    if (type == 20) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ((Externalizable) value).writeObject(bytes);
      value = bytes.toByteArray();
    }
    writeLock.lock();
    try {
      Node node = root;
      for (String name : path) {
        node = node.children.computeIfAbsent(name, n -> new Node());
      }
      node.value = value;
      node.type = type;
    } finally {
      writeLock.unlock();
    }
  }

  public String[] list(String[] path, byte mode) throws IOException {
    return find(path).children.keySet().toArray(new String[0]);
  }

  public void delete(String[] path) throws IOException {
    writeLock.lock();
    try {
      find(path);
      find(Arrays.copyOf(path, path.length - 1)).children.remove(path[path.length - 1]);
    } finally {
      writeLock.unlock();
    }
  }

  public void save() throws IOException {
    write(file);
  }

  public void backup() throws IOException {
    write(new File(file.getPath() + ".bak"));
  }

  private void write(File to) throws IOException {
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(to))) {
      out.writeObject(root);
    }
  }

  /** Makes the writes of other threads wait until {@link #unlock()}. */
  public void lock() {
    writeLock.lock();
  }

  /** Throws IllegalMonitorStateException when this thread holds no lock. */
  public void unlock() {
    writeLock.unlock();
  }
}
