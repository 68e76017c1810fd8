/* Stand-in (stubs/) for the host phone app's scanned-file record. */
package tmsdk.common.tcc;

public class QFile {
    public final String filePath;

    public QFile(String path) {
        filePath = path;
    }
}
