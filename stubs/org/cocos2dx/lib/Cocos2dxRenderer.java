/* Stand-in for the Cocos2d-x renderer: no rendering here; it keeps the orientation it is given. */
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
    public static boolean portrait;

    public static void setPortrait(boolean isPortrait) {
        portrait = isPortrait;
    }
}
