/*
 * Stand-in for the RenderScript runtime (see ShadowScriptC): a script's invoke does nothing.
 */
package robolectric;

import android.renderscript.FieldPacker;
import android.renderscript.Script;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Script.class)
public class ShadowScript {
    @Implementation
    protected void invoke(int slot, FieldPacker v) {
    }
}
