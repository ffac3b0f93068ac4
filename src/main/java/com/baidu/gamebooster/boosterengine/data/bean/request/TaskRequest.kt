/*
 * Builds task request bodies holding a task id and a time span, either stamped now or given by the
 * caller.
 */
package com.baidu.gamebooster.boosterengine.data.bean.request

class TaskRequest : BaseRequest() {
    var task = 0
    var start_time: Long = 0
    var end_time: Long = 0

    companion object {
        fun createNewUserTaskRequest(id: Int): TaskRequest { //任务
            val request = TaskRequest()
            request.task = id
            // Epoch milliseconds integer-divided by 1000 give whole seconds; the two clock reads
            // are separate, so end_time may be one second later.
            request.start_time = System.currentTimeMillis() / 1000
            request.end_time = System.currentTimeMillis() / 1000
            return request
        }

        fun createAdTaskRequest(id: Int, start: Long, end: Long): TaskRequest { //任务
            val request = TaskRequest()
            request.task = id
            request.start_time = start
            request.end_time = end
            return request
        }
    }
}
