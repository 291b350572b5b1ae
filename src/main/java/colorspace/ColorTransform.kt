/*
 * Converts packed colors from a source space to a target space. The main constructor sends each
 * space through ChromaticAdaptation.toD50 when its bits match Rgb, and builds optional per-axis
 * scale factors. transform unpacks the channels, gets three components from the adapted source,
 * applies any scale, and has the adapted target convert and pack them for target. Adapted handles
 * two RGB spaces with one 3x3 matrix placed between the source eotf and the destination oetf.
 */
package colorspace

open class ColorTransform constructor(
    val target: ColorSpace,
    val adaptedSource: ColorSpace,
    val adaptedTarget: ColorSpace,
    val scale: FloatArray?
) {

    constructor(source: ColorSpace, target: ColorSpace, intent: Int) : this(
        target,
        adaptIfNeeded(source),
        adaptIfNeeded(target),
        scaleFor(source, target, intent)
    )

    open fun transform(color: Long): Long {
        val r = firstChannel(color)
        val g = secondChannel(color)
        val b = thirdChannel(color)
        val a = alphaChannel(color)

        val src = adaptedSource
        // The first two components come out of the packed long and the third from thirdComponent.
        // Both calls run the same source conversion on r, g and b.
        val xyz = src.toPackedLong(r, g, b)
        var x = Float.fromBits((xyz shr 32).toInt())
        var y = Float.fromBits((xyz and 0xffffffffL).toInt())
        var z = src.thirdComponent(r, g, b)

        // With a null scale the components pass through unchanged.
        scale?.let { s ->
            x *= s[0]
            y *= s[1]
            z *= s[2]
        }

        // Alpha is carried through untouched.
        return adaptedTarget.convertTo(x, y, z, a, target)
    }

    companion object {
        private fun scaleFor(source: ColorSpace, target: ColorSpace, intent: Int): FloatArray? {
            // Scaling applies only to intent 3. Any other intent gives null.
            if (intent != 3) return null
            val sourceD50 = ColorModel.equals(source.bits, Rgb)
            val destD50 = ColorModel.equals(target.bits, Rgb)
            // Scale factors exist only when exactly one of the two spaces matches Rgb.
            if (sourceD50 && destD50 || !sourceD50 && !destD50) return null
            // The matching space must be an RgbColorSpace, or this cast throws.
            val space = (if (sourceD50) source else target) as RgbColorSpace
            val d50 = Illuminant.D50Xyz
            val sw = if (sourceD50) space.whitePoint.coordinates() else d50
            val dw = if (destD50) space.whitePoint.coordinates() else d50
            // The matching side uses its own white point and the other side uses D50Xyz. For
            // example, a source white x of 0.5 over a D50Xyz x of 1.0 gives a factor of 0.5.
            return floatArrayOf(sw[0] / dw[0], sw[1] / dw[1], sw[2] / dw[2])
        }

        private fun adaptIfNeeded(cs: ColorSpace): ColorSpace {
            return if (ColorModel.equals(cs.bits, Rgb)) {
                return ChromaticAdaptation.toD50(cs)
            } else {
                cs
            }
        }

    }

    /**
     * Passes a null scale and the destination as target. The overridden transform uses only matrix
     * and the two RGB spaces.
     */
    class Adapted(
        val source: RgbColorSpace,
        val destination: RgbColorSpace,
        intent: Int
    ) : ColorTransform(destination, source, destination, null) {

        /**
         * Built once at construction, in column-major order, as the index pattern in transform
         * shows.
         */
        val matrix: FloatArray = matrixFor(source, destination, intent)

        override fun transform(color: Long): Long {
            val r = firstChannel(color)
            val g = secondChannel(color)
            val b = thirdChannel(color)
            val a = alphaChannel(color)
            val src = source
            val rr = src.eotf.apply(r.toDouble()).toFloat()
            val gg = src.eotf.apply(g.toDouble()).toFloat()
            val bb = src.eotf.apply(b.toDouble()).toFloat()
            val map = matrix
            // Each output is a row of the column-major matrix dotted with the linearized channels.
            val oR = map[0] * rr + map[3] * gg + map[6] * bb
            val oG = map[1] * rr + map[4] * gg + map[7] * bb
            val oB = map[2] * rr + map[5] * gg + map[8] * bb
            val dst = destination
            return pack(
                dst.oetf.apply(oR.toDouble()).toFloat(),
                dst.oetf.apply(oG.toDouble()).toFloat(),
                dst.oetf.apply(oB.toDouble()).toFloat(),
                a,
                dst
            )
        }

        companion object {
            private fun matrixFor(
                src: RgbColorSpace,
                dst: RgbColorSpace,
                intent: Int
            ): FloatArray {
                val srcWhite = src.whitePoint
                val dstWhite = dst.whitePoint
                // With matching white points, no adaptation is needed: the matrix is the
                // destination inverse combined with the source transform.
                return if (isSameWhite(srcWhite, dstWhite)) {
                    multiply(dst.inverseTransform, src.transform)
                } else {
                    val tmp = src.transform
                    var srcTransform = src.transform
                    var inv = dst.inverseTransform
                    val srcW = srcWhite.coordinates()
                    val dstW = dstWhite.coordinates()
                    val m = AdaptationMatrices.bradford
                    // A copy of D50Xyz is given to adapt, so the shared array is never passed in.
                    if (!isSameWhite(srcWhite, Illuminant.D50)) {
                        srcTransform =
                            multiply(adapt(m, srcW, Illuminant.D50Xyz.copyOf(3)), tmp)
                    }
                    if (!isSameWhite(dstWhite, Illuminant.D50)) {
                        // The destination transform is adapted the same way and then inverted to
                        // map from D50 back to the destination.
                        inv = multiply(adapt(m, dstW, Illuminant.D50Xyz.copyOf(3)), dst.transform)
                        inv = invert(inv)
                    }
                    // Intent 3 also scales by source white over destination white per axis.
                    if (intent == 3) {
                        val w0 = srcW[0] / dstW[0]
                        val w1 = srcW[1] / dstW[1]
                        val w2 = srcW[2] / dstW[2]
                        srcTransform = scale(floatArrayOf(w0, w1, w2), srcTransform)
                    }
                    multiply(inv, srcTransform)
                }
            }

        }
    }
}
