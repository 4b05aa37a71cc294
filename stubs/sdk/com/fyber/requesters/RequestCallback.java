/* Stand-in for the Fyber SDK's com.fyber.requesters.RequestCallback: how a request answers. */
package com.fyber.requesters;

import android.content.Intent;
import com.fyber.ads.AdFormat;

public interface RequestCallback {
	void onAdAvailable(Intent intent);

	void onAdNotAvailable(AdFormat format);

	void onRequestError(RequestError error);
}
