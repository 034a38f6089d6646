/*
 * Serializable icon whose identity is its number alone.
 */
package com.weltero.tpc.tp4.model.info;

import java.io.Serializable;

public final class Icon implements Serializable
{
    public int number;
    public String name;
    public boolean isDynamic;

    public Icon()
    {
    }

    public Icon(int number, String name, boolean isDynamic)
    {
        this.isDynamic = isDynamic;
        this.name = name;
        this.number = number;
    }

    @Override
    public int hashCode()
    {
        return number;
    }

    @Override
    public boolean equals(Object o)
    {
        // Equality and hash use number only, so icon 5 named "a" and icon 5 named "b" are equal
        // and share a hash.
        return this == o || !(o == null || o.getClass() != Icon.class) && ((Icon) o).number == number;
    }
}
