package com.smart.light.core.symbol;

/**
 * The customer build the app is made for; it picks the screens' variants.
 */
public enum CustomType {
	CWD, Asbis, JD
}
