package com.sybenex.android.mop.apigate;

import com.android.volley.toolbox.HurlStack;

/**
 * The HTTP stack of the multipart queue: HttpURLConnection, which sends the body that
 * MultiPartRequest builds as it is.
 */
class MultiPartClientStack extends HurlStack {
}
