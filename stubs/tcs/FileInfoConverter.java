/* Stand-in (stubs/) for the host phone app's converter from a file record to a software model. */
package tcs;

import com.tencent.qqpimsecure.model.SoftwareModel;

public class FileInfoConverter {
    public static SoftwareModel toSoftwareModel(FileInfo f) {
        return new SoftwareModel(f.packageName, f.name, f.path, f.size, f.version, f.versionCode);
    }
}
