package com.microblink.metadata;

import com.microblink.recognizers.BaseRecognitionResult;

/**
 * This class holds the last partial scanning result.
 */
public class RecognitionResultMetadata extends Metadata {
    private BaseRecognitionResult scannedResult;

    public RecognitionResultMetadata(BaseRecognitionResult scannedResult) {
        this.scannedResult = scannedResult;
    }

    /**
     * Contains the scanning result of the recognizer for current frame.
     * @return last partial scanning result
     */
    public BaseRecognitionResult getScannedResult() {
        return scannedResult;
    }
}
