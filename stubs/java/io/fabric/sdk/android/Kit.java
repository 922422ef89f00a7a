// Stand-in for Fabric's kit: plain, nothing is sent here.
package io.fabric.sdk.android;

public abstract class Kit {
}
