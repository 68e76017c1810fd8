/* Stand-in (stubs/) for the mars.tvcontroler TV SDK: TVControler's callback. */
package mars.tvcontroler.Native;

public interface ITVControlerCallbak {
    void foundTVDevice(String mac, String ip, String name, String manufacturer, String version, boolean connected, int type);

    void foundTVReport();

    void offlineTVDevice(String mac);

    void renameTVDevice(String mac, String newName, String oldName, String ip, String version, boolean connected, int type);

    void installResult(String filePath, int result);

    void startActivityResult(String pkg, String cls, int result);

    void startServiceResult(String pkg, String cls, int result);
}
