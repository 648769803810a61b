/*
 * Shares the viewed function by exporting it alone as a file to external storage and offering that
 * file through a send chooser.
 */
package com.draverio.engineercal;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import java.io.File;

class FunViewShareListener implements View.OnClickListener {

  final FunViewActivity activity;

  FunViewShareListener(FunViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    // The constructor loads the private saved list, and clearing it leaves only this function for
    // the export. The private file is left alone because saveInternal is not called.
    CalcStorage functionFile = new CalcStorage(view.getContext());
    functionFile.history.clear();
    if (functionFile.history.add(activity.functionName, activity.functionScript, activity.functionDescript) == false) {
      Toast.makeText(view.getContext(), "reached max save!!", Toast.LENGTH_SHORT).show();
    }
    if (functionFile.exportExternal() == false) {
      Toast.makeText(view.getContext(), "Can't access external memory!!", Toast.LENGTH_SHORT).show();
      activity.finish();
    }
    else {
      Intent intent = new Intent();
      
      // getDefaultPath resolves the same "calculator.txt" path that exportExternal just wrote.
      Uri uri = Uri.fromFile(new File(functionFile.getDefaultPath())); // the exported file to send
      intent.setAction(Intent.ACTION_SEND);
      intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
      intent.putExtra(Intent.EXTRA_SUBJECT, "Engineer Calculator");
      // The body text joins name and description with a colon, for example "area:circle".
      intent.putExtra(Intent.EXTRA_TEXT, activity.functionName + ":" + activity.functionDescript);
      intent.setType("text/*");
      activity.startActivity(Intent.createChooser(intent, "Send " + activity.functionName + " to others"));
      activity.finish();
    }
  }
}
