/*
 * Stand-in for the RenderScript runtime, which Robolectric (the app's host here) does not have:
 * ScriptC's constructor would throw there, as the compiled scripts cannot be loaded. With this
 * shadow the app's ScriptC_* scripts are created, and ShadowScript lets their invokes run and
 * do nothing; text, fills, icons and bitmaps still draw through Canvas.
 */
package robolectric;

import android.content.res.Resources;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ScriptC.class)
public class ShadowScriptC extends ShadowScript {
    @Implementation
    protected void __constructor__(RenderScript rs, Resources resources, int resourceID) {
    }
}
