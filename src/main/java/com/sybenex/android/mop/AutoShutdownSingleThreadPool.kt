/*
 * Runs tasks one at a time on a single-thread executor that shuts itself down after idleTimeout
 * without work and is recreated on the next submitTask. Each finished task restarts a timer on a
 * separate scheduler thread. When the timer fires, shutdown happens only if the queue is empty and
 * no thread is active; otherwise the check is scheduled again.
 */
package com.sybenex.android.mop

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class AutoShutdownSingleThreadPool(private val idleTimeout: Long, private val timeUnit: TimeUnit) {

    private var executor: ExecutorService? = null
    private var isShutdown: Boolean = false
    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    private var scheduledFuture: ScheduledFuture<*>? = null

    init {
        startExecutor()
    }

    @Synchronized
    private fun startExecutor() {
        if (executor == null || executor?.isShutdown == true) {
            executor = Executors.newFixedThreadPool(1)
            isShutdown = false
        }
    }

    @Synchronized
    private fun shutdownExecutor() {
        if (executor?.isShutdown == false) {
            executor?.shutdown()
            isShutdown = true
        }
    }

    private fun scheduleIdleCheck() {
        // cancel(false) leaves a check that is already running alone and drops only the pending
        // one, so the timeout counts from the latest finished task.
        scheduledFuture?.cancel(false)  // 기존 스케줄링된 작업 취소
        scheduledFuture = scheduler.schedule({
            checkAndShutdown()
        }, idleTimeout, timeUnit)
    }

    private fun checkAndShutdown() {
        if (isShutdown) {
            return
        }
        val threadPool = executor as? ThreadPoolExecutor
        if (threadPool != null && threadPool.queue.isEmpty() && threadPool.activeCount == 0) {
            shutdownExecutor()
        } else {
            // 작업이 여전히 있는 경우, 일정 시간 후 다시 체크
            scheduleIdleCheck()
        }
    }

    @Synchronized
    fun submitTask(task: Runnable) {
        // A new executor is created here if an idle check has shut the previous one down.
        if (executor == null || executor?.isShutdown == true) {
            startExecutor()
        }
        val wrappedTask = Runnable {
            try {
                task.run()
            } finally {
                // This runs in finally so the timer restarts even when the task throws.
                scheduleIdleCheck()  // 작업이 끝난 후 유휴 체크를 다시 예약
            }
        }
        executor?.submit(wrappedTask)
    }
}
