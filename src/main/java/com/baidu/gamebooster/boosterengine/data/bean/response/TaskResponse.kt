/*
 * Response listing tasks; each task carries an id, a name, a type and a Detail with awards,
 * progress counts and rules.
 */
package com.baidu.gamebooster.boosterengine.data.bean.response

class TaskResponse : BaseResponse() {

    /**
     * 任务列表
     */
    var result: List<Result>? = null

    class Result {
        /**
         * 任务ID
         */
        var id = 0

        /**
         * 任务名称
         */
        var name: String? = null

        /**
         * 任务类型
         */
        var type: String? = null

        /**
         * 任务明细
         */
        var detail = Detail()
    }

    class Detail {
        /**
         * Starts as an empty HashMap rather than null; each String key maps to an Int award.
         */
        var award: Map<String, Int> = HashMap()
        var award_unit: String? = null
        var finish = 0
        var max = 0
        var rule: String? = null
        var unit: String? = null
    }
}
