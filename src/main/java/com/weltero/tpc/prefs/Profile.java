/*
 * Holds one immutable connection profile: target host and port, device name and id, optional
 * credentials and the allowed network type, which is stored as a string code and read back through
 * Connection.parse.
 */
package com.weltero.tpc.prefs;

public class Profile {

    public static enum Connection {
        WIFI_ONLY("0", "false"),
        ANY("1", "withWiFi"),
        MOBILE_ONLY("2", "withoutWiFi");

        private final String value;
        public final String query;

        private Connection(String value, String query) {
            this.value = value;
            this.query = query;
        }

        /**
         * Compares the stored code with each constant's value; an unmatched code, null included,
         * yields ANY, so a bad preference still leaves the profile with a connection type.
         */
        public static Connection parse(String value) {
            for (Connection connection : Connection.values()) {
                if (connection.value.equals(value)) {
                    return connection;
                }
            }

            return Connection.ANY;
        }
    }


    public final int id;
    public final int number;
    public final String name;
    public final String host;
    public final int port;
    public final String deviceName;
    public final short deviceId;
    public final boolean useEncryption;
    public final String user;
    public final String password;
    public final Connection connection;

    public Profile(int id, String name, String host, int port, String deviceName, short deviceId, boolean useEncryption, String user, String password, Connection connection) {
        this.id = id;
        // One-based form of id, e.g. id 0 gives number 1.
        this.number = id + 1;
        this.name = name;
        this.host = host;
        this.port = port;
        this.deviceName = deviceName;
        this.deviceId = deviceId;
        this.useEncryption = useEncryption;
        this.user = user;
        this.password = password;
        this.connection = connection;
    }

    /**
     * Gives {user, password} only when encryption is on and both are non-null; in every other case
     * null, which callers read as no credentials.
     */
    public String[] getICSP() {
        if (useEncryption && user != null && password != null) {
            return new String[] { user, password };
        }
        return null;
    }
}
