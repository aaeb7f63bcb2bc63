package com.dorvania.benniu.bean

/**
 * One row of a list: a menu entry or checklist place (icon, content, isSelected), or a device of
 * the neighbour table (content is its MAC; type 0 unknown, 1 secure with its model in price,
 * 2 suspicious).
 */
class PublicBean() {
    /**
     * Gson builds rows through the no-argument constructor, so these defaults hold for fields the
     * JSON lacks.
     */
    var icon = 0
    var content = ""
    var isSelected = false
    var ip = ""
    var flag = ""
    var type = 0
    /**
     * For type 1 this holds the vendor model, not a price.
     */
    var price: String? = null

    constructor(icon: Int, content: String, isSelected: Boolean = false) : this() {
        this.icon = icon
        this.content = content
        this.isSelected = isSelected
    }

    /**
     * flag keeps the text form of any value, e.g. 3 becomes "3".
     */
    constructor(content: String, ip: String, flag: Any) : this() {
        this.content = content
        this.ip = ip
        this.flag = flag.toString()
    }
}
