/*
 * Holds the option values for an image-processing request, and init() resets every one of them to
 * its default. getInstance() hands out one shared static object and calls init() on each call, so
 * any settings made through a reference obtained earlier are wiped whenever getInstance() is
 * called again.
 */
package com.norrilin.mobilesdk;

public class ProcessImageRequestOptions {

  private static ProcessImageRequestOptions instance = new ProcessImageRequestOptions();
  
  public int norrilinCardType;
  public boolean faceDetec;
  public boolean signDetec;
  public int iRegion;
  public int DPI;
  public int stateID;
  public boolean autoDetectState;
  public boolean reformatImage;
  public int reformatImageColor;
  public boolean cropImage;
  public boolean logTransaction;
  /**
   * Private with no setter: init() sets it to 101, and an object built directly with the
   * constructor keeps 0 until init() runs.
   */
  private int imageSource;
  public int imageSettings = -1;

  public ProcessImageRequestOptions() {
      
  }

  public static ProcessImageRequestOptions getInstance() {
    if (instance == null) {
      instance = new ProcessImageRequestOptions();
    }
    instance.init();
    return instance;
  }

  public void init() {
    norrilinCardType = 0;
    faceDetec = true;
    signDetec = true;
    iRegion = 0;
    DPI = 150;
    stateID = -1;
    autoDetectState = true;
    reformatImage = false;
    reformatImageColor = 0;
    imageSource = 101;
    cropImage = false;
    logTransaction = false;
    imageSettings = -1;
  }
  
  public int getImageSource() {
    return (imageSource);
  }
}
