/* Stand-in (stubs/) for the host phone app's plug-in framework: the thread pool service (plug-in service 4) under another name; it is the object the host hands out for service 4. */
package tcs;

public class JobExecutor extends aig {
}
