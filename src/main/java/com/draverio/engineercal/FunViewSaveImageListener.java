package com.draverio.engineercal;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

class FunViewSaveImageListener implements View.OnClickListener {

  final FunViewActivity activity;

  FunViewSaveImageListener(FunViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    String path = Environment.getExternalStorageDirectory().toString();
    // The target is <external storage>/Android/data/<package>/, created here if it is missing.
    path += "/Android/data/" + activity.getPackageName() + "/";
    new File(path).mkdirs();
    File file = new File(path, activity.functionName + ".png"); // the File to save
    try (OutputStream fOut = new FileOutputStream(file)) {
      // Only the first bitmap is saved. PNG is lossless, so the quality argument of 100 has no
      // effect.
      activity.displayView.renderer.getBitmaps()[0].compress(Bitmap.CompressFormat.PNG, 100, fOut); // saving the Bitmap to a file as a PNG with quality 100
      fOut.flush();
    } catch (Exception e) {
      Toast.makeText(view.getContext(), "Can't access external memory!!", Toast.LENGTH_SHORT).show();
    }
    // The activity closes whether or not the write succeeded.
    activity.finish();
  }
}
