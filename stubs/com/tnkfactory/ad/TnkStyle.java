// Stand-in for the Tnk ad SDK's com.tnkfactory.ad.TnkStyle (ad wall styling): the stand-in wall has
// no styles, so clearing them leaves nothing to do.
package com.tnkfactory.ad;

public class TnkStyle {
	public static void clear() {
	}
}
