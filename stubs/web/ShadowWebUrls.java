/*
 * For tests: the app takes its server URLs only from its string resources (strings.xml:
 * http://127.0.0.1:8080/...), and a test must not use a fixed port. With
 * @Config(shadows = ShadowWebUrls.class) every resource text that starts with that address is
 * read with the address of a WebStub started in-process on a free port instead:
 *
 *   ShadowWebUrls.base = "http://127.0.0.1:" + WebStub.start(folder, 0).getAddress().getPort() + "/";
 */
package web;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Resources.class)
public class ShadowWebUrls extends ShadowResources {
    public static final String DEFAULT = "http://127.0.0.1:8080/";
    public static String base;

    /**
     * Static, so that no Resources' shadow is cast to this class: a Resources made while another
     * test class ran (still used by a thread of that test) has a plain ShadowResources.
     */
    @Implementation
    protected static CharSequence getText(int id) {
        CharSequence text = reflector(ResourcesText.class, RuntimeEnvironment.getApplication().getResources()).getText(id);
        return base != null && text.toString().startsWith(DEFAULT) ? base + text.toString().substring(DEFAULT.length()) : text;
    }

    @ForType(Resources.class)
    interface ResourcesText {
        @Direct
        CharSequence getText(int id);
    }
}
