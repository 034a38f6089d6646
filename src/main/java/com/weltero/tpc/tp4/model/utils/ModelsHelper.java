/*
 * Static helpers for the model code. They build a URL and a Base64 Authorization value from a
 * Resource, pack a port and a code into one int and unpack them, fill a TextEffect pixel map from
 * a hex string, compare values with null-safe equality and set text on a list of button models.
 * getHttpUrl and getHttpAuth both pass the password bytes to Bar.diag and keep as many characters
 * as it returns.
 */
package com.weltero.tpc.tp4.model.utils;

import android.util.Base64;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.weltero.tpc.Application;
import com.weltero.tpc.net.Bar;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.info.Resource;
import com.weltero.tpc.tp4.model.info.TextEffect;
import com.weltero.tpc.utils.Logger;

import java.net.InetAddress;
import java.util.ArrayList;

public final class ModelsHelper
{
    public static final String HTTP = "http";
    public static final String FTP = "ftp";
    public static final String ZERO = "0";
    public static final int TO_MILLISECONDS_FACTOR = 100;
    public static Interpolator INTERPOLATOR;
    /**
     * INTERPOLATOR stays null when Application.getContext() returns null at class load, so callers
     * must handle a null interpolator.
     */
    static
    {
        if (Application.getContext() == null)
        {
            INTERPOLATOR = null;
        }
        else
        {
            INTERPOLATOR = new LinearInterpolator();
        }
    }

    public static String getHttpUrl(Resource resource)
    {
        String url = null;

        if (resource.host != null && resource.host.length() != 0)
        {
            StringBuilder buff = new StringBuilder();

            String creds = null;
            if (!isHttpProtocol(resource) && (resource.user != null || resource.password != null))
            {
                String pass = null;
                if (resource.password != null)
                {
                    // The returned int from Bar.diag sets how many characters of the password are
                    // kept; unlike getHttpAuth, this step also runs for an empty password.
                    byte[] bytes = resource.password.getBytes();
                    int len = Bar.diag(bytes);
                    pass = new String(bytes);
                    pass = pass.substring(0, len);
                }
                creds = (resource.user != null ? resource.user : "") + ":" + (pass != null ? pass : "");
            }

            buff.append(resource.protocol).append("://");

            if (creds != null)
            {
                buff.append(creds);
                buff.append("@");
            }

            if (resource.host != null && resource.host.length() > 0)
            {
                // host names with '_' are resolved to an address, keeping an optional port
                if (resource.host.contains("_"))
                {
                    String hostname;
                    String host;
                    String[] split = null;
                    if (resource.host.contains(":"))
                    {
                        split = resource.host.split(":");
                        host = split[0];
                    }
                    else
                    {
                        host = resource.host;
                    }

                    try
                    {
                        // getByName may block on a name lookup; on any failure the unresolved name
                        // is kept.
                        hostname = InetAddress.getByName(host).getHostAddress();
                    }
                    catch (Exception e)
                    {
                        Logger.d(e.toString());
                        hostname = host;
                    }
                    // The result is written back into resource.host, so the caller's Resource
                    // changes; for a_b:8080 resolving to address A, host becomes A:8080.
                    resource.host = hostname;
                    if (split != null)
                        resource.host += ":" + split[1];
                }

                buff.append(resource.host);
            }
            if (resource.host != null && resource.host.length() > 0)
                buff.append('/');

            if (resource.path != null)
            {
                if (resource.path.length() > 0 && resource.path.charAt(0) == '/')
                {
                    buff.append(resource.path.substring(1));
                }
                else
                {
                    buff.append(resource.path);
                }

            }

            // With a null or empty path the buffer already ends in the host's slash, so no second
            // slash is added.
            if (buff.length() > 0 && (buff.toString().charAt(buff.length() - 1) != '/')
                    && resource.file != null && resource.file.length() > 0)
                buff.append('/');

            if (resource.file != null)
            {
                if (resource.file.length() > 0 && resource.file.charAt(0) == '/')
                {
                    buff.append(resource.file.substring(1));
                }
                else
                {
                    buff.append(resource.file);
                }
            }

            url = buff.toString();
        }

        return url;
    }

    /**
     * Protocol "0" counts as http, as does "http" in any case; a null protocol does not, so
     * getHttpUrl embeds credentials for it.
     */
    public static boolean isHttpProtocol(Resource resource)
    {
        return resource.protocol != null
                && ("http".equalsIgnoreCase(resource.protocol) || "0".equalsIgnoreCase(resource.protocol));
    }

    /**
     * Returns null when user and password are both null. An empty password still keeps the colon,
     * as getHttpUrl does, which writes "user:". With neither a user nor a password the value is
     * empty, so no Authorization header is sent. NO_WRAP, since a line break is not allowed in the
     * Authorization header it goes into.
     */
    public static String getHttpAuth(Resource resource)
    {
        String auth = null;

        if (resource.user != null || resource.password != null)
        {
            String pass = null;
            if (resource.password != null && resource.password.length() > 0)
            {
                byte[] bt = resource.password.getBytes();
                int len = Bar.diag(bt);
                String temp = new String(bt);
                pass = temp.substring(0, len);
            }
            String user = resource.user != null ? resource.user : "";
            String creds = (user.length() == 0 && (pass == null || pass.length() == 0)) ? "" : user + ":" + (pass != null ? pass : "");

            auth = Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
        }

        return auth;
    }

    /**
     * Port fills the upper 16 bits and code the lower 16; masking stops a negative code from
     * setting the upper bits. Port 8080 (0x1F90) with code 5 gives 0x1F900005.
     */
    public static Integer createPortCode(short port, short code)
    {
        return port << 16 | (code & 0xFFFF);
    }

    public static short getCode(int value)
    {
        int code = (value & 0xFFFF);
        return (short)code;
    }

    public static short getPort(int value)
    {
        // The arithmetic shift and the cast restore negative ports too: port -1 packs to
        // 0xFFFF0000 plus code and shifts back to -1.
        int port = (value >> 16);

        return (short)port;
    }

    /**
     * Sets pixelMap of textEffect from hex string representation
     *
     * @param textEffect textEffect
     * @param str hex string representation of pixelMap
     */
    public static void setPixelMap(TextEffect textEffect, String str)
    {
        // Each pair of characters becomes one element, read as hex through the 0x prefix, so
        // "0AFF" gives {10, 255}; an odd trailing character is ignored and an empty string gives
        // an empty array.
        textEffect.pixelMap = new int[str.length() / 2];
        String sub;
        int index = 0;
        for (int i = 0; i <= str.length() - 2; i += 2)
        {
            sub = "0x" + str.substring(i, i + 2);
            try
            {
                textEffect.pixelMap[index] = Integer.decode(sub);
            }
            catch (NumberFormatException e)
            {
                // A pair that fails to parse is logged and leaves 0 in its slot, and index still
                // advances so later elements stay in place.
                Logger.w(e);
            }
            index++;
        }
    }

    /**
     * Two nulls are equal; otherwise the first argument's equals decides.
     */
    public static <T> boolean areEqual(T thing, T other)
    {
        if(thing == null)
        {
            return other == null;
        }
        else
        {
            return thing.equals(other);
        }
    }

    /**
     * A null list is ignored; every model in the list gets the same text.
     */
    public static void setText(ArrayList<ButtonModel> models, String text)
    {
        if (models != null)
            for (ButtonModel buttonModel : models)
                buttonModel.setText(text);
    }
}
