/*
 * Finishes itself from a background thread about 5 ms after creation, and interrupts that thread
 * when destroyed.
 */
package com.weltero.tpc.activities.lockout;

import android.app.Activity;
import android.os.Bundle;

public class HomeTwo extends Activity {

    private Thread background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        background = (new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // An interrupt during this short sleep skips finish and only prints the stack
                    // trace.
                    Thread.sleep(5);
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }));
        background.setPriority(3);
        background.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Thread dummy = background;
        background = null;
        dummy.interrupt();
    }
}
