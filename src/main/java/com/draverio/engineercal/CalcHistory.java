package com.draverio.engineercal;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Ordered list of entries, oldest first, with a cursor. It is serialized as an int count followed
 * by each entry.
 */
class CalcHistory {
  // This is where the saved entries are kept.  We meter it back
  // so old entries eventually get flushed.
  Vector entries = new Vector();

  // The cursor indexes the "current" item being manipulated.
  int cursor;

  CalcHistory() {
    clear();
  }

  /**
   * The cursor is left at 0. A negative count reads nothing, and a stream that ends early throws
   * EOFException.
   */
  CalcHistory(DataInput in) throws IOException {
    int size = in.readInt();

    for (int i = 0; i < size; i++) {
      entries.add(new HistoryEntry(in));
    }
  }

  void clear() {
    entries.clear();
    cursor = 0;
  }

  void write(DataOutput out) throws IOException {
    out.writeInt(entries.size());

    for (Enumeration e = entries.elements(); e.hasMoreElements(); ) {
      ((HistoryEntry) e.nextElement()).write(out);
    }
  }

  void set(String name, String script, String descript, int index) {
    entries.setElementAt(new HistoryEntry(name, script, descript), index);
  }

  // Adds a new entry.  May return false if the overall history is full.
  boolean add(String name, String script, String descript) {
    // Holds at most 99 entries here, while addLimited allows 100; a full list is left unchanged.
    if (entries.size() < 99) {
      entries.insertElementAt(new HistoryEntry(name, script, descript), entries.size());
      cursor = entries.size() - 1;

      return true;
    } else {
      return false;
    }
  }

  // Adds a new entry meeting the limited history count requirement--that is,
  // don't let this install an item in the record which makes it too long, but
  // dump off the oldest if you have to.
  void addLimited(String name, String script, String descript) {
    // Drops index 0, the oldest, so the list never exceeds 100. For example, at 100 it drops to 99
    // and then returns to 100.
    if (entries.size() >= 100) {
      entries.remove(0);
    }

    entries.insertElementAt(new HistoryEntry(name, script, descript), entries.size());
    cursor = entries.size() - 1;
  }

  // Note: This method does NOT update the display!
  boolean moveBack() {
    if (cursor > 0) {
      --cursor;

      return true;
    } else {
      return false;
    }
  }

  // Note: This method does NOT update the display!
  boolean moveForward() {
    if (cursor < (entries.size() - 1)) {
      ++cursor;

      return true;
    } else {
      return false;
    }
  }

  boolean moveToFirst() {
    // An empty list leaves the cursor untouched and returns false.
    if (entries.size() > 0) {
      cursor = 0;

      return true;
    } else {
      return false;
    }
  }

  boolean moveToLast() {
    // The cursor is reset to 0 even though no entry exists at that index.
    if (entries.size() == 0) {
      cursor = 0;

      return false;
    } else {
      cursor = entries.size() - 1;

      return true;
    }
  }

  /**
   * Throws ArrayIndexOutOfBoundsException when the list is empty.
   */
  HistoryEntry current() {
    return (HistoryEntry) entries.elementAt(cursor);
  }
}
