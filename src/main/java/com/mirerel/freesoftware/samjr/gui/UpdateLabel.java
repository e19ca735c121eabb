/*
 * Label that shows when data was last refreshed, stamped with the current time each time its
 * change listener fires.
 */
package com.mirerel.freesoftware.samjr.gui;

import com.mirerel.freesoftware.samjr.monitors.GenericChangeListener;

import java.awt.Font;
import java.util.Date;

import javax.swing.JLabel;

public class UpdateLabel extends JLabel implements GenericChangeListener {


    public UpdateLabel() {
        super("Last Updated: ");
        Font f = this.getFont();
        // Derives a non-bold copy of the look-and-feel's label font.
        this.setFont(f.deriveFont(Font.PLAIN));

    }


    public void change() {
        // Uses the local clock and Date.toString formatting.
        this.setText("Last Updated: " + new Date().toString());
       
    }




}
