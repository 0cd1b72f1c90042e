// Stand-in for the Kakao SDK's com.kakao.usermgmt.response.model.UserProfile (kakao-usermgmt): the
// profile of the logged-in Kakao account (the one given to this machine, see KakaoSDK). It has no
// profile image.
package com.kakao.usermgmt.response.model;

public final class UserProfile {

	private final String id;
	private final String email;
	private final String nickname;

	public UserProfile(String id, String email, String nickname) {
		this.id = id;
		this.email = email;
		this.nickname = nickname;
	}

	public String getId() {
		return id;
	}

	public String getEmail() {
		return email;
	}

	public String getNickname() {
		return nickname;
	}

	public String getThumbnailImagePath() {
		return null;
	}
}
