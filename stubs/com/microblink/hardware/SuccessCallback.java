// Stand-in for the Microblink barcode SDK: the answer to a camera operation such as switching the torch.
package com.microblink.hardware;

public interface SuccessCallback {
    void onOperationDone(boolean success);
}
