/**
 * One engine page: its text of records in BundleLoader's format.
 */
public final class Bundle {
    /**
     * Records end with ';' and fields split at ':', as the tests' texts show.
     */
    public String text;

    public Bundle(String text) {
        this.text = text;
    }
}
