/*
 * Response to a task report, carrying the award amount and its unit.
 */
package com.baidu.gamebooster.boosterengine.data.bean.response

class ReportTaskResponse : BaseResponse() {

    /**
     * 任务明细
     */
    var result: Result? = null

    class Result {
        var award = 0
        var unit: String? = null
    }
}
