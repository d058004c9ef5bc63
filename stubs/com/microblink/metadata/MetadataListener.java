// Stand-in for the Microblink barcode SDK: receives metadata (frames, detections, texts) while the camera runs.
package com.microblink.metadata;

public interface MetadataListener {
    void onMetadataAvailable(Metadata metadata);
}
