/* Stand-in (stubs/) for the host phone app's queued task base, under its short name. */
package com.tencent.qqpimsecure.model;

public class v {
}
