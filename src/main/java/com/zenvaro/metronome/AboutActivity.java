/*
 * Shows the about screen and wires three taps: one opens a mail chooser with the app name as
 * subject, one opens a web page, and one counts taps on the logo to show a credits toast. The
 * activity finishes itself as soon as it stops, so it is not kept in the back stack.
 */
package com.zenvaro.metronome;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

public class AboutActivity extends Activity {
  /**
   * Taps left before the credits toast; it counts down from 7 and is set back to 7 after the
   * toast, so the toast shows on taps 7, 14, 21 and so on.
   */
  int hit = 7;
  int listenersToFire = 0;

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.about);

    final Activity activity = this;
    findViewById(R.id.about_email).setOnClickListener(v -> {
      Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
      emailIntent.setType("text/plain");
      emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contact@maker.example"});
      emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getText(R.string.app_name));
      emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
      // If no app can handle the chooser, a short error toast is shown instead of letting the
      // exception end the activity.
      try {
        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
      } catch (ActivityNotFoundException ex) {
        Toast.makeText(activity, R.string.about_email_error, Toast.LENGTH_SHORT).show();
      }
    });


    //secret information !
    findViewById(R.id.about_logo).setOnClickListener(v -> {
      hit--;
      if (hit <= 0) {
        Toast.makeText(activity, "Lead programmer: John Doe aka Coder\nModifications: Jane Roe", Toast.LENGTH_SHORT).show();
        hit = 7;
      }
    });

    //WWW link
    findViewById(R.id.about_www).setOnClickListener(v -> {
      Intent intentWWW = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maker.example"));
      startActivity(intentWWW);
    });
  }

  //kill activity when closed
  protected void onStop() {
    super.onStop();
    // Finishing here means a later visit builds a fresh screen and the tap counter starts again at
    // 7.
    finish();
  }
}
