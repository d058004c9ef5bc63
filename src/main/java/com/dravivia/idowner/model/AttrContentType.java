/*
 * Attribute content types, each carrying its string form in value.
 */
package com.dravivia.idowner.model;

public enum AttrContentType{
	Boolean("Boolean"),
	Date("Date"),
	String("String"),
	A256GCM("A256GCM");

	public final String value;
	AttrContentType(String value){
		this.value = value;
	}
}
