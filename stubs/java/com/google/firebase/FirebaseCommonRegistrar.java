// Stand-in for Firebase common's registrar: makes library version values safe for the user agent.
package com.google.firebase;

public final class FirebaseCommonRegistrar {
  public static String safeValue(String value) {
    return value.replace(' ', '_').replace('/', '_');
  }
}
