/*
 * Abstract base type shared by the metadata classes in this package.
 */
package com.microblink.metadata;

public abstract class Metadata {
    protected Metadata() {
    }
}
