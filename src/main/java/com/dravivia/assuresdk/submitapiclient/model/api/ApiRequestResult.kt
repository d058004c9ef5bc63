package com.dravivia.assuresdk.submitapiclient.model.api

internal data class ApiRequestResult(val responseString: String?, val error: Exception?)
