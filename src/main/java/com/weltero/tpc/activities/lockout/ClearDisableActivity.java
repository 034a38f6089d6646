/*
 * Waits half a second on a background thread, then optionally starts MainActivity, clears
 * MainActivity.showCLA and finishes itself; destroying the activity first interrupts that wait.
 */
package com.weltero.tpc.activities.lockout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weltero.tpc.activities.MainActivity;

/**
 * Special Activity for disabling CLA
 * It is used for ability of CLA state disabling by starting MainActivity
 */
public class ClearDisableActivity extends Activity {
  /**
   * Extra parameter, indicates should UPActivity be restarted
   */
  private boolean restartUPActivity = false;
  /**
   * Delay thread; onDestroy clears and interrupts it.
   */
  private Thread background;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Bundle extras = getIntent().getExtras();
    if (extras != null) {
      // Read from the "restartUPActivity" extra; false when there are no extras or the key is
      // absent.
      restartUPActivity = extras.getBoolean("restartUPActivity", false);
    }

    background = (new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          // If interrupted during this sleep, the exception is swallowed, so neither the restart
          // nor the flag reset nor finish happens.
          Thread.sleep(500);
          if (restartUPActivity) {
            startActivity(new Intent(ClearDisableActivity.this,MainActivity.class));
          }
          MainActivity.showCLA = false;
          finish();
        }catch (Exception e){
        }
      }
    }));
    background.setPriority(3);
    background.start();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The field is cleared before interrupting so the thread reference is dropped even if
    // interrupt is reached with a finished thread.
    final Thread dummy = background;
    background = null;
    if (dummy != null) {
      dummy.interrupt();
    }
  }
}
