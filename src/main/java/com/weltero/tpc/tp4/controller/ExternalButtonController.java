/*
 * General button controller built with an empty ButtonModel and given its real model afterwards
 * through setModel.
 */
package com.weltero.tpc.tp4.controller;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;

public class ExternalButtonController extends GeneralButtonController
{
    public ExternalButtonController(Tp4Fragment tp4Fragment)
    {
        super(new ButtonModel(), tp4Fragment);
    }

    public void setModel(ButtonModel model)
    {
        this.model = model;
    }

}
