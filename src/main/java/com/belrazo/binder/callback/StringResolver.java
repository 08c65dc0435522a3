package com.belrazo.binder.callback;

//
// resolve the source string to the target string.
//
public interface StringResolver {
	/**
	 * Resolve a string 
	 * @param str input string to be resolved
	 * @return resolved string
	**/
	public String resolve(String str); 
}
