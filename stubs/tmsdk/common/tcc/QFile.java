/* Stand-in (stubs/) for the host phone app's scanned-file record (the path under two names). */
package tmsdk.common.tcc;

public class QFile {
    public final String filePath;
    public final String akt;

    public QFile(String path) {
        filePath = path;
        akt = path;
    }
}
