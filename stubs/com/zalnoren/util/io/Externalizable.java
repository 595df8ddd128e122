// Stand-in for the platform's API (no registry serves it): only the members the bundle calls.
package com.zalnoren.util.io;

import java.io.InputStream;
import java.io.OutputStream;

/** An object that writes itself to bytes and reads itself back from them. */
public interface Externalizable {
  void readObject(InputStream iStream) throws Exception;

  void writeObject(OutputStream oStream) throws Exception;
}
