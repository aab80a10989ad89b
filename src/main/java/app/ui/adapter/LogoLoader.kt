/*
 * Starts an asynchronous image load: the request takes its context from the target's view and is
 * enqueued on Coil's shared loader, so the call returns before the image arrives.
 */
package app.ui.adapter

import coil.Coil
import coil.request.ImageRequest
import coil.target.ImageViewTarget
import coil.transform.RoundedCornersTransformation

/** Loads a row's logo from [url] into [target] with Coil, its corners rounded by 8 px. */
internal fun loadLogo(target: ImageViewTarget, url: String?) {
    val context = target.view.context
    val builder = ImageRequest.Builder(context)
    builder.data(url)
    builder.target(target)
    builder.transformations(RoundedCornersTransformation(8f, 8f, 8f, 8f))
    Coil.imageLoader(context).enqueue(builder.build())
}
