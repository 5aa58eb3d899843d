/*
 * Lists the drama sort orders, each with the label shown for it.
 */
package com.telriro.korindo.core.model

enum class DramaSortOrder(val label: String) {
    DEFAULT("Terbaru"),
    A_TO_Z("A - Z"),
    Z_TO_A("Z - A")
}
