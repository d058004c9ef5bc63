/*
 * Defines the contract between code that asks for an ID image and a scanner implementation. The
 * caller starts a capture with captureImage, naming the expected document type and the kind of
 * image. Results come back through the ScanningResultConsumer as a successful authorisation, the
 * saved image path, an error or a cancellation. The consumer also offers saveCapturedImage to turn
 * a bitmap into a file path.
 */
package com.dravivia.idowner.idscanner;

import android.graphics.Bitmap;

import com.dravivia.assuresdk.basesdk.api.model.IdDocumentType;
import com.dravivia.idowner.R;

/**
 * Base of the scanners that capture ID images; results go back to a {@link ScanningResultConsumer}.
 */
public abstract class IdScannerProvider {

    public enum ImageType {
        DOCUMENT_FRONT, DOCUMENT_BACK, FACE
    }

    /**
     * Each error carries two string resource ids, a title and a message, for display;
     * CAMERA_ACCESS uses a subtitle resource as its message.
     */
    public enum IdScannerError {
        UNKNOWN(R.string.id_scanner_title_error_unknown, R.string.id_scanner_message_error_unknown),
        NETWORK(R.string.id_scanner_title_error_network, R.string.id_scanner_message_error_network),
        LICENSE(R.string.id_scanner_title_error_license, R.string.id_scanner_message_error_license),
        SCAN_FAILED(R.string.id_scanner_title_error_scan_failed, R.string.id_scanner_message_error_scan_failed),
        TIMEOUT(R.string.id_scanner_title_error_timeout, R.string.id_scanner_message_error_timeout),
        CAMERA_ACCESS(R.string.id_scanner_title_error_camera_access, R.string.id_scanner_subtitle_error_camera_access);

        private final Integer errorTitle;
        private final Integer errorMessage;

        IdScannerError(Integer errorTitle, Integer errorMessage) {
            this.errorTitle = errorTitle;
            this.errorMessage = errorMessage;
        }

        public Integer getErrorTitle() {
            return errorTitle;
        }

        public Integer getErrorMessage() {
            return errorMessage;
        }
    }

    public interface ScanningResultConsumer {
        void idScannerProviderAuthSuccessful();

        void imageCaptureComplete(String capturedImageFilePath, ImageType imageType);

        void idScannerError(IdScannerError idScannerError);

        void imageCaptureCanceled();

        /** @return the path of the saved image, or null when it could not be saved. */
        String saveCapturedImage(Bitmap finalBitmap, String namePrefix, String namePostfix);
    }

    /**
     * The method returns nothing; the outcome arrives later through the consumer.
     */
    public abstract void captureImage(IdDocumentType expectedDocumentType, ImageType imageType);

    public abstract void cleanup();

    public abstract void setImplementationBasedDocumentType(IdDocumentType documentType);
}
