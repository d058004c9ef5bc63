/*
 * Holder for an attribute id, its content string and a jwk string, set once by the constructor and
 * only read afterwards.
 */
package com.dravivia.idowner.model;

public class AttrValue {
	private String id;
	private String attrContent;
	private String jwk;

	public AttrValue(String id, String attrContent, String jwk) {
		this.id=id;
		this.attrContent=attrContent;
		this.jwk=jwk;
	}

	public String getId() {return id;}

	public String getAttrContent() {return attrContent;}

	public String getJwk() {return jwk;}
}
