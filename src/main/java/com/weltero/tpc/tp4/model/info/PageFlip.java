/*
 * Serializable pairing of a page-flip type with its string argument; the no-arg constructor leaves
 * both null.
 */
package com.weltero.tpc.tp4.model.info;

import com.weltero.tpc.tp4.model.enums.PageFlipType;

import java.io.Serializable;

public final class PageFlip implements Serializable
{
    public PageFlipType type;
    public String value;

    public PageFlip()
    {
    }

    public PageFlip(PageFlipType type, String value)
    {
        this.type = type;
        this.value = value;
    }
}
