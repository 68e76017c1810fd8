/* Stand-in (stubs/) for the host phone app's event bus under its short names: FW() the bus, s register, t unregister, u post. */
package tcs;

public class asr extends EventCenter {
    private static final asr BUS = new asr();

    public static asr FW() {
        return BUS;
    }

    public void s(Object subscriber) {
        register(subscriber);
    }

    public void t(Object subscriber) {
        unregister(subscriber);
    }

    public void u(Object event) {
        post(event);
    }
}
