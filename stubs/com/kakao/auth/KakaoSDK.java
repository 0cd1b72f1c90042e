// Stand-in for the Kakao SDK's com.kakao.auth.KakaoSDK (kakao-auth), together with the Kakao
// account of this machine.
//
// No Kakao account, KakaoTalk or Kakao server exists on this machine. A login completes only with
// the account the running program was given: setAccount(...) from a test, or else the system
// property "signin.kakao.account" (or, failing that, "signin.account"). Its form is "email" or
// "id:email:name"; with only an email, the email is also the id, and without a name the part
// before '@' is the nickname. Without an account every login and KakaoLink message fails; no
// account is ever made up. UserManagement.requestLogout closes the session; the account stays.
package com.kakao.auth;

public final class KakaoSDK {

	private static KakaoAdapter adapter;

	private static boolean accountGiven = false;
	private static String[] account;

	private KakaoSDK() {
	}

	public static synchronized void init(KakaoAdapter adapter) {
		if (adapter == null)
			throw new IllegalArgumentException("KakaoAdapter is null");
		KakaoSDK.adapter = adapter;
	}

	/** Gives this machine its Kakao account ("email" or "id:email:name"); null leaves it without one. */
	public static synchronized void setAccount(String account) {
		KakaoSDK.account = parse(account);
		accountGiven = true;
	}

	/** For the KakaoLink stand-in: whether this machine has a Kakao account. */
	public static boolean hasAccount() {
		return account() != null;
	}

	/** {id, email, nickname} of this machine's account, or null. */
	static synchronized String[] account() {
		if (!accountGiven) {
			String property = System.getProperty("signin.kakao.account");
			if (property == null)
				property = System.getProperty("signin.account");
			account = parse(property);
			accountGiven = true;
		}
		return account;
	}

	private static String[] parse(String spec) {
		if (spec == null || spec.trim().isEmpty())
			return null;
		String[] parts = spec.trim().split(":", 3);
		String email = parts.length > 1 ? parts[1] : parts[0];
		int at = email.indexOf('@');
		String name = parts.length > 2 ? parts[2] : at > 0 ? email.substring(0, at) : email;
		return new String[] {parts[0], email, name};
	}
}
