/*
 * Computes the size a source rectangle must be scaled to, keeping its aspect ratio, so that it
 * fully covers a target rectangle. One axis matches the target exactly and the other overflows it,
 * with the overflow meant to be split evenly when centered.
 */
package com.dravivia.android.capturesdk.graphics

internal object Geometry {
    internal class GeoSize (val width: Double, val height: Double) {

        /**
         * Return the best fitting resized scale for the display size provided. When the source aspect
         * ratio is the same then this will be a straight scale and fill the display. When it is different
         * then it will continue to add to the scale to fill the entire display with an overflow on the
         * higher aspect ratio.
         *
         * When aspect ratios are the same then this function is fairly trivial, but when they are not
         * this takes on a geometric complexity.
         *
         * The problem asked for here is to fill N display points with M source points with one side
         * filled and the other as filled as possible and hopefully nominally equal on each side/edge.
         *
         * In order to accomplish this, we know that on one side both will be equal and the other
         * will have leftover.
         *
         * For the side where they are equal, the scale will be basically what is needed. But where
         * there is overflow on either size, the scale factor needs to be adjusted.
         */
        fun resizeScaleModeCentered(target: GeoSize): GeoSize {
            // Calculate the ratio of source to target for each dimension.
            val cs1ptd = this.width / target.width
            // Example: a 400x300 source on a 200x200 target gives ratios 2.0 and 1.5.
            val cs2ptd = this.height / target.height

            // The smaller ratio gives the larger scale, so the target is fully covered.
            val dptsf: Double = Math.min(cs1ptd, cs2ptd)
            // Now just adjust each dimension appropriately.
            val width: Double = this.width / dptsf
            // Dividing both sides by the same factor keeps the aspect ratio. With factor 1.5 the
            // result is about 266.7x200, so the width overflows the target by about 66.7 and the
            // height fits exactly.
            val height: Double = this.height / dptsf
            return GeoSize(width, height)
        }

        override fun toString(): String {
            // Uses Kotlin's default Double formatting, so whole values print with a trailing .0,
            // as in 200.0x150.0.
            return width.toString() + "x" + height
        }
    }
}
