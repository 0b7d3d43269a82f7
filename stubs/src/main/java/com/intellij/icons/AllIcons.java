// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.icons;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Stand-in for IntelliJ IDEA's AllIcons (IntelliJ can't be had here): the tag icon is a blank placeholder.
 */
public class AllIcons {

    public static class Nodes {
        /**
         * Paints nothing here, unlike IntelliJ's tag icon.
         */
        public static final Icon Tag = new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
            }

            @Override
            public int getIconWidth() {
                return 16;
            }

            @Override
            public int getIconHeight() {
                return 16;
            }
        };
    }
}
