/*
 * Serializable font record holding a number, three names, a size, and its file's name, size, face
 * index and usage count.
 */
package com.weltero.tpc.tp4.model.info;

import java.io.Serializable;

public final class Font implements Serializable
{
    public int number;
    public String name;
    public int size;
    public String subfamilyName;
    public String fullName;

    public String file;
    public int fileSize;
    public int faceIndex;
    public int usageCount;

    public Font(int number)
    {
        this.number = number;
    }

    public Font()
    {
    }
}
