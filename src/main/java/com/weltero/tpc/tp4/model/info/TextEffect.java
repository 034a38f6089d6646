/*
 * Holds one text effect: its number, name, placement, cut-out flag and a pixel map of ints.
 * Equality and hash use only number, so two effects with the same number match in hash-based
 * collections whatever their other fields hold.
 */
package com.weltero.tpc.tp4.model.info;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;

import com.weltero.tpc.Application;

import java.io.Serializable;

public final class TextEffect implements Serializable
{
    private Allocation allocation;
    public String name;
    public int number;
    public int startX;
    public int startY;
    public int width;
    public int height;
    public boolean isCutOut;
    public int[] pixelMap;

    @Override
    public boolean equals(Object obj)
    {
        return this == obj || (obj != null && obj.getClass() == TextEffect.class && ((TextEffect) obj).number == this.number);
    }

    @Override
    public int hashCode()
    {
        return number;
    }

    /**
     * Builds the RenderScript allocation on the first call, sized to pixelMap and filled from it,
     * then returns the cached one. pixelMap must be set before that call, and later changes to
     * pixelMap are not copied into the allocation.
     */
    public Allocation getAllocation()
    {
        if (allocation == null)
        {
            RenderScript rs = Application.getScripts().getRs();
            allocation = Allocation.createSized(rs, Element.I32(rs), pixelMap.length, 1);
            allocation.copyFrom(pixelMap);
        }

        return allocation;
    }
}
