// Stand-in for the platform's API (no registry serves it): a Hashtable that is Externalizable.
package com.zalnoren.util.io;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Map;

public class ExternalizableDictionary extends Hashtable<Object, Object> implements Externalizable {
  /** Fails on bytes that are not such a dictionary. */
  public void readObject(InputStream iStream) throws Exception {
    putAll((Map<?, ?>) new ObjectInputStream(iStream).readObject());
  }

  public void writeObject(OutputStream oStream) throws Exception {
    ObjectOutputStream out = new ObjectOutputStream(oStream);
    out.writeObject(new Hashtable<Object, Object>(this));
    out.flush();
  }
}
