/*
 * Pairs each error constant with a readable message string that getKey returns.
 */
package cloud.fenvomex.client.config;

public enum Errors {
    NETWORK_ERROR("Network Connectivity Error"),
    Illegal_Argument_ERROR("Illegal Argument Error");

    private String key = "";

    Errors(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

}
