// Stand-in for Google Cast (not served by any registry): only what CastManager calls.
package com.google.android.gms.common.images

import android.net.Uri

/**
 * Drops the URL, while Cast's WebImage keeps it and returns it from getUrl.
 */
class WebImage(url: Uri)
