/*
 * Builds a fresh RomInfo on each call from two Build constants; the outer class fills its private
 * fields directly, since a nested class's private members are open to it.
 */
package r4u2.avtb.bukk.util;

import android.os.Build;

public class RomUtil {

    /**
     * The ROM as the build describes it: the manufacturer and its incremental build version.
     */
    public static RomInfo getRomInfo() {
        RomInfo romInfo = new RomInfo();
        romInfo.name = Build.MANUFACTURER;
        romInfo.version = Build.VERSION.INCREMENTAL;
        return romInfo;
    }

    public static class RomInfo {
        private String name;
        private String version;

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }
    }
}
