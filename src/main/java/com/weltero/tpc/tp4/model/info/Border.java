/*
 * Serializable holder of a border's name, its ID and two sets of top/left/bottom/right insets, one
 * for text and one for fill.
 */
package com.weltero.tpc.tp4.model.info;

import com.weltero.tpc.tp4.model.enums.BorderID;

import java.io.Serializable;

/**
 * Stores info about a border.
 */
public final class Border implements Serializable
{
    public int textTop;
    public int textLeft;
    public int textBottom;
    public int textRight;

    public int fillTop;
    public int fillLeft;
    public int fillBottom;
    public int fillRight;

    public String name;

    public BorderID borderID;

    public Border()
    {
    }

    public Border(String name)
    {
        this.name = name;
        // The ID is derived from the name only here; the no-arg constructor leaves both null.
        this.borderID = BorderID.getID(name);
    }

    @Override
    public String toString()
    {
        return name + ", ID=" + borderID;
    }
}
