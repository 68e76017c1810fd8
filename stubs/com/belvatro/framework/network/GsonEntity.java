/* Stand-in (stubs/) for the host app's network layer: base of the types Gson fills from a request-server answer. */
package com.belvatro.framework.network;

public class GsonEntity {
}
