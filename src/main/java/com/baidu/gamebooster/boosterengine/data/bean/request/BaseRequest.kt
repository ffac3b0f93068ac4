/*
 * Empty open base type that request classes such as OrderRequest extend.
 */
package com.baidu.gamebooster.boosterengine.data.bean.request

open class BaseRequest  {
}
