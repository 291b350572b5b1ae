/*
 * A singleton MediaRouter callback that keeps a presentation on the selected live-video route's
 * display while that route mirrors to a second screen. start creates the controller once,
 * registers for ROUTE_TYPE_LIVE_VIDEO events and checks the current route at once. After that,
 * presentation-display changes show or dismiss the presentation through the controller. stop
 * unregisters the callback and dismisses the presentation, after which start can be called again.
 */
package com.calbeza.chromecastblockermodule

import android.app.Activity
import android.content.Context
import android.media.MediaRouter

class CastPresentationManager private constructor() : MediaRouter.SimpleCallback() {

    companion object {
        /**
         * lazy builds the single instance on first access, synchronised by default.
         */
        val instance by lazy { CastPresentationManager() }
    }

    private var mediaRouter: MediaRouter? = null
    private var presentationController: CastPresentationController? = null

    private fun updatePresentation(context: Activity) {


        // A local lookup is used here, shadowing the field set in start.
        val mediaRouter = getMediaRouter(context)
        if (mediaRouter == null) return

        val route = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO)
        // A selected route with no presentation display needs no action, and nothing is dismissed
        // here.
        val screenMirroring = route.presentationDisplay != null
        if (screenMirroring) {

            presentationController?.showPresentation(route)

        }
    }

    private fun getMediaRouter(context: Context): MediaRouter? {
        return context
            .getSystemService(Context.MEDIA_ROUTER_SERVICE) as? MediaRouter
    }

    fun stop() {
        mediaRouter?.removeCallback(this)
        mediaRouter = null
        presentationController?.dismissPresentation()
        presentationController = null
    }

    fun start(context: Activity) {
        // The controller keeps the first Activity passed in until stop discards it.
        if (presentationController == null) {
            presentationController = CastPresentationController(context)
        }
        mediaRouter = getMediaRouter(context)
        mediaRouter?.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, this)
        updatePresentation(context)
    }

    /**
     * A null route dismisses, the same as a route whose display went away.
     */
    override fun onRoutePresentationDisplayChanged(router: MediaRouter?, route: MediaRouter.RouteInfo?) {
        if (route?.presentationDisplay != null)
            presentationController?.showPresentation(route)
        else presentationController?.dismissPresentation()
    }

}
