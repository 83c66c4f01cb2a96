package com.smart.light.core.symbol;

/**
 * Result of the password check of a light; NONE until a check has answered.
 */
public enum AuthorizeState {
	NONE, PASS, REFUSE
}
