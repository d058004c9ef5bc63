/*
 * Holds one mutable Boolean, sucess, as its only field.
 */
package com.dravivia.assuresdk.submitapiclient.model.api

class SubmitApiResponse(var sucess: Boolean)
