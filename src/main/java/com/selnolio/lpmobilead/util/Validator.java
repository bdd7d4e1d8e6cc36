/*
 * Checks an email against Android's email pattern and a string's length against inclusive bounds,
 * with null text failing.
 */
package com.selnolio.lpmobilead.util;

import android.util.Patterns;

public class Validator {	
	public static boolean isValidEmail(String mail) {
		return Patterns.EMAIL_ADDRESS.matcher(mail).matches();
	}
	
	public static boolean isLengthInRange(String text, int min, int max) {
		if (text == null) return false;
		
		int len = text.length();
		return len >= min && len <= max; 
	}
}
