/*
 * Talks to the identity-owner backend through the injected HTTP service to load relying-party
 * requests, to submit new attribute data and to share the keys that decrypt that data. Loading
 * fetches the raw request JSON, collects every id it mentions, batch-fetches profiles, strings,
 * fulfilment records, datum keys and provider-issued values into static caches, and then builds
 * the model objects by reading those caches. Submission signs the datum with the device key,
 * encrypts it under a fresh AES key, signs it again, posts it, and then wraps that AES key in a
 * JWE for each public key that should be able to read it. The caches are static maps shared by
 * every instance, so the parsing and sharing methods depend on a load having filled them first.
 */
package com.dravivia.idowner.service;

import android.util.Log;
import android.util.Pair;

import com.dravivia.attributesharinglibs.clientcertificate_android.CertVerification;
import com.dravivia.idowner.helpers.JsonLogicHelperKt;
import com.dravivia.idowner.helpers.ListExtensionsForJavaKt;
import com.dravivia.idowner.model.ApiServiceKey;
import com.dravivia.idowner.model.AttrContentType;
import com.dravivia.idowner.model.AttrData;
import com.dravivia.idowner.model.AttrValue;
import com.dravivia.idowner.model.Covid19DependentAttrAdditionalProperty;
import com.dravivia.idowner.model.DependentAttr;
import com.dravivia.idowner.model.DependentAttrAdditionalPropertyJsonSchema;
import com.dravivia.idowner.model.DependentAttrAdditionalPropertyProvider;
import com.dravivia.idowner.model.FulfillmentInfoStatus;
import com.dravivia.idowner.model.IdOwnerCost;
import com.dravivia.idowner.model.InputAttr;
import com.dravivia.idowner.model.InputAttrGeneric;
import com.dravivia.idowner.model.InputAttrNotSupported;
import com.dravivia.idowner.model.InputAttrSpecific;
import com.dravivia.idowner.model.PaymentAuthorizationResult;
import com.dravivia.idowner.model.PaymentCardToken;
import com.dravivia.idowner.model.RPAgreement;
import com.dravivia.idowner.model.RPInfo;
import com.dravivia.idowner.model.RPRequest;
import com.dravivia.idowner.task.NorrilinProxyPostTask;
import com.dravivia.logging.SecureLogger;
import com.google.common.base.Joiner;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.Key;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import org.jose4j.jwe.JsonWebEncryption;
import org.jose4j.jwe.KeyManagementAlgorithmIdentifiers;
import org.jose4j.jwk.JsonWebKey;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.keys.AesKey;
import org.jose4j.lang.ByteUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the five constructor fields and the injected logger belong to an instance; all cached data
 * is static and therefore shared between instances.
 */
public class ApiService {
    private static final String TAG = "ApiService";

    /**
     * Tags passed to the secure logger so that submit and share events, including their retries,
     * can be told apart in its output.
     */
    private static final Enum SECURELOG_TAG_SUBMIT = SecureLogger.Message.APIServiceEvent.SUBMIT_VALUE;
    private static final Enum SECURELOG_TAG_SHARE = SecureLogger.Message.APIServiceEvent.SHARE_VALUE;

    /**
     * Relying-party profiles keyed by the raw relying-party id; this is the one cache that is
     * emptied by age, in loadRpRequests, rather than by clearCaches.
     */
    private static final Map<String, RPInfo> rpInfoCache = new ConcurrentHashMap<>();
    /**
     * Display strings keyed by string id; loadQuestionStrings only ever adds entries and no method
     * here removes them, so a string fetched once is reused for the life of the process.
     */
    private static final Map<String, String> questionCache = new ConcurrentHashMap<>();
    /**
     * Decrypted provider-issued values keyed by the (provider id, attribute type) pair, filled by
     * loadAttrValues and lookupAttrValue and read for an agreement's initial value.
     */
    private static final Map<ApAttrType, AttrValue> apDataCache = new ConcurrentHashMap<>();
    /**
     * Fulfilment token and status keyed by agreement id, read by parseRpAgreement.
     */
    private static final Map<String, FulfillmentInfo> fulfillmentCache = new ConcurrentHashMap<>();
    /**
     * Datum key and issue time keyed by datum id; a null key means the device could not unwrap it,
     * which parseDependentAttr and shareExistingData both treat as not readable.
     */
    private static final Map<String, DatumMetadata> datumJwkCache = new ConcurrentHashMap<>();

    /**
     * The readability poll waits 2000 ms between attempts, and the loop runs only while the summed
     * wait stays under 30000 ms, so at most 16 GETs are made: one immediately and then fifteen
     * more after each sleep.
     */
    private static final long ID_READABILITY_POLLING_INTERVAL_IN_MILLIS = 2000;
    public static final long ID_READABILITY_POLLING_TIMEOUT_IN_MILLIS = 30000;

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, which is one day; the product fits in an int before it
     * is widened to long.
     */
    private static final long RP_CACHE_REFRESH_WINDOW_IN_MILLIS = 1000 * 60 * 60 * 24 * 1;
    /**
     * -1 marks that no profile has been fetched yet, which forces the first load to empty
     * rpInfoCache; loadRpInfo updates it only when at least one profile is actually queried.
     */
    private static long rpCacheLastRefreshTimeStamp = -1;

    /**
     * userId is written as sub or iss in every signed or shared payload, deviceDn is the issuer of
     * submitted data and the client name in the device's own key share, and deviceId goes into
     * response payloads.
     */
    private final String userId;
    private final String deviceDn;
    private final String deviceId;
    private final HttpService service;
    private final KeyProvider keyProvider;

    /**
     * Field-injected and not set by the constructor, so the injector has to populate it before any
     * method that logs is called.
     */
    @Inject
    SecureLogger logger;

    public ApiService(String userId, String deviceDn, String deviceId, HttpService service, KeyProvider keyProvider) {
        this.userId = userId;
        this.deviceDn = deviceDn;
        this.deviceId = deviceId;
        this.service = service;
        this.keyProvider = keyProvider;
    }

    /**
     * Fetches the single request by id and runs it through the shared loader with the id as the
     * type header. A non-null header makes the loader evict only this request's cached items
     * instead of clearing every cache. Returns null when the request is dropped while parsing, for
     * example because of an unknown agreement status or an expired agreement.
     */
    public RPRequest loadRpRequest(String agreementId) throws Exception {
        JSONObject[] requestsJson = loadRPRequestJSONForId(agreementId);
        List<RPRequest> requests = loadRpRequests(agreementId, requestsJson);
        if (requests.isEmpty()) {
            return null;
        }
        return requests.get(0);
    }

    /**
     * Parses the request only when the returned _id matches the requested id and its status is
     * "complete". Any other status, or a mismatched id, yields null without any parsing, so the
     * caches stay untouched.
     */
    public RPRequest loadRpRequestIfComplete(String agreementId) throws Exception {
        JSONObject[] requestsJson = loadRPRequestJSONForId(agreementId);
        JSONObject requestJson = requestsJson[0];
        String id = requestJson.getString("_id");
        String status = requestJson.getString("status");
        // Both comparisons ignore case, so "COMPLETE" and an upper-case id still match.
        if (id.compareToIgnoreCase(agreementId) == 0) {
            if (status.compareToIgnoreCase("complete") == 0) {
                List<RPRequest> requests = loadRpRequests(agreementId, requestJson); // notice: requestJson instead of requestsJson
                if (requests.isEmpty()) {
                    return null;
                }
                return requests.get(0);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * The type header is null here, so the loader first clears the data, fulfilment and datum
     * caches and rebuilds them for the whole list.
     */
    public List<RPRequest> loadRpRequests(List<String> skipStatuses, String showNewestStatus) throws Exception {
        JSONObject[] requestsJson = loadRPRequestsJSON(skipStatuses, showNewestStatus);
        return loadRpRequests(null, requestsJson);
    }

    /**
     * The key id is used directly as the resource path of the GET, and the JSON response is handed
     * to the ApiServiceKey constructor as it stands.
     */
    public ApiServiceKey getApiServiceKey(String keyId) throws Exception {
        String responseString = service.get(keyId);
        JSONObject responseJson = new JSONObject(responseString);
        return new ApiServiceKey(responseJson);
    }

    /**
     * Posts the card token's JSON to the payments resource and builds the result from the
     * response; no retry is made here, unlike the attribute submission.
     */
    public PaymentAuthorizationResult postPaymentCardToken(PaymentCardToken paymentCardToken) throws Exception {
        String responseString = service.post("payments", paymentCardToken.toJsonString());
        JSONObject responseJson = new JSONObject(responseString);
        return new PaymentAuthorizationResult(responseJson);
    }

    /**
     * The local caches are cleared before the server DELETE, so they are empty even if the DELETE
     * throws.
     */
    public void clearUserProfile() throws Exception {
        ApiService.clearCaches();
        String resourcePath = "idowner/attributeData";
        service.delete(resourcePath);
    }

    /**
     * For each dependent attribute that is marked ExistsNotShared, re-shares the newest readable
     * datum's key with the agreement's attribute provider. Reads datumJwkCache only and makes no
     * fetch of its own, so a load must have filled that cache first; otherwise nothing is found
     * and nothing is shared.
     */
    public void shareExistingData(RPRequest request) throws Exception {
        for (RPAgreement existingAgreement : request.getAgreements()) {
            for (DependentAttr dependentAttr: existingAgreement.getDependentAttrs()) {
                if (dependentAttr.getStatus() == DependentAttr.Status.ExistsNotShared) {
                    // share the key of the latest datum the device can read with the agreement's AP
                    String datumId = null;
                    DatumMetadata latest = null;
                    for (String id : dependentAttr.getDatumIds()) {
                        DatumMetadata metadata = datumJwkCache.get(id);
                        // The first readable datum is taken as the starting point, and a later one
                        // replaces it only if both issue times are present and the later one is
                        // greater. Example: d1 with iat 10 and d2 with iat 20 selects d2, but if
                        // d1 has no iat then d1 stays selected.
                        if (metadata != null && metadata.jwe != null && (latest == null || (metadata.iat != null && latest.iat != null && metadata.iat > latest.iat))) {
                            datumId = id;
                            latest = metadata;
                        }
                    }
                    if (latest != null) {
                        logger.d(SECURELOG_TAG_SHARE, new SecureLogger.Attribute(SecureLogger.LogAttributeKey.SHARE_WITH, "AP"));
                        shareDatumIdAndKeyWithAP(existingAgreement.getAttributeProviderId(), datumId, latest.jwe);
                    }
                }
            }
        }
    }

    /**
     * Polls the readability-check resource with the caller's query string until the response
     * status stops equalling the WAITING name or the wait budget runs out, and returns the last
     * raw response either way. The caller has to read the status itself to tell a final answer
     * apart from a timeout that is still waiting.
     */
    public String checkImagesReadability(String queryString) throws Exception {
        String responseStatus = NorrilinProxyPostTask.IdScanPreFlightCheckStatus.WAITING.name();

        String getResourcePath = "IDReadabilityCheck";
        String resource = getResourcePath + "?" + queryString;

        String responseString = "";
        long totalWaitTime = 0;

        boolean isFirstTrial = true;
        // Example: if every reply stays WAITING, the sleeps add up 2000 ms at a time, the loop
        // stops once totalWaitTime reaches 30000, and the returned string still holds status
        // WAITING.
        while (responseStatus.equals(NorrilinProxyPostTask.IdScanPreFlightCheckStatus.WAITING.name()) && (totalWaitTime <  ID_READABILITY_POLLING_TIMEOUT_IN_MILLIS)) {
            if (!isFirstTrial) {
                Thread.sleep(ID_READABILITY_POLLING_INTERVAL_IN_MILLIS);
                totalWaitTime += ID_READABILITY_POLLING_INTERVAL_IN_MILLIS;
            } else {
                isFirstTrial = false;
            }

            // A failed GET is retried once straight away with no delay; if the retry also throws,
            // the exception leaves the method and the polling ends.
            try {
                responseString = service.get(resource);
            } catch (Throwable e) {
                logger.e(new Enum[]{SECURELOG_TAG_SUBMIT, SecureLogger.Event.RETRY}, new SecureLogger.Attribute(e));
                responseString = service.get(resource);
            }

            JSONObject responseJson = new JSONObject(responseString);
            // A reply that has no status gives "", which differs from WAITING, so the loop ends
            // and that reply is returned.
            responseStatus = responseJson.optString("status", "");
        }
        return responseString;
    }


    /**
     * Runs the same submit-and-share sequence as submitAndShareAttributeData but returns the new
     * datum id so the caller can refer to it. The order is fixed: the datum has to be posted
     * first, because the shares name the server-assigned id.
     */
    public String submitAndShareIdScanDataForPreFlightCheck(AttrData dataItem, RPRequest request) throws Exception {
        Pair<String, String> submitPayload = createDataSubmitPayload(dataItem);
        String signedContent = submitPayload.first;
        String jwe = submitPayload.second;

        logger.d(SECURELOG_TAG_SUBMIT, new SecureLogger.Attribute(SecureLogger.LogAttributeKey.ATTRIBUTE_ID, dataItem.getInputAttr()));
        // Only the outer signed token goes to the server; the AES key JWK in the pair's second
        // element is never sent in the clear.
        String datumId = postAttributeData(signedContent);

        logger.d(SECURELOG_TAG_SHARE, new SecureLogger.Attribute(SecureLogger.LogAttributeKey.SHARE_WITH, "idowner"));
        // Wraps the key for the device's own public key, so that loadAttrDatumJwk can later unwrap
        // it with the device private key.
        shareKeyWithIdOwner(datumId, jwe);

        // Each provider the request names for this input attribute receives its own copy of the
        // key, wrapped for that provider's public key.
        Set<String> allApIds = request.getAttributeProviderIdsToShareInputAttribute(dataItem.getInputAttr());
        logger.d(SecureLogger.Message.APIServiceEvent.SHARE_VALUE, new SecureLogger.Attribute(SecureLogger.LogAttributeKey.SHARE_WITH, "AP"));
        for (String apId : allApIds) {
            shareDatumIdAndKeyWithAP(apId, datumId, jwe);
        }

        return datumId;
    }

    /**
     * Submits one attribute datum and shares its AES key with the device itself and with every
     * attribute provider that the request links to this input. A failure at any step, after one
     * retry, stops the rest, so a datum can end up posted but shared with only some recipients.
     */
    public void submitAndShareAttributeData(AttrData dataItem, RPRequest request) throws Exception {
        Pair<String, String> submitPayload = createDataSubmitPayload(dataItem);
        String signedContent = submitPayload.first;
        String jwe = submitPayload.second;

        logger.d(SECURELOG_TAG_SUBMIT, new SecureLogger.Attribute(SecureLogger.LogAttributeKey.ATTRIBUTE_ID, dataItem.getInputAttr()));
        String datumId = postAttributeData(signedContent);

        logger.d(SECURELOG_TAG_SHARE, new SecureLogger.Attribute(SecureLogger.LogAttributeKey.SHARE_WITH, "idowner"));
        shareKeyWithIdOwner(datumId, jwe);

        Set<String> allApIds = request.getAttributeProviderIdsToShareInputAttribute(dataItem.getInputAttr());
        logger.d(SecureLogger.Message.APIServiceEvent.SHARE_VALUE, new SecureLogger.Attribute(SecureLogger.LogAttributeKey.SHARE_WITH, "AP"));
        for (String apId : allApIds) {
            shareDatumIdAndKeyWithAP(apId, datumId, jwe);
        }

        Log.d(TAG, "~~~~AttributeType: " + dataItem.getInputAttr().getAttributeKey());
        Log.d(TAG, "~~~~Corresponding DatumId: " + datumId);
    }

    /**
     * Posts the signed datum and returns the id the server assigns. Any throwable, including a
     * reply that is not JSON, causes exactly one repost of the same content; a second failure
     * propagates.
     */
    private String postAttributeData(String signedContent) throws Exception {
        String resourcePath = "idowner/attributeData";

        JSONObject responseJson;
        String responseString;

        try {
            responseString = service.post(resourcePath, signedContent);
            responseJson = new JSONObject(responseString);
        } catch (Throwable e) {
            logger.e(new Enum[]{SECURELOG_TAG_SUBMIT, SecureLogger.Event.RETRY}, new SecureLogger.Attribute(e));
            responseString = service.post(resourcePath, signedContent);
            responseJson = new JSONObject(responseString);
        }
        // A reply without "id" throws JSONException here; that is not retried, because the retry
        // covers only the post and the parse.
        return responseJson.getString("id");
    }

    /**
     * Puts a key share addressed to this device's DN and public key; it is retried once on any
     * throwable.
     */
    private void shareKeyWithIdOwner(String datumId, String jwe) throws Exception {
        String resourcePath = "idowner/attributeDatumShare";
        String signedContent = createKeySharePayload(datumId, deviceDn, keyProvider.getDevicePublicKey(), jwe);
        try {
            service.put(resourcePath, signedContent);
        } catch (Throwable e) {
            logger.e(new Enum[]{SECURELOG_TAG_SHARE, SecureLogger.Event.RETRY}, new SecureLogger.Attribute(e));
            service.put(resourcePath, signedContent);
        }
    }

    /**
     * Same share resource as for the device, but addressed to the provider id and wrapped with the
     * provider's public key from the key provider.
     */
    private void shareDatumIdAndKeyWithAP(String apId, String datumId, String jwe) throws Exception {
        String resourcePath = "idowner/attributeDatumShare";
        String signedContent = createKeySharePayload(datumId, apId, keyProvider.getApPublicKey(apId), jwe);

        try {
            service.put(resourcePath, signedContent);
        }
        catch (Throwable e) {
            logger.e(new Enum[]{SECURELOG_TAG_SHARE, SecureLogger.Event.RETRY}, new SecureLogger.Attribute(e));
            service.put(resourcePath, signedContent);
        }
    }

    /**
     * Builds request models in two passes around a batch of cache loads. The first pass collects
     * relying-party ids, string ids, agreement ids, datum ids and provider attribute pairs from
     * the raw JSON. The caches are then filled, and the second pass parses each request while
     * reading only those caches. A malformed request is logged and skipped and does not fail the
     * others. The returned list can be shorter than the input, and it is empty for empty input.
     */
    private List<RPRequest> loadRpRequests(String typeHeader, JSONObject... requestJsons) {
        List<RPRequest> requests = new ArrayList<>();
        Set<String> rpIds = new HashSet<>();
        Set<String> rpStringIds = new HashSet<>();
        Set<String> agreementIds = new HashSet<>();
        Set<String> datumIds = new HashSet<>();
        Set<ApAttrType> apAttrTypes = new HashSet<>();

        // A null header means a full reload, so every per-user cache except profiles and strings
        // is emptied.
        if (typeHeader == null) {
            clearCaches();
        }

        // Profiles are dropped once a day, or on the first load, so that changed keys and branding
        // get fetched again.
        if (rpCacheLastRefreshTimeStamp == -1 || (System.currentTimeMillis() - rpCacheLastRefreshTimeStamp) >= RP_CACHE_REFRESH_WINDOW_IN_MILLIS) {
            rpInfoCache.clear();
        }

        // A request without relyingPartyId only prints a stack trace here, and it later fails
        // again when it is parsed.
        for (JSONObject requestJson : requestJsons) {
            try {
                rpIds.add(requestJson.getString("relyingPartyId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // A profile fetch failure is fatal only when none of the needed relying parties is in the
        // cache; if even one is cached, the load goes on and requests for the missing ones fail
        // one by one while parsing.
        try {
            loadRpInfo(rpIds);
        } catch (Exception e) {
            e.printStackTrace();
            boolean anyRpLoaded = false;
            for (String rpId : rpIds) {
                anyRpLoaded |= rpInfoCache.containsKey(rpId);
            }
            if (!anyRpLoaded) {
                throw new RuntimeException(e);
            }
        }
        // Exceptions in this pass are printed and swallowed, so a request that is partly parsed
        // contributes the ids gathered before the failure and is dropped again in the final pass.
        for (JSONObject requestJson : requestJsons) {
            try {
                JSONArray agreements = requestJson.getJSONArray("attributeSharingAgreements");
                RPInfo rpInfo = rpInfoCache.get(requestJson.getString("relyingPartyId"));

                for (int i = 0; i < agreements.length(); ++i) {
                    JSONObject agreementJson = agreements.getJSONObject(i);
                    rpStringIds.add(agreementJson.getString("descriptionStringId"));
                    agreementIds.add(agreementJson.getString("_id"));
                    // The token's claims are read through unpackJws with the relying party's
                    // certificate key, so a request whose profile failed to load throws here and
                    // is skipped.
                    JSONObject claims = unpackJws(agreementJson.getString("rpToken"), rpInfo.getPublicKey());
                    String attributeType = claims.getString("attributeType");
                    String attributeSource = claims.getString("attributeSource");

                    if (!RPAgreement.IMAGE_DATA_OUTPUT_ATTRIBUTE_PATTERN.matcher(attributeType).matches()) {
                        // image data output attributes get no pre-loaded value
                        apAttrTypes.add(new ApAttrType(attributeSource, attributeType));
                    }

                    // Every datum id that any dependent attribute references is collected so its
                    // key metadata can be fetched in one batch.
                    JSONArray dependentAttributes = agreementJson.getJSONObject("dependencies").getJSONArray("dependentAttributes");
                    for (int j = 0; j < dependentAttributes.length(); ++j) {
                        JSONObject dependentAttribute = dependentAttributes.getJSONObject(j);
                        if (dependentAttribute.has("titleStringId")) {
                            rpStringIds.add(dependentAttribute.getString("titleStringId"));
                        }
                        if (dependentAttribute.has("descriptionStringId")) {
                            rpStringIds.add(dependentAttribute.getString("descriptionStringId"));
                        }
                        JSONArray asList = dependentAttribute.getJSONArray("as");
                        for (int k = 0; k < asList.length(); ++k) {
                            JSONObject as = asList.getJSONObject(k);
                            datumIds.add(as.getString("id"));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The consent string ids of every cached profile are added, not just those in this load,
        // so that getRpConsentHtml can find them in questionCache.
        for(String rpId: rpInfoCache.keySet()) {
            RPInfo rpInfo = rpInfoCache.get(rpId);
            if (rpInfo != null) {
                rpStringIds.addAll(rpInfo.getConsentAttributesAndStringIs().values());
            }
        }

        // For a single-request load only the items this request uses are evicted, which forces
        // them to be fetched again while the caches for other requests stay filled.
        if (typeHeader != null)
            clearCachesForSelectedItems(apAttrTypes, agreementIds, datumIds);

        // All four loads have to finish before parsing, because parseRpRequest and its helpers
        // read the caches and fall back to defaults or nulls on a miss instead of fetching.
        loadQuestionStrings(rpStringIds);
        loadFulfillmentInfo(agreementIds);
        loadAttrDatumJwk(datumIds);
        loadAttrValues(apAttrTypes);

        // An invalid-token failure and any other failure are logged under different events; either
        // way only that request is left out.
        for (JSONObject requestJson : requestJsons) {
            try {
                RPRequest rpRequest = parseRpRequest(requestJson);
                if (rpRequest != null) {
                    requests.add(rpRequest);
                }
            } catch (InvalidJwtException e) {
                logger.e(SecureLogger.Message.LoadRPRequestsEvent.INVALID_REQUEST, new SecureLogger.Attribute(e));
            } catch (Throwable e) {
                e.printStackTrace();
                logger.e(SecureLogger.Message.LoadRPRequestsEvent.UNABLE_TO_LOAD_REQUEST, new SecureLogger.Attribute(e));
            }
        }

        return requests;
    }

    /**
     * Builds the request list path with optional query parameters. Example: skip list empty and
     * newest type "x" gives "idowner/relyingPartyRequests?showNewestForASAType=x"; when both are
     * given, the second parameter is joined with "&" after skipRpRequestStatus.
     */
    String getLoadRequestsUrlString(List<String> skipStatuses, String showNewestStatusTypeOnly) throws UnsupportedEncodingException {
        StringBuilder resourcePath = new StringBuilder("idowner/relyingPartyRequests");
        if (skipStatuses != null && !skipStatuses.isEmpty()) {
            // The statuses are combined with a comma separator by the helper and then URL-encoded
            // as a single value.
            String skipStatusesValue = URLEncoder.encode(ListExtensionsForJavaKt.combineToString(skipStatuses, ","), "utf-8");
            resourcePath.append("?skipRpRequestStatus=").append(skipStatusesValue);
        }

        if (showNewestStatusTypeOnly != null && !showNewestStatusTypeOnly.isEmpty()) {
            String showNewestForASAType = URLEncoder.encode(showNewestStatusTypeOnly, "utf-8");
            // Whether the path already holds a query decides between "?" and "&".
            if (resourcePath.toString().contains("skipRpRequestStatus")) {
                resourcePath.append("&showNewestForASAType=");
            } else {
                resourcePath.append("?showNewestForASAType=");
            }
            resourcePath.append(showNewestForASAType);
        }

        return resourcePath.toString();
    }

    /**
     * Expects the reply to wrap the list in a relyingPartyRequests array; a missing array throws
     * JSONException to the caller.
     */
    private JSONObject[] loadRPRequestsJSON(List<String> skipStatuses, String showNewestStatusTypeOnly) throws Exception {
        String resource = getLoadRequestsUrlString(skipStatuses, showNewestStatusTypeOnly);
        String responseString = service.get(resource);
        JSONObject responseJson = new JSONObject(responseString);
        JSONArray requestsJson = responseJson.getJSONArray("relyingPartyRequests");
        return getObjects(requestsJson);
    }

    /**
     * Wraps the single object in a one-element array so it fits the varargs signature of the
     * shared loader.
     */
    private JSONObject[] loadRPRequestJSONForId(String id) throws Exception {
        String resource = "idowner/relyingPartyRequest/" + id;
        String responseString = service.get(resource);
        JSONObject[] requestsJson = new JSONObject[1];
        requestsJson[0] = new JSONObject(responseString);
        return requestsJson;
    }


    /**
     * Converts the array to a typed array; an element that is not an object throws JSONException.
     */
    private static JSONObject[] getObjects(JSONArray array) throws JSONException {
        JSONObject[] result = new JSONObject[array.length()];
        for (int i = 0; i < array.length(); i++) {
            result[i] = array.getJSONObject(i);
        }
        return result;
    }

    /**
     * Returns null when any agreement fails to parse or when there are no agreements, which hides
     * the whole request from the list instead of showing it in part. The relying-party info comes
     * only from the cache and may be null if its profile failed to load.
     */
    private RPRequest parseRpRequest(JSONObject requestJson) throws Exception {
        String id = requestJson.getString("_id");
        String headline = requestJson.getString("summary");
        String request = requestJson.getString("description");
        RPInfo rpInfo = rpInfoCache.get(requestJson.getString("relyingPartyId"));

        IdOwnerCost idOwnerCost = null;
        if (requestJson.has("idOwnerCost")){
            JSONObject costJson = requestJson.getJSONObject("idOwnerCost");
            idOwnerCost = IdOwnerCost.fromJson(costJson);
        }

        List<RPAgreement> agreements = new ArrayList<>();
        JSONArray agreementsJson = requestJson.getJSONArray("attributeSharingAgreements");
        for (int i = 0; i < agreementsJson.length(); ++i) {
            RPAgreement agreement = parseRpAgreement(agreementsJson.getJSONObject(i), rpInfo);
            if (agreement == null)
            {
                // One unusable agreement (unknown status or expired) makes the whole request
                // disappear.
                return null;//do not show this request
            }

            agreements.add(agreement);
        }

        if (agreements.size() <= 0)
        {
            return null;//do not show this request.
        }

        return new RPRequest(id, headline, request, rpInfo, idOwnerCost, agreements);
    }

    /**
     * Turns one agreement into a model by combining its verified token claims with cached strings,
     * values and fulfilment data. Returns null for an unknown status or an expired token.
     * Dependent attributes are parsed before the expiry check, so any error they throw still
     * propagates for an expired agreement.
     */
    private RPAgreement parseRpAgreement(JSONObject agreementJson, RPInfo rpInfo) throws Exception {
        String id = agreementJson.getString("_id");
        RPAgreement.Status status;

        String statusStr = agreementJson.getString("status");

        // Exactly five server status strings are accepted; any other value is logged with the
        // request id and the agreement is rejected.
        if (statusStr.equals("relyingparty-initiated")) {
            status = RPAgreement.Status.Initiated;
        } else if (statusStr.equals("idowner-requested_attribute_review")) {
            status = RPAgreement.Status.ReviewRequested;
        } else if (statusStr.equals("idowner-accepted")) {
            status = RPAgreement.Status.Accepted;
        } else if (statusStr.equals("idowner-declined")) {
            status = RPAgreement.Status.Declined;
        } else if(statusStr.equals("idowner-error")){
            status = RPAgreement.Status.Error;
        } else {
            logger.e(new Enum[]{SecureLogger.Message.APIServiceEvent.PARSE_RP_AGREEMENT, SecureLogger.Event.FAILED}, new SecureLogger.Attribute(SecureLogger.LogAttributeKey.REQUEST_ID, id), new SecureLogger.Attribute(SecureLogger.LogAttributeKey.ERROR, statusStr));
            return null;
        }

        String rpToken = agreementJson.getString("rpToken");
        // The token is verified against the relying party's public key; a null rpInfo throws a
        // NullPointerException here.
        JSONObject claims = unpackJws(agreementJson.getString("rpToken"), rpInfo.getPublicKey());
        long iat = claims.getLong("iat");
        // The token's iat is in seconds and the model stores milliseconds, so an iat of 5 becomes
        // 5000.
        iat *= 1000;
        boolean isSubscription = claims.getBoolean("subscription");
        String attrType = claims.getString("attributeType");
        long expiration = claims.getLong("exp");
        String apId = claims.getString("attributeSource");
        String constraintsString = claims.getString("constraints");


        String descriptionStringId = agreementJson.getString("descriptionStringId");
        String question = questionCache.get(descriptionStringId);
        // When no display string is cached, the question is made from the attribute type:
        // "person.name" gives "person name?".
        if (question == null) {
            question = attrType.replace(".", " ") + "?";
        }
        String initialValue = null;
        // The initial value is whatever the provider-issued cache holds for this provider and
        // attribute type; without one it stays null.
        AttrValue attrValue = apDataCache.get(new ApAttrType(apId, attrType));
        if (attrValue != null) {
            initialValue = attrValue.getAttrContent();
        }
        List<DependentAttr> dependentAttrs = new ArrayList<>();

        JSONArray dependentAttrsJson = agreementJson.getJSONObject("dependencies").getJSONArray("dependentAttributes");
        for (int i = 0; i < dependentAttrsJson.length(); ++i) {
            DependentAttr dependentAttr = parseDependentAttr(dependentAttrsJson.getJSONObject(i), constraintsString, rpInfo);
            dependentAttrs.add(dependentAttr);
        }

        // exp is in seconds, so now is divided by 1000 before the comparison; an exp equal to the
        // current second still passes.
        if (expiration < (new Date().getTime()/1000)) {
            return null;
        }

        // With no fulfilment record, both the token and the status passed to the model are null.
        FulfillmentInfo info = fulfillmentCache.get(id);

        return new RPAgreement(id, status, rpToken, question, expiration, attrType,
                initialValue, apId,
                info == null ? null : info.token,
                info == null ? null : info.status,
                iat, isSubscription, dependentAttrs, constraintsString);
    }

    /**
     * Builds one dependent attribute: its input type, an optional additional-details schema,
     * whether its data exists or is shared, whether the agreement's constraints are met, and its
     * cached title and description. Unlike the other helpers, the schema lookup makes a network
     * call per attribute, and a network failure propagates out.
     */
    private DependentAttr parseDependentAttr(JSONObject dependentJson, String constraintsString, RPInfo info) throws Exception {
        String inputAttributeStringType = dependentJson.getString("attributeType");
        String attributeStatus = dependentJson.optString("status", "");
        JSONArray asList = dependentJson.getJSONArray("as");
        List<String> datumIds = new ArrayList<>();
        InputAttr attributeType;
        // An unknown type name does not fail the attribute; it becomes an InputAttrNotSupported
        // that keeps the raw name.
        try {
            attributeType = InputAttrSpecific.get(inputAttributeStringType);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "parseDependentAttr: Unknown Input Attribute Type: " + inputAttributeStringType);
            attributeType = new InputAttrNotSupported(inputAttributeStringType);
        }
        DependentAttrAdditionalPropertyJsonSchema dependentAttributeJsonSchema = null;
        String jsonSchemaOfAdditionalDetails = null;

        // Only types matching this pattern fetch a schema, and bad or missing schema JSON only
        // logs a warning and leaves the schema null.
        if (InputAttrGeneric.covid19QuestionnaireRpQuestionsPattern.matcher(inputAttributeStringType).matches()) {
            try {
                jsonSchemaOfAdditionalDetails = getDependentAttributeJsonSchema(info.getId(), inputAttributeStringType);
                if (jsonSchemaOfAdditionalDetails != null) {
                    List<DependentAttrAdditionalPropertyProvider> additionalDetails = extractDependentAttrAdditionalDetails(jsonSchemaOfAdditionalDetails, inputAttributeStringType);
                    dependentAttributeJsonSchema = new DependentAttrAdditionalPropertyJsonSchema(inputAttributeStringType, jsonSchemaOfAdditionalDetails, additionalDetails);
                }
            } catch (JSONException | NullPointerException e) {
                Log.w(TAG, "parseDependentAttr: Invalid Json Schema for additional information: " +
                        "\nAttributeType: " + inputAttributeStringType +
                        "\nJsonSchema: " + jsonSchemaOfAdditionalDetails);
            }
        }

        // The status starts as DoesNotExist, becomes ExistsNotShared when any datum has a readable
        // key, and ExistsAndShared wins as soon as any entry is "shared". Example: entries [d1
        // readable, d2 shared] give ExistsAndShared.
        DependentAttr.Status status = DependentAttr.Status.DoesNotExist;

        // first check if any of the datums for this attr have already been shared:
        for (int i = 0; i < asList.length(); ++i) {
            JSONObject as = asList.getJSONObject(i);
            String datumId = as.getString("id");
            // Each entry needs a status field; a missing one throws JSONException and aborts the
            // whole agreement.
            if (as.getString("status").equals("shared")) {
                status = DependentAttr.Status.ExistsAndShared;
                break;
            }

            DatumMetadata datumMetadata = datumJwkCache.get(datumId);
            if (datumMetadata != null && datumMetadata.jwe != null) {
                status = DependentAttr.Status.ExistsNotShared;
            }
        }

        // Every datum id is kept in the list, but only ids present in datumJwkCache contribute
        // metadata to the constraint check.
        List<DatumMetadata> metadataList = new ArrayList<>();
        for (int i = 0; i < asList.length(); ++i) {
            String datumId = asList.getJSONObject(i).getString("id");
            datumIds.add(datumId);
            DatumMetadata metadata = datumJwkCache.get(datumId);
            if (metadata != null)
                metadataList.add(metadata);
        }

        // The status read earlier falls back to "" when absent, and that value reaches the switch
        // in asaConstraintsMet.
        boolean asaConstraintsMet = asaConstraintsMet(attributeStatus, constraintsString, metadataList);
        String title;
        String description;
        // Title and description fall back to using the attribute type itself as the string id, and
        // either can be null when that id was not loaded.
        if (dependentJson.has("titleStringId")) {
            title = questionCache.get(dependentJson.getString("titleStringId"));
        } else {
            title = questionCache.get(dependentJson.getString("attributeType"));
        }

        if (dependentJson.has("descriptionStringId")) {
            description = questionCache.get(dependentJson.getString("descriptionStringId"));
        } else {
            description = questionCache.get(dependentJson.getString("attributeType"));
        }

        return new DependentAttr(datumIds, status, attributeType, "", title, description, asaConstraintsMet, dependentAttributeJsonSchema);
    }

    /**
     * With no metadata the constraints count as met. With metadata, "exists" is met when at least
     * one datum passes the JSON-logic constraints, "doesNotExist" is not met, and any other
     * status, including "", leaves the result false. Example: status "exists" with two datums of
     * which one passes gives true.
     */
    public boolean asaConstraintsMet(String attributeStatus, String constraintsString, List<DatumMetadata> metadataList) {
        // consider as met if any one of the datum passes constraints check:
        boolean asaConstraintsMet = metadataList.isEmpty(); // no metadata: nothing to evaluate
        if (metadataList.isEmpty()) {
            asaConstraintsMet = true; // no metadata: nothing to evaluate
        } else {
            // A status the switch does not list keeps the initial value, which is false at this
            // point because the list is not empty.
            switch (attributeStatus) {
                case "exists":
                    List<DatumMetadata> validDatas = filterValidDatums(constraintsString, metadataList);
                    asaConstraintsMet = !validDatas.isEmpty();
                    break;
                case "doesNotExist":
                    asaConstraintsMet = false;
                    break;
            }
        }
        return asaConstraintsMet;
    }

    /**
     * Keeps every datum for which the JSON-logic helper accepts the constraints string, in the
     * original order.
     */
    private List<DatumMetadata> filterValidDatums(String constraintsString, List<DatumMetadata> metadataList) {
        List<DatumMetadata> validDatas = new ArrayList<>();
        for (DatumMetadata metadata : metadataList) {
            if (JsonLogicHelperKt.runJsonLogicForConstraints(constraintsString, metadata)) {
                validDatas.add(metadata);
            }
        }
        return validDatas;
    }

    /**
     * Produces one property for each name in the schema's required array, taking title,
     * description and type from the matching entry under properties. A required name that has no
     * property entry throws JSONException, which the caller turns into a warning and a null
     * schema.
     */
    private List<DependentAttrAdditionalPropertyProvider> extractDependentAttrAdditionalDetails(String jsonSchemaOfAdditionalDetails,
                                                                                                String inputAttributeStringType)
            throws JSONException, NullPointerException {
        List<DependentAttrAdditionalPropertyProvider> additionalPropertyProviders = new ArrayList<>();

        if (InputAttrGeneric.covid19QuestionnaireRpQuestionsPattern.matcher(inputAttributeStringType).matches()) {
            JSONObject schemaObj = new JSONObject(jsonSchemaOfAdditionalDetails);
            JSONArray requiredPropertyNamesArr = schemaObj.getJSONArray("required");
            JSONObject propertiesObj = schemaObj.getJSONObject("properties");
            for (int i=0; i<requiredPropertyNamesArr.length(); ++i) {
                String name = requiredPropertyNamesArr.getString(i);
                JSONObject propertyObj = propertiesObj.getJSONObject(name);
                String title = propertyObj.getString("title");
                String description = propertyObj.getString("description");
                String type = propertyObj.getString("type");
                additionalPropertyProviders.add(new Covid19DependentAttrAdditionalProperty(title, description, name, type));
            }
        }

        return additionalPropertyProviders;
    }


    /**
     * Retrieve the type-specific json schema string to handle any SAR requesting additional properties or details
     * from devices for a given AttributeType
     * @param rpId
     * @param attributeType
     * @return <b>null</b> if AttributeType is not found or JsonSchema does not exists. <br>
     *         valid JsonSchema string if AttributeType is found and JsonSchema is defined.
     * @throws Exception
     */
    private String getDependentAttributeJsonSchema(String rpId, String attributeType) throws Exception {
        // The relying-party id goes into the path without encoding, while the attribute type is
        // URL-encoded as the pattern parameter.
        String getDependentAttributeJsonSchemaTemplatePath = "rpConfigurableAttributes/%s?pattern=%s";
        String encodedAttributeType = URLEncoder.encode(attributeType, "utf-8");
        String resourcePath = String.format(getDependentAttributeJsonSchemaTemplatePath, rpId, encodedAttributeType);

        String responseString = service.get(resourcePath);

        Log.d(TAG, "getDependentAttributeJsonSchema: Schema Response: " + responseString);

        JSONObject responseJson = new JSONObject(responseString);

        // The reply maps the attribute type to a schema held as a JSON string; a schema is
        // returned only if it has a non-empty required array, so an empty required list is treated
        // the same as no schema.
        if (responseJson.has(attributeType)) {
            JSONObject schemaObj = new JSONObject(responseJson.getString(attributeType));
            if (schemaObj.has("required") && schemaObj.getJSONArray("required").length() > 0) {
                //makes sure there are required field defined in the jsonSchema
                return schemaObj.toString();
            }
        }

        return null;
    }


    /**
     * Returns the newest value that the given provider issued for an attribute type, using the
     * cache first and otherwise fetching, decrypting, verifying and caching it. Returns null when
     * the server holds no item, or none issued by that provider.
     */
    private AttrValue lookupAttrValue(String attrType, String apId) throws Exception {
        ApAttrType apAttrType = new ApAttrType(apId, attrType);
        AttrValue attrValue = apDataCache.get(apAttrType);
        if (attrValue != null) {
            return attrValue;
        }

        String resourcePath = "idowner/attributeData/" + attrType;
        String responseString = service.get(resourcePath);

        JSONObject attrDataObject = new JSONObject(responseString);
        JSONArray itemList = attrDataObject.getJSONArray(attrType);
        // An empty list returns null without caching, so a later call will fetch again.
        if (itemList.length() == 0)
            return null;

        long iatValue = 0;
        String keyValue = null;
        String contentValue = null;
        String datumId = null;
        boolean found = false;
        // Only items whose type and issuer both match are considered, and the largest iat wins;
        // because the running maximum starts at 0, an item whose iat is 0 or less is never chosen.
        for (int i = 0; i < itemList.length(); i++) {
            JSONObject item = itemList.getJSONObject(i);
            if (attrType.equals(item.getString("attributeType")) && apId.equals(item.getString("iss"))) {
                String itemId = item.getString("id");
                if (itemId != null) {
                    if (item.getLong("iat") > iatValue) {
                        iatValue = item.getLong("iat");
                        keyValue = item.getString("key");
                        contentValue = item.getString("content");
                        datumId = item.getString("id");
                        found = true;
                    }
                }
            }
        }

        if (!found) {
            // no match for attr type and ap id
            return null;
        }

        // unwrap the latest, ie. highest iat value
        String unwrappedAesKey = unpackJwe(keyValue, keyProvider.getDevicePrivateKey());
        // Three layers are unwrapped in order: the key JWE with the device private key gives an
        // AES JWK, that key decrypts the content JWE, and the resulting JWS is checked against the
        // provider's public key before its content is read.
        Key aesKey = JsonWebKey.Factory.newJwk(unwrappedAesKey).getKey();
        String unwrappedJws = unpackJwe(contentValue, aesKey);
        JSONObject content = unpackJws(unwrappedJws, keyProvider.getApPublicKey(apId));
        String attrContentValue = content.getString("content");

        // The cached value keeps the datum id and the AES JWK so that idOwnerResponse can share
        // the same key with the relying party.
        apDataCache.put(apAttrType, new AttrValue(datumId, attrContentValue, unwrappedAesKey));

        return apDataCache.get(apAttrType);
    }

    /**
     * Batch form of lookupAttrValue for every provider attribute pair that a load collected. Only
     * attribute types that are not yet cached are queried, but each reply is scanned for all
     * pairs, so pairs that share a type are each resolved by their own issuer. A fetch or parse
     * error is printed and swallowed, and any exception stops the rest of that reply.
     */
    private void loadAttrValues(Set<ApAttrType> apAttrTypes) {
        List<String> attrTypes = new ArrayList<>();
        for (ApAttrType apAttrType : apAttrTypes) {
            // The query is by attribute type alone, so two providers with the same type add that
            // type twice.
            if (!apDataCache.containsKey(apAttrType)) {
                attrTypes.add(apAttrType.attrType);
            }
        }
        Collection<String> responseStrings = null;
        try {
            responseStrings = getFromCollection("idowner/attributeData?type=", attrTypes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (responseStrings != null) {
            for (String responseString : responseStrings) {
                try {
                    JSONObject values = new JSONObject(responseString);
                    // Example: pairs (ap1, t) and (ap2, t) both read the list under t, and each
                    // picks only the items whose iss equals its own provider id.
                    for (ApAttrType apAttrType : apAttrTypes) {
                        if (values.has(apAttrType.attrType)) {
                            JSONArray itemList = values.getJSONArray(apAttrType.attrType);
                            if (itemList.length() == 0)
                                continue;

                            long iatValue = 0;
                            String keyValue = null;
                            String contentValue = null;
                            String datumId = null;
                            boolean found = false;

                            // Same newest-by-iat rule as lookupAttrValue: type and issuer have to
                            // match, and an iat of 0 or less is never chosen.
                            for (int i = 0; i < itemList.length(); i++) {
                                JSONObject item = itemList.getJSONObject(i);
                                if (apAttrType.attrType.equals(item.getString("attributeType")) && apAttrType.apId.equals(item.getString("iss"))) {
                                    String itemId = item.getString("id");
                                    if (itemId != null) {
                                        if (item.getLong("iat") > iatValue) {
                                            iatValue = item.getLong("iat");
                                            keyValue = item.getString("key");
                                            contentValue = item.getString("content");
                                            datumId = item.getString("id");
                                            found = true;
                                        }
                                    }
                                }
                            }
                            if (!found) {
                                continue;
                            }

                            // unwrap the latest, ie. highest iat value
                            String unwrappedAesKey = unpackJwe(keyValue, keyProvider.getDevicePrivateKey());
                            // Same three-step unwrap as lookupAttrValue; a failure here throws out
                            // of the loop and leaves the remaining pairs in this reply uncached.
                            Key aesKey = JsonWebKey.Factory.newJwk(unwrappedAesKey).getKey();
                            String unwrappedJws = unpackJwe(contentValue, aesKey);
                            JSONObject content = unpackJws(unwrappedJws, keyProvider.getApPublicKey(apAttrType.apId));
                            String attrContentValue = content.getString("content");

                            apDataCache.put(apAttrType, new AttrValue(datumId, attrContentValue, unwrappedAesKey));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches key metadata for the given datum ids in batches and caches one entry for each id the
     * reply contains. The ids are not checked against the cache first, so every call fetches them
     * all again.
     */
    private void loadAttrDatumJwk(Set<String> ids) {
        Collection<String> responseStrings = null;
        try {
            responseStrings = getFromCollection("idowner/attributeData?id=", ids);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (responseStrings != null) {
            for (String responseString : responseStrings) {
                try {
                    JSONObject dataObjects = new JSONObject(responseString);
                    for (String id : ids) {
                        if (dataObjects.has(id)) {
                            JSONObject asList = dataObjects.getJSONObject(id);
                            String jwk = null;
                            // A missing key, or one the device private key cannot unwrap, is still
                            // cached, with a null key, which marks the datum as unreadable rather
                            // than unknown.
                            if (asList.has("key")) {
                                String encryptedKey = asList.getString("key");
                                try {
                                    jwk = unpackJwe(encryptedKey, keyProvider.getDevicePrivateKey());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // iat is optional and stays null when it is absent, which
                            // shareExistingData takes into account when it compares issue times.
                            Long iat = asList.has("iat") ? asList.getLong("iat") : null;
                            datumJwkCache.put(id, new DatumMetadata(jwk, iat));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches fulfilment token and status per agreement id. Each record needs both fields; a
     * missing one throws JSONException and abandons the rest of that reply.
     */
    private void loadFulfillmentInfo(Set<String> agreementIds) {
        Collection<String> responseStrings = null;
        try {
            responseStrings = getFromCollection("idowner/attributeSharingFulfilments?agreementIds=", agreementIds);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (responseStrings != null) {
            for (String responseString : responseStrings) {
                try {
                    JSONObject dataObjects = new JSONObject(responseString);
                    for (String id : agreementIds) {
                        if (dataObjects.has(id)) {
                            JSONObject fulfillmentObj = dataObjects.getJSONObject(id);
                            String token = fulfillmentObj.getString("token");
                            String statusStr = fulfillmentObj.getString("status");

                            fulfillmentCache.put(id, new FulfillmentInfo(token, statusStr));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Splits the values into comma-joined GET requests that share the given prefix, so that no
     * query grows much past 1800 characters. Each value counts its length plus one for the
     * separator, and a batch is sent as soon as the count passes 1800. Example: 36-character ids
     * count 37 each, so 48 make 1776 and the 49th makes 1813, sending a batch of 49.
     */
    private Collection<String> getFromCollection(String prefix, Collection<String> strings) throws Exception {

        Joiner joiner = Joiner.on(',');

        Collection<String> responses = new ArrayList<>();

        Collection<String> batch = new ArrayList<>();
        int numChar = 0;
        for (String s : strings) {
            batch.add(s);
            numChar += s.length() + 1; // +1 for the separator
            // The value that crosses the limit goes into the current batch, so a batch can exceed
            // 1800 by up to one value.
            if (numChar > 1800) { // split into several requests to keep the URI short
                String responseString = service.get(prefix+ joiner.join(batch));
                responses.add(responseString);
                batch.clear();
                numChar = 0;
            }
        }

        // The leftover batch is sent last; empty input makes no request and returns an empty
        // collection.
        if (!batch.isEmpty()) {
            String responseString = service.get(prefix + joiner.join(batch));
            responses.add(responseString);
        }

        return responses;
    }

    /**
     * Queries only the string ids that are not yet cached, then stores each returned id; ids the
     * reply leaves out stay uncached and are asked for again next time.
     */
    private void loadQuestionStrings(Set<String> ids) {
        List<String> idsForQuery = new ArrayList<>();
        for (String id : ids) {
            if (!questionCache.containsKey(id)) {
                idsForQuery.add(id);
            }
        }
        Collection<String> responseStrings = null;

        try {
            responseStrings = getFromCollection("strings?id=", idsForQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (responseStrings != null) {
            for (String responseString : responseStrings) {
                try {
                    JSONObject questions = new JSONObject(responseString);
                    for (String id : ids) {
                        if (questions.has(id)) {
                            String question = questions.getString(id);
                            questionCache.put(id, question);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Queries the profiles not yet cached, then for each profile found builds the relying party's
     * display data and its public key from the first certificate. Unlike the other loaders, fetch
     * and parse errors propagate to the caller, which decides whether the failure is fatal. The
     * ids are escaped for the query, but the reply is looked up by raw id.
     */
    private void loadRpInfo(Set<String> rpStringIds) throws Exception {
        List<String> rpsForQuery = new ArrayList<>();
        for (String rpStringId : rpStringIds) {
            if (!rpInfoCache.containsKey(rpStringId)) {
                // Only "/", space and "=" are escaped by hand, into %2F, %20 and %3D.
                rpsForQuery.add(rpStringId.replace("/", "%2F").replace(" ", "%20").replace("=", "%3D"));
            }
        }

        // The refresh stamp moves only when a query is needed, so a load served wholly from the
        // cache does not extend the one-day window.
        if (rpsForQuery.size() > 0) {
            rpCacheLastRefreshTimeStamp = System.currentTimeMillis();
        }

        Collection<String> responseStrings = getFromCollection("relyingparty/profiles?id=", rpsForQuery);
        for (String responseString : responseStrings) {
            JSONObject profilesList = new JSONObject(responseString);
            for (String rpStringId : rpStringIds) {
                if (profilesList.has(rpStringId)) {
                    JSONObject profile = profilesList.getJSONObject(rpStringId);
                    String name = profile.getString("displayName");

                    String headerText = null;
                    String bodyText = null;
                    String wordmarkUri = profile.optString("wordmarkUri", null);
                    JSONObject idoConfirmationMessageObj = profile.optJSONObject("idoConfirmationMessage");
                    if (idoConfirmationMessageObj != null) {
                        headerText = idoConfirmationMessageObj.optString("headingText", null);
                        bodyText = idoConfirmationMessageObj.optString("messageText", null);
                    }

                    // Example: "#1A2B3C" loses its first character, is prefixed with FF to become
                    // "FF1A2B3C", and is parsed as hex; the long 0xFF1A2B3C is then cast to an int
                    // ARGB value, which is negative because of the alpha byte.
                    String primaryColorString = null;
                    int rpPrimaryColor = 0;
                    try {
                        primaryColorString = profile.getString("primaryColor");
                        //Alpha value has been added as FF to incoming hex value.
                        String alpha = "FF";
                        primaryColorString = primaryColorString.substring(1);
                        primaryColorString = alpha + primaryColorString;

                        rpPrimaryColor = (int)Long.parseLong(primaryColorString, 16);
                    }catch (JSONException e){
                        Log.e(TAG, "Error read primaryColor");
                        rpPrimaryColor = 0xFFA0A0A0; //if primaryColor is not provided, use grey
                    }

                    // A missing iconUri leaves the empty string and only logs.
                    String iconUri = "";
                    try {
                        iconUri = profile.getString("iconUri");
                    }catch (JSONException e){
                        Log.e(TAG, "Error read iconUri");
                    }

                    //Take extra care of this parsing: If we fail parsing RP Consent HTML,
                    // we can still publish RP Request.
                    boolean parsedSuccessfully = true;
                    // Maps each consent element's name to its string id; an element missing either
                    // field is logged and skipped, and a consentHtml value that is not an array
                    // leaves the map empty.
                    HashMap<String, String> consentAttributesAndStringIs = new HashMap<>();
                    try {
                        if(profile.has("consentHtml")){
                            JSONArray consentHtmlJsonArray = profile.getJSONArray("consentHtml");
                            for(int i=0; i<consentHtmlJsonArray.length(); i++){
                                JSONObject elem;
                                try{
                                    elem = consentHtmlJsonArray.getJSONObject(i);
                                    String attrName = elem.getString("name");
                                    String stringId = elem.getString("stringId");
                                    consentAttributesAndStringIs.put(attrName,stringId);
                                }catch (JSONException e){
                                    Log.e(TAG, "Unexpected consent json element: " + consentHtmlJsonArray);
                                }

                            }
                        }
                    }catch (JSONException e){
                        parsedSuccessfully = false;
                    }
                    if(!parsedSuccessfully){
                        Log.e(TAG, "Unexpected consent json");
                    }

                    // Only the first certificate is used; an empty or missing array throws and
                    // ends the whole profile load.
                    JSONArray certs = profile.getJSONArray("certificates");
                    String cert = certs.getString(0);

                    // The key comes from a certificate that the key provider checks for the
                    // relying-party role, and it is what later verifies that relying party's
                    // agreement tokens.
                    PublicKey certKey = keyProvider.getPublicKeyFromCert(cert, CertVerification.RP);
                    rpInfoCache.put(rpStringId, new RPInfo(rpStringId, name, wordmarkUri, headerText, bodyText, rpPrimaryColor, iconUri, certKey, consentAttributesAndStringIs));
                }
            }
        }
    }

    /**
     * Clears the per-user data, fulfilment and datum caches but keeps relying-party profiles and
     * display strings, which stay valid across users.
     */
    public static void clearCaches() {
        apDataCache.clear();
        fulfillmentCache.clear();
        datumJwkCache.clear();
    }

    /**
     * Returns the cached string for a consent string id, or null when it has not been loaded; this
     * is filled only as a side effect of loading requests.
     */
    public static String getRpConsentHtml(String stringId){
        //stringId is the stringID provided in consentHTML array
        if(questionCache.containsKey(stringId))
        {
            return questionCache.get(stringId);
        }

        return null;
    }

    /**
     * Removing through the key-set views deletes the matching map entries, so the next loads fetch
     * those items again.
     */
    public void clearCachesForSelectedItems(Set<ApAttrType> attrTypeIds, Set<String> fulfillmentTokenIds, Set<String> datumIds) {
        apDataCache.keySet().removeAll(attrTypeIds);
        fulfillmentCache.keySet().removeAll(fulfillmentTokenIds);
        datumJwkCache.keySet().removeAll(datumIds);
    }

    /**
     * Sends one signed reply per agreement and, when the owner agrees and the agreement is not in
     * error, shares the newest provider-issued value's AES key with the relying party. An
     * agreement whose fulfilment failed identity checks gets an error reply that carries the
     * provider token instead of the relying-party token. Any failed PUT stops the remaining
     * agreements.
     */
    public void idOwnerResponse(RPRequest request, IdOwnerResponse response) throws Exception {
        for (RPAgreement agreement : request.getAgreements()) {
            logger.d(SecureLogger.Message.APIServiceEvent.REQUEST_REVIEW, new SecureLogger.Attribute(SecureLogger.LogAttributeKey.ATTRIBUTE_ID, agreement.getAttributeType()), new SecureLogger.Attribute(SecureLogger.LogAttributeKey.PROVIDER_ID, agreement.getAttributeProviderId()));
            String token;
            String tokenKey;
            // Error handling applies only when the fulfilment status is ERROR_IDENTITY and the
            // owner is agreeing; for a review request or a decline the normal token is used.
            boolean isError = agreement.getAttributeFulfillmentStatus() != null &&
                    (agreement.getAttributeFulfillmentStatus() == FulfillmentInfoStatus.ERROR_IDENTITY && response == IdOwnerResponse.AGREE_TO_SHARE);
            // The fulfilment token is assigned inside the condition; if it is null the error
            // branch is dropped and the normal relying-party reply is sent instead.
            if (isError && (token = agreement.getFulfillmentToken()) != null) {
                tokenKey = "apToken";
            } else {
                token = agreement.getRpToken();
                tokenKey = "rpToken";
                isError = false;
            }
            String resourcePath = "idowner/attributeSharingAgreement/" + agreement.getId() + "/idOwnerResponse";
            String responseString = createIdoResponsePayload(request.getRp().getId(), token, tokenKey, agreement.getExpiration(), response, isError);
            service.put(resourcePath, responseString);
            // The key share uses the relying party's certificate key and the datum id of the value
            // found; this can fetch from the server when the value is not cached.
            if (response == IdOwnerResponse.AGREE_TO_SHARE && !isError) {
                // share the key of the latest datum with the RP
                AttrValue attrValue = lookupAttrValue(agreement.getAttributeType(), agreement.getAttributeProviderId());
                if (attrValue != null) {
                    resourcePath = "idowner/attributeDatumShare";
                    responseString = createKeySharePayload(attrValue.getId(), request.getRp().getId(), request.getRp().getPublicKey(), attrValue.getJwk());
                    service.put(resourcePath, responseString);
                } else {
                    logger.e(SecureLogger.Message.APIServiceEvent.ATTR_VALUE_NOT_FOUND);
                }
            }
        }
    }

    /**
     * Builds the posted datum as a JWS that wraps a JWE. The claims are signed, the signed token
     * is encrypted under a new AES key, and the claims are signed again with content replaced by
     * that JWE and contentEncoding set to the AES-GCM marker. Returns the outer signed token and
     * the AES key's JWK JSON; only the JWK can open the content.
     */
    private Pair<String, String> createDataSubmitPayload(AttrData attrData) throws Exception {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The datum is valid from now until 365 days later; all times are in whole seconds.
        calendar.add(Calendar.DATE, 365);

        JSONObject payloadObject = new JSONObject();
        payloadObject.put("sub", userId);
        payloadObject.put("iss", deviceDn);
        payloadObject.put("iat", date.getTime() / 1000);
        payloadObject.put("nbf", date.getTime() / 1000);
        payloadObject.put("exp", calendar.getTime().getTime() / 1000);
        payloadObject.put("attributeType", attrData.getInputAttr().getAttributeKey());
        payloadObject.put("content", attrData.getAttrValue());
        payloadObject.put("contentEncoding", attrData.getAttrDataType());
        payloadObject.put("tokenType", "attribute_datum");
        // This inner signature stays inside the encrypted content, so a reader who decrypts it can
        // check it against the device key.
        String signedContent = createJws(payloadObject.toString());
        String jwe;

        // encrypt, remove original content, add new content, and sign again
        Pair<String, String> result = createJwe(signedContent);
        jwe = result.second;
        // The same payload object is reused, so all claims other than content and contentEncoding
        // are identical in the inner and outer tokens.
        payloadObject.put("content", result.first);
        payloadObject.put("contentEncoding", AttrContentType.A256GCM.value);
        signedContent = createJws(payloadObject.toString());
        return new Pair<>(signedContent, jwe);
    }

    /**
     * Produces the unsigned JSON that names the datum, the user and the recipient, with the key
     * JWK encrypted for the recipient's RSA public key. Only the holder of the matching private
     * key can recover the AES key, as loadAttrDatumJwk does with the device key.
     */
    private String createKeySharePayload(String datumId, String clientDn, PublicKey key, String jwe) throws Exception {
        JSONObject encryptedKeyPayload = new JSONObject();
        encryptedKeyPayload.put("attributeDatumId", datumId);
        encryptedKeyPayload.put("sub", userId);
        encryptedKeyPayload.put("clientDn", clientDn);

        JsonWebEncryption jwe2 = new JsonWebEncryption();
        // RSA-OAEP wraps the content key and AES-GCM with a 256-bit key encrypts the JWK text.
        jwe2.setAlgorithmHeaderValue(KeyManagementAlgorithmIdentifiers.RSA_OAEP);
        jwe2.setEncryptionMethodHeaderParameter(AttrContentType.A256GCM.value);
        jwe2.setKey(key);
        jwe2.setPayload(jwe);

        String compactSerialization2 = jwe2.getCompactSerialization();
        encryptedKeyPayload.put("key", compactSerialization2);

        return encryptedKeyPayload.toString();
    }

    /**
     * Signs the owner's reply to one agreement with the device key. exp is taken from the
     * agreement and not computed here. In the error case both the token type and the reply value
     * are replaced, so the server receives "error" instead of "accepted".
     */
    private String createIdoResponsePayload(String rpId, String token, String tokenKey, long expiration, IdOwnerResponse response, boolean isError) throws Exception {
        JSONObject payload = new JSONObject();

        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, 30);

        payload.put("iss", userId);
        payload.put("sub", rpId);
        payload.put("iat", date.getTime() / 1000);
        payload.put("nbf", date.getTime() / 1000);
        payload.put("exp", expiration);
        // The error token type is chosen only for an accepting reply that is in error, the same
        // condition used for the reply override further down.
        payload.put("tokenType", isError && response == IdOwnerResponse.AGREE_TO_SHARE?"idowner_error_to_attribute_sharing_request" : "idowner_response_to_attribute_sharing_request");
        payload.put(tokenKey, token);
        payload.put("reply", response.value);
        payload.put("deviceId", deviceId);

        if (isError && response == IdOwnerResponse.AGREE_TO_SHARE) {
            payload.put("reply", "error");
        }

        return createJws(payload.toString());
    }

    /**
     * jose4j verifies the signature with the given key before it returns the payload, so a token
     * signed by another key throws instead of yielding claims.
     */
    private JSONObject unpackJws(String jws, Key key) throws Exception {
        JsonWebSignature jsonWebSignature = new JsonWebSignature();
        jsonWebSignature.setKey(key);
        jsonWebSignature.setCompactSerialization(jws);
        return new JSONObject(jsonWebSignature.getPayload());
    }

    /**
     * Decrypts a compact JWE with either an RSA private key or an AES key, depending on which
     * layer is being opened, and returns the plaintext.
     */
    private String unpackJwe(String jwe, Key key) throws Exception {
        JsonWebEncryption receiverJwe = new JsonWebEncryption();
        receiverJwe.setCompactSerialization(jwe);
        receiverJwe.setKey(key);
        return receiverJwe.getPlaintextString();
    }

    /**
     * Every token this class signs uses RSASSA-PSS with SHA-256 and the device private key, so the
     * server can check it against the device's certificate.
     */
    private String createJws(String content) throws Exception {
        JsonWebSignature jsonWebSignature = new JsonWebSignature();
        jsonWebSignature.setPayload(content);
        jsonWebSignature.setKey(keyProvider.getDevicePrivateKey());
        jsonWebSignature.setAlgorithmHeaderValue("PS256");
        return jsonWebSignature.getCompactSerialization();
    }

    /**
     * Generates 32 random bytes as a 256-bit AES key, encrypts the content with it using A256KW
     * and AES-GCM, and returns the compact JWE together with the key as a JWK JSON labelled
     * A256KW.
     */
    private Pair<String, String> createJwe(String content) throws Exception {
        AesKey aesKey = new AesKey(ByteUtil.randomBytes(32));
        JsonWebEncryption jwe = new JsonWebEncryption();
        jwe.setPayload(content);
        jwe.setAlgorithmHeaderValue(KeyManagementAlgorithmIdentifiers.A256KW);
        jwe.setEncryptionMethodHeaderParameter(AttrContentType.A256GCM.value);
        jwe.setKey(aesKey);
        String serializedJwe = jwe.getCompactSerialization();

        JsonWebKey jwk = JsonWebKey.Factory.newJwk(aesKey);
        jwk.setAlgorithm(KeyManagementAlgorithmIdentifiers.A256KW);

        return new Pair<>(serializedJwe, jwk.toJson());
    }

    /**
     * Each constant carries the exact reply string written into the signed response payload.
     */
    public enum IdOwnerResponse {
        REQUEST_REVIEW("requested_attribute_review"),
        AGREE_TO_SHARE("accepted"),
        DECLINE_TO_SHARE("declined");

        private final String value;
        IdOwnerResponse(String value) {
            this.value = value;
        }

    }

    /**
     * Cache key for provider-issued values, pairing the issuing provider id with the attribute
     * type; equality and hash are both derived from the two fields.
     */
    private class ApAttrType {
        final String apId;
        final String attrType;

        ApAttrType(String apId, String attrType) {
            this.apId = apId;
            this.attrType = attrType;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof ApAttrType)) {
                return false;
            }
            ApAttrType other = (ApAttrType) obj;
            return (other.apId+other.attrType).equals(this.apId+this.attrType);
        }

        @Override
        public int hashCode() {
            return (apId == null ? 0 : apId.hashCode()) + (attrType == null ? 0 : attrType.hashCode());
        }
    }

    /**
     * Holds the fulfilment token and the status converted from the server's string when the record
     * is loaded.
     */
    private class FulfillmentInfo {
        final String token;
        public final FulfillmentInfoStatus status;

        FulfillmentInfo(String token, String status) {
            this.token = token;
            this.status = FulfillmentInfoStatus.resolveStatusFromString(status);
        }
    }

    /**
     * Metadata for one datum: jwe holds the AES key JWK unwrapped with the device key, or null
     * when it could not be read, and iat is the optional issue time. It is passed to the
     * JSON-logic constraint check.
     */
    public static class DatumMetadata {
        public final String jwe;
        public final Long iat;

        public DatumMetadata(String jwe, Long iat) {
            this.jwe = jwe;
            this.iat = iat;
        }
    }
}
