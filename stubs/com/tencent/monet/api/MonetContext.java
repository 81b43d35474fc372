// Stand-in for the post-processing SDK's processing context (com.tencent.monet.api), an opaque
// handle.
package com.tencent.monet.api;

public class MonetContext {
}
