/*
 * Holder class with no fields; its nested DataBean is empty too.
 */
package com.dorvania.benniu.bean

class IndexBean {
    class DataBean
}
