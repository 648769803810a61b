/*
 * Keeps one CalcHistory of saved entries and moves it between the app-private file
 * "calculator.txt" and a file of the same name under the app's directory in external storage. Both
 * constructors fill history at once, and every later read or write goes through the history field.
 * Each file holds an entry count followed by each entry's name, script and description, in the
 * order CalcHistory.write and HistoryEntry.write produce. Any I/O error is caught and passed to
 * FrameActivity.noOp, so loading never throws to the caller.
 */
package com.draverio.engineercal;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Container class that holds the saved entries, stored in internal storage and
 * exportable to external storage.
 */
class CalcStorage {
  private Context context;

  // This is the internal list of saved entries.
  CalcHistory history = new CalcHistory();

  CalcStorage(Context context) {
    this.context = context;
    loadInternal();
  }

  CalcStorage(Context context, String filename) {
    this.context = context;
    loadFrom(filename);
  }

  /**
   * Turns a bare name into an external path: "abc" becomes
   * "<external>/Android/data/<package>/abc.txt", while "/x.dat" keeps its name and only gets the
   * directory in front. The directory is made if absent; if that fails, the later open in
   * exportExternal throws and the export reports false.
   */
  private String resolvePath(String filename) {
    if (filename.startsWith("/") == false) {
      filename = "/" + filename;
    }
    if (filename.contains(".") == false) {
      filename = filename + ".txt";
    }

    String path = Environment.getExternalStorageDirectory().getAbsolutePath();
    path += "/Android/data/" + context.getPackageName();

    File dir = new File(path);

    if (dir.exists() == false) {
      dir.mkdir();
    }

    return path + filename;
  }

  String getDefaultPath() {
    return resolvePath("calculator.txt");
  }

  /**
   * Opens the name exactly as given, without resolvePath, so the caller must pass a full path.
   */
  void loadFrom(String filename) {
    try (FileInputStream fis = new FileInputStream(filename);
      BufferedInputStream bis = new BufferedInputStream(fis, 8192);
      DataInputStream in = new DataInputStream(bis)) {

      // history is only replaced after the whole file reads without error, so a truncated file
      // keeps the previous history.
      history = new CalcHistory(in);
    }
    catch (FileNotFoundException e) {
      FrameActivity.noOp("" + e);
    }
    catch (IOException e) {
      FrameActivity.noOp("" + e);
    }
  }

  /**
   * Reads the private copy; on a first run the file does not exist and history stays empty.
   */
  void loadInternal() {
    try (FileInputStream fis = context.openFileInput("calculator.txt");
      BufferedInputStream bis = new BufferedInputStream(fis, 8192);
      DataInputStream in = new DataInputStream(bis)) {

      history = new CalcHistory(in);
    }
    catch (FileNotFoundException e) {
      FrameActivity.noOp("" + e);
    }
    catch (IOException e) {
      FrameActivity.noOp("" + e);
    }
  }

  /**
   * MODE_PRIVATE replaces any earlier file, so the file always matches the current history.
   */
  void saveInternal() {
    try (BufferedOutputStream out = new BufferedOutputStream(context.openFileOutput(
        "calculator.txt", Context.MODE_PRIVATE), 8192);
      DataOutputStream dout = new DataOutputStream(out)) {

      history.write(dout);
    }
    catch (IOException e) {
      FrameActivity.noOp("" + e);
    }
  }

  /**
   * Writes the same format as saveInternal to the path getDefaultPath returns; any IOException,
   * including failure to open the file, yields false.
   */
  boolean exportExternal() {
    boolean result = true;
    String filename = resolvePath("calculator.txt");

    try (BufferedOutputStream out = new BufferedOutputStream(
        new FileOutputStream(filename), 8192);
      DataOutputStream dout = new DataOutputStream(out)) {

      history.write(dout);
    }
    catch (IOException e) {
      FrameActivity.noOp("" + e);
      result = false;
    }

    return result;
  }
}
