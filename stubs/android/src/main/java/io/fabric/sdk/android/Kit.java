// Stand-in for Fabric's Kit (Fabric SDK is not served): what Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
    protected abstract void onStart();
}
