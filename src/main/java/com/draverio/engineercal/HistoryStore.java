package com.draverio.engineercal;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Container class that holds the calculation history that we save to internal
 * storage so it is present between invocations.
 */
public class HistoryStore {
  // This is the internal list of recently entered calculations.
  CalcHistory history = new CalcHistory();
  private Context context;

  HistoryStore(Context context) {
    this.context = context;
    // Loads immediately. A missing or unreadable file leaves an empty history and is only logged.
    load();
  }

  void load() {
    try (FileInputStream fis = context.openFileInput("calhistory.txt");
      BufferedInputStream bis = new BufferedInputStream(fis, 8192);
      DataInputStream in = new DataInputStream(bis)) {

      // A partial read throws before this assignment, so the history keeps its previous value.
      history = new CalcHistory(in);
    }
    catch (FileNotFoundException e) {
      FrameActivity.noOp("" + e);
    }
    catch (IOException e) {
      FrameActivity.noOp("" + e);
    }
  }

  void save() {
    try (BufferedOutputStream out = new BufferedOutputStream(context.openFileOutput(
        "calhistory.txt", Context.MODE_PRIVATE), 8192);
      DataOutputStream dout = new DataOutputStream(out)) {

      history.write(dout);
    }
    catch (IOException e) {
      FrameActivity.noOp("" + e);
    }
  }
}
