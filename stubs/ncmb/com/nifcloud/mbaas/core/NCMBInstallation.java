// Stand-in for the NCMB SDK's installation (see NCMB.java): the values stored on the device for
// this installation, read after NCMB.initialize().
package com.nifcloud.mbaas.core;

public class NCMBInstallation {

    public static NCMBInstallation getCurrentInstallation() {
        return new NCMBInstallation();
    }

    /** The stored value, null when none. */
    public String getString(String key) {
        return NCMB.data.getString(key, null);
    }
}
