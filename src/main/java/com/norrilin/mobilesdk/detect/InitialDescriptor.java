/*
 * Holds an optional boxed index, which stays null until setIndex assigns one.
 */
package com.norrilin.mobilesdk.detect;

public class InitialDescriptor {

  private Integer index;

  public Integer getIndex() {
    return index;
  }

  public void setIndex(Integer index) {
    this.index = index;
  }
}
