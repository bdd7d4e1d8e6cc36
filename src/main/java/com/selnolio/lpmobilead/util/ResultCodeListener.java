package com.selnolio.lpmobilead.util;

public interface ResultCodeListener {
	void onResultCode(int resultCode);
}
