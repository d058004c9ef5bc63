/*
 * HTTP contract: each verb takes a URL, post and put also take a body, and each returns the
 * response text.
 */
package com.dravivia.idowner.service;

public interface HttpService {

    String get(String url) throws Exception;

    String post(String url, String form) throws Exception;

    String put(String url, String form) throws Exception;

    String delete(String url) throws Exception;
}
