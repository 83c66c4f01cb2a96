package com.smart.light.core.symbol;

/**
 * What a timer switches the light to.
 */
public enum LightState {
	OFF, ON
}
