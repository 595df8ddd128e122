/*
 * Collects all bytes from an input stream into array: readObject reads until end of stream, adding
 * 1024 bytes of room each time the buffer fills, then trims it, and Commands.getBytes takes the
 * result.
 */
package com.zalnoren.mbs.impl.services.dbviewer;

import com.zalnoren.util.io.Externalizable;

import java.io.InputStream;
import java.io.OutputStream;

class ArrayGetter implements Externalizable {
  byte[]          array    = null;

  public void readObject(InputStream iStream) throws Exception {
    array = new byte[2048];
    int read = -1;
    int pos = 0;

    do {
      read = iStream.read(array, pos, array.length - pos);

      // A full buffer, e.g. 2048 bytes after one read, grows to 3072 and reading resumes at
      // position 2048.
      if (pos + read == array.length) {
        byte[] tmp = new byte[array.length + 1024];
        System.arraycopy(array, 0, tmp, 0, array.length);
        pos = array.length;
        array = tmp;
      } else if (read > 0) {
        pos += read;
      }
    } while (read != -1);

    // Trim the buffer to the bytes actually read; an empty stream gives an empty array.
    if (pos < array.length) {
      byte[] tmp = new byte[pos];
      System.arraycopy(array, 0, tmp, 0, pos);
      array = tmp;
    }
  }

  public void writeObject(OutputStream oStream) throws Exception {
  }
}
