/*
 * Holds an account's id, login name, provider and session, and derives display text from them.
 * Provider strings are mapped onto the PROVIDER enum, and unknown ones become NONE. getMaskedName
 * hides part of the login name, or returns the separately set externalName for GOOGLE and
 * FACEBOOK. getProviderString builds a label from the provider and the name's domain, and getId
 * reads the stored account through PreferenceUtil instead of an instance.
 */
package com.sybenex.android.mop.cligate.model;

import com.sybenex.android.mop.cligate.common.PreferenceUtil;

public class AccountData {
	public enum PROVIDER {
		NONE("none"), PLAYNC("plaync"), GOOGLE("google"), FACEBOOK("facebook");
		private final String value;

		PROVIDER(String value) {
			this.value = value;
		}

		/**
		 * "none" and any unrecognised string fall through to NONE; a null value makes the String
		 * switch throw NullPointerException.
		 */
		public static PROVIDER get(String value) {
			switch (value) {
				case "plaync":
					return PLAYNC;
				case "google":
					return GOOGLE;
				case "facebook":
					return FACEBOOK;
			}

			return NONE;
		}
	}

	private String externalName;
	private String name;
	private String userId;
	private PROVIDER provider;
	private String session;

	public AccountData(String userId, String name, PROVIDER provider, String session) {
		this.userId = userId;
		this.name = name;
		this.provider = provider;
		this.session = session;
	}

	public AccountData(String userId, String name, String provider, String session) {
		this.userId = userId;
		this.name = name;
		this.provider = PROVIDER.get(provider);
		this.session = session;
	}

	/**
	 * Returns null when PreferenceUtil has no stored account.
	 */
	public static String getId() {
		AccountData accountData = PreferenceUtil.getAccountData();
		if (accountData == null) {
			return null;
		}

		return accountData.userId;
	}

	public String getExternalName() {
		return externalName;
	}

	public String getMaskedName() {
		if (name == null) {
			return null;
		}

		// Checked after the null-name test, so these providers still get null for a null name;
		// otherwise externalName is returned, which is null until setExternalName runs.
		if (provider == PROVIDER.FACEBOOK || provider == PROVIDER.GOOGLE) {
			return externalName;
		}

		String pureStringName = new String(name);

		// 계정 도메인 제거
		if (pureStringName.indexOf("@portal.example") > 0) {
			pureStringName = pureStringName.substring(0, name.indexOf("@portal.example"));
		}

		if (pureStringName.indexOf("@game.portal.example") > 0) {
			pureStringName = pureStringName.substring(0, name.indexOf("@game.portal.example"));
		}

		if (pureStringName.indexOf("@game2.portal.example") > 0) {
			pureStringName = pureStringName.substring(0, name.indexOf("@game2.portal.example"));
		}

		// 그 밖의 이메일은 @ 앞 부분의 길이를 기준으로 블라인드 처리
		int atIndex = pureStringName.indexOf("@");
		StringBuffer buffStr = null;
		if (atIndex > 0) {
			buffStr = new StringBuffer(pureStringName.substring(0, atIndex));
		} else {
			buffStr = new StringBuffer(pureStringName);
		}
		StringBuffer retStr = new StringBuffer(pureStringName);

		// Reached only for an empty name, since a positive atIndex always leaves at least one
		// character.
		if (buffStr.length() < 1) {
			return null;
		}

		// 이름이 1자이면 처리 하지 않음
		if (buffStr.length() == 1) {
			return retStr.toString();
		}

		// 이름이 2~3자이면 두 번째 문자를 블라인드 ( * 로 처리)
		else if (buffStr.length() == 2 || buffStr.length() == 3)

		{
			retStr.replace(1, 2, "*");
		}

		// 이름이 4자이면 2번째부터 세번째 까지 문자열 블라인드 ( ** 로 처리)
		else if (buffStr.length() == 4) {
			retStr.replace(1, 3, "**");
		}

		// 이름이 5자이면 2번째부터 네번째 까지 문자열 블라인드 ( *** 로 처리)
		else if (buffStr.length() == 5) {
			retStr.replace(1, 4, "***");
		}

		// 이름이 그이상이면 중간이름 3글자 블라인드 처리
		else {
			// Six or more characters: the three characters ending two before the end of the local
			// part are masked, e.g. "abcdefgh" (length 8) replaces indices 3 to 5, giving
			// "abc***gh".
			retStr.replace(buffStr.length() - 5, buffStr.length() - 2, "***");
		}

		return retStr.toString();
	}

	public PROVIDER getProvider() {
		return provider;
	}

	public String getProviderString() {
		// A null provider makes the enum switch throw NullPointerException; NONE reaches default
		// and yields null.
		switch (provider) {
			case PLAYNC:
				// The label depends on the name's domain suffix; a null name or a suffix that
				// matches neither falls back to the generic label.
				if (name != null) {
					if (name.endsWith("@game.portal.example")) {
						return "리니지";
					} else if (name.endsWith("@game2.portal.example")) {
						return "리니지2";
					}
				}
				return "통합계정";
			case GOOGLE:
				return "Google";
			case FACEBOOK:
				return "Facebook";
			default:
				return null;
		}
	}

	public String getSession() {
		return session;
	}

	public String getUserId() {
		return userId;
	}

	public void setExternalName(String externalName) {
		this.externalName = externalName;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		return "AccountData{" +
				"name='" + name + '\'' +
				", provider=" + provider +
				", session='" + session + '\'' +
				'}';
	}
}
