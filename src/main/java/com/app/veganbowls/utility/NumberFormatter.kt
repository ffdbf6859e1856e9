package com.app.veganbowls.utility

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * Quantities as the recipe and shopping screens show them: as a mixed fraction ("1 1/2", "3/4",
 * "2") where a kitchen fraction fits, else as a decimal with up to two places ("1.05").
 */
object NumberFormatter {
    /** Denominators a quantity may be shown with, tried smallest first. */
    private val DENOMINATORS = longArrayOf(1, 2, 3, 4, 5, 6, 8, 10, 12, 16)

    /** How far a decimal may be from a fraction to be shown as it; covers rounding to two places. */
    private const val TOLERANCE = 0.006

    /** How far a quantity text read back as a Float may be from the fraction it was written as. */
    internal const val FLOAT_TOLERANCE = 1e-4

    /** Up to two decimals, no trailing zeros: 2.0 -> "2", 0.5 -> "0.5", 0.3333 -> "0.33". */
    fun fmt(d: Double): String? = DecimalFormat("0.##", DecimalFormatSymbols(Locale.US)).format(d)

    /** The value of a quantity text: "2", "0.5", "1/2" or "1 1/2"; 0.0 for an empty text. */
    fun parse(s: String?): Double {
        val (num, den) = rationalOf(s ?: "")
        return num.toDouble() / den
    }

    /** A decimal text as a fraction where one fits: "0.5" -> "1/2", "1.33" -> "1 1/3". */
    fun convertFractionToRational(decimal: String): String {
        val (num, den) = nearFraction(decimal.toDouble()) ?: return decimal
        return mixed(num, den)
    }

    /**
     * qty, written for servingSize servings, scaled to userServing servings. qty is a decimal text
     * (see fmt) and is first read as the kitchen fraction it stands for ("0.33" as 1/3), so that
     * scaling stays exact: 1/3 for 2 servings is 1/2 for 3.
     */
    fun calculateQty(servingSize: String, userServing: String, qty: String): String {
        val (num, den) = nearFraction(qty.toDouble()) ?: rationalOf(qty)
        val servings = servingSize.toLong()
        // Without a serving count the quantity cannot be scaled.
        if (servings <= 0) return text(num, den)
        return text(num * userServing.toLong(), den * servings)
    }

    /** n1/d1 + n2/d2 as a quantity text. */
    fun addFraction(n1: Int, d1: Int, n2: Int, d2: Int): String =
        text(n1.toLong() * d2 + n2.toLong() * d1, d1.toLong() * d2)

    /** A quantity text as "n/d", the form Rational.parseRational reads: "2" -> "2/1", "1 1/2" -> "3/2". */
    fun toRationalText(s: String): String {
        val (num, den) = rationalOf(s)
        return "$num/$den"
    }

    /** A value as a quantity text: a fraction where one lies within tolerance, else a decimal. */
    internal fun quantityText(value: Double, tolerance: Double = TOLERANCE): String {
        val (num, den) = nearFraction(value, tolerance) ?: return fmt(value)!!
        return mixed(num, den)
    }

    /** num/den as a quantity text: the fraction itself when its denominator is a kitchen one. */
    private fun text(num: Long, den: Long): String {
        val (n, d) = reduce(num, den)
        return if (d in DENOMINATORS) mixed(n, d) else quantityText(n.toDouble() / d)
    }

    /** The fraction with the smallest listed denominator within tolerance of value, if any. */
    private fun nearFraction(value: Double, tolerance: Double = TOLERANCE): Pair<Long, Long>? {
        for (den in DENOMINATORS) {
            val num = (value * den).roundToLong()
            if (abs(value - num.toDouble() / den) <= tolerance) return reduce(num, den)
        }
        return null
    }

    /** The exact value of "2", "0.5", "1/2" or "1 1/2" as a reduced fraction. */
    private fun rationalOf(s: String): Pair<Long, Long> {
        var num = 0L
        var den = 1L
        for (part in s.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }) {
            val (n, d) = if ('/' in part) {
                part.substringBefore('/').trim().toLong() to part.substringAfter('/').trim().toLong()
            } else {
                val decimal = BigDecimal(part)
                if (decimal.scale() > 0) decimal.unscaledValue().toLong() to BigDecimal.TEN.pow(decimal.scale()).toLong()
                else decimal.toLong() to 1L
            }
            num = num * d + n * den
            den *= d
        }
        return reduce(num, den)
    }

    private fun reduce(num: Long, den: Long): Pair<Long, Long> {
        val g = gcd(abs(num), abs(den)).coerceAtLeast(1)
        return num / g to den / g
    }

    private tailrec fun gcd(a: Long, b: Long): Long = if (b == 0L) a else gcd(b, a % b)

    /** "2", "3/4" or "1 1/2". */
    private fun mixed(num: Long, den: Long): String {
        val whole = num / den
        val rest = num % den
        return when {
            rest == 0L -> "$whole"
            whole == 0L -> "$rest/$den"
            else -> "$whole $rest/$den"
        }
    }
}
