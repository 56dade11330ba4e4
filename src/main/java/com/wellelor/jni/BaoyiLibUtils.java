/*
 * Loads a native library when the class initializes and exposes one native call that returns a key
 * string.
 */
package com.wellelor.jni;

public class BaoyiLibUtils {
    
    static 
    {
        System.loadLibrary("baoyilibutils");
    }
       
    public static native String getLibKey();
}
