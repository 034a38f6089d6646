/*
 * Serializable remote-resource record whose protocol defaults to http.
 */
package com.weltero.tpc.tp4.model.info;

import java.io.Serializable;

public final class Resource implements Serializable
{
    public String name;
    public String type;
    public String protocol = "http";

    public String host;
    public String path;
    public String file;

    public String user;
    public String password;
    public int refresh;

    @Override
    public boolean equals(Object o)
    {
        // Equal only when the other's name is non-null and matches, so two unnamed Resources
        // differ unless identical, in line with the identity hash used for a null name.
        return this == o || !(o == null || o.getClass() != Resource.class)
                && ((Resource) o).name != null && ((Resource) o).name.equals(name);
    }

    @Override
    public int hashCode()
    {
        return name == null ? super.hashCode() : name.hashCode();
    }
}
