/*
 * Pairs the border shown in the on state with the one shown in the off state; either may be null.
 */
package com.weltero.tpc.tp4.model.info;

import java.io.Serializable;

public class BorderStyle implements Serializable
{
    public Border onStateBorder;
    public Border offStateBorder;

    public BorderStyle()
    {
    }

    public BorderStyle(Border onStateBorder, Border offStateBorder)
    {
        this.onStateBorder = onStateBorder;
        this.offStateBorder = offStateBorder;
    }
}
