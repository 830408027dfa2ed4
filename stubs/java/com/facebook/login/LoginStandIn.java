/*
 * Part of the live platform stand-in: Facebook's login screen (FacebookActivity, a sign-in service
 * that is not rebuilt). Given the login Intent that LoginManager started, it signs the user in on
 * LivePlatformStandIn with the permissions the request asks for (plus those the current token holds)
 * and returns the result Intent that the login screen would hand back to the app's onActivityResult.
 * signIn(name, permissions) instead leaves a signed-in user as the SDK finds one saved at start.
 */
package com.facebook.login;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import standin.live.LivePlatformStandIn;

public final class LoginStandIn {

	private LoginStandIn() {
	}

	/** The user signs in as name and grants what was asked. */
	public static Intent signIn(Intent loginIntent, String name) {
		Bundle extras = loginIntent.getBundleExtra("com.facebook.LoginFragment:Request");
		LoginClient.Request request = extras.getParcelable("request");
		Set<String> permissions = new LinkedHashSet<>(request.getPermissions());
		AccessToken current = AccessToken.getCurrentAccessToken();
		if (current != null) permissions.addAll(current.getPermissions());
		return new Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token(name, permissions)));
	}

	/** A user already signed in with these permissions: the current token. */
	public static AccessToken signIn(String name, String... permissions) {
		AccessToken token = token(name, new LinkedHashSet<>(java.util.Arrays.asList(permissions)));
		AccessToken.setCurrentAccessToken(token);
		return token;
	}

	private static AccessToken token(String name, Set<String> permissions) {
		String[] signedIn = LivePlatformStandIn.start().facebookSignIn(name, permissions.toArray(new String[0]));
		long now = System.currentTimeMillis();
		return new AccessToken(signedIn[0], FacebookSdk.getApplicationId(), signedIn[1], permissions, null,
				AccessTokenSource.WEB_VIEW, new Date(now + 3600_000L), new Date(now), new Date(now + 3600_000L));
	}
}
