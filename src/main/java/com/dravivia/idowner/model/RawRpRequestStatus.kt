/*
 * Pairs each relying-party request status with its lowercase snake_case string, held in value.
 */
package com.dravivia.idowner.model

enum class RawRpRequestStatus(val value: String) {
    Terminated("terminated"),
    ShareDenied("share_denied"),
    Timeout("timeout"),
    Error("error"),
    Pending("pending"),
    Complete("complete"),
    ShareReview("share_review"),
    InProcess("in_process"),
    Subscribed("subscribed")
}
