// Stand-in for a Fabric kit: a reporting service that Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
    protected abstract void start();
}
