/*
 * An overlay image that shows which intercom mode is running and where the master places it.
 * setParams records show, hide or move requests and calls showOrHide, which reads
 * Intercom.getRunningMode and posts the visibility, position and image changes to the application
 * handler. setMode turns a change of mode into a bundled drawable id. setImage first tries a
 * project image from getImageFromTP4 and uses that drawable only when none loads. Touching the
 * view hides it without changing the show request.
 */
package com.weltero.tpc.net.intercom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.tp4.resource.FileManager;
import com.weltero.tpc.utils.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class IntercomModeView extends ImageView {

    public boolean showView = false;

    /**
     * Last mode applied to the view: 0, 1 or 2 has an icon, and -1 means no intercom is running.
     */
    private int mode = -1;
    /**
     * Set by setParams actions 1 (true) and 2 (false); onTouchEvent does not clear it.
     */
    private boolean willShow = true;

    /**
     * -1 on either axis means no position is given, and showOrHide then leaves that axis alone.
     */
    private int x = -1;
    private int y = -1;

    /**
     * Cache of project images, indexed by mode.
     */
    private ArrayList<WeakReference<Bitmap>> images = new ArrayList<>();
    private int bitmapWidth = 0;

    public IntercomModeView(Context context) {
        super(context);
    }

    private void setImage(int drawableID) {
        // A zero id means the mode did not change, so the image already shown is kept.
        if (drawableID != 0) {
            try {
                Bitmap bmp = getImageFromTP4(mode);
                if (bmp == null) {
                    bmp = BitmapFactory.decodeResource(Application.getContext().getResources(), drawableID);
                }
                if (bmp != null) {
                    IntercomModeView.this.setImageBitmap(bmp);
                    this.bitmapWidth = bmp.getWidth();
                }
            } catch (Exception e) {
                Logger.d(e.toString());
            }
        }
    }

    private Bitmap getImageFromTP4(int mode) {
        Bitmap bitmap = null;
        switch (mode) {
            case 0:
            case 1:
            case 2:
                try {
                    // A cached entry ends the lookup even if its bitmap was collected; the null
                    // result then makes setImage use the bundled drawable.
                    if (images.size() > mode) {
                        WeakReference<Bitmap> bffr = images.get(mode);
                        if (bffr != null) {
                            bitmap = bffr.get();
                            break;
                        }
                    }
                } catch (Exception e) {
                    Logger.d(e.toString());
                }
                String name = null;
                switch (mode) {
                    case 0:
                        name = "tpc_intercom_rx";
                        break;
                    case 1:
                        name = "tpc_intercom_tx";
                        break;
                    case 2:
                        name = "tpc_intercom_tx_rx";
                        break;
                }
                if (name != null) {
                    try {
                        // Look for a project-supplied image, first as JPG, then as PNG
                        File fp = new File(FileManager.getInstance().getProjectDir(), name.concat(".jpg"));
                        if (!fp.exists()) {
                            fp = new File(FileManager.getInstance().getProjectDir(), name.concat(".png"));
                            // With neither file present the method returns null.
                            if (!fp.exists()) break;
                        }

                        bitmap = BitmapFactory.decodeFile(fp.getAbsolutePath());
                        // Caches the decoded bitmap at index mode so that later calls skip the
                        // disk.
                        images.add(mode, new WeakReference<Bitmap>(bitmap));
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }
                break;
        }
        return bitmap;
    }

    /**
     * Returns a drawable id only when the mode changes to 0, 1 or 2, and 0 otherwise; the new mode
     * is stored in both cases. For example, two calls with mode 1 return the tx id and then 0.
     */
    public int setMode(int mode) {
        int drawableID = 0;
        if (this.mode != mode) {
            switch (mode) {
                case 0: {
                    drawableID = R.drawable.tpc_intercom_rx;
                    break;
                }
                case 1: {
                    drawableID = R.drawable.tpc_intercom_tx;
                    break;
                }
                case 2: {
                    drawableID = R.drawable.tpc_intercom_tx_rx;
                    break;
                }
            }
            this.mode = mode;
        }
        return drawableID;
    }

    /**
     * Action 1 asks to show the view, 2 asks to hide it, and 3 moves it. Any other non-zero action
     * only refreshes. For example, action 3 with (-5, 10) stores (-1, 10). It refreshes only if
     * the position changed while the view is shown. The result is always 0.
     */
    public int setParams(int action, int x, int y) {
        switch (action) {
            case 1:
            case 2: {
                willShow = action == 1;
                break;
            }
            case 3: {
                if (x < 0) {
                    x = -1;
                }
                if (y < 0) {
                    y = -1;
                }
                if (this.x != x || this.y != y) {
                    this.x = x;
                    this.y = y;
                    if (!this.isShown()) {
                        action = 0;
                    }
                } else {
                    action = 0;
                }
                break;
            }
        }
        if (action != 0)
            showOrHide();

        return 0;
    }

    public void showOrHide() {
        // setMode runs even when the view is being hidden, so the stored mode keeps pace with the
        // intercom.
        int mode = Intercom.getRunningMode();
        final int drawableID = setMode(mode);

        boolean hideTheView = false;
        if (willShow) {
            if (mode == -1) hideTheView = true;
            else {
                final int left = getXX();
                final int top = getYY();

                // The view is changed only inside runnables posted to the application handler; the
                // position is read before posting.
                Application.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // -1 is no position from the master: the view keeps its place.
                        if (left >= 0) IntercomModeView.this.setX(left);
                        if (top >= 0) IntercomModeView.this.setY(top);
                        IntercomModeView.this.setImage(drawableID);
                        IntercomModeView.this.setVisibility(View.VISIBLE);
                        Logger.v("Showing Intercom");
                    }
                });
            }
        } else if (this.getParent() != null) {
            // Hides only a view that is attached and currently shown.
            if (this.isShown()) hideTheView = true;
        }
        if (hideTheView) Application.getHandler().post(new Runnable() {
            @Override
            public void run() {
                IntercomModeView.this.setVisibility(View.INVISIBLE);
                Logger.v("Hiding Intercom");
            }
        });
    }

    private int getXX() {
        // Scale factor of 1, so the stored coordinate is returned unchanged; -1 stays -1.
        float k = 1.0f;
        return (int) (x * k);
    }

    private int getYY() {
        float k = 1.0f;
        return (int) (y * k);
    }

    /**
     * Consumes every touch and hides the view, but willShow stays true, so the next showOrHide can
     * show it again.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        this.setVisibility(View.INVISIBLE);

        return true;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }
}
