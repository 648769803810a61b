/*
 * Holds one saved item's name, script and description and reads or writes them as three
 * modified-UTF strings.
 */
package com.draverio.engineercal;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class HistoryEntry {
  private String name;
  private String script;
  private String descript;

  HistoryEntry() {
    name = "";
    script = "";
    descript = "";
  }

  /**
   * Reads in the same order write uses: name, script, then description. Changing either order
   * breaks every saved file.
   */
  HistoryEntry(DataInput in) throws IOException {
    name = in.readUTF();
    script = in.readUTF();
    descript = in.readUTF();
  }

  HistoryEntry(String name, String script, String descript) {
    this.name = name;
    this.script = script;
    this.descript = descript;
  }

  String getName() {
    return name;
  }

  /**
   * writeUTF throws UTFDataFormatException if a string encodes to more than 65535 bytes.
   */
  void write(DataOutput out) throws IOException {
    out.writeUTF(name);
    out.writeUTF(script);
    out.writeUTF(descript);
  }

  String getScript() {
    return script;
  }

  String getDescript() {
    return descript;
  }
}
