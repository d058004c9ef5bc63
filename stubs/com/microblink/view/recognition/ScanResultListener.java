// Stand-in for the Microblink barcode SDK: receives the results of a finished scan.
package com.microblink.view.recognition;

import com.microblink.recognizers.RecognitionResults;

public interface ScanResultListener {
    void onScanningDone(RecognitionResults results);
}
