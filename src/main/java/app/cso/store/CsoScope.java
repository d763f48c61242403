/*
 * Names the two storage scopes, each with the environment string that a record's env must equal.
 */
package app.cso.store;

public enum CsoScope {
    BUNDLE_HISTORY("bundleHistory"),
    GLOBAL("global");

    /**
     * Compared against Cso.env in CsoIndex.add.
     */
    public final String environment;

    CsoScope(String environment) {
        this.environment = environment;
    }

    public String getEnvironment() {
        return this.environment;
    }
}
