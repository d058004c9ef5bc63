/*
 * Holds the display data, public key and per-attribute consent string ids for one RP, set once in
 * the constructor and read through getters. getConsentStringIdForAttribute looks up the consent
 * map by attribute key. The Parcelable methods let the object cross Android component boundaries:
 * writeToParcel and the Parcel constructor must handle the fields in the same order. The key and
 * the map travel through Java serialization rather than field by field.
 */
package com.dravivia.idowner.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.security.PublicKey;
import java.util.HashMap;

// Models the RPs responding to our information shares
public class RPInfo implements Parcelable {

  private String id;

  private String displayName;

  private String wordmarkUri;

  private String headingText;

  private String messageText;

  private int primaryColor;

  private String iconUri;

  private PublicKey publicKey;

  /**
   * Maps an attribute key to its consent string id; the constructor stores the map as given, so a
   * null map makes the consent lookup throw NullPointerException.
   */
  private HashMap<String, String> consentAttributesAndStringIs;

  public RPInfo(String id, String displayName, String wordmarkUri, String headingText, String messageText,
      int primaryColor, String iconUri, PublicKey publicKey, HashMap<String, String> consentAttributesAndStringIs) {
    this.id = id;
    this.displayName = displayName;
    this.wordmarkUri = wordmarkUri;
    this.headingText = headingText;
    this.messageText = messageText;
    this.primaryColor = primaryColor;
    this.iconUri = iconUri;
    this.publicKey = publicKey;
    this.consentAttributesAndStringIs = consentAttributesAndStringIs;
  }

  public String getId() {
    return id;
  }

  public String getDisplayName() {
    return displayName;
  }

  public int getPrimaryColor() {
    return primaryColor;
  }

  public String getIconUri() {
    return iconUri;
  }

  public PublicKey getPublicKey() {
    return publicKey;
  }

  public String getWordmarkUri() {
    return wordmarkUri;
  }

  public String getHeadingText() {
    return headingText;
  }

  public String getMessageText() {
    return messageText;
  }

  /**
   * Returns the stored map itself, so a caller's changes to it also change later consent lookups.
   */
  public HashMap<String, String> getConsentAttributesAndStringIs() {
    return consentAttributesAndStringIs;
  }

  /**
   * @return Returns the consent StringId for this {@link RPInfo} based upon the attribute key value,
   * if it exists. If not, returns null.
   */
  public String getConsentStringIdForAttribute(String attributeKey) {
    // Yields null both for a key that is absent and for a key explicitly mapped to null.
    if (consentAttributesAndStringIs.containsKey(attributeKey)) {
      return consentAttributesAndStringIs.get(attributeKey);
    }

    return null;
  }

  @Override
  public String toString() {
    return "RPInfo{"
        + "id='" + id + '\''
        + ", displayName='" + displayName + '\''
        + ", wordmarkUri='" + wordmarkUri + '\''
        + ", headingText='" + headingText + '\''
        + ", messageText='" + messageText + '\''
        + ", primaryColor=" + primaryColor
        + ", iconUri='" + iconUri + '\''
        + ", publicKey=" + publicKey
        + ", consentHtmlStringId=" + consentAttributesAndStringIs
        + '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Field order here must match the Parcel constructor exactly; reordering one side without the
   * other shifts every later read onto the wrong field.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.displayName);
    dest.writeString(this.wordmarkUri);
    dest.writeString(this.headingText);
    dest.writeString(this.messageText);
    dest.writeInt(this.primaryColor);
    dest.writeString(this.iconUri);
    // PublicKey extends java.security.Key, which is Serializable, so the key can be written with
    // writeSerializable.
    dest.writeSerializable(this.publicKey);
    dest.writeSerializable(this.consentAttributesAndStringIs);
  }

  protected RPInfo(Parcel in) {
    this.id = in.readString();
    this.displayName = in.readString();
    this.wordmarkUri = in.readString();
    this.headingText = in.readString();
    this.messageText = in.readString();
    this.primaryColor = in.readInt();
    this.iconUri = in.readString();
    // Both casts are unchecked; a null written on the other side reads back as null.
    this.publicKey = (PublicKey) in.readSerializable();
    this.consentAttributesAndStringIs = (HashMap<String, String>) in.readSerializable();
  }

  /**
   * Android calls this to rebuild instances from a Parcel through the protected constructor.
   */
  public static final Creator<RPInfo> CREATOR = new Creator<RPInfo>() {
    @Override
    public RPInfo createFromParcel(Parcel source) {
      return new RPInfo(source);
    }

    @Override
    public RPInfo[] newArray(int size) {
      return new RPInfo[size];
    }
  };
}
