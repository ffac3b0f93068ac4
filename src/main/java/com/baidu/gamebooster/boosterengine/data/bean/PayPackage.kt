/*
 * Purchase package whose monthPrice and dayPrice are derived by make from salePrice, number and
 * unit; toString leaves out both derived prices.
 */
package com.baidu.gamebooster.boosterengine.data.bean

class PayPackage {
    var id = 0
    var name:String? = null
    var spu = 0
    var number = 0
    var price = 0
    var salePrice = 0
    var unit: String? = null


    var monthPrice: Float = 0F
    var dayPrice: Float = 0F

    override fun toString(): String {
        return "PayPackage(id=$id, name=$name, spu=$spu, number=$number, price=$price, salePrice=$salePrice, unit=$unit)"
    }

    /**
     * Call after salePrice, number and unit are set; an unknown or null unit leaves both prices
     * unchanged.
     */
    fun make() {
        when (unit) {
            "D" -> {
                // Multiplying by 1.0 forces floating division: salePrice 300 over number 10 days
                // gives dayPrice 30 and monthPrice 900; number 0 yields Infinity or NaN, not an
                // exception.
                monthPrice = (salePrice * 1.0 / number * 30).toFloat()
                dayPrice = (salePrice * 1.0 / number).toFloat()
            }
            "M" -> {
                monthPrice = (salePrice * 1.0 / number).toFloat()
                dayPrice = (salePrice * 1.0 / number / 30).toFloat()
            }
            "Y" -> {
                monthPrice = (salePrice * 1.0 / number / 12).toFloat()
                // A year counts as 12 months for monthPrice but 365 days for dayPrice.
                dayPrice = (salePrice * 1.0 / number / 365).toFloat()
            }
        }
    }
}
