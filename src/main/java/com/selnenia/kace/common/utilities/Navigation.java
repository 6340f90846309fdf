/*
 * Names the app's navigation targets, each with a fixed long value; getEnum maps a value back to
 * its constant and returns HOME for unknown values.
 */
package com.selnenia.kace.common.utilities;

public enum Navigation {
    HOME(0), ASSETS(1), INVENTORY(2), INSTALL(3), SCRIPT(4), SERVICE_DESK(5), KNOWLEDGE_BASE(6), ALERT(7), SETTINGS(8), HELP(9), LOGOUT(10), SCAN_BARCODE(11);
    private final long mValue;

    Navigation(long value) {
        mValue = value;
    }

    public static Navigation getEnum(long value) {
        Navigation navvalue = HOME;

        for (Navigation nav : values())
            if (value == nav.asLong()) {
                navvalue = nav;
                break;
            }

        return navvalue;
    }

    public long asLong() {
        return mValue;
    }

    /**
     * Equals asLong only while the declaration order matches the values.
     */
    public int asInt() {
        return ordinal();
    }
}
