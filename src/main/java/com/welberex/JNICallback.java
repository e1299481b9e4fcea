package com.welberex;

import android.os.Bundle;

/**
 * A callback of the engine: the Java side answers an engine request by handing it a Bundle.
 */
public class JNICallback {
	public native void InvokeMe(Bundle values);
}
