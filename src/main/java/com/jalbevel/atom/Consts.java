/*
 * Process-wide mutable settings shared across the SDK: the debug flag, the app id and keys, the
 * advertising ID and a state value. It also holds a helper that derives a stable id from the
 * device's Google account, and the server result codes.
 */
package com.jalbevel.atom;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

class Consts {
	
	public static boolean debug;

    static String appId;         // 개발자 컨트롤 앱아이디
    static String appKey;        // 개발자 컨트롤 앱키
    static String dataKey;       // 서버 업로드시 사용될 데이터키

    static String adId = "";
    static int state;

    /**
     * Builds a name-based UUID from the UTF-8 bytes of the first Google-type account name, so the
     * same account always gives the same value. Returns null when no such account exists.
     */
    public static String getAccountUuid(Context context) {
        String uuid = null;

        Account[] accounts = AccountManager.get(context).getAccounts();

        for (Account account : accounts) {
            if (!"com.google".equals(account.type)) continue;

            try {
                uuid = UUID.nameUUIDFromBytes(account.name.getBytes("utf8")).toString();
            } catch (UnsupportedEncodingException uee) {
                throw new RuntimeException(uee);
            }

            break;
        }

        Logger.info("Consts", "uuid : "+ uuid);
        return uuid;
    }

	enum ResultCode {
		SUCCESS("200"),
		UNKNOWN_ERROR("9999");

		private final String code;

		ResultCode(final String code) {
			this.code = code;
		}

		/**
		 * Returns null for any unlisted code, including null, so callers that compare against
		 * SUCCESS treat those as failure.
		 */
		public static ResultCode fromCode(String code) {
			for (ResultCode rc : ResultCode.values()) {
				if (rc.code.equals(code)) {
					return rc;
				}
			}

			return null;
		}
	}
}
