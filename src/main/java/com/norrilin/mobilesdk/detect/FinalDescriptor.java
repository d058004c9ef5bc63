/*
 * Adds nothing to InitialDescriptor and carries only the inherited nullable index.
 */
package com.norrilin.mobilesdk.detect;

public class FinalDescriptor extends InitialDescriptor{

}
